/*
 * Click handler for a DialogScreen OK button: runs the screen's confirm action first, then cancels
 * its dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class OkClickListener implements View.OnClickListener {
    final DialogScreen owner;

    OkClickListener(DialogScreen dialogScreen) {
        this.owner = dialogScreen;
    }

    public final void onClick(View v) {
        this.owner.confirm();
        this.owner.dialog.cancel();
    }
}
