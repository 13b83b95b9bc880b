package tvgame.net;

import java.util.Vector;

/** Every room of every group, as last listed by the game server. */
public final class RoomList {
	/** RoomItem elements. */
	public Vector rooms = new Vector();
}
