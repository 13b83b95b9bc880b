/*
 * Runs the midlet's start-up steps in order: network setup, hall images, views, then the server
 * connection.
 */
package tvgame.gamebase;

final class GameStartRunnable implements Runnable {
	final GameMIDletBase midlet;

	GameStartRunnable(GameMIDletBase midlet) {
		this.midlet = midlet;
	}

	public final void run() {
		this.midlet.initNetwork();
		this.midlet.loadHallImages();
		this.midlet.initViews();
		this.midlet.connectServer();
	}
}
