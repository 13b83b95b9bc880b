/*
 * Inflates the confirm layout into an AlertDialog with the given text and gives the OK and cancel
 * listeners this object. confirm asks the game server client to connect; GameMIDletBase.showError
 * makes these dialogs, shows them and cancels the previous one.
 */
package tvgame.gamebase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.game.ui.res.Layouts;
import com.game.ui.res.ViewIds;

/**
 * A yes/no dialog about the connection to the game server: OK (confirm) connects again,
 * cancel only closes it.
 */
final class DialogScreen {
	Context context;
	Dialog dialog;
	private final GameMIDletBase midlet;

	/**
	 * Builds the dialog but does not show it; the caller calls dialog.show().
	 */
	DialogScreen(GameMIDletBase midlet, String text) {
		this.midlet = midlet;
		this.context = midlet;
		View view = LayoutInflater.from(midlet).inflate(Layouts.confirmDialog, null);
		((TextView) view.findViewById(ViewIds.confirmText)).setText(text);
		view.findViewById(ViewIds.confirmOkButton).setOnClickListener(new OkClickListener(this));
		view.findViewById(ViewIds.confirmCancelButton).setOnClickListener(new CancelClickListener(this));
		this.dialog = new AlertDialog.Builder(midlet).setView(view).create();
	}

	/**
	 * Only starts the connection; closing the dialog is not done here.
	 */
	final void confirm() {
		midlet.connectServer();
	}
}
