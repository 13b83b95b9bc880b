/*
 * Back button of the room list's more dialog: shows a cancelled toast through the owner's midlet,
 * then cancels owner.moreDialog.
 */
package tvgame.gamebase;

import android.view.View;

final class MoreBackClickListener implements View.OnClickListener {
   final RoomListScreen owner;

   MoreBackClickListener(RoomListScreen owner) {
      this.owner = owner;
   }

   public final void onClick(View view) {
      GameUtils.showToast(this.owner.midlet, "已经取消");
      this.owner.moreDialog.cancel();
   }
}
