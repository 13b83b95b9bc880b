/*
 * Click handler for the login form: reads the email and password fields from the view it holds.
 * When both are non-empty, it starts LoginByEmailThread and closes the login dialog.
 */
package tvgame.gamebase;

import android.view.View;
import android.widget.EditText;

import com.game.ui.res.ViewIds;

final class LoginClickListener implements View.OnClickListener {
	final GameMIDletBase midlet;
	private final View view;

	LoginClickListener(GameMIDletBase midlet, View view) {
		this.midlet = midlet;
		this.view = view;
	}

	public final void onClick(View clickedView) {
		EditText mailEdit = (EditText) view.findViewById(ViewIds.loginEmailEdit);
		EditText pwdEdit = (EditText) view.findViewById(ViewIds.loginPasswordEdit);

		String name = mailEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();
		// An empty field only shows a toast and leaves the dialog open for another try; text made
		// only of spaces counts as filled.
		if (name.equals("") || pwd.equals("")) {
			GameUtils.showToast(GameMIDletBase.activity, "用户名或密码不能为空！");
			return;
		}

		new LoginByEmailThread(midlet, name, pwd, (byte) 0).start();
		midlet.loginDialog.cancel();
	}
}
