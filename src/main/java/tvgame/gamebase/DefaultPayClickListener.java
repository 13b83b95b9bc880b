/*
 * Click handler that sets the midlet's counter to 1 and starts PayActivity for a result. The
 * extras carry the pay title, a count of one, the given price and huan set to 0. Afterwards it
 * cancels the midlet's own dialog.
 */
package tvgame.gamebase;

import android.content.Intent;
import android.view.View;

import java.util.Random;

final class DefaultPayClickListener implements View.OnClickListener
{
  private final String price;
  final GameMIDletBase midlet;

  DefaultPayClickListener(GameMIDletBase midlet, String price)
  {
    this.midlet = midlet;
    this.price = price;
  }

  public final void onClick(View view)
  {
    this.midlet.counter = 1;
    Intent intent = new Intent(GameMIDletBase.activity, PayActivity.class);
    String code = GameMIDletBase.userOid + "-" + this.midlet.getGameId() + "-" + System.currentTimeMillis();
    intent.putExtra("productName", this.midlet.payTitle);
    intent.putExtra("productCount", "1");
    intent.putExtra("productPrice", this.price);

    // The numbers are added before any string is made: the millisecond time plus a random 0 to
    // 9998 becomes the serial, so 1000 plus 42 gives "1042".
    String rnd = System.currentTimeMillis() + new Random().nextInt(9999) + "";
    intent.putExtra("appSerialNo", rnd);

    intent.putExtra("appPayKey", "YOUR_APP_PAY_KEY");
    intent.putExtra("noticeUrl", "http://payment.huan.tv");
    intent.putExtra("huan", 0);
    this.midlet.startActivityForResult(intent, 0);
    this.midlet.dialog.cancel();
  }
}
