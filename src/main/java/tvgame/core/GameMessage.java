/*
 * Holds one table message: its routing (channel and roomId) and a Body whose int fields and data
 * vector carry the content. body is final, so its fields change in place but the object itself
 * stays the same.
 */
package tvgame.core;

import java.util.Vector;

import tvgame.net.MessageChannel;

/**
 * One message of a table: the channel and room it belongs to, and its body. The game server relays
 * it to everyone at the table, the sender included.
 */
public final class GameMessage {
	public MessageChannel channel;
	public int roomId;
	public final Body body = new Body();

	public static final class Body {
		public int command;
		public int value;
		public int seat;
		public int flag;
		public int count;
		public int tableId;
		/** Integer elements (cards, table state). */
		public Vector data = new Vector();
	}
}
