/*
 * Maps the generated layout ids of the hall's coin menu, info center, score list and more-info
 * dialogs to readable names.
 */
package com.tvgame.lobby.res;

import com.valsaren.game.ddz3.R;

/** Layouts of the hall's dialogs. */
public final class Layouts {
	public static int coinMenuDialog = R.layout.coin_menu;
	public static int infoCenterDialog = R.layout.info_center;
	public static int scoreListDialog = R.layout.score_page;
	public static int moreInfoDialog = R.layout.more_page;
}
