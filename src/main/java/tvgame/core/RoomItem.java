package tvgame.core;

/** One room of a hall group. */
public final class RoomItem {
	public int id;
	public String name;
	public int stake;
	/** Room type from the server: 0 ordinary, 1 coin stakes, 5 nameless players. */
	public int type;
	public int players;
	public int capacity;
	public boolean locked;
}
