/*
 * Delays an auto-play attempt by one second; tryAutoPlay then runs on this worker thread, not on
 * the UI thread.
 */
package com.valsaren.game.ddz3;

/**
 * Calls owner.tryAutoPlay() after one second. The caller must start the thread, and any exception
 * is swallowed.
 */
final class DelayedAutoPlayThread extends Thread {
	final DoudizhuScreen owner;

	DelayedAutoPlayThread(DoudizhuScreen screen) {
		super();
		this.owner = screen;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(1000L);
			this.owner.tryAutoPlay();
		} catch (Exception ex) {
		}
	}
}
