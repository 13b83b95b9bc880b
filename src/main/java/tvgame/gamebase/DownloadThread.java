/*
 * Downloads the update APK from the game server into a download folder on external storage and
 * reports progress to the owning ApkUpdater. Each chunk read updates owner.progress and sends
 * message 1 to owner.handler. End of stream sends message 2, which makes UpdateHandler open the
 * file, while owner.cancelled stops the loop without message 2. The owner's dialog is dismissed at
 * the end after a finished, cancelled or IO-failed download, and also when storage isn't mounted.
 */
package tvgame.gamebase;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class DownloadThread extends Thread {
    final ApkUpdater owner;

    private DownloadThread(ApkUpdater updater) {
        this.owner = updater;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    DownloadThread(ApkUpdater updater, byte b) {
        this(updater);
    }

    public final void run() {
        try {
            // Without mounted external storage nothing is fetched, and the thread goes straight to
            // dismissing the dialog.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String sdpath = Environment.getExternalStorageDirectory() + "/";
                // Stored on the owner because UpdateHandler rebuilds the APK path from this same
                // directory.
                this.owner.downloadDir = new StringBuilder(String.valueOf(sdpath)).append("download").toString();
                URL url = new URL(new StringBuilder(
                        String.valueOf(GameMIDletBase.baseUrl)).append(
                        "/gameapi/ylgame_xiangqi.apk").toString());
                HttpURLConnection httpURLConnection = (HttpURLConnection) url
                        .openConnection();
                httpURLConnection.connect();
                int length = httpURLConnection.getContentLength();
                InputStream is = httpURLConnection.getInputStream();
                File file = new File(this.owner.downloadDir);
                if (!file.exists()) {
                    // mkdir creates only this last folder, and its result is not checked.
                    file.mkdir();
                }
                StringBuilder append = new StringBuilder(String.valueOf(this.owner.downloadDir)).append("/");
                File apkFile = new File(new StringBuilder(String.valueOf(append.append("ylgame_xiangqi.apk").toString())).toString());
                FileOutputStream fos = new FileOutputStream(apkFile);
                byte[] buf = new byte[1024];
                int count = 0;
                do {
                    int numread = is.read(buf);
                    count += numread;
                    // Percentage of the announced content length; for example, 512000 of 1024000
                    // bytes gives 50.
                    this.owner.progress = (int) ((((float) count) / length) * 100.0f);
                    this.owner.handler.sendEmptyMessage(1);
                    // A read of zero or fewer bytes ends the download. Message 2 is sent before
                    // breaking, so the installer opens only on completion.
                    if (numread <= 0) {
                        this.owner.handler.sendEmptyMessage(2);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!this.owner.cancelled);
                fos.close();
                is.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // Reached after success, cancel or an IO exception, so the progress dialog does not stay
        // open in those cases.
        this.owner.dialog.dismiss();
    }
}
