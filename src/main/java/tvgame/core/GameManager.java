/*
 * Lazily creates a single GameManager that owns the Session and the one RoomRules server client,
 * which two fields expose. Its helpers turn the server's little-endian byte fields into text:
 * formatCoins decodes coins, intBytes encodes the other way, idEquals compares account ids, and
 * levelName maps a level number to one of nine titles.
 */
package tvgame.core;

import tvgame.net.RoomRules;

/**
 * The one game manager: the client of the game server, the player's session, and the helpers the
 * screens use to show players.
 */
public final class GameManager {
	/** True while the hall waits for the game server (login, room list); the hall ignores input. */
	public static volatile boolean busy;
	/** Where images are read from when useExternalResources is set. */
	public static String resourcePath = "";
	public static boolean useExternalResources;

	private static GameManager instance;

	/**
	 * Nine titles; levelName reads index level - 1.
	 */
	private static final String[] LEVELS = { "短工", "长工", "佃户", "贫农", "渔夫", "财主", "大财主", "地主", "大地主" };

	public final RoomRules client;
	/** Refreshes what the hall shows from the game server: the same client. */
	public final RoomRules controller;
	public final Session session;
	public String nickname = "";

	/**
	 * The Session is made first because RoomRules takes it in its constructor.
	 */
	private GameManager() {
		session = new Session();
		client = new RoomRules(session);
		controller = client;
	}

	/**
	 * Synchronized so two threads calling at first use cannot create two managers.
	 */
	public static synchronized GameManager getInstance() {
		if (instance == null) {
			instance = new GameManager();
		}
		return instance;
	}

	/**
	 * Coins as text. A change (a stake won or lost, a penalty) is shown as its amount, the words
	 * around it telling which way it went.
	 */
	public final String formatCoins(byte[] coins, boolean change) {
		if (coins == null || coins.length < 4) {
			return "0";
		}
		// The top byte is not masked, so its sign becomes the result's sign. Example: bytes E8 03
		// 00 00 give 1000, FF FF FF FF give -1.
		int value = (coins[0] & 255) | ((coins[1] & 255) << 8) | ((coins[2] & 255) << 16) | (coins[3] << 24);
		// With change set, -250 is shown as 250.
		return Integer.toString(change ? Math.abs(value) : value);
	}

	public final boolean idEquals(byte[] a, byte[] b) {
		// Null on either side counts as unequal, even when both are null.
		return a != null && b != null && java.util.Arrays.equals(a, b);
	}

	/** The title of a level; levels past the last title keep the last one. */
	public final String levelName(int level) {
		// Example: level 0 or below reads as level 1, level 12 is clamped to 9 and gets the last
		// title.
		if (level < 1) {
			level = 1;
		}
		return LEVELS[Math.min(level, LEVELS.length) - 1];
	}

	/** A 32-bit integer as the four little-endian bytes GameUtils.bytesToInt reads. */
	public static byte[] intBytes(int value) {
		// Example: 1000 becomes {-24, 3, 0, 0}, which formatCoins decodes back to 1000.
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}
}
