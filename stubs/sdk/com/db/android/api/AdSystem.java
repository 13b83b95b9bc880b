// A stand-in for the ad SDK the game uses (com.db.android.api): only what the game calls.
// It shows the ad as a plain dialog and tells the listener what happens to it.
package com.db.android.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.db.android.api.listener.AdListener;

public final class AdSystem {
	private static Context context;

	/** Ads may be shown from now on. */
	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** Shows one ad over the activity; nothing happens before init. */
	public static void showAd(Activity activity, final AdListener listener) {
		if (context == null) {
			return;
		}
		final AlertDialog shown = new AlertDialog.Builder(activity).setMessage("广告")
				.setPositiveButton("查看", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onAdClick();
					}
				}).create();
		shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				listener.onAdCloseed();
			}
		});
		shown.show();
		listener.onAdOpened(true);
	}
}
