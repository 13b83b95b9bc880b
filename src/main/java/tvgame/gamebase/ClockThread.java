/*
 * Thread that checks the wall clock every five seconds and passes the hour and minute to the main
 * handler whenever either has changed. pause makes the loop wait on the thread's own monitor,
 * resumeClock notifies it, and stopClock clears running so the loop ends.
 */
package tvgame.gamebase;

import java.util.Calendar;

final class ClockThread extends Thread {
	private boolean running;
	/**
	 * hour and minute start at 0, so the first check reports the time unless it is exactly 00:00,
	 * which matches the defaults and sends nothing.
	 */
	private int hour;
	private int minute;
	private boolean paused;
	private boolean timeChanged;
	final GameMIDletBase midlet;

	ClockThread(GameMIDletBase midlet) {
		this.midlet = midlet;
	}

	public final void pause() {
		this.paused = true;
	}

	public final void resumeClock() {
		System.out.println("onresume");
		if (this.paused) {
			synchronized (this) {
				this.paused = false;
				notify();
			}
		}
	}

	public final void stopClock() {
		this.running = false;
		// wakes the thread from its pause or its 5-second sleep
		interrupt();
	}

	public final void run() {
		this.running = true;
		while (this.running) 
			synchronized (this) {
				// The interrupt from stopClock ends wait or sleep with an exception that is
				// swallowed, and the while loop then rechecks running.
				try {
					if (this.paused) {
						wait();

					} else {
						this.timeChanged = false;
						Calendar calendar = Calendar.getInstance();
						if (this.hour != calendar.get(Calendar.HOUR_OF_DAY)) {
							this.hour = calendar.get(Calendar.HOUR_OF_DAY);
							this.timeChanged = true;
						}
						if (this.minute != calendar.get(Calendar.MINUTE)) {
							this.minute = calendar.get(Calendar.MINUTE);
							this.timeChanged = true;
						}
						if (this.timeChanged)
							GameMIDletBase.mainHandler.updateClock(this.hour, this.minute);
					
						sleep(5000L);// check the time every 5 seconds
					}
				} catch (Exception e) {
				}
			}
		
	}
}
