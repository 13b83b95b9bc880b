package tvgame.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import com.game.ui.res.ViewIds;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start dialog, logging in by name or by device, and exit. */
public class StartLoginTest extends ActivityTestBase {

	@Test
	public void startDialogLetsKeysThroughSoBackClosesIt() {
		launch();
		assertShowing(GameMIDletBase.startDialog);
		key(GameMIDletBase.startDialog, KeyEvent.KEYCODE_DPAD_DOWN);
		assertShowing(GameMIDletBase.startDialog);
		key(GameMIDletBase.startDialog, KeyEvent.KEYCODE_BACK);
		assertFalse(GameMIDletBase.startDialog.isShowing());
	}

	@Test
	public void loginChecksFieldsAndUserThenOpensTheHall() {
		String id = web.addAccount("alice", "alice@tv", "pw1", "", 3000);
		launch();
		click(GameMIDletBase.startDialog, ViewIds.startLoginButton);
		assertFalse(GameMIDletBase.startDialog.isShowing());
		type(act.loginDialog, ViewIds.loginEmailEdit, "alice");
		click(act.loginDialog, ViewIds.loginButton);
		assertEquals("用户名或密码不能为空！", ShadowToast.getTextOfLatestToast());
		assertShowing(act.loginDialog);
		key(act.loginDialog, KeyEvent.KEYCODE_BACK);
		assertFalse(act.loginDialog.isShowing());
		assertShowing(GameMIDletBase.startDialog);

		click(GameMIDletBase.startDialog, ViewIds.startLoginButton);
		type(act.loginDialog, ViewIds.loginEmailEdit, "alice");
		type(act.loginDialog, ViewIds.loginPasswordEdit, "wrong");
		click(act.loginDialog, ViewIds.loginButton);
		waitForToast("用户名不存在，请重试");
		assertEquals(null, GameMIDletBase.hallView);

		GameMIDletBase.startDialog.show();
		login("alice@tv", "pw1");
		assertEquals("alice", GameMIDletBase.userName);
		assertEquals(id, GameMIDletBase.userOid);
		assertEquals(id, act.getSharedPreferences("user_record", 0).getString("userOid", null));
		assertNotNull(act.hallBgBitmap);
		assertNotNull(act.list3Bitmap);
		assertNotNull(GameMIDletBase.gameView);
	}

	@Test
	public void knownDeviceLogsStraightIn() {
		Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "dev-42");
		web.addAccount("bob", "bob@tv", "x", "dev-42", 2000);
		launch();
		click(GameMIDletBase.startDialog, ViewIds.startDeviceButton);
		waitFor(() -> GameMIDletBase.hallView != null);
		assertEquals("bob", GameMIDletBase.userName);
		assertEquals("恭喜你，登录成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownDeviceOpensRegisterWithTheDeviceFilledIn() {
		Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "dev-new");
		launch();
		click(GameMIDletBase.startDialog, ViewIds.startDeviceButton);
		waitFor(() -> act.registerDialog != null && act.registerDialog.isShowing());
		assertEquals("dev-new", ((EditText) act.registerDialog.findViewById(ViewIds.registerUserEdit)).getText().toString());
		assertEquals("用户名不存在，正在注册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitFromStartDialog() {
		launch();
		click(GameMIDletBase.startDialog, ViewIds.startExitButton);
		assertTrue(act.isFinishing());
	}

	@Test
	public void hallExitsOnlyOnASecondBackWithinTheWindow() {
		web.addAccount("dora", "dora@tv", "pw", "", 0);
		launch();
		login("dora", "pw");
		key(null, KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		GameMIDletBase.lastBackPressTime -= 5000;
		key(null, KeyEvent.KEYCODE_BACK);
		assertFalse(act.isFinishing());
		key(null, KeyEvent.KEYCODE_BACK);
		assertTrue(act.isFinishing());
	}
}
