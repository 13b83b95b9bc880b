package com.valsaren.game.ddz3;

import tvgame.core.GameDialogType;
import tvgame.core.GameManager;
import tvgame.lobby.GameRoom;

/**
 * The main loop makes one pass a second until exitRequested is set, so bombTimer, leaveTimer and
 * readyTimer count seconds (bomb shown 2 s, an idle type-5 table left after 5 s, auto ready after
 * 30 s), and clockValue follows wall-clock seconds.
 */
final class GameLoopThread extends Thread
{
	final DoudizhuScreen owner;

	private GameLoopThread(DoudizhuScreen screen)
	{
		super();
		owner = screen;
	}

	/**
	 * marker is unused; it only selects this constructor.
	 */
	GameLoopThread(DoudizhuScreen screen, byte marker){
		this(screen);
	}

	@Override
	public final void run()
	{
		Thread.currentThread().setName("mainpain");
		owner.timerStart = System.currentTimeMillis();

		while (!owner.exitRequested)
		{
			if (owner.bombTimer > 0)
			{
				owner.bombTimer -= 1;
			}
			if (owner.bombTimer <= 0)
			{
				owner.showBomb = false;
			}

			if (owner.clockValue > 0)
			{

				// clockValue drops by at most one per pass, and only once more than 1000 ms have
				// passed since timerStart.
				if (System.currentTimeMillis() - owner.timerStart > 1000)
				{
					owner.timerStart = System.currentTimeMillis();
					owner.clockValue -= 1;
				}
				System.out.println("cy99999=======" + owner.clockValue);
				// This check runs in the pass that takes clockValue from 1 to 0, so it fires once
				// per countdown. On later passes the outer check skips it.
				if (owner.clockValue == 0
								&& owner.gameState.currentSeat == 0
								&& !owner.gameState.isServer)
				{
					owner.tryAutoPlay();

					// after three timed-out turns in a row
					owner.timeoutCount += 1;
					if (owner.timeoutCount >= 3)
					{
						// Send first, then leave and reset the table, then clear the counter so
						// the next table starts from 0.
						owner.gameApi.sendCommand(0, 2);
						owner.gameApi.leaveRoom();
						owner.onGameStop();
						owner.timeoutCount = 0;
					}
				}
			}

			if (owner.leaveTimer > 0)
			{

				owner.leaveTimer -= 1;
				// Acts only on the pass where leaveTimer reaches 0. It sends key 7 when no game is in
				// play and exactly three seats are non-empty.
				if (owner.leaveTimer == 0)
				{
					if (!owner.startRequested)
					{

						GameRoom room = owner.gameApi.getCurrentRoom();
						if (room != null)
						{

							int count = 0;
							int i = 0;
							GameDialogType player;
							for (; i < room.players
									.size(); i++)
							{

								player = (GameDialogType) room.players
												.elementAt(i);
								if ((player != null) && (!player.isVacant()))
								{
									count++;
								}
							}

							if (count == 3)
							{

								if (!owner.startRequested)
								{
									// pressed on the UI thread, as a remote key would be
									owner.handler.post(new Runnable() { public void run() { owner.onKeyEvent(7, null); } });
								}
							}
						}
					}
				}
			}
			if (owner.readyTimer > 0)
			{
				// readyTimer counts down only while the session state is 5; otherwise it keeps its
				// value.
				if (GameManager.getInstance().session.getState() == 5)
				{
					owner.readyTimer -= 1;

					if (owner.readyTimer == 0)
					{

						if (!owner.startRequested)
						{
							GameRoom room = owner.gameApi.getCurrentRoom();
							if (room != null)
							{

								int count = 0;
								for (int i = 0; i < room.players
												.size(); i++)
								{
									GameDialogType player = (GameDialogType) room.players
													.elementAt(i);

									if ((player != null) && (!player.isVacant()))
									{
										count++;
									}
								}

								if (count == 3)
								{

									// On top of the same three-player check, key 8 is sent only
									// when phase is 0.
									if (owner.phase == 0)
									{
										owner.handler.post(new Runnable() { public void run() { owner.onKeyEvent(8, null); } });
									}

								}
							}
						}
					}
				}
			}
			try
			{
				Thread.sleep(1000L);
			}
			catch (InterruptedException ie)
			{
			}
		}
	}
}

