/*
 * Negative button of the download dialog: closes it and raises the owner's cancelled flag, which
 * DownloadThread checks after each written chunk.
 */
package tvgame.gamebase;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnClickListener {
    final ApkUpdater owner;

    DownloadCancelListener(ApkUpdater updater) {
        this.owner = updater;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.owner.cancelled = true;
    }
}
