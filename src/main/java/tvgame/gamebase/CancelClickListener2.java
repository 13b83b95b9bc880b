package tvgame.gamebase;

import android.view.View;

final class CancelClickListener2 implements View.OnClickListener {
	final GameMIDletBase midlet;

	CancelClickListener2(GameMIDletBase midlet) {
		this.midlet = midlet;
	}

	public final void onClick(View view) {
		// Cancelling registration returns the user to the start dialog.
		GameUtils.showToast(GameMIDletBase.activity, "取消成功");
		midlet.registerDialog.cancel();
		GameMIDletBase.startDialog.show();
	}
}
