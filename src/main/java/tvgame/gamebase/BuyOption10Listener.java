/*
 * Handles the 10-yuan coin option: payAmount becomes 10000 coins, startPayment(10) opens the pay
 * dialog, and the hall's coin menu closes.
 */
package tvgame.gamebase;

import android.view.View;

final class BuyOption10Listener implements View.OnClickListener {
    final RoomListScreen owner;

    BuyOption10Listener(RoomListScreen roomScreen) {
        this.owner = roomScreen;
    }

    public final void onClick(View v) {
        // Set before startPayment, which builds the dialog title from payAmount; onActivityResult
        // credits the same value after payment.
        GameMIDletBase.payAmount = 10000;
        String orderId = new StringBuilder(String.valueOf(GameMIDletBase.userOid))
                .append("-").append(owner.midlet.getGameId()).append("-")
                .append(System.currentTimeMillis()).toString();
        GameMIDletBase.startPayment(10);
        owner.gameMenuDialog.cancel();
    }
}
