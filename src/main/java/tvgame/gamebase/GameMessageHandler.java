/*
 * Bridges network and game logic to the Android UI. Static methods forward game events to
 * GameMIDletBase.gameView, mostly skipping them when no game view exists. Instance methods either
 * send numeric message codes to this handler, which reach the GameMIDletBase callback it was built
 * with, or post Runnables that show toasts, the loading dialog and the hall clock on the handler's
 * thread. Callers may therefore use them from any thread, but the codes must match what the
 * callback's handleMessage expects.
 */
package tvgame.gamebase;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import tvgame.core.GameDialogType;
import tvgame.core.GameManager;
import tvgame.core.GameMessage;

public final class GameMessageHandler extends Handler {
    private GameMIDletBase gameActivity;

    /**
     * The callback must be a GameMIDletBase or the cast throws. Handler(Callback) binds to the
     * constructing thread's Looper, and messages without a Runnable go to that callback first.
     */
    public GameMessageHandler(Callback callback) {
        super(callback);
        this.gameActivity = (GameMIDletBase) callback;
    }

    /**
     * The null check lets events that arrive before the game view exists be dropped instead of
     * failing.
     */
    public static void onPlayerSat(int seat) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onPlayerSat(seat);
        }
    }

    public static void onPlayerOffline(int seat, int offline) {
        GameMIDletBase.gameView.onPlayerOffline(seat, offline);
    }

    public static void drawScene(int cmd, int[] progress) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.drawScene(cmd, progress);
        }
    }

    public static void onRunAway(int seat, int[] points, byte[][] coins) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onRunAway(seat, points, coins);
        }
    }

    public static void onCommand(GameMessage msg) {
        GameMIDletBase.gameView.onCommand(msg);
    }

    public static void showChat(GameDialogType player, String text) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.showChat(player, text);
        }
    }

    public static void onGameOver(byte[][] ids, int[] points, int[] results, byte[][] coins, int[] levels) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onGameOver(ids, points, results, coins, levels);
        }
    }

    public static void onPlayerLeft(int seat) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onPlayerLeft(seat);
        }
    }

    public static void stopGame() {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.stopGame();
        }
    }

    public static void startGame() {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.startGame();
        }
    }

    public static void onWatchDisconnected() {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onWatchDisconnected();
        }
    }

    public static void onInit() {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onInit();
        }
    }

    public static void onGameStart() {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onGameStart();
        }
    }

    /**
     * Acts on the hall view, not the game view.
     */
    public static void askRoomKey() {
        GameMIDletBase.hallView.update();
    }

    public static void confirmRunAway() {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.confirmRunAway();
        }
    }

    /**
     * Code 10002 carries no data; the callback decides what it shows.
     */
    public final void sendShowHall() {
        sendEmptyMessage(10002);
    }

    /**
     * Chooses between a quiet connection-lost notice and an error display. With connectionLost set
     * and the game view visible, only onConnectionLost runs and no error is shown. With isError
     * false and errorType 0, the error is shown and a visible game view resumes. With isError
     * false and another type, the game view resumes or the controller refreshes, and the error is
     * still shown. With isError true, only showError runs.
     */
    public final void showConnectionError(boolean isError, int errorType) {
        if (GameMIDletBase.getServerManager() != null) {
            // A lost connection returns early in both branches, so showError is skipped while the
            // flag is set.
            if (GameMIDletBase.getServerManager().connectionLost) {
                if (GameMIDletBase.gameView.getVisibility() == View.VISIBLE) {
                    GameMIDletBase.gameView.onConnectionLost();
                    return;
                }
                return;
            }
        }
        if (!isError) {
            if (errorType == 0) {
                GameMIDletBase.showError(isError, errorType);
                if (GameMIDletBase.gameView.getVisibility() == View.VISIBLE) {
                    GameMIDletBase.gameView.onResume();
                    return;
                }
                return;
            } else if (GameMIDletBase.gameView.getVisibility() == View.VISIBLE) {
                GameMIDletBase.gameView.onResume();
            } else {
                GameManager.getInstance().controller.refresh();
            }
        }
        GameMIDletBase.showError(isError, errorType);
    }

    public final boolean postToast(String text) {
        return GameMIDletBase.showToast(text);
    }

    public final void sendShowTable() {
        sendEmptyMessage(10003);
    }

    /**
     * The text travels in obj under code 20000.
     */
    public final void sendTextMessage(String text) {
        Message msg = new Message();
        msg.what = 20000;
        msg.obj = text;
        sendMessage(msg);
    }

    public final void showErrorNow(boolean isError, int errorType) {
        GameMIDletBase.showError(isError, errorType);
    }

    public final void sendRepaintHall() {
        sendEmptyMessage(10005);
    }

    /**
     * arg1 carries the value and arg2 is fixed at -1.
     */
    public final void sendSelectRoom(int value) {
        Message msg = new Message();
        msg.what = 10007;
        msg.arg1 = value;
        msg.arg2 = -1;
        sendMessage(msg);
    }

    public final void sendShowLoading(String text) {
        Message msg = new Message();
        msg.what = 30001;
        msg.obj = text;
        sendMessage(msg);
    }

    public final void sendAskRoomKey() {
        sendEmptyMessage(10006);
    }

    public final void sendShowGroups(int value) {
        Message msg = new Message();
        msg.what = 10008;
        msg.arg1 = value;
        sendMessage(msg);
    }

    /**
     * x and y travel in arg1 and arg2 under code 40000.
     */
    public final void sendPointMessage(int x, int y) {
        Message msg = new Message();
        msg.what = 40000;
        msg.arg1 = x;
        msg.arg2 = y;
        sendMessage(msg);
    }

    public final void sendCoins(int value) {
        Message msg = new Message();
        msg.what = 20010;
        msg.arg1 = value;
        sendMessage(msg);
    }

    /**
     * Calls releaseResources on the activity immediately, on the caller's thread, not through the
     * queue.
     */
    public final void requestExit() {
        this.gameActivity.releaseResources();
    }

    public final void checkHallRoom() {
        if (this.gameActivity != null) {
            RoomListScreen hall = GameMIDletBase.hallView;
        }
    }

    public final void sendShowRooms() {
        sendEmptyMessage(10001);
    }

    /**
     * Same as sendShowGroups with -1 in arg1.
     */
    public final void sendShowGroups() {
        sendShowGroups(-1);
    }

    /**
     * Code 10100, with no data.
     */
    public final void sendSessionEnded() {
        sendEmptyMessage(10100);
    }

    public final void sendLoadingDone() {
        sendEmptyMessage(30002);
    }

    /** A toast from any thread; it also closes the loading dialog, whose wait it answers. */
    public final void showToast(final String text) {
        // Posting moves the work onto the handler's Looper thread, where the dialog and toast
        // calls run.
        post(new Runnable() {
            public void run() {
                // The null check covers toasts shown when no loading dialog was ever opened.
                if (gameActivity.loadingDialog != null) {
                    gameActivity.loadingDialog.dismiss();
                }
                GameUtils.showToast(gameActivity, text);
            }
        });
    }

    /** A message in the middle of the screen, from any thread. */
    public final void showMessage(final String text) {
        post(new Runnable() {
            public void run() {
                GameUtils.showCenterToast(gameActivity, text);
            }
        });
    }

    /** A wait dialog with text, from any thread, until the answer's toast or message 30002. */
    public final void showLoading(final String text) {
        post(new Runnable() {
            public void run() {
                // Any dialog still open is dismissed first, so only one loading dialog exists and
                // the field always refers to it.
                if (gameActivity.loadingDialog != null) {
                    gameActivity.loadingDialog.dismiss();
                }
                // ProgressDialog.show with a null title builds and shows the dialog at once; the
                // reference is kept so showToast and the callback can close it.
                gameActivity.loadingDialog = ProgressDialog.show(gameActivity, null, text);
            }
        });
    }

    /** The clock (ClockThread) at the top of the hall, from any thread. */
    public final void updateClock(final int hour, final int minute) {
        post(new Runnable() {
            public void run() {
                RoomListScreen hall = GameMIDletBase.hallView;
                // Skips the update when the hall view doesn't exist yet.
                if (hall == null) {
                    return;
                }
                // Replaces the clock with one zero-padded line, for example hour 9 and minute 5
                // give 09:05. It resets the index so that line is the one shown.
                hall.clockLines = new String[] { String.format("%02d:%02d", hour, minute) };
                hall.clockIndex = 0;
                hall.repaint();
            }
        });
    }
}
