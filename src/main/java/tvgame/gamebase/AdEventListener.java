/*
 * Ad listener that keeps a reference to the owning GameMIDletBase; its click, close and open
 * callbacks all have empty bodies.
 */
package tvgame.gamebase;

import com.db.android.api.listener.AdListener;

final class AdEventListener extends AdListener {
	final GameMIDletBase midlet;

	AdEventListener(GameMIDletBase midlet) {
		this.midlet = midlet;
	}

	public final void onAdClick() {
	}

	public final void onAdCloseed() {
	}

	public final void onAdOpened(boolean opened) {
	}
}
