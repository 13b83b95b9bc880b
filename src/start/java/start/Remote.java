/*
 * Drives the game client headlessly as a line-by-line remote control. main brings up the web, game
 * and payment stubs, points System.out at a log, and runs play as a single JUnit test so
 * Robolectric can host the activity. play turns each input line into a key, a touch or typed text
 * aimed at the front dialog or the activity, then calls settle to pump the main looper and shoot
 * to render a PNG. settle also announces game surfaces and carries a started activity's result
 * back. The static main, started, request and surfaced are shared by these calls, and main must be
 * set before settle first runs.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.valsaren.game.ddz3.GameClientActivity;

import tvgame.gamebase.CanvasPainter;
import tvgame.gamebase.GameSurfaceView;

/**
 * The start command: starts the stand-in servers of stubs/, launches GameClientActivity under
 * Robolectric and plays it as a remote control. Each line of standard input is a key name
 * (DPAD_UP, ENTER, BACK, MENU, 0-9, ...), "TAP x y", "WAIT seconds", or text typed into the
 * focused field; after each line the screen is written to a PNG file whose path is printed.
 * When the game's activity finishes, it says that the game has ended and exits with 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Remote {
	/** Standard output itself: System.out is sent to target/remote.log, where the game's own prints go. */
	static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

	public static void main(String[] args) throws Exception {
		// Set before JUnitCore creates the Robolectric runner, which reads this system property
		// when it picks the Android jars to load.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		try {
			webservice.WebServiceStub web = webservice.WebServiceStub.start(18080);
			// the web service's switches: ads on, and a newer version of the game to update to
			web.setAds(System.getenv("ADS") != null);
			if (System.getenv("UPDATE") != null) {
				web.publishUpdate(2, new byte[64 * 1024]);
			}
			// If an earlier start throws, the later stubs are skipped as well; the catch goes on
			// as if all three were already up.
			gameserver.GameServerStub.start(18081);
			paygate.PayGateStub.start(18082);
		} catch (Exception busy) {
			// another player's start command runs the stand-ins already: this player joins them
			System.err.println(busy.getMessage() + ": using the stand-ins already running");
		}
		// Redirected only after the stubs start, so anything they print while starting still
		// reaches the console; from here on the static out field is the only way to real standard
		// output, which keeps it to screenshot paths and event lines.
		System.setOut(new PrintStream(new FileOutputStream("target/remote.log"), true));
		// Runs play through a JUnit runner because the class-level runner, Config and GraphicsMode
		// annotations only take effect that way; the call returns once play returns or throws.
		org.junit.runner.Result result = JUnitCore.runClasses(Remote.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		// Exits 0 only when play ended without failure, which includes standard input running out
		// before the game finishes.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		// setup drives the activity through create, start and resume and makes it visible before
		// any input is read.
		ActivityController<GameClientActivity> controller = Robolectric.buildActivity(GameClientActivity.class).setup();
		Activity activity = controller.get();
		// Must be assigned before the first settle, because startActivities and surfaces read it.
		main = activity;
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// the sounds play (silently) for 100 ms each
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		File dir = new File("target/screens/" + ProcessHandle.current().pid());
		dir.mkdirs();
		int n = 0;
		// Starting from an empty line makes the first pass a no-op command, so the opening screen
		// is settled and shot before any input is read.
		String line = "";
		do {
			line = line.trim();
			String[] words = line.split("\\s+");
			// Tried for every line; text that is no key name gives KEYCODE_UNKNOWN. For example
			// "enter" gives KEYCODE_ENTER and "5" gives KEYCODE_5, while an empty line gives
			// "KEYCODE_", which is unknown and does nothing.
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + line.toUpperCase());
			// Looked up once per line, so the command goes to the dialog that was in front before
			// it ran.
			Dialog dialog = frontDialog();
			if (line.startsWith("WAIT ")) {
				// Each settle step is 100 ms, so WAIT 3 gives 30 steps, about three seconds of
				// both wall clock and looper time. A missing or non-numeric argument throws and
				// ends the test as a failure.
				settle(Integer.parseInt(words[1]) * 10);
			} else if (line.startsWith("TAP ") && words.length == 3) {
				// A TAP line without exactly two coordinates is not a tap; it falls through to the
				// later branches and is finally typed as text.
				tap(activity, dialog, Float.parseFloat(words[1]), Float.parseFloat(words[2]));
			} else if (code != KeyEvent.KEYCODE_UNKNOWN) {
				press(activity, dialog, code);
			} else if (line.length() > 0) {
				// Plain text goes into the focused EditText of the front window, or else into the
				// first shown EditText in tree order; with neither, the text is dropped but a
				// screen is still taken.
				View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
				View field = root.findFocus();
				if (!(field instanceof EditText)) {
					field = firstEditText(root);
				}
				if (field != null) {
					// Focusing the field first means later text lines find the same field through
					// findFocus; append keeps whatever was already typed.
					field.requestFocusFromTouch();
					((EditText) field).append(line);
				}
			}
			// Fifteen steps, about 1.5 s, give every command the same time to take effect before
			// the shot.
			settle(15);
			File png = new File(dir, "screen-" + (n++) + ".png");
			shoot(activity, png);
			Toast toast = ShadowToast.getLatestToast();
			// Only the latest toast is reported, and reset clears it so the same toast is not
			// printed under the next screen.
			out.println(png.getAbsolutePath() + (toast != null ? "  toast: " + ShadowToast.getTextOfLatestToast() : ""));
			ShadowToast.reset();
			// Checked after the shot, so the last screen of the game is still written before the
			// end.
			if (activity.isFinishing()) {
				// what the system does with a finished activity, then the end of the program
				controller.pause().stop().destroy();
				out.println("the game has ended");
				return;
			}
		} while ((line = in.readLine()) != null);
	}

	/** Lets the network threads run and the main looper catch up, 100 ms at a time. */
	static void settle(int steps) throws Exception {
		// Each step sleeps in real time first so background threads can post to the looper, then
		// advances the looper clock by the same 100 ms to run what has come due.
		for (int i = 0; i < steps; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			// Both checks run on every step, so an activity started or a surface shown during a
			// long wait is handled within one step.
			startActivities();
			surfaces(main.getWindow().getDecorView());
		}
	}

	/** The game surfaces whose surface is up. */
	static final java.util.Set<GameSurfaceView> surfaced = new java.util.HashSet<>();

	/**
	 * What the system does as a game surface is first shown: its holder's callbacks hear that the
	 * surface was created, with the screen's size.
	 */
	static void surfaces(View v) {
		// add returns false for a surface already announced, so its callbacks fire only once; a
		// surface not yet shown is checked again on the next step. The children of a
		// GameSurfaceView are not searched.
		if (v instanceof GameSurfaceView && v.isShown() && surfaced.add((GameSurfaceView) v)) {
			SurfaceHolder holder = ((GameSurfaceView) v).getHolder();
			for (SurfaceHolder.Callback callback : Shadows.shadowOf((GameSurfaceView) v).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(holder);
				// The size is always 1280 by 720, the size of the bitmap shoot draws into,
				// whatever the view measured.
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1280, 720);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				surfaces(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/**
	 * The game's activity, which settle's helpers read because they are given no other handle on
	 * it.
	 */
	static Activity main;
	/**
	 * The activity the game started and that has not yet been handed back, or null; only one is
	 * tracked at a time.
	 */
	static Activity started;
	/**
	 * The start request behind started; its intent lets receiveResult match the result to the
	 * game's request.
	 */
	static ShadowActivity.IntentForResult request;

	/**
	 * What the system does with an activity the game starts: it is created and, when it finishes,
	 * its result goes back to the game. Other intents (an install) are printed.
	 */
	static void startActivities() throws Exception {
		// A finished child's result code and data go back before any new start is looked at, and
		// started is cleared so a result is delivered only once.
		ShadowActivity shadow = Shadows.shadowOf(main);
		if (started != null && started.isFinishing()) {
			shadow.receiveResult(request.intent, Shadows.shadowOf(started).getResultCode(), Shadows.shadowOf(started).getResultIntent());
			started = null;
		}
		// At most one started activity is taken per call; any further ones wait for later steps.
		ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
		if (next == null) {
			return;
		}
		// An intent naming a class is built here as that activity with the game's intent; one
		// without a component is only printed.
		if (next.intent.getComponent() != null) {
			request = next;
			started = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent).setup().get();
		} else {
			out.println("started: " + next.intent);
		}
	}

	/**
	 * Returns the last showing dialog in ShadowDialog's shown list, taken as the one in front, or
	 * null when none is showing.
	 */
	static Dialog frontDialog() {
		Dialog front = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				front = d;
			}
		}
		return front;
	}

	/**
	 * Sends a down and an up with the same key code to the front window; only the down's return
	 * value decides whether focus is moved.
	 */
	static void press(Activity activity, Dialog dialog, int code) {
		KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0);
		KeyEvent up = new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0);
		View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		boolean handled = dialog != null ? dialog.dispatchKeyEvent(down) : activity.dispatchKeyEvent(down);
		if (dialog != null) {
			dialog.dispatchKeyEvent(up);
		} else {
			activity.dispatchKeyEvent(up);
		}
		// Only the four arrow keys map to a direction; every other key leaves direction at 0 and
		// skips the focus step.
		int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
				: code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
		if (!handled && direction != 0) {
			// what the window's input stage does with an unhandled arrow key: move the focus, here in
			// the order of the views
			java.util.List<View> focusables = new java.util.ArrayList<>();
			collectFocusables(root, focusables);
			int at = focusables.indexOf(root.findFocus());
			// Up and left step back, down and right step forward, clamped to the list. If nothing
			// has focus, indexOf gives -1, and forward goes to min(0, size - 1), the first
			// focusable; with three focusables and focus on the last, forward stays at min(3, 2) =
			// 2.
			at = direction == View.FOCUS_UP || direction == View.FOCUS_LEFT ? Math.max(at - 1, 0) : Math.min(at + 1, focusables.size() - 1);
			if (at >= 0) {
				focusables.get(at).requestFocusFromTouch();
			}
		}
	}

	/**
	 * Down and up share one timestamp and carry the point in window coordinates; they go to the
	 * front dialog if there is one, otherwise to the activity.
	 */
	static void tap(Activity activity, Dialog dialog, float x, float y) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
			if (dialog != null) {
				dialog.dispatchTouchEvent(e);
			} else {
				activity.dispatchTouchEvent(e);
			}
		}
	}

	/**
	 * Pre-order walk: a parent comes before its children, which sets the order press moves focus
	 * in. A hidden view is skipped, and since isShown checks ancestors, its children are never
	 * added either.
	 */
	static void collectFocusables(View v, java.util.List<View> found) {
		if (v.isFocusable() && v.isShown()) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectFocusables(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}

	/**
	 * Depth-first, returning the first shown EditText in child order, or null.
	 */
	static EditText firstEditText(View v) {
		if (v instanceof EditText && v.isShown()) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike firstEditText, this keeps the last match among the children, so a later sibling,
	 * which is drawn on top, wins; a hidden group is not searched.
	 */
	static GameSurfaceView frontSurface(View v) {
		if (v instanceof GameSurfaceView && v.isShown()) {
			return (GameSurfaceView) v;
		}
		GameSurfaceView found = null;
		if (v instanceof ViewGroup && v.isShown()) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GameSurfaceView s = frontSurface(((ViewGroup) v).getChildAt(i));
				found = s != null ? s : found;
			}
		}
		return found;
	}

	/** The game surface drawn by its own drawFrame, with each shown dialog on top. */
	static void shoot(Activity activity, File png) throws Exception {
		// Matches the 1280 by 720 size announced in surfaces, and starts opaque black so any area
		// nothing draws stays black.
		Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFF000000);
		GameSurfaceView surface = frontSurface(activity.getWindow().getDecorView());
		if (surface != null) {
			// drawFrame is called by reflection on a fresh CanvasPainter over this bitmap, so the
			// shot shows the frame the game draws rather than the surface view's own draw.
			Method draw = GameSurfaceView.class.getDeclaredMethod("drawFrame", CanvasPainter.class);
			draw.setAccessible(true);
			try {
				draw.invoke(surface, new CanvasPainter(canvas));
			} catch (Exception e) {
				// A failure while drawing is printed, and the PNG is still written with whatever
				// was drawn up to that point.
				e.printStackTrace();
			}
		}
		if (started != null) {
			// An open started activity is drawn at the origin, over the game frame.
			started.getWindow().getDecorView().draw(canvas);
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				View decor = d.getWindow().getDecorView();
				canvas.save();
				// Each showing dialog is centred: a 400 by 300 decor lands at (440, 210). Dialogs
				// are drawn in shown-list order, so the last is on top, matching frontDialog.
				canvas.translate((1280 - decor.getWidth()) / 2f, (720 - decor.getHeight()) / 2f);
				decor.draw(canvas);
				canvas.restore();
			}
		}
		try (FileOutputStream f = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
	}
}
