/*
 * A mutable room record with public fields and no checks; readers must cope with any values set.
 */
package tvgame.core;

/** One room of a hall group. */
public final class RoomItem {
	public int id;
	public String name;
	public int stake;
	/** Seated players and seats, and whether a password locks it: RoomRules.statusOf reads them. */
	public int players;
	public int capacity;
	public boolean locked;
}
