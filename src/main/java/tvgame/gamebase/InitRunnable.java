/*
 * Starts a LoadingThread for the midlet with a byte argument of 0 and returns at once.
 */
package tvgame.gamebase;

final class InitRunnable implements Runnable {
	final GameMIDletBase midlet;

	InitRunnable(GameMIDletBase midlet) {
		this.midlet = midlet;
	}

	public final void run() {
		new LoadingThread(midlet, (byte) 0).start();

	}
}
