/*
 * Key listener that logs Back and returns dialogShown for every key; dialogShown starts false, and
 * while it stays false no key is consumed.
 */
package tvgame.gamebase;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExitKeyListener implements DialogInterface.OnKeyListener {
	Boolean dialogShown;
	final GameMIDletBase midlet;

	ExitKeyListener(GameMIDletBase midlet) {
		this.midlet = midlet;
		this.dialogShown = Boolean.valueOf(false);
	}

	public final boolean onKey(DialogInterface dialogInterface, int code,
			android.view.KeyEvent event) {
		if (code == KeyEvent.KEYCODE_BACK) {
			System.out.println("kx===999===get key code");
		}
		return dialogShown.booleanValue();
	}
}
