/*
 * Key listener for the register dialog: Back cancels that dialog and shows the static start dialog
 * again.
 */
package tvgame.gamebase;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	final GameMIDletBase midlet;

	BackKeyListener(GameMIDletBase midlet) {
		this.midlet = midlet;
	}

	public final boolean onKey(DialogInterface dialogInterface, int code, android.view.KeyEvent event)
	{
		if (code == KeyEvent.KEYCODE_BACK) {
			InputMethodManager inputMethodManager = (InputMethodManager) midlet
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.isActive();
			midlet.registerDialog.cancel();
			GameMIDletBase.startDialog.show();
		}
		// Returning false for every key, Back included, lets the dialog go on with its own
		// handling of the key.
		return false;
	}
}
