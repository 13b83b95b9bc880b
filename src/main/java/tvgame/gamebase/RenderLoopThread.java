/*
 * Thread named nemo that repaints its surface about every 20 ms while surfaceReady holds. Because
 * repaintAndClearFlag clears that flag, the loop stops after one frame unless surfaceCreated sets
 * the flag again in between.
 */
package tvgame.gamebase;

public final class RenderLoopThread extends Thread
{
  final GameSurfaceView surface;

  public RenderLoopThread(GameSurfaceView surfaceView)
  {
    this.surface = surfaceView;
  }

  public final void run()
  {
    this.surface.running = false;
    Thread.currentThread().setName("nemo");
    while (this.surface.surfaceReady)
    {
    	this.surface.repaintAndClearFlag();
      System.out.println("nemonemo");
      try
      {
        sleep(20L);
      }
      catch (Exception ignored)
      {
      }
    }
  }
}
