package tvgame.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.ui.res.ViewIds;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import paygate.PayGateStub;
import webservice.WebServiceStub;

/** The hall's data, the coin menu and payment, the info pages, the update. */
public class HallTest extends ActivityTestBase {
	private String id;

	private void enter(int coins) {
		id = web.addAccount("fred", "fred@tv", "pw", "", coins);
		launch();
		login("fred", "pw");
	}

	/** Opens row (3 the coin menu, 4 the info center) of the first group's room list. */
	private void row(int row) {
		if (!GameMIDletBase.hallView.inRoomList) { // a frame drawn selects the first group, as on screen
			GameMIDletBase.hallView.drawFrame(new CanvasPainter(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888))));
			key(null, KeyEvent.KEYCODE_ENTER);
		}
		for (int i = 0; GameMIDletBase.hallView.selectedRoom != row; i++) {
			assertTrue("room row " + row + " not reached", i < 8);
			key(null, KeyEvent.KEYCODE_DPAD_DOWN);
		}
		key(null, KeyEvent.KEYCODE_ENTER);
	}

	@Test
	public void hallShowsCoinsNoticeClockAndAd() {
		web.setAds(true);
		enter(2500);
		waitFor(() -> "2500".equals(GameMIDletBase.coinAmount));
		waitFor(() -> GameMIDletBase.noticeText.startsWith("fred，"));
		waitFor(() -> GameMIDletBase.hallView.clockLines != null);
		assertTrue(GameMIDletBase.hallView.clockLines[0].matches("\\d\\d:\\d\\d"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "广告".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertShowing(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void giftIsGivenOnceADay() {
		enter(500);
		row(3);
		assertShowing(GameMIDletBase.hallView.gameMenuDialog);
		click(GameMIDletBase.hallView.gameMenuDialog, com.tvgame.lobby.res.ViewIds.giftButton);
		waitForToast("领取成功，获得 1000 金币");
		assertEquals("1500", GameMIDletBase.coinAmount);
		row(3);
		click(GameMIDletBase.hallView.gameMenuDialog, com.tvgame.lobby.res.ViewIds.giftButton);
		waitForToast("今天已经领取过赠送金币了，明天再来吧");
		assertEquals(1500, WebServiceStub.coins(id));
		row(3);
		click(GameMIDletBase.hallView.gameMenuDialog, com.tvgame.lobby.res.ViewIds.cancelButton);
		assertFalse(GameMIDletBase.hallView.gameMenuDialog.isShowing());
	}

	@Test
	public void onlyAPaidOrderCreditsCoins() throws Exception {
		enter(500);
		row(3);
		click(GameMIDletBase.hallView.gameMenuDialog, com.tvgame.lobby.res.ViewIds.option1Button);
		assertShowing(act.dialog);
		assertEquals("1000金币  1元", ((TextView) act.dialog.findViewById(ViewIds.payText)).getText().toString());
		click(act.dialog, ViewIds.payButton);
		assertFalse(act.dialog.isShowing());
		ShadowActivity.IntentForResult sent = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), sent.intent.getComponent().getClassName());

		PayGateStub gate = PayGateStub.start(18082);
		try {
			ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, sent.intent).setup();
			waitFor(() -> pay.get().isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(pay.get()).getResultCode());
			Intent answer = shadowOf(pay.get()).getResultIntent();
			shadowOf(act).receiveResult(sent.intent, Activity.RESULT_CANCELED, answer);
			idle();
			waitForToast(answer.getStringExtra("message"));
			Thread.sleep(300);
			assertEquals(500, WebServiceStub.coins(id));
		} finally {
			gate.stop();
		}

		shadowOf(act).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("message", "paid"));
		waitFor(() -> "1500".equals(GameMIDletBase.coinAmount));
		assertEquals(1500, WebServiceStub.coins(id));

		row(3);
		click(GameMIDletBase.hallView.gameMenuDialog, com.tvgame.lobby.res.ViewIds.option2Button);
		click(act.dialog, ViewIds.payCancelButton);
		assertFalse(act.dialog.isShowing());
		assertShowing(GameMIDletBase.startDialog);
	}

	@Test
	public void infoCenterAndPagesShowThisUser() throws Exception {
		enter(700);
		row(4);
		RoomListScreen hall = GameMIDletBase.hallView;
		assertShowing(hall.infoDialog);
		String url = shadowOf(hall.infoWebView).getLastLoadedUrl();
		assertEquals(GameMIDletBase.baseUrl + "/gameapi/myinfo.php?oid=" + id + "&gemetype=9", url);
		assertTrue(fetch(url).contains("金币：700"));
		click(hall.infoDialog, com.tvgame.lobby.res.ViewIds.infoBackButton);
		assertFalse(hall.infoDialog.isShowing());
		row(4);
		WebServiceStub.changeCoins(id, 50, "test");
		click(hall.infoDialog, com.tvgame.lobby.res.ViewIds.infoGetButton);
		assertFalse(hall.infoDialog.isShowing());
		waitFor(() -> "750".equals(GameMIDletBase.coinAmount));
		row(4);
		click(hall.infoDialog, com.tvgame.lobby.res.ViewIds.infoRechargeButton);
		assertShowing(hall.gameMenuDialog);
		hall.gameMenuDialog.cancel();

		key(null, KeyEvent.KEYCODE_MENU);
		WebView more = hall.moreDialog.findViewById(com.tvgame.lobby.res.ViewIds.moreWebView);
		assertTrue(fetch(shadowOf(more).getLastLoadedUrl()).contains("fred 的金币记录"));
		click(hall.moreDialog, com.tvgame.lobby.res.ViewIds.moreBackButton);
		assertFalse(hall.moreDialog.isShowing());

		key(null, KeyEvent.KEYCODE_8);
		assertTrue(fetch(shadowOf(hall.infoWebView).getLastLoadedUrl()).contains("<td>fred</td><td>750</td>"));
		click(hall.scoreDialog, com.tvgame.lobby.res.ViewIds.scoreBackButton);
		assertFalse(hall.scoreDialog.isShowing());
	}

	@Test
	public void logoutClearsTheRecordAndCloses() {
		enter(0);
		row(4);
		click(GameMIDletBase.hallView.infoDialog, com.tvgame.lobby.res.ViewIds.infoMoreButton);
		assertNull(act.getSharedPreferences("user_record", 0).getString("userOid", null));
		assertTrue(act.isFinishing());
	}

	@Test
	public void aPausedClockEndsWithTheActivity() {
		enter(0);
		ClockThread clock = (ClockThread) Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof ClockThread && ((ClockThread) t).midlet == act).findFirst().get();
		controller.pause();
		waitFor(() -> clock.getState() == Thread.State.WAITING);
		controller.stop().destroy();
		controller = null;
		waitFor(() -> !clock.isAlive() && !tvgame.core.GameManager.getInstance().client.connection.connected);
	}

	/** Logs in with an update published; the prompt's confirm button opens the download dialog. */
	private AlertDialog startDownload(int size) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		web.publishUpdate(2, new byte[size]);
		enter(0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(com.game.ui.res.Strings.updateTitle), shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		long end = System.currentTimeMillis() + 10000;
		while (ShadowAlertDialog.getLatestAlertDialog() == prompt && System.currentTimeMillis() < end) { // up to the download dialog only
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void updateIsDownloadedThenInstalled() {
		AlertDialog download = startDownload(300000);
		ProgressBar bar = download.findViewById(com.game.ui.res.Ids.progressBar);
		idle();
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent install = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(300000, new File(install.getData().getPath()).length());
		assertTrue(bar.getProgress() >= 99);
		waitFor(() -> !download.isShowing());
	}

	@Test
	public void cancelledDownloadInstallsNothing() throws Exception {
		AlertDialog download = startDownload(20000000);
		download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(download.isShowing());
		Thread.sleep(1000);
		idle();
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
