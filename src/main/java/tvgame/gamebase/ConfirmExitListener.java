/*
 * Click handler for a RoomListScreen button that resets the game's views through GameMIDletBase,
 * then cancels the screen's info dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class ConfirmExitListener implements View.OnClickListener {
    final RoomListScreen owner;

    ConfirmExitListener(RoomListScreen roomScreen) {
        this.owner = roomScreen;
    }

    public final void onClick(View v) {
        GameMIDletBase.resetViews();
        owner.infoDialog.cancel();
    }
}
