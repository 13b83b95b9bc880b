/*
 * Exit button of the start dialog. It holds the midlet whose resources it releases; startDialog is
 * a static shared by all start-dialog buttons.
 */
package tvgame.gamebase;

import android.view.View;

final class StartExitClickListener implements View.OnClickListener {
	final GameMIDletBase midlet;

	StartExitClickListener(GameMIDletBase midlet) {
		this.midlet = midlet;
	}

	public final void onClick(View view) {
		// Releases midlet resources, then closes the start dialog.
		midlet.releaseResources();
		GameMIDletBase.startDialog.cancel();
	}
}
