/*
 * Negative button of the update prompt: closes it and does nothing else, so no download starts.
 */
package tvgame.gamebase;

import android.content.DialogInterface;

final class UpdateDismissListener implements DialogInterface.OnClickListener {
    final ApkUpdater owner;

    UpdateDismissListener(ApkUpdater updater) {
        this.owner = updater;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
