/*
 * Maps generated string ids to names. In onCreate GameMIDletBase reads baseUrl into its baseUrl
 * field and gameHost into both domain and serverHost.
 */
package com.game.ui.res;

import com.valsaren.game.ddz3.R;

/** String resources of the game's own dialogs and its settings. */
public final class Strings {
	public static int updateTitle = R.string.update_title;
	public static int updateMessage = R.string.update_message;
	public static int updateConfirm = R.string.update_confirm;
	public static int updateLater = R.string.update_later;
	public static int downloadTitle = R.string.download_title;
	public static int cancelDownload = R.string.cancel_download;
	public static int baseUrl = R.string.base_url;
	public static int gameHost = R.string.game_host;
}
