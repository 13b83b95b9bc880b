/*
 * Click handler that sets the midlet's counter to 2 and starts PayActivity for a result. The
 * extras carry the pay title, a count of one, the given price, the midlet's payOrderId as
 * appPayKey and huan set to 1. Afterwards it cancels the static start dialog, not the midlet's
 * dialog.
 */
package tvgame.gamebase;

import android.content.Intent;
import android.view.View;

import java.util.Random;

final class HuanPayClickListener implements View.OnClickListener
{
  private final String price;
  final GameMIDletBase midlet;

  HuanPayClickListener(GameMIDletBase midlet, String price)
  {
    this.midlet = midlet;
    this.price = price;
  }

  public final void onClick(View view)
  {
    this.midlet.counter = 2;
    Intent intent = new Intent(GameMIDletBase.activity, PayActivity.class);
    String code = GameMIDletBase.userOid + "-" + this.midlet.getGameId() + "-" + System.currentTimeMillis();
    intent.putExtra("productName", this.midlet.payTitle);
    intent.putExtra("productCount", "1");
    intent.putExtra("productPrice", this.price);
    // The millisecond time and a random 0 to 9998 are added as numbers first, and only the sum
    // becomes the serial string.
    String rnd = System.currentTimeMillis() + new Random().nextInt(9999) + "";
    intent.putExtra("appSerialNo", rnd);
    intent.putExtra("appPayKey", this.midlet.payOrderId);
    intent.putExtra("noticeUrl", "http://payment.huan.tv");
    intent.putExtra("huan", 1);
    this.midlet.startActivityForResult(intent, 0);
    GameMIDletBase.startDialog.cancel();
  }
}
