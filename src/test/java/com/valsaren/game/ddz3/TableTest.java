/*
 * Drives the card table through keys on the real activity under Robolectric, with this player at
 * seat 0 and Bot threads speaking the game server stub's tab-separated lines from the other seats.
 * Each test starts both stubs and the activity through sitWithTwoPlayers, often goes on through
 * landlordLeads, then presses keys with key() and polls with waitFor until the client's worker
 * threads have answered. State is read back from the screen's gameState, from the static fields of
 * GameMIDletBase and from each bot's seen list. stop() tears down in a fixed order: screen, bots,
 * activity, then servers.
 */
package com.valsaren.game.ddz3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.game.ui.res.ViewIds;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import gameserver.GameServerStub;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import tvgame.core.GameManager;
import tvgame.gamebase.CanvasPainter;
import tvgame.gamebase.GameMIDletBase;
import tvgame.gamebase.GameRenderBase;
import webservice.WebServiceStub;

/**
 * The table's jobs through the real screen and client against the stand-ins: this player sits at
 * seat 0 (the dealer) and two players of the stand-in's line protocol fill the table (ready at once,
 * they never bid and always pass).
 */
@RunWith(RobolectricTestRunner.class)
public class TableTest {
	private WebServiceStub web;
	private GameServerStub games;
	private ActivityController<GameClientActivity> controller;
	private GameClientActivity act;
	/**
	 * Slots 0 and 1 hold the playing bots that fill the seats after this player; slot 2 holds the
	 * watcher one test adds. stop() closes each one that is not null.
	 */
	private final Bot[] bots = new Bot[3];
	/**
	 * Account id from the web stub, later matched against the OVER line and against the stub's
	 * coin count.
	 */
	private String id;

	@After
	public void stop() throws Exception {
		// Raised first, so the screen is asked to exit before the connection under it goes away.
		if (GameMIDletBase.gameView instanceof DoudizhuScreen) {
			((DoudizhuScreen) GameMIDletBase.gameView).exitRequested = true;
		}
		// Closing a bot's socket ends its reader thread, whose readLine then fails or returns
		// null.
		for (Bot b : bots) {
			if (b != null) {
				b.socket.close();
			}
		}
		if (controller != null) {
			controller.destroy();
			// The client must really be disconnected before its servers stop.
			waitFor(() -> !GameManager.getInstance().client.connection.connected);
		}
		// web is started just before games, so this one check covers both.
		if (games != null) {
			games.stop();
			web.stop();
		}
	}

