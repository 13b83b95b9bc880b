/*
 * Click handler for the register form: reads the user, nickname, password and confirm fields and
 * checks them. On success it starts RegisterThread, passing both the entered mail and the midlet's
 * registerUser. Unlike the login handler, it leaves the dialog open.
 */
package tvgame.gamebase;

import android.view.View;
import android.widget.EditText;

import com.game.ui.res.ViewIds;

final class RegisterClickListener implements View.OnClickListener {
	final GameMIDletBase midlet;
	private final View view;

	RegisterClickListener(GameMIDletBase midlet, View view) {
		this.midlet = midlet;
		this.view = view;
	}

	public final void onClick(View clickedView) {
		EditText userEdit = (EditText) view.findViewById(ViewIds.registerUserEdit);
		EditText nicknameEdit = (EditText) view.findViewById(ViewIds.registerNicknameEdit);
		EditText pwdEdit = (EditText) view.findViewById(ViewIds.registerPasswordEdit);
		EditText confirmEdit = (EditText) view.findViewById(ViewIds.registerConfirmEdit);

		String mail = userEdit.getText().toString();
		String nickname = nicknameEdit.getText().toString();
		String password = pwdEdit.getText().toString();
		String confirm = confirmEdit.getText().toString();
		// An empty user field falls back to midlet.registerUser, and the empty-field toast appears
		// only when that value is empty as well.
		if (mail.equals(""))
			mail = midlet.registerUser;
		if (mail.equals("") || nickname.equals("")
				|| password.equals("") || confirm.equals("")) {
			GameUtils.showToast(GameMIDletBase.activity,
					"用户名或昵称或密码不能为空！");
			return;
		}

		// The password must equal the confirm field exactly, including case and spaces; on a
		// mismatch only a toast is shown.
		if (!password.equals(confirm)) {
			GameUtils.showToast(GameMIDletBase.activity,
					"两次密码不一样哦！");
			return;
		}

		new RegisterThread(midlet, mail, nickname,
				midlet.registerUser, password, (byte) 0).start();
	}
}
