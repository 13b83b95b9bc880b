/*
 * Click handler that reopens the register dialog through the midlet and then posts message 60001
 * to the main handler.
 */
package tvgame.gamebase;

import android.os.Message;
import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
	final GameMIDletBase midlet;

	ReloadClickListener(GameMIDletBase midlet) {
		this.midlet = midlet;
	}

	public final void onClick(View view) {
		midlet.showRegisterDialog();
		Message message = GameMIDletBase.mainHandler.obtainMessage();
		message.what = 60001;
		GameMIDletBase.mainHandler.sendMessage(message);
	}
}
