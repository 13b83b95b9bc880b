/*
 * Keeps the client's shared state in static fields (the activity, handlers, views, server
 * addresses, user and coin data), which listeners and threads read directly. onCreate reads the
 * settings, builds the handlers and the start dialog and posts InitRunnable; every login path ends
 * in a 50000 message whose handling starts the coin and notice fetches, the ad check, the clock
 * and the update check. The game view and the hall share one FrameLayout, and showTable and
 * showHall swap their visibility. Payment runs from startPayment through the pay dialog to
 * onActivityResult, which credits the coins bought and fetches the balance again.
 */
package tvgame.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.db.android.api.AdSystem;
import com.game.ui.res.Layouts;
import com.game.ui.res.Strings;
import com.game.ui.res.ViewIds;

import tvgame.core.GameManager;
import tvgame.net.RoomRules;

/**
 * The activity of the game. It shows the start dialog, logs the player in (name and password,
 * or this device), registers new accounts, then builds the hall (RoomListScreen) and the game
 * view (createGameView) and connects to the game server. Worker and network threads reach the
 * UI through mainHandler and uiHandler, whose messages handleMessage answers.
 */
public abstract class GameMIDletBase extends Activity implements Handler.Callback {
	/**
	 * Set in onCreate; static helpers such as startPayment, showToast, showError and resetViews go
	 * through it, so they need onCreate to have run.
	 */
	public static GameMIDletBase activity;
	/**
	 * Both wrap this activity; mainHandler also runs posted tasks (InitRunnable, the update
	 * prompt) and showLoading.
	 */
	public static GameMessageHandler mainHandler;
	public static GameMessageHandler uiHandler;
	/**
	 * Built by initViews, so both views are null until after login; showTable, showHall and most
	 * handled messages dereference them.
	 */
	public static GameRenderBase gameView;
	public static RoomListScreen hallView;
	/**
	 * DeviceLoginClickListener cancels it through this static field.
	 */
	public static Dialog startDialog;

	/** The web service (setting base_url); every URL is baseUrl + "/gameapi/...". */
	public static String baseUrl;
	/** The game server's host name (setting game_host) and its numeric address. */
	public static String domain;
	/**
	 * Starts as a copy of the host name in domain.
	 */
	public static String serverHost;
	/** The game id as the web service knows it. */
	public static String gameType;

	public static String userName = "";
	/**
	 * Parsed with Integer.parseInt wherever a fetch thread needs the id, so it must stay a decimal
	 * number; the default "0" parses too.
	 */
	public static String userOid = "0";
	/** The player's coins. */
	public static String coinAmount = "0";
	/** The notice line of the hall. */
	public static String noticeText = "暂无公告";
	/** The name of the room entered. */
	public static String enteredRoomName = "";
	public static String unusedText = "";
	/** Coins per point in the room entered, and the coins a player needs to play there. */
	public static int scoreMultiplier = 10;
	public static int minRoomCoins = 1000;
	/** The coins bought by the pending order. */
	public static int payAmount;
	/** When back was last pressed in the hall. */
	public static long lastBackPressTime;
	public static boolean exiting;
	/**
	 * Cleared by releaseResources before finish.
	 */
	public static boolean tablePainting;
	public static boolean pendingFlag;
	public static boolean roomActive;
	public static boolean notEnoughCoins;

	/**
	 * Each show method builds a new dialog and overwrites its field.
	 */
	Dialog loginDialog;
	Dialog registerDialog;
	/** The pay dialog. */
	Dialog dialog;
	/**
	 * Dismissed on message 30002 only when not null.
	 */
	Dialog loadingDialog;
	/** The user field of the register dialog when empty: this device's identity after 70000. */
	String registerUser = "";
	/** Sent as the channel of a new account and as the password of a device login. */
	String defaultPassword = "tv";
	/**
	 * Set by startPayment to payAmount followed by the coin word, for example 5000 coins for the
	 * 5-yuan option.
	 */
	String payTitle;
	/**
	 * userOid, the game id and the current time in milliseconds, joined by hyphens.
	 */
	String payOrderId;
	/** 1 after the plain pay button, 2 after the account pay button or back. */
	int counter;
	boolean pendingRoomEntry;
	/**
	 * Loaded by loadHallImages from the hall folder of the assets.
	 */
	Bitmap hallBgBitmap;
	Bitmap list1Bitmap;
	Bitmap list2Bitmap;
	Bitmap list3Bitmap;
	/** The key-entry view of rooms with a password, drawn by the hall. */
	PasswordInputView keyEntryView;

