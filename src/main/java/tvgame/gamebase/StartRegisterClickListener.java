/*
 * Register button of the start dialog. It opens the register dialog through its midlet before
 * cancelling the shared static startDialog.
 */
package tvgame.gamebase;

import android.view.View;

final class StartRegisterClickListener implements View.OnClickListener {
	final GameMIDletBase midlet;

	StartRegisterClickListener(GameMIDletBase midlet) {
		this.midlet = midlet;
	}

	public final void onClick(View view) {
		// Opens the register dialog, then closes the start dialog.
		midlet.showRegisterDialog();
		GameMIDletBase.startDialog.cancel();
	}
}
