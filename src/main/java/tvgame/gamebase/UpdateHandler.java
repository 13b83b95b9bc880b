/*
 * Receives DownloadThread's messages on the Looper it was created on. Code 1 copies owner.progress
 * to the progress bar, and code 2 opens the downloaded APK for installation.
 */
package tvgame.gamebase;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class UpdateHandler extends Handler {
    final ApkUpdater owner;

    UpdateHandler(ApkUpdater updater) {
        this.owner = updater;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.owner.progressBar.setProgress(this.owner.progress);
                return;
            case 2:
                // Rebuilds the same download/ylgame_xiangqi.apk path that DownloadThread wrote, so
                // the two must change together. A missing file makes code 2 do nothing.
                StringBuilder append = new StringBuilder(String.valueOf(this.owner.downloadDir)).append("/");
                File saveFile = new File(new StringBuilder(String.valueOf(append.append("ylgame_xiangqi.apk").toString())).toString());
                if (saveFile.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // ACTION_VIEW on a file URI with the package-archive MIME type lets the system
                    // choose the app that handles APKs, normally the package installer.
                    intent.setDataAndType(Uri.parse("file://" + saveFile.toString()), "application/vnd.android.package-archive");
                    this.owner.context.startActivity(intent);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
