/*
 * Wraps android.util.Log so that verbose, info and error messages and printed objects are written
 * only when Constants.isTest is true, each under a tag that starts with a fixed prefix.
 */
package tv.huan.huanpay4.util;

import tv.huan.huanpay4.Constants;

public class Log {
    /**
     * Read once when the class loads, so a later change to Constants.isTest is not seen here.
     */
    private static final boolean debug = Constants.isTest;
    private static final String TAG = "HuanPay4 ==> ";

    public Log() {
    }

    public static void v(String tag, String data) {
        if(debug) {
            android.util.Log.v(TAG + tag, data);
        }

    }

    public static void i(String tag, String data) {
        if(debug) {
            android.util.Log.i(TAG + tag, data);
        }

    }

    public static void e(String tag, String data) {
        if(debug) {
            android.util.Log.e(TAG + tag, data);
        }

    }

    public static void e(String data) {
        if(debug) {
            android.util.Log.e(TAG, data);
        }

    }

    public static void print(Object obj) {
        if(debug) {
            // A null argument logs the literal text "null" rather than throwing on toString.
            if(obj == null) {
                android.util.Log.i(TAG, "null");
            } else {
                android.util.Log.i(TAG, obj.toString());
            }
        }

    }
}
