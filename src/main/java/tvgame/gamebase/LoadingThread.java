/*
 * Constructing this thread shows the shared start dialog immediately, on the thread that creates
 * it.
 */
package tvgame.gamebase;

final class LoadingThread extends Thread { final GameMIDletBase  midlet;
	private LoadingThread(GameMIDletBase midlet) {
		this.midlet = midlet;
		GameMIDletBase.startDialog.show();
	}
	LoadingThread(GameMIDletBase midlet, byte marker) {
		this(midlet);
	}
	public final void run() {
	}
}
