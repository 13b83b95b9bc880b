/*
 * Holds a table's fixed ids and exactly three seat records, added in seat order so that a seat
 * number equals its Vector index. RoomRules creates one on entering a table and refills the
 * records from TABLE lines.
 */
package tvgame.lobby;

import java.util.Vector;

import tvgame.core.GameDialogType;

/** The table the player sits at (or watches): its three seats. */
public final class GameRoom {
	/** Set by the game's activity when it creates its table screen. */
	public static int roomType;

	public final int roomId;
	public final int tableId;
	/** GameDialogType elements, one a seat; a vacant seat's record is vacant. */
	public final Vector players = new Vector();

	public GameRoom(int roomId, int tableId) {
		this.roomId = roomId;
		this.tableId = tableId;
		for (int i = 0; i < 3; i++) {
			GameDialogType p = new GameDialogType();
			p.seat = i;
			players.addElement(p);
		}
	}

	public final GameDialogType playerAt(int seat) {
		// Seat must be 0 to 2; any other value makes elementAt throw.
		return (GameDialogType) players.elementAt(seat);
	}
}
