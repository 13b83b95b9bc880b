/*
 * Drives an in-app update through a sequence of dialogs and a background download. A prompt dialog
 * leads to a download dialog, and a background thread fetches the APK into fields shared on this
 * object. UpdateHandler then moves the progress bar and opens the installer.
 */
package tvgame.gamebase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import com.game.ui.res.Strings;

public final class ApkUpdater {
    String downloadDir;
    int progress;
    ProgressBar progressBar;
    Dialog dialog;
    Context context;
    boolean cancelled = false;
    /**
     * Created with the object, so it binds to the Looper of the thread that constructs the
     * updater, which must have one. The download thread reports to the UI through it.
     */
    Handler handler = new UpdateHandler(this);

    public ApkUpdater(Context context) {
        this.context = context;
    }

    public final void showUpdatePrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(Strings.updateTitle);
        builder.setMessage(Strings.updateMessage);
        builder.setPositiveButton(Strings.updateConfirm, new UpdateConfirmListener(this));
        builder.setNegativeButton(Strings.updateLater, new UpdateDismissListener(this));
        builder.create().show();
    }
}
