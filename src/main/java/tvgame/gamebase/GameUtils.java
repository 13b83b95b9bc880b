/*
 * Static helpers shared by the game screens: decoding little-endian integers, loading bitmaps from
 * assets or an external resource folder, logging to standard output and showing short toasts.
 */
package tvgame.gamebase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import tvgame.core.GameManager;

public final class GameUtils {
    private static int stateA = 0;
    private static int stateB = 0;
    private static int stateC = 0;
    private static int stateD = 0;
    private static int stateE = 0;

    /** Reads a little-endian 32-bit integer from the first four bytes. */
    public static int bytesToInt(byte[] data) {
        // Each shifted byte is masked so the sign extension of a negative byte doesn't spill into
        // higher bits. For example, bytes {0x01,0,0,0} give 1 and {0xFF,0,0,0} give 255, not -1.
        // Arrays shorter than four bytes throw.
        return ((data[3] << 24) & -16777216) | ((data[2] << 16) & 16711680) | ((data[1] << 8) & 65280) | (data[0] & 255);
    }

    public static Bitmap loadBitmap(Context context, String imagePath) {
        Bitmap bitmap = null;
        try {
            InputStream is;
            // With the external flag set, the path is resourcePath plus imagePath on the file
            // system; otherwise it is relative to the app's assets.
            if (GameManager.useExternalResources) {
                is = new FileInputStream(new File(new StringBuilder(String.valueOf(GameManager.resourcePath)).append(imagePath).toString()));
            } else {
                is = context.getAssets().open(imagePath);
            }
            // The finally closes the stream even if decoding fails. A missing file, undecodable
            // data or OutOfMemoryError yields null, so callers must handle a null bitmap.
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void log(String message) {
        System.out.println(message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showCenterToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Gravity.CENTER with zero offsets places the toast in the middle of the screen instead of
        // its default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
