package tvgame.gamebase;

import android.view.View;

final class ThirdActionClickListener implements View.OnClickListener {
	final GameMIDletBase midlet;

	ThirdActionClickListener(GameMIDletBase midlet) {
		this.midlet = midlet;
	}

	public final void onClick(View view) {
		// Releases midlet resources, then closes the start dialog.
		midlet.releaseResources();
		GameMIDletBase.startDialog.cancel();
	}
}
