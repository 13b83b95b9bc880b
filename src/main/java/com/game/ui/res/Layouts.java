/*
 * Maps generated layout ids to names; GameMIDletBase and DialogScreen inflate the start, login,
 * register, pay and confirm dialogs through these fields.
 */
package com.game.ui.res;

import com.valsaren.game.ddz3.R;

/** Layouts of the game's own dialogs. */
public final class Layouts {
	public static int downloadProgress = R.layout.download_progress;
	public static int startDialog = R.layout.start_dialog;
	public static int loginDialog = R.layout.login_dialog;
	public static int registerDialog = R.layout.register_dialog;
	public static int payDialog = R.layout.pay_dialog;
	public static int confirmDialog = R.layout.confirm_dialog;
}
