/*
 * On click, removes the five stored login keys from the "user_record" preferences and commits. It
 * then calls the midlet's onDestroy and cancels the owner's info dialog.
 */
package tvgame.gamebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class LogoutClickListener implements View.OnClickListener {
   final RoomListScreen owner;

   LogoutClickListener(RoomListScreen owner) {
      this.owner = owner;
   }

   public final void onClick(View view) {
	   // Only these five keys are removed; any other entries in user_record stay.
	   SharedPreferences preferences = owner.midlet.getSharedPreferences("user_record", Context.MODE_PRIVATE);
	   android.content.SharedPreferences.Editor editor = preferences.edit();
	   editor.remove("userName");
	   editor.remove("getUserNickOther");
	   editor.remove("userEmail");
	   editor.remove("userOid");
	   editor.remove("userPwd");
	   editor.commit();
	   owner.midlet.onDestroy();
      owner.infoDialog.cancel();
   }
}
