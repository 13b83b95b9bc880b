/*
 * Click handler for a DialogScreen button: shows a fixed cancellation toast, then cancels that
 * screen's dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final DialogScreen owner;

    CancelClickListener(DialogScreen dialogScreen) {
        this.owner = dialogScreen;
    }

    public final void onClick(View v) {
        GameUtils.showToast(this.owner.context, "已经取消");
        this.owner.dialog.cancel();
    }
}
