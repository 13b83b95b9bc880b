/*
 * Click handler that shows a toast, shows the static start dialog and posts message 60001 to the
 * main handler, the same message ReloadClickListener sends.
 */
package tvgame.gamebase;

import android.os.Message;
import android.view.View;

final class ConfirmCancelClickListener implements View.OnClickListener
{
  final GameMIDletBase midlet;

  ConfirmCancelClickListener(GameMIDletBase midlet)
  {
    this.midlet = midlet;
  }

  public final void onClick(View view)
  {
    GameUtils.showToast(GameMIDletBase.activity, "取消成功");
    GameMIDletBase.startDialog.show();
    Message message = GameMIDletBase.mainHandler.obtainMessage();
    message.what = 60001;
    GameMIDletBase.mainHandler.sendMessage(message);
  }
}
