package tvgame.gamebase;

import android.view.View;

final class FourthActionClickListener implements View.OnClickListener {
	final GameMIDletBase midlet;

	FourthActionClickListener(GameMIDletBase midlet) {
		this.midlet = midlet;
	}

	public final void onClick(View view) {
		// Opens the register dialog, then closes the start dialog.
		midlet.showRegisterDialog();
		GameMIDletBase.startDialog.cancel();
	}
}
