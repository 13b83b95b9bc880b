package tvgame.gamebase;

public final class PaintLoopThread extends Thread
{
  final GameSurfaceView surface;

  public PaintLoopThread(GameSurfaceView surfaceView)
  {
    this.surface = surfaceView;
  }

  public final void run()
  {
    Thread.currentThread().setName("nemoPain");
    // Repaints about every 20 ms, rechecking the static tablePainting flag before each frame.
    while (GameMIDletBase.tablePainting)
    {
 
        System.out.println("kx1111==nnnnnnnpppppppp");
        this.surface.repaint();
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
