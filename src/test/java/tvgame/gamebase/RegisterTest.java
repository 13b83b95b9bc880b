package tvgame.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.KeyEvent;

import com.game.ui.res.ViewIds;

import org.junit.Test;
import webservice.WebServiceStub;
import org.robolectric.shadows.ShadowToast;

/** Registering a new account. */
public class RegisterTest extends ActivityTestBase {

	private Dialog fill(String user, String name, String password, String confirm) {
		Dialog d = act.registerDialog;
		type(d, ViewIds.registerUserEdit, user);
		type(d, ViewIds.registerNicknameEdit, name);
		type(d, ViewIds.registerPasswordEdit, password);
		type(d, ViewIds.registerConfirmEdit, confirm);
		click(d, ViewIds.registerButton);
		return d;
	}

	@Test
	public void registerChecksTheFormAndTheNameThenLogsIn() {
		web.addAccount("carol", "carol@tv", "pw", "", 0);
		launch();
		click(GameMIDletBase.startDialog, ViewIds.startRegisterButton);
		assertShowing(act.registerDialog);
		fill("erin@tv", "", "pw", "pw");
		assertEquals("用户名或昵称或密码不能为空！", ShadowToast.getTextOfLatestToast());
		fill("erin@tv", "erin", "pw", "pw2");
		assertEquals("两次密码不一样哦！", ShadowToast.getTextOfLatestToast());
		fill("erin@tv", "carol", "pw", "pw");
		waitForToast("此用户名已被使用，请换一个用户名");
		assertShowing(act.registerDialog);

		fill("erin@tv", "erin", "pw", "pw");
		waitFor(() -> GameMIDletBase.hallView != null);
		assertFalse(act.registerDialog.isShowing());
		assertEquals("erin", GameMIDletBase.userName);
		assertEquals(WebServiceStub.START_COINS, WebServiceStub.coins(GameMIDletBase.userOid));
	}

	@Test
	public void cancelAndBackReturnToTheStartDialog() {
		launch();
		click(GameMIDletBase.startDialog, ViewIds.startRegisterButton);
		click(act.registerDialog, ViewIds.registerCancelButton);
		assertFalse(act.registerDialog.isShowing());
		assertShowing(GameMIDletBase.startDialog);
		click(GameMIDletBase.startDialog, ViewIds.startRegisterButton);
		key(act.registerDialog, KeyEvent.KEYCODE_BACK);
		assertFalse(act.registerDialog.isShowing());
		assertShowing(GameMIDletBase.startDialog);
	}
}
