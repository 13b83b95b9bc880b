// A stand-in for the ad SDK the game uses (com.db.android.api): only what the game calls.
package com.db.android.api.listener;

/** Told when the ad opens, is clicked and closes. */
public abstract class AdListener {
	public abstract void onAdOpened(boolean opened);

	public abstract void onAdClick();

	public abstract void onAdCloseed();
}
