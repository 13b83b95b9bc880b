/*
 * Plain static hall values with no checks; raising pageSize adds rows at 157 + 99 * row, so the
 * last row must still end above the bottom bar.
 */
package tvgame.gamebase;

/**
 * Hall settings. A page holds pageSize rooms (or groups); with the coin menu and info center rows
 * after the rooms that makes five rows, 157 + 99 * row, above the bottom bar at 650. The help box
 * is as wide as helpLine1.
 */
public final class GameConfig {
	public static int pageSize = 3;
	public static String helpLine1 = "上下键选择，左右键翻页，确定键进入，9键快速加入房间";
	public static String helpLine2 = "菜单键：更多信息    8键：积分榜    4键：帮助";
	public static String helpLine3 = "返回键：连按两次退出";
}
