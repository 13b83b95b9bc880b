/*
 * Shared setup for the activity tests. Before each test it starts the web and game server stubs on
 * fixed ports and clears GameMIDletBase's static state; after each test it destroys the activity,
 * waits for the client to disconnect and stops the stubs. Subclasses call launch() to build the
 * activity and then drive it with key, click, type and login, while waitFor runs the main looper
 * so that work posted by worker threads gets done.
 */
package tvgame.gamebase;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.game.ui.res.ViewIds;
import com.valsaren.game.ddz3.GameClientActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import gameserver.GameServerStub;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import tvgame.core.GameManager;
import webservice.WebServiceStub;

/** GameClientActivity against the web service and game server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTestBase {
	WebServiceStub web;
	GameServerStub games;
	ActivityController<GameClientActivity> controller;
	/**
	 * Typed as GameMIDletBase, so tests can reach fields such as loginDialog.
	 */
	GameMIDletBase act;

	@Before
	public void startStandIns() {
		// Retries every 200 ms for up to 60 s while start throws IllegalStateException. A web stub
		// that already started is kept, so only the game stub is retried.
		for (long end = System.currentTimeMillis() + 60000; games == null; ) {
			try { // the ports may still be held by another run on this machine
				web = web != null ? web : WebServiceStub.start(18080);
				games = GameServerStub.start(18081);
			} catch (IllegalStateException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				sleep(200);
			}
		}
		// These fields are static and outlive each activity, so they are reset before every test.
		GameMIDletBase.hallView = null;
		GameMIDletBase.gameView = null;
		GameMIDletBase.lastBackPressTime = 0;
		GameMIDletBase.coinAmount = "0";
	}

	@After
	public void stopStandIns() {
		if (controller != null) {
			controller.destroy();
			// The client must be gone before its servers are stopped.
			waitFor(() -> !GameManager.getInstance().client.connection.connected);
		}
		if (games != null) {
			games.stop();
		}
		if (web != null) {
			web.stop();
		}
	}

	void launch() {
		controller = Robolectric.buildActivity(GameClientActivity.class).setup();
		act = controller.get();
		idle();
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds (worker threads answer meanwhile). */
	static void waitFor(BooleanSupplier condition) {
		// Ten seconds, against the fifteen used by TableTest's own waitFor.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			idle();
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** A key pressed and released on a dialog, or on the activity when dialog is null. */
	void key(Dialog dialog, int code) {
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent event = new KeyEvent(action, code);
			if (dialog != null) {
				dialog.dispatchKeyEvent(event);
			} else {
				act.dispatchKeyEvent(event);
			}
		}
		idle();
	}

	/** Logs in from the start dialog and waits for the hall's rooms from the game server. */
	void login(String name, String password) {
		click(GameMIDletBase.startDialog, ViewIds.startLoginButton);
		// The login dialog is reached through the activity's field once the start button has been
		// clicked.
		type(act.loginDialog, ViewIds.loginEmailEdit, name);
		type(act.loginDialog, ViewIds.loginPasswordEdit, password);
		click(act.loginDialog, ViewIds.loginButton);
		waitFor(() -> GameMIDletBase.hallView != null && GameMIDletBase.hallView.rooms != null);
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void assertShowing(Dialog dialog) {
		// A null dialog counts as not showing.
		assertTrue(dialog != null && dialog.isShowing());
	}
}
