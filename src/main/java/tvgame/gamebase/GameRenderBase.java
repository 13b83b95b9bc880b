/*
 * Base class for the game table surface. Subclasses implement the callbacks for connection loss,
 * chat, seating, commands, results and drawing, and this class manages the frame and paint loop
 * threads. startGame calls onReset, stops any previous FrameLoopThread, starts a new one, sets the
 * table-painting flag and creates a PaintLoopThread. stopGame calls onGameStop before stopping the
 * frame thread. surfaceCreated marks the room active and then notifies the midlet.
 */
package tvgame.gamebase;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import tvgame.core.GameDialogType;
import tvgame.core.GameMessage;

public abstract class GameRenderBase extends GameSurfaceView implements Handler.Callback, SurfaceHolder.Callback {
	/** clock seconds for a bid (three bidders share the 45 s "waiting for bids" message) and for a turn (restoreAfterTurn's 20) */
	public static final int BID_TIME = 15;
	public static final int PLAY_TIME = 20;
	/**
	 * Non-null only between startGame and stopGame. releaseGame clears it, so a second stopGame
	 * does nothing.
	 */
	private FrameLoopThread gameThread;
	PaintLoopThread paintLoop;

	public GameRenderBase(Context context, GameMIDletBase midlet) {
		super(context, midlet);
	}

	public abstract void onConnectionLost();
	public abstract void showChat(GameDialogType player, String text);

	public abstract void onInit();

	public abstract void onReset();

	public abstract void onGameStart();

	public abstract void onGameStop();

	public abstract void onCommand(GameMessage message);

	public abstract void onPlayerSat(int seat);

	public abstract void onPlayerLeft(int seat);

	public abstract void onPlayerOffline(int seat, int offline);

	public abstract void onGameOver(byte[][] ids, int[] points, int[] results, byte[][] coins, int[] levels);

	public abstract void onRunAway(int seat, int[] points, byte[][] coins);

	public abstract void drawScene(int count, int[] values);

	public abstract void onWatchDisconnected();

	public abstract void onResume();

	public abstract void onShow();

	public abstract void confirmRunAway();

	/**
	 * Requires gameThread to be non-null; both callers check this before calling.
	 */
	private void releaseGame() {
		this.gameThread.stopRunning();
		this.gameThread = null;
	}

	public final void startGame() {

		this.onReset();
		if (this.gameThread != null) {

			this.releaseGame();
		}

		// A fresh thread is created on every start, because a Java Thread cannot be started twice.
		gameThread = new FrameLoopThread(this);
		gameThread.start();

		GameMIDletBase.tablePainting = true;
		this.paintLoop = new PaintLoopThread(this);

	}

	public final void stopGame() {
		this.onGameStop();
		if (this.gameThread != null) {
			this.releaseGame();
		}
	}
	/**
	 * The room flag is set first, so it is already true when onSurfaceReady runs.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		GameMIDletBase.roomActive = true;
		midlet.onSurfaceReady();
	}
}
