package tvgame.gamebase;

import android.view.View;

final class FirstActionClickListener 
implements View.OnClickListener
{
 final GameMIDletBase midlet;

FirstActionClickListener(
GameMIDletBase midlet) {
 this.midlet = midlet;
}

public final void onClick(View view) {
 // Opens the login dialog, then closes the start dialog.
 this.midlet.showLoginDialog();
 GameMIDletBase.startDialog.cancel();
}
}
