/*
 * Cancel button of the register dialog: toasts through the static GameMIDletBase.activity, cancels
 * this midlet's registerDialog, and shows the shared static startDialog again.
 */
package tvgame.gamebase;

import android.view.View;

final class RegisterCancelClickListener implements View.OnClickListener {
	final GameMIDletBase midlet;

	RegisterCancelClickListener(GameMIDletBase midlet) {
		this.midlet = midlet;
	}

	public final void onClick(View view) {
		// Cancelling registration returns the user to the start dialog.
		GameUtils.showToast(GameMIDletBase.activity, "取消成功");
		midlet.registerDialog.cancel();
		GameMIDletBase.startDialog.show();
	}
}
