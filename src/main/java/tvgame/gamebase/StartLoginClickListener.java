/*
 * Login button of the start dialog. Like the other start buttons, it opens its own dialog before
 * cancelling the shared static startDialog.
 */
package tvgame.gamebase;

import android.view.View;

final class StartLoginClickListener 
implements View.OnClickListener
{
 final GameMIDletBase midlet;

StartLoginClickListener(
GameMIDletBase midlet) {
 this.midlet = midlet;
}

public final void onClick(View view) {
 // Opens the login dialog, then closes the start dialog.
 this.midlet.showLoginDialog();
 GameMIDletBase.startDialog.cancel();
}
}
