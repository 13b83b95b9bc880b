/*
 * Key listener for the login dialog: Back cancels it and shows the static start dialog again.
 */
package tvgame.gamebase;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackToLoginKeyListener implements DialogInterface.OnKeyListener {
	final GameMIDletBase midlet;

	BackToLoginKeyListener(GameMIDletBase midlet) {
		this.midlet = midlet;
	}

	public final boolean onKey(DialogInterface dialogInterface, int code,
			android.view.KeyEvent event) {
		boolean backPressed = false;
		// The event action is not checked, so both the down and the up event of one Back press run
		// these steps.
		if (code == KeyEvent.KEYCODE_BACK) {
			this.midlet.loginDialog.cancel();
			GameMIDletBase.startDialog.show();
			System.out.println("kx99999====back==login===");
			backPressed = true;
		}

		// Only Back is reported as consumed; every other key returns false and reaches the
		// dialog's default handling.
		return backPressed;
	}
}
