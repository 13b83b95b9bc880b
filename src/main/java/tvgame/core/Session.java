/*
 * Holds the connection state in a volatile field, so a state set on a network thread is seen by
 * the UI thread; setState takes any int.
 */
package tvgame.core;

/** Where the player is: offline, in the hall or at a table, and how the table was entered. */
public final class Session {
	public static final int OFFLINE = 0;
	public static final int CONNECTING = 1;
	public static final int HALL = 2;
	public static final int AT_TABLE = 5;

	/** 1 playing, 2 watching a table. */
	public int mode = 1;
	private volatile int state = OFFLINE;

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}
}
