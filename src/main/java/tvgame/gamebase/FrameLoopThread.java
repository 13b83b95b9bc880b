package tvgame.gamebase;

/**
 * Background loop that starts the game's paint thread once, then keeps setting
 * GameMIDletBase.pendingFlag at a fixed frame pace until stopRunning clears the flag. Launch it
 * through start, which sets running before the loop begins.
 */
public final class FrameLoopThread extends Thread {
    /**
     * Volatile so that a stopRunning call from another thread is seen by the loop.
     */
    private volatile boolean running;
    final GameRenderBase game;

    public FrameLoopThread(GameRenderBase game) {
        this.game = game;
    }

    public final void stopRunning() {
        this.running = false;
    }

    public final void run() {
        Thread.currentThread().setName("canvasBase");
        long lastTimeInFrame = 0;
        long previousTime = 0;
        while (this.running) {
            try {
                // Starts paintLoop only while it is still NEW, so later passes don't try to start
                // it again.
                if (this.game.paintLoop.getState() == Thread.State.NEW) {
                    this.game.paintLoop.start();
                }
                GameMIDletBase.pendingFlag = true;
                System.out.println("himihimitttttttttt22222222");
                long currentTime = System.currentTimeMillis();
                lastTimeInFrame = currentTime - previousTime;
                try {
                    // Pace the loop at roughly 83 ms per frame
                    long sleepTime = 83 - lastTimeInFrame;
                    // For example, a 30 ms gap sleeps 53 ms. On the first pass previousTime is 0,
                    // so the gap is huge and no sleep happens.
                    if (sleepTime <= 0) {
                        previousTime = currentTime;
                    } else {
                        Thread.sleep(sleepTime);
                        previousTime = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    previousTime = currentTime;
                }
            } catch (Exception e2) {
            }
        }
    }

    public final void start() {
        this.running = true;
        super.start();
    }
}
