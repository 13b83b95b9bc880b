package com.valsaren.game.ddz3;

final class ClearTextThread extends Thread {
	final DoudizhuScreen owner;

	ClearTextThread(DoudizhuScreen screen) {
		super();
		this.owner = screen;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(3000L);
			// bubbleSeat is read when the 3 seconds end, not at start, so whichever seat is
			// current then gets cleared.
			this.owner.bubbleMessages[this.owner.bubbleSeat] = "";
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}
}