	/**
	 * Holds both screens stacked; the hall, added last, is drawn on top.
	 */
	private FrameLayout screens;
	/**
	 * Created on message 50000, so the lifecycle methods check it for null before login.
	 */
	private ClockThread clockThread;
	/**
	 * At most one connection dialog at a time: showError cancels the old one before making a new
	 * one.
	 */
	private static DialogScreen errorDialog;

	/**
	 * Becomes gameType and the middle part of every pay order id.
	 */
	protected abstract int getGameId();

	protected abstract boolean isGameReady();

	/**
	 * Called once from initViews; the view is added hidden.
	 */
	public abstract GameRenderBase createGameView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the handlers and listeners are built, since they and InitRunnable may reach
		// the activity through it.
		activity = this;
		baseUrl = getString(Strings.baseUrl);
		domain = getString(Strings.gameHost);
		serverHost = domain;
		gameType = String.valueOf(getGameId());
		mainHandler = new GameMessageHandler(this);
		uiHandler = new GameMessageHandler(this);
		// The content stays an empty FrameLayout until initViews adds the game view and the hall.
		screens = new FrameLayout(this);
		setContentView(screens);

		View view = LayoutInflater.from(this).inflate(Layouts.startDialog, null);
		view.findViewById(ViewIds.startLoginButton).setOnClickListener(new StartLoginClickListener(this));
		view.findViewById(ViewIds.startDeviceButton).setOnClickListener(new DeviceLoginClickListener(this));
		view.findViewById(ViewIds.startExitButton).setOnClickListener(new StartExitClickListener(this));
		view.findViewById(ViewIds.startRegisterButton).setOnClickListener(new StartRegisterClickListener(this));
		// Built but not shown here.
		startDialog = new AlertDialog.Builder(this).setView(view).create();
		// Keys pressed while the start dialog has focus go to ExitKeyListener.
		startDialog.setOnKeyListener(new ExitKeyListener(this));
		mainHandler.post(new InitRunnable(this));
	}

	/**
	 * Inflates a fresh dialog on every call; LoginClickListener receives the view holding the
	 * fields.
	 */
	void showLoginDialog() {
		View view = LayoutInflater.from(this).inflate(Layouts.loginDialog, null);
		view.findViewById(ViewIds.loginButton).setOnClickListener(new LoginClickListener(this, view));
		loginDialog = new AlertDialog.Builder(this).setView(view).create();
		loginDialog.setOnKeyListener(new BackToLoginKeyListener(this));
		loginDialog.show();
	}

	void showRegisterDialog() {
		View view = LayoutInflater.from(this).inflate(Layouts.registerDialog, null);
		((EditText) view.findViewById(ViewIds.registerUserEdit)).setText(registerUser);
		view.findViewById(ViewIds.registerButton).setOnClickListener(new RegisterClickListener(this, view));
		view.findViewById(ViewIds.registerCancelButton).setOnClickListener(new RegisterCancelClickListener(this));
		registerDialog = new AlertDialog.Builder(this).setView(view).create();
		registerDialog.setOnKeyListener(new BackKeyListener(this));
		registerDialog.show();
	}

	/** This device's identity. */
	private String deviceId() {
		// ANDROID_ID can be null; Build.SERIAL is used then.
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : Build.SERIAL;
	}

	void loginWithDevice() {
		// Runs on a new thread; the outcome comes back as message 50000 (logged in) or 70000 (no
		// account for this device).
		new LoginThread(this, deviceId(), defaultPassword, (byte) 0).start();
	}

	/** The pay dialog for amount yuan (payAmount coins). */
	static void startPayment(int amount) {
		// Static, so it reaches the activity through the activity field; it shows a dialog, so it
		// must run on the UI thread.
		GameMIDletBase midlet = activity;
		// Example: BuyOption5Listener sets payAmount 5000 and passes 5, so the text reads 5000
		// coins and 5 yuan.
		String price = String.valueOf(amount);
		midlet.payTitle = payAmount + "金币";
		midlet.payOrderId = userOid + "-" + midlet.getGameId() + "-" + System.currentTimeMillis();
		View view = LayoutInflater.from(midlet).inflate(Layouts.payDialog, null);
		((TextView) view.findViewById(ViewIds.payText)).setText(midlet.payTitle + "  " + price + "元");
		view.findViewById(ViewIds.payButton).setOnClickListener(new DefaultPayClickListener(midlet, price));
		view.findViewById(ViewIds.payAccountButton).setOnClickListener(new HuanPayClickListener(midlet, price));
		view.findViewById(ViewIds.payRegisterButton).setOnClickListener(new ReloadClickListener(midlet));
		view.findViewById(ViewIds.payCancelButton).setOnClickListener(new ConfirmCancelClickListener(midlet));
		midlet.dialog = new AlertDialog.Builder(midlet).setView(view).create();
		// Keys on the pay dialog go to PayDeclineKeyListener.
		midlet.dialog.setOnKeyListener(new PayDeclineKeyListener(midlet));
		midlet.dialog.show();
	}

	/** PayActivity's answer, whose "message" is shown: only RESULT_OK (paid) credits the coins bought. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The message is shown whatever the result code.
		if (data != null && data.getStringExtra("message") != null) {
			showToast(data.getStringExtra("message"));
		}
		// Any request code is accepted; only the result code decides whether coins are credited.
		if (resultCode == RESULT_OK) {
			// payAmount still holds the value the BuyOption listener set before the pay dialog.
			final Thread cash = new CashToMoneyThread(this, userOid, String.valueOf(payAmount), (byte) 0);
			cash.start();
			// A second thread waits for the credit to finish, so the coin fetch after it sees the
			// new balance; run() is called directly, so the fetch runs on this waiting thread.
			new Thread() {
				public void run() {
					try {
						// If interrupted, the fetch still runs, possibly before the credit has
						// finished.
						cash.join();
					} catch (InterruptedException e) {
					}
					new ScoreFetchThread(GameMIDletBase.this, Integer.parseInt(userOid)).run();
				}
			}.start();
		}
	}

	/** After login: the network, the hall's images, the screens, then the game server. */
	void initNetwork() {
		// Starts HostResolveRunnable on a new thread and returns at once.
		new Thread(new HostResolveRunnable(this)).start();
	}

	void loadHallImages() {
		// Paths are inside the hall folder of the assets; the four bitmaps are kept in fields.
		hallBgBitmap = GameUtils.loadBitmap(this, "hall/hall_bg.png");
		list1Bitmap = GameUtils.loadBitmap(this, "hall/list1.png");
		list2Bitmap = GameUtils.loadBitmap(this, "hall/list2.png");
		list3Bitmap = GameUtils.loadBitmap(this, "hall/list3.png");
	}

	void initViews() {
		// Created before the hall, so onKeyDown never sees the hall without it.
		keyEntryView = new PasswordInputView(this);
		hallView = new RoomListScreen(this, this);
		gameView = createGameView();
		// Added first and hidden, so the hall added after it is what shows.
		gameView.setVisibility(View.GONE);
		screens.addView(gameView);
		screens.addView(hallView);
	}

	void connectServer() {
		// Runs on the calling thread; DialogScreen.confirm calls it from a click.
		getServerManager().connect();
	}

	public static RoomRules getServerManager() {
		// Creates the GameManager on first use.
		return GameManager.getInstance().client;
	}

	/** The game view's surface exists: draw it once. */
	void onSurfaceReady() {
		gameView.repaint();
	}

	/** The player sat down at a table: the game view in front, started (onReset, frame loop). */
	public static void showTable() {
		// Changes view visibility, so it must run on the UI thread.
		gameView.setVisibility(View.VISIBLE);
		hallView.setVisibility(View.GONE);
		gameView.startGame();
	}

	/** The player left the table: the game view stops, the hall in front, coins fetched again. */
	public static void showHall() {
		// stopGame runs only while the table is shown, so a second showHall does not stop a
		// stopped game.
		if (gameView.getVisibility() == View.VISIBLE) {
			gameView.stopGame();
		}
		gameView.setVisibility(View.GONE);
		hallView.setVisibility(View.VISIBLE);
		hallView.repaint();
		new ScoreFetchThread(activity, Integer.parseInt(userOid)).start();
	}

	/** The screen in front: the game view while it is shown, else the hall (null before login). */
	private GameSurfaceView frontScreen() {
		// Before initViews both fields are null, so the result is null.
		if (gameView != null && gameView.getVisibility() == View.VISIBLE) {
			return gameView;
		}
		return hallView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		GameSurfaceView front = frontScreen();
		// Before login, keys get the activity's default handling.
		if (front == null) {
			return super.onKeyDown(keyCode, event);
		}
		// Key 8 opens the score list only in the hall and only while keyEntryView is inactive;
		// otherwise it goes to the front screen like any other key.
		if (front == hallView && keyCode == KeyEvent.KEYCODE_8 && !keyEntryView.isActive()) {
			hallView.showScoreDialog();
			return true;
		}
		// A false result lets Android handle the key as usual.
		return front.onKeyEvent(keyCode, event);
	}

	public boolean handleMessage(Message msg) {
		// Returning true marks the message as consumed; unknown codes return false so the Handler
		// can handle them itself.
		switch (msg.what) {
		// 10001 (sendShowRooms): the room list is in hallView.rooms: show the hall on its first page.
		case 10001:
			hallView.setVisibility(View.VISIBLE);
			hallView.reloadRooms();
			break;
		// 10002 (sendShowHall): the player left the table: showHall().
		case 10002:
			showHall();
			break;
		// 10003 (sendShowTable): the player sat down at a table: showTable().
		case 10003:
			showTable();
			break;
		// 10005 (sendRepaintHall): rooms or tables changed: repaint the hall.
		case 10005:
			hallView.repaint();
			break;
		// 10006 (sendAskRoomKey): the room asks for its key: show the key-entry view over the hall.
		case 10006:
			hallView.update();
			break;
		// 10007 (sendSelectRoom): the server put the player in room arg1 of the group shown: select it in the hall.
		case 10007:
			hallView.selectedRoom = msg.arg1;
			hallView.repaint();
			break;
		// 10008 (sendShowGroups, -1 when no group is given): back to the group list; arg1 is the group to select, -1 keeps it.
		case 10008:
			hallView.inRoomList = false;
			// Example: arg1 -1 keeps the current group, arg1 0 selects the first.
			if (msg.arg1 >= 0) {
				hallView.selectedGroup = msg.arg1;
			}
			hallView.repaint();
			break;
		// 10100 (sendSessionEnded): the server ended the session: the connection dialog (reconnect or not).
		case 10100:
			showError(true, 2);
			break;
		// 20000 (sendTextMessage): obj is a text for the player: a toast.
		case 20000:
			GameUtils.showToast(this, (String) msg.obj);
			break;
		// 20010 (sendCoins): arg1 is the player's coins as the game server counts them: show them.
		case 20010:
			coinAmount = String.valueOf(msg.arg1);
			hallView.repaint();
			break;
		// 30001 (sendShowLoading): obj is a wait text (logging in, entering a room): the loading dialog.
		case 30001:
			mainHandler.showLoading((String) msg.obj);
			break;
		// 30002 (sendLoadingDone): the wait is over: close the loading dialog.
		case 30002:
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			break;
		// 40000 (sendPointMessage): a press at design point (arg1, arg2) on the screen in front.
		case 40000:
			frontScreen().onPointerEvent(0, msg.arg1, msg.arg2);
			break;
		// 50000 (login threads): logged in; obj is the nickname or (LoginByEmailThread) [nick, id, password]; the id is in user_record.
		case 50000:
			// A List obj carries the nickname at index 0; anything else must be the nickname
			// String, or the cast throws.
			userName = msg.obj instanceof List ? (String) ((List) msg.obj).get(0) : (String) msg.obj;
			// Keeps the current userOid when user_record has no entry.
			userOid = getSharedPreferences("user_record", MODE_PRIVATE).getString("userOid", userOid);
			// run() is called directly, so GameStartRunnable finishes before the threads below
			// start.
			new GameStartRunnable(this).run();
			new ScoreFetchThread(this, Integer.parseInt(userOid)).start();
			new NoticeFetchThread(Integer.parseInt(userOid)).start();
			new AdStateThread(this).start();
			// Created here, so onPause and onResume act on it only after login.
			clockThread = new ClockThread(this);
			clockThread.start();
			checkUpdate();
			break;
		// 60001 (ConfirmCancelClickListener, ReloadClickListener): the player left the pay dialog: close it.
		case 60001:
			// dialog is the pay dialog that startPayment built.
			dialog.cancel();
			break;
		// 70000 (LoginThread): no account for this device: the register dialog with the device filled in.
		case 70000:
			// The same identity a device login sends, so a new account can be made for this
			// device.
			registerUser = deviceId();
			showRegisterDialog();
			break;
		// 90000 (MoneyGiftThread): obj is [coins given, the service's text]: show the text and the coins.
		case 90000:
			// Only index 1, the service's text, is read here; index 0 is not.
			GameUtils.showToast(this, (String) ((List) msg.obj).get(1));
			hallView.repaint();
			break;
		// 100000 (ScoreFetchThread): obj is the player's coins, now in coinAmount: show them.
		case 100000:
			hallView.repaint();
			break;
		// 130000 (AdStateThread): ads are on (enableAd): show one.
		case 130000:
			AdSystem.showAd(this, new AdEventListener(this));
			break;
		default:
			return false;
		}
		return true;
	}

	/** The web service allows ads. */
	void enableAd() {
		// Initializes the ad SDK with this activity.
		AdSystem.init(this);
	}

	/** Asks the web service for the newest version; a newer one than this gets ApkUpdater's prompt. */
	private void checkUpdate() {
		// The request runs on its own thread, and only the prompt is posted back through
		// mainHandler.
		new Thread() {
			public void run() {
				try {
					// The reply must be JSON with an integer "version"; any network, parse or
					// package error is only printed and no prompt appears.
					JSONObject json = new JSONObject(EntityUtils.toString(new DefaultHttpClient()
							.execute(new HttpGet(baseUrl + "/gameapi/version.php")).getEntity()));
					int installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					// Example: server version 12 with installed versionCode 11 prompts; equal or
					// lower does not.
					if (json.getInt("version") > installed) {
						mainHandler.post(new Runnable() {
							public void run() {
								new ApkUpdater(GameMIDletBase.this).showUpdatePrompt();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** Plays a sound from the assets. */
	public void playSound(String path) {
		try {
			AssetFileDescriptor fd = getAssets().openFd(path);
			// A new MediaPlayer per sound, so sounds can overlap; each releases itself on
			// completion.
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			// prepare blocks the calling thread until the sound is ready.
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A toast from any thread. */
	static boolean showToast(final String text) {
		// Posts to the UI thread, so it can be called from network threads; the result is always
		// true.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				GameUtils.showToast(activity, text);
			}
		});
		return true;
	}

	/**
	 * The connection dialog: isError shows it (errorType 2: the server ended the session; others:
	 * the connection failed or dropped), false closes it.
	 */
	static void showError(final boolean isError, final int errorType) {
		// Showing and closing both run on the UI thread, in the order of the calls.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Any open connection dialog is cancelled first, so a new error replaces it
				// instead of stacking.
				if (errorDialog != null) {
					errorDialog.dialog.cancel();
					errorDialog = null;
				}
				// isError false only closes; a finishing activity gets no new dialog.
				if (isError && !activity.isFinishing()) {
					errorDialog = new DialogScreen(activity, errorType == 2 ? "服务器结束了连接，重新连接吗？"
							: "与服务器的连接断开了，重新连接吗？");
					errorDialog.dialog.show();
				}
			}
		});
	}

	/** The info center's get button: fetch coins and the notice again. */
	static void resetViews() {
		// Both fetches run in the background, so the repaint below still shows the old values
		// until their results arrive.
		new ScoreFetchThread(activity, Integer.parseInt(userOid)).start();
		new NoticeFetchThread(Integer.parseInt(userOid)).start();
		hallView.repaint();
	}

	/** Exit: from the start dialog, or back twice in the hall. */
	void releaseResources() {
		// tablePainting is cleared before finish; onDestroy then closes the connection and stops
		// the clock.
		tablePainting = false;
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (clockThread != null) {
			// The clock pauses with the activity and resumes in onResume.
			clockThread.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (clockThread != null) {
			clockThread.resumeClock();
		}
	}

	/** Also called by the info center's logout button: the activity closes. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The server connection is closed on every destroy, before the clock is stopped.
		getServerManager().connection.close();
		if (clockThread != null) {
			clockThread.stopClock();
		}
		// finish is called only when the activity is not already finishing, as on the logout path.
		if (!isFinishing()) {
			finish();
		}
	}
}
