package com.valsaren.game.ddz3;

final class ClearTextThread extends Thread {
	final DoudizhuScreen owner;
	private final int seat;

	ClearTextThread(DoudizhuScreen screen) {
		super();
		this.owner = screen;
		this.seat = screen.bubbleSeat;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(3000L);
			// the bubble of the seat that was current when it was shown
			this.owner.bubbleMessages[this.seat] = "";
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}
}
