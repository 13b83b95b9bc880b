/*
 * Positive button of the update prompt: replaces the prompt with a download dialog that holds a
 * progress bar and a cancel button, then starts DownloadThread.
 */
package tvgame.gamebase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.game.ui.res.Ids;
import com.game.ui.res.Layouts;
import com.game.ui.res.Strings;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final ApkUpdater owner;

    UpdateConfirmListener(ApkUpdater updater) {
        this.owner = updater;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.context);
        builder.setTitle(Strings.downloadTitle);
        View view = LayoutInflater.from(this.owner.context).inflate(Layouts.downloadProgress, null);
        // progressBar and dialog are stored on the owner before the thread starts, because
        // UpdateHandler updates that bar and the thread dismisses that dialog when it ends.
        this.owner.progressBar = (ProgressBar) view.findViewById(Ids.progressBar);
        builder.setView(view);
        builder.setNegativeButton(Strings.cancelDownload, new DownloadCancelListener(this.owner));
        this.owner.dialog = builder.create();
        this.owner.dialog.show();
        new DownloadThread(this.owner, (byte) 0).start();
    }
}
