/*
 * Handles the start dialog's device-login button; loginWithDevice only starts a thread, so the
 * dialog closes before any login result arrives.
 */
package tvgame.gamebase;

import android.view.View;

final class DeviceLoginClickListener implements View.OnClickListener {
	final GameMIDletBase midlet;

	DeviceLoginClickListener(GameMIDletBase midlet) {
		this.midlet = midlet;
	}

	public final void onClick(View view) {
		// Starts device login, then closes the start dialog.
		this.midlet.loginWithDevice();
		GameMIDletBase.startDialog.cancel();
	}
}
