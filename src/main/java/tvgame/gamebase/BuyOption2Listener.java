/*
 * Handles the 2-yuan coin option: payAmount becomes 2000 coins, startPayment(2) opens the pay
 * dialog, and the hall's coin menu closes.
 */
package tvgame.gamebase;

import android.view.View;

final class BuyOption2Listener implements View.OnClickListener {
    final RoomListScreen owner;

    BuyOption2Listener(RoomListScreen roomScreen) {
        this.owner = roomScreen;
    }

    public final void onClick(View v) {
        // Must come first: startPayment reads payAmount for the title, and onActivityResult later
        // credits it.
        GameMIDletBase.payAmount = 2000;
        String orderId = new StringBuilder(String.valueOf(GameMIDletBase.userOid))
                .append("-").append(owner.midlet.getGameId()).append("-")
                .append(System.currentTimeMillis()).toString();
        GameMIDletBase.startPayment(2);
        owner.gameMenuDialog.cancel();
    }
}
