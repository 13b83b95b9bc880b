/*
 * Carries one seat's player data; isVacant looks only at userId, so a seat with a nickname but a
 * null userId still counts as vacant.
 */
package tvgame.core;

/**
 * A player at a table as the game server reports it. A seat nobody holds is vacant.
 */
public final class GameDialogType {
	public String nickname = "";
	/** 1 boy, 0 girl. */
	public int gender;
	public int level;
	public int score;
	/** Coins, a little-endian 32-bit integer (GameUtils.bytesToInt). */
	public byte[] coins = new byte[4];
	public int seat;
	/** The account id, a little-endian 32-bit integer. */
	public byte[] userId;
	/** 1 while the player's connection is lost. */
	public int offline;
	public boolean ready;

	/**
	 * userId starts null, so a new object is vacant until an id is set.
	 */
	public final boolean isVacant() {
		return userId == null;
	}
}
