/*
 * Names the generated id of the download dialog's progress bar.
 */
package com.game.ui.res;

import com.valsaren.game.ddz3.R;

/** Views of the download dialog. */
public final class Ids {
	public static int progressBar = R.id.progress_bar;
}
