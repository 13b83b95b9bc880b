/*
 * One titled group of rooms, the unit the hall lists before its rooms.
 */
package tvgame.core;

import java.util.Vector;

/** A group of rooms in the hall. */
public final class RoomGroup {
	public String title;
	/** RoomItem elements. */
	public Vector items = new Vector();
}
