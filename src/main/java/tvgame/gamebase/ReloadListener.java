/*
 * Click handler that asks the owning RoomListScreen to show its game menu.
 */
package tvgame.gamebase;

import android.view.View;

final class ReloadListener implements View.OnClickListener {
    final RoomListScreen owner;

    ReloadListener(RoomListScreen roomScreen) {
        this.owner = roomScreen;
    }

    public final void onClick(View v) {
        this.owner.showGameMenu();
    }
}
