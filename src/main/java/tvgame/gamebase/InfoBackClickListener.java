/*
 * Back button of the room list's info dialog: shows a cancelled toast through the owner's midlet,
 * then cancels owner.infoDialog.
 */
package tvgame.gamebase;

import android.view.View;

final class InfoBackClickListener implements View.OnClickListener {
    final RoomListScreen owner;

    InfoBackClickListener(RoomListScreen roomScreen) {
        this.owner = roomScreen;
    }

    public final void onClick(View v) {
        GameUtils.showToast(owner.midlet, "已经取消");
        owner.infoDialog.cancel();
    }
}
