package com.valsaren.game.ddz3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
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
import tvgame.core.GameManager;
import tvgame.gamebase.CanvasPainter;
import tvgame.gamebase.GameMIDletBase;
import webservice.WebServiceStub;

/**
 * A whole round through the real screen and client against the stand-ins: this player sits at seat
 * 0 (the dealer), two players of the stand-in's line protocol fill the table, never bid and always
 * pass; this player bids 3, takes the bottom and plays its hints to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class RoundTest {
	private WebServiceStub web;
	private GameServerStub games;
	private ActivityController<GameClientActivity> controller;
	private GameClientActivity act;
	private final Bot[] bots = new Bot[2];

	@After
	public void stop() throws Exception {
		if (GameMIDletBase.gameView instanceof DoudizhuScreen) {
			((DoudizhuScreen) GameMIDletBase.gameView).exitRequested = true;
		}
		for (Bot b : bots) {
			if (b != null) {
				b.socket.close();
			}
		}
		if (controller != null) {
			controller.destroy();
			waitFor(() -> !GameManager.getInstance().client.connection.connected);
		}
		games.stop();
		web.stop();
	}

	@Test
	public void threePlayersPlayAWholeRound() throws Exception {
		web = WebServiceStub.start(18080);
		games = GameServerStub.start(18081);
		String id = web.addAccount("lord", "lord@tv", "pw", "", 5000);
		controller = Robolectric.buildActivity(GameClientActivity.class).setup();
		act = controller.get();
		idle();
		GameMIDletBase.startDialog.findViewById(ViewIds.startLoginButton).performClick();
		idle();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(ViewIds.loginEmailEdit)).setText("lord");
		((EditText) login.findViewById(ViewIds.loginPasswordEdit)).setText("pw");
		login.findViewById(ViewIds.loginButton).performClick();
		waitFor(() -> GameMIDletBase.hallView != null && GameMIDletBase.hallView.rooms != null
				&& "5000".equals(GameMIDletBase.coinAmount));
		key(KeyEvent.KEYCODE_ENTER); // the first group
		key(KeyEvent.KEYCODE_ENTER); // its first room
		DoudizhuScreen screen = (DoudizhuScreen) GameMIDletBase.gameView;
		waitFor(() -> screen.getVisibility() == android.view.View.VISIBLE && screen.gameApi != null);
		assertEquals(0, GameManager.getInstance().client.seat);
		// what the screen shows, drawn once as the start command does
		screen.drawFrame(new CanvasPainter(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888))));

		bots[0] = new Bot(9001);
		bots[1] = new Bot(9002);
		key(KeyEvent.KEYCODE_ENTER); // ready; the third ready starts the round and seat 0 deals
		waitFor(() -> screen.phase == 3);
		assertEquals(17, screen.gameState.myHand.size());
		assertEquals(17, screen.gameState.handSize(1));
		assertTrue(screen.gameState.bottomCards[2] > 0);

		waitFor(() -> screen.gameState.responders[0] > 0);
		key(KeyEvent.KEYCODE_3);
		waitFor(() -> screen.phase == 4);
		assertEquals(0, screen.gameState.landlord);
		assertEquals(20, screen.gameState.myHand.size());
		assertEquals(3, screen.gameState.baseScore);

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
		assertEquals("5120", GameMIDletBase.coinAmount);
		waitFor(() -> WebServiceStub.coins(id) == 5120);
		assertTrue(bots[0].over.startsWith("OVER\t" + id + ",12,1,120,"));
	}

	private void key(int code) {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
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
		final Socket socket = new Socket("127.0.0.1", 18081);
		final PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		volatile String over = "";
		String table;
		int seat;
		int turn;
		int bids;
		boolean playing;

		Bot(int oid) throws Exception {
			out.println("LOGIN\t" + oid + "\tbot" + oid + "\t5000");
			out.println("ENTER\t1\t1\t-");
			String line;
			while (!(line = in.readLine()).startsWith("ENTERED")) {
				assertTrue(line, !line.startsWith("REFUSED"));
			}
			String[] f = line.split("\t");
			table = f[1] + "\t" + f[2];
			seat = Integer.parseInt(f[3]);
			out.println("READY");
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				String line;
				while ((line = in.readLine()) != null) {
					String[] f = line.split("\t");
					if (f[0].equals("OVER")) {
						over = line;
					} else if (f[0].equals("MSG")) {
						int command = Integer.parseInt(f[4]);
						int value = Integer.parseInt(f[5]);
						int from = Integer.parseInt(f[6]);
						if (command == 268) {
							turn = value;
							bids = 0;
							playing = false;
						} else if (command == 271) {
							playing = value == 3 || ++bids == 3;
							turn = playing ? from : (from + 2) % 3;
						} else if (command == 274 || command == 275) {
							turn = (from + 2) % 3;
						} else {
							continue;
						}
						if (turn == seat && (command != 268 && command != 271 || !playing)) {
							send(playing ? 275 : 271);
						}
					}
				}
			} catch (Exception e) {
				// closed
			}
		}

		/** The next seat in play order is the one before: 0, 2, 1. A bid of 0, or a pass. */
		private void send(int command) {
			out.println("MSG\tGAME\t" + table + "\t" + command + "\t0\t" + seat + "\t" + (command == 275 ? 1 : 0) + "\t0\t-");
		}
	}
}