	/** Logs in, enters the first room (seat 0) and lets two players of the stand-in join. */
	private DoudizhuScreen sitWithTwoPlayers() throws Exception {
		// Bot connects to 18081 directly, so these ports must match the ones Bot uses.
		web = WebServiceStub.start(18080);
		games = GameServerStub.start(18081);
		// The account holds 5000 coins; the hall wait below checks that this amount reaches
		// coinAmount.
		id = web.addAccount("lord", "lord@tv", "pw", "", 5000);
		// GameMIDletBase keeps these statically, so values left by an earlier test must be cleared
		// before the activity starts.
		GameMIDletBase.hallView = null;
		GameMIDletBase.gameView = null;
		GameMIDletBase.coinAmount = "0";
		controller = Robolectric.buildActivity(GameClientActivity.class).setup();
		act = controller.get();
		idle();
		GameMIDletBase.startDialog.findViewById(ViewIds.startLoginButton).performClick();
		idle();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(ViewIds.loginEmailEdit)).setText("lord");
		((EditText) login.findViewById(ViewIds.loginPasswordEdit)).setText("pw");
		login.findViewById(ViewIds.loginButton).performClick();
		// Login completes asynchronously: the rooms come from the game server and the coin count
		// from the web service, so both are awaited.
		waitFor(() -> GameMIDletBase.hallView != null && GameMIDletBase.hallView.rooms != null
				&& "5000".equals(GameMIDletBase.coinAmount));
		key(KeyEvent.KEYCODE_DPAD_DOWN); // the first group
		key(KeyEvent.KEYCODE_ENTER);
		key(KeyEvent.KEYCODE_ENTER); // its first room
		DoudizhuScreen screen = (DoudizhuScreen) GameMIDletBase.gameView;
		waitFor(() -> screen.getVisibility() == View.VISIBLE && screen.gameApi != null);
		// The seat is checked before the bots join, so this player is the first at the table.
		assertEquals(0, GameManager.getInstance().client.seat);
		// what the screen shows, drawn once as the start command does
		screen.drawFrame(new CanvasPainter(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888))));
		// Each Bot logs in, enters and sends READY inside its constructor, so the table is full
		// once both are built.
		bots[0] = new Bot(9001);
		bots[1] = new Bot(9002);
		return screen;
	}

	@Test
	public void threePlayersPlayAWholeRound() throws Exception {
		DoudizhuScreen screen = sitWithTwoPlayers();
		key(KeyEvent.KEYCODE_ENTER); // ready; the third ready starts the round and seat 0 deals
		// Once phase 3 is reached the deal has arrived: 17 cards each, with the third bottom card
		// set.
		waitFor(() -> screen.phase == 3);
		assertEquals(17, screen.gameState.myHand.size());
		assertEquals(17, screen.gameState.handSize(1));
		assertTrue(screen.gameState.bottomCards[2] > 0);

		// Bidding opens only when option slot 0 is set. KEYCODE_3 then bids 3, which ends bidding
		// at once; the bots count it the same way.
		waitFor(() -> screen.gameState.bidOptions[0] > 0);
		key(KeyEvent.KEYCODE_3);
		waitFor(() -> screen.phase == 4);
		// Worked numbers: 17 dealt plus 3 bottom cards gives 20, and the bid of 3 becomes the base
		// score.
		assertEquals(0, screen.gameState.landlord);
		assertEquals(20, screen.gameState.myHand.size());
		assertEquals(3, screen.gameState.baseScore);

		// The bots always pass, so seat 0 leads every trick. The hint is a single card each time,
		// so 20 turns empty the hand.
		while (!screen.gameState.myHand.isEmpty()) {
			waitFor(() -> screen.gameState.currentSeat == 0 && screen.gameState.options[0] > 0);
			int before = screen.gameState.myHand.size();
			key(KeyEvent.KEYCODE_ENTER); // the hint
			key(KeyEvent.KEYCODE_ENTER); // played
			assertEquals(before - 1, screen.gameState.myHand.size());
		}
		// the peasants never played: spring doubles 3 points, and the room pays 10 coins a point
		assertArrayEquals(new int[] { 12, -6, -6 }, screen.gameState.scoreDelta);
		waitFor(() -> screen.phase == 0);
		// 12 points × 10 coins = 120, added to the starting 5000. The web stub's own count is
		// awaited separately below.
		assertEquals("5120", GameMIDletBase.coinAmount);
		waitFor(() -> WebServiceStub.coins(id) == 5120);
		// Bot 0's copy of the OVER line must begin with this account's id, then 12 and 120.
		assertTrue(bots[0].over.startsWith("OVER\t" + id + ",12,1,120,"));
	}

	/** Ready, deal, and this player bids 3: it leads with 20 cards. */
	private DoudizhuScreen landlordLeads() throws Exception {
		DoudizhuScreen screen = sitWithTwoPlayers();
		key(KeyEvent.KEYCODE_ENTER);
		waitFor(() -> screen.gameState.bidOptions[0] > 0);
		key(KeyEvent.KEYCODE_3);
		// Returns once phase 4 is reached and it is this player's turn to lead.
		waitFor(() -> screen.phase == 4 && screen.gameState.options[0] > 0);
		return screen;
	}

	@Test
	public void chatBubblesWatcherAndRunningAway() throws Exception {
		DoudizhuScreen screen = landlordLeads();
		bots[0].out.println("CHAT\t{color:FF0000}[bot9001]{/color} 快点吧!");
		waitFor(() -> screen.bubbleMessages[2].endsWith("快点吧!")); // seat 1 sits on this player's left
		// Five frames are drawn so that a timer started on every frame would show up as several
		// ClearTextThread instances.
		for (int frame = 0; frame < 5; frame++) {
			screen.drawFrame(new CanvasPainter(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888))));
		}
		// one timer a bubble, not one a frame; it clears the bubble after 3 seconds
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof ClearTextThread).count());
		// Within the 15 s wait, the bubble's timer empties it.
		waitFor(() -> screen.bubbleMessages[2].isEmpty());
		// the function bar: down from the hand, chat, the second phrase
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_ENTER);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_ENTER);
		// Bot 1 receives this player's chat as a CHAT line from seat 0, with the name wrapped in
		// colour markup.
		waitFor(() -> bots[1].saw("CHAT\t0\t"));
		assertTrue(bots[1].line("CHAT\t0\t").endsWith("[lord]{/color} 再见了,我会想念大家的!"));
		// a watcher of seat 0 gets the round from this player, asks to watch and is let in
		bots[2] = new Bot(9003, 2);
		// The watcher waits for the line the client sends it, replies with its own request and
		// waits for the client's answer; each line is matched by its exact leading fields.
		waitFor(() -> bots[2].saw("MSG\tGAME\t1\t1\t10825\t1\t0\t"));
		bots[2].out.println("MSG\tGAME\t1\t1\t278\t0\t0\t0\t0\t-");
		waitFor(() -> bots[2].saw("MSG\tGAME\t1\t1\t279\t1\t0\t"));
		// leaving during the round asks first, then the others are told of the runaway
		key(KeyEvent.KEYCODE_0);
		assertTrue(screen.dialogActive);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Confirming returns the client to the hall, and the server's RUN line for seat 0 reaches
		// the other players.
		waitFor(() -> GameMIDletBase.hallView.getVisibility() == View.VISIBLE && bots[0].saw("RUN\t0\t6,3,3"));
	}

	@Test
	public void theClockPlaysForThePlayerAndThreeTimeoutsTakeItOut() throws Exception {
		DoudizhuScreen screen = landlordLeads();
		// Each of the three timeouts is forced by dropping the clock to 1, so it runs out almost
		// at once.
		for (int n = 1; n <= 3; n++) {
			waitFor(() -> screen.phase == 4 && screen.gameState.currentSeat == 0 && screen.gameState.options[0] > 0);
			// The clock restarts at PLAY_TIME on each turn; up to two ticks may pass before this
			// check.
			assertTrue(screen.clockValue >= GameRenderBase.PLAY_TIME - 2);
			screen.clockValue = 1;
			int turns = n;
			// The first two timeouts raise timeoutCount to 1 and then 2. On the third the count is
			// back at 0 as the player is taken out, so either value ends the wait.
			waitFor(() -> screen.timeoutCount == turns || turns == 3 && screen.timeoutCount == 0);
			if (n < 3) {
				assertEquals(20 - n, screen.gameState.myHand.size()); // its lowest single was played
			}
		}
		// After three timeouts the client is back in the hall, and the others see a RUN line for
		// seat 0.
		waitFor(() -> GameMIDletBase.hallView.getVisibility() == View.VISIBLE && bots[0].saw("RUN\t0\t"));
	}

	@Test
	public void afterADropTheDialogReconnectsOrReturns() throws Exception {
		DoudizhuScreen screen = sitWithTwoPlayers();
		// Closing the connection from the client side produces the drop.
		GameManager.getInstance().client.connection.close();
		waitFor(() -> screen.connectionLost);
		key(KeyEvent.KEYCODE_ENTER); // reconnect
		// The reconnect is done once bot 0 has seen the OFFLINE line starting 0, 1 and the client
		// has a room again.
		waitFor(() -> bots[0].saw("OFFLINE\t0\t1") && GameManager.getInstance().client.getCurrentRoom() != null);
		assertEquals(View.VISIBLE, screen.getVisibility());
		GameManager.getInstance().client.connection.close();
		waitFor(() -> screen.connectionLost);
		// Right moves the focus from reconnect to the second button.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_ENTER); // return
		waitFor(() -> GameMIDletBase.hallView.getVisibility() == View.VISIBLE);
	}

	@Test
	public void tooFewCoinsForTheRoomLeaves() throws Exception {
		sitWithTwoPlayers();
		// Coins are lowered only after sitting down, so the check that runs on READY is the one
		// tested.
		GameMIDletBase.coinAmount = "500";
		key(KeyEvent.KEYCODE_ENTER);
		waitFor(() -> GameMIDletBase.hallView.getVisibility() == View.VISIBLE);
		assertEquals("你的金币不够在本房间进行游戏啦，请回大厅签到获得金币或者充值哦！", ShadowToast.getTextOfLatestToast());
		assertTrue(GameMIDletBase.notEnoughCoins);
	}

	private void key(int code) {
		// Both halves of a press are sent, and then the main looper runs whatever the handlers
		// posted.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	private static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 15000);
	}

	private static void waitFor(BooleanSupplier condition, long ms) {
		// Polls every 20 ms and runs the main looper between checks, so posted UI work happens
		// while worker threads reply; fails once the time is up.
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	/** A player speaking the stand-in's line protocol: ready at once, never bids, always passes. */
	static final class Bot extends Thread {
		/**
		 * Field initialisers run before the constructor body, so the connection is already open
		 * when LOGIN is sent.
		 */
		final Socket socket = new Socket("127.0.0.1", 18081);
		final PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
		/**
		 * Read as UTF-8, so chat text in Chinese compares exactly.
		 */
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		volatile String over = "";
		/**
		 * Written by the bot's thread and read by the test thread, hence copy-on-write.
		 */
		final java.util.List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<String>();
		/**
		 * The two tab-joined fields from the ENTERED line, repeated in every MSG the bot sends.
		 */
		String table;
		int seat;
		int turn;
		int bids;
		boolean playing;
		/**
		 * Cards left per seat, tracked from the messages, so the bot stops answering once the last
		 * sender is out of cards.
		 */
		int[] left = new int[3];

		Bot(int oid) throws Exception {
			this(oid, 1);
		}

		/** mode 1 plays, 2 watches. */
		Bot(int oid, int mode) throws Exception {
			out.println("LOGIN\t" + oid + "\tbot" + oid + "\t5000");
			out.println("ENTER\t1\t" + mode + "\t-");
			String line;
			// Lines before ENTERED are skipped; a REFUSED line fails the test and becomes its
			// message. A stream that ends here makes readLine return null and throw.
			while (!(line = in.readLine()).startsWith("ENTERED")) {
				assertTrue(line, !line.startsWith("REFUSED"));
			}
			String[] f = line.split("\t");
			table = f[1] + "\t" + f[2];
			seat = Integer.parseInt(f[3]);
			if (mode == 1) {
				out.println("READY");
			}
			// A daemon thread, so a bot whose socket is never closed cannot keep the JVM alive.
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				String line;
				while ((line = in.readLine()) != null) {
					seen.add(line);
					String[] f = line.split("\t");
					if (f[0].equals("OVER")) {
						over = line;
					} else if (f[0].equals("MSG")) {
						// MSG fields: the table is at 2 and 3, the command at 4, the value at 5
						// and the sender's seat at 6.
						int command = Integer.parseInt(f[4]);
						int value = Integer.parseInt(f[5]);
						int from = Integer.parseInt(f[6]);
						// Command 268 resets the bot's view: the turn comes from the value, no
						// bids are counted and each seat holds 17 cards.
						if (command == 268) {
							turn = value;
							bids = 0;
							playing = false;
							left = new int[] { 17, 17, 17 };
						} else if (command == 271) {
							// Bidding ends on a bid of 3, in which case ++bids is skipped, or
							// after three bids; the sender then leads and gains 3 cards. Otherwise
							// the turn moves on, e.g. seat 0 bidding 0 gives (0 + 2) % 3 = 2.
							playing = value == 3 || ++bids == 3;
							turn = playing ? from : (from + 2) % 3;
							left[turn] += playing ? 3 : 0;
						} else if (command == 274 || command == 275) {
							// Field 8 is the number of cards played; a pass sent by send() carries
							// 0 there, so a pass leaves the count unchanged.
							turn = (from + 2) % 3;
							left[from] -= Integer.parseInt(f[8]);
						} else {
							// Other MSG commands are only recorded in seen.
							continue;
						}
						// The bot answers only on its own turn and only while the last sender
						// still has cards. For 268 and 271 it answers only while bidding, so it
						// never leads after bidding ends.
						if (turn == seat && left[from] > 0 && (command != 268 && command != 271 || !playing)) {
							send(playing ? 275 : 271);
						}
					}
				}
			} catch (Exception e) {
				// closed
			}
		}

		boolean saw(String start) {
			return line(start) != null;
		}

		String line(String start) {
			for (String line : seen) {
				if (line.startsWith(start)) {
					return line;
				}
			}
			return null;
		}

		/** The next seat in play order is the one before: 0, 2, 1. A bid of 0, or a pass. */
		private void send(int command) {
			// The value is 0, the sender is the bot's own seat, field 7 is 1 only for 275, and
			// field 8, the card count, is 0.
			out.println("MSG\tGAME\t" + table + "\t" + command + "\t0\t" + seat + "\t" + (command == 275 ? 1 : 0) + "\t0\t-");
		}
	}
}
