/*
 * Filled by RoomRules before each connect and read by Connection's reader thread.
 */
package tvgame.net;

/** Where the game server is, and whether a reconnect is under way. */
public final class ConnectionInfo {
	public String host;
	public int port;
	public volatile boolean reconnecting;
}
