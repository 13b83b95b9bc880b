/*
 * Starts itself on construction, waits three one-second steps, then clears owner.viewingOthers,
 * stopping early if the flag is already false after step one or two.
 */
package com.valsaren.game.ddz3;

final class TimeoutCheckThread extends Thread {
	final DoudizhuScreen owner;

	public TimeoutCheckThread(DoudizhuScreen screen) {
		super();
		this.owner = screen;
		start();
	}

	@Override
	public final void run() {
		int tries = 0;
		do {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException ie) {
			}
		} while ((++tries < 3) && (this.owner.viewingOthers));
		if (tries >= 3)
			this.owner.viewingOthers = false;
	}
}
