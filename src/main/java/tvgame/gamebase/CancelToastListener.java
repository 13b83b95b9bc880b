/*
 * Click handler for a RoomListScreen button: shows a fixed cancellation toast using the screen's
 * midlet as context, then cancels its game menu dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class CancelToastListener implements View.OnClickListener {
    final RoomListScreen owner;

    CancelToastListener(RoomListScreen roomScreen) {
        this.owner = roomScreen;
    }

    public final void onClick(View v) {
        GameUtils.showToast(owner.midlet, "已经取消");
        owner.gameMenuDialog.cancel();
    }
}
