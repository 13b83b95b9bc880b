/*
 * On click, parses the stored user id as an int, starts a MoneyGiftThread for it, and closes the
 * owner and its menu dialog without waiting for the request.
 */
package tvgame.gamebase;

import android.view.View;

final class MoneyGiftClickListener implements View.OnClickListener {
	final RoomListScreen owner;

	MoneyGiftClickListener(RoomListScreen owner) {
		this.owner = owner;
	}

	public final void onClick(View view) {

		// parseInt throws NumberFormatException for a null or non-numeric id, before any thread
		// starts.
		int userOid = Integer.parseInt(GameMIDletBase.userOid);
		MoneyGiftThread thread = new MoneyGiftThread(userOid);
		thread.start();
		owner.onClose();
		owner.gameMenuDialog.cancel();
	}
}
