package tvgame.gamebase;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PayDeclineKeyListener implements DialogInterface.OnKeyListener {
	Boolean dialogShown;
	final GameMIDletBase midlet;

	PayDeclineKeyListener(GameMIDletBase midlet) {
		this.midlet = midlet;
		this.dialogShown = Boolean.valueOf(false);
	}

	public final boolean onKey(DialogInterface dialogInterface, int code,
			android.view.KeyEvent event) {

		// Back (its key-down) sets counter to 2 and shows a toast. Returning false still lets the dialog handle
		// the key.
		if (code == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			System.out.println("kx===999===get key code");
			GameUtils.showToast(GameMIDletBase.activity, "已取消，默认为非欢网用户");
			midlet.counter = 2;

			String code1 = GameMIDletBase.userOid + "-" + midlet.getGameId()
					+ "-" + System.currentTimeMillis();
		}
		return false;
	}
}
