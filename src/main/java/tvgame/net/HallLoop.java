/*
 * Polls on its own daemon thread. Waiting on this object's monitor lets stopRunning() wake the
 * thread at once instead of after the full PERIOD. atTable suppresses requests without stopping
 * the thread.
 */
package tvgame.net;

/**
 * Runs while the player is in the hall: it asks the game server for the room list every few
 * seconds so the rooms' seats and locks stay current. The hall stops it once the player has chosen
 * how to enter (play or watch); the client starts it again when the player comes back from a table.
 */
public final class HallLoop implements Runnable {
	static final long PERIOD = 5000L;

	public volatile boolean running;
	/** True while the player is at a table. */
	public volatile boolean atTable;
	private final RoomRules client;
	private Thread thread;

	HallLoop(RoomRules client) {
		this.client = client;
	}

	final synchronized void start() {
		if (running) {
			return;
		}
		running = true;
		thread = new Thread(this, "hallLoop");
		thread.setDaemon(true);
		thread.start();
	}

	public final synchronized void stopRunning() {
		running = false;
		notifyAll();
	}

	public final void run() {
		while (running) {
			synchronized (this) {
				// After a stop and quick restart, the old thread may still be looping while
				// running is true again; only the thread started last keeps polling.
				if (thread != Thread.currentThread()) {
					return;
				}
				try {
					wait(PERIOD);
				} catch (InterruptedException e) {
					return;
				}
			}
			// Rechecked after the wait, since a stop or a table entry may have happened during it.
			if (running && !atTable) {
				client.requestRooms();
			}
		}
	}
}
