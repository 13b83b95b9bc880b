/*
 * Abstract game surface that draws a fixed 1280 by 720 design area, scaled to fit the real surface
 * and centred on a black background. Subclasses draw through drawFrame and receive input through
 * onKeyEvent and onPointerEvent. This class handles the SurfaceHolder callbacks, takes scale and
 * offset from surfaceChanged, and turns touch points back into design coordinates. repaint draws
 * one frame, and startRenderLoop starts a RenderLoopThread that keeps drawing while surfaceReady
 * is true.
 */
package tvgame.gamebase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class GameSurfaceView extends SurfaceView implements Handler.Callback,
SurfaceHolder.Callback {

public Handler handler;
public GameMIDletBase midlet;
public int designHeight;
public int designWidth;
 private SurfaceHolder holder;
 /**
  * scale, offsetX and offsetY are set only in surfaceChanged, and both drawing and touch mapping
  * use them.
  */
 private float scale;
 private CanvasPainter renderer;
 private int surfaceHeight;
 private int surfaceWidth;
 /**
  * Set by surfaceCreated and cleared by surfaceDestroyed and by repaintAndClearFlag;
  * RenderLoopThread loops while it is true.
  */
 boolean surfaceReady;
 private int offsetY;
 private int offsetX;
 boolean running;

public GameSurfaceView(Context context, GameMIDletBase midlet) {
    super(context);
    this.midlet = midlet;
    this.holder = getHolder();
    this.holder.addCallback(this);
    this.renderer = new CanvasPainter();
    this.handler = new Handler(this);
    midlet.isGameReady();
    this.designWidth = 1280;
    this.designHeight = 720;
}

/**
 * Hit test in design coordinates that includes all four edges: with x 10 and width 20, both px 10
 * and px 30 count as inside.
 */
protected static boolean contains(float px, float py, int x, int y, int width,
		int height) {
	return (px >= x) && (px <= x + width) && (py >= y) && (py <= y + height);
}
protected abstract void drawFrame(CanvasPainter painter);



public abstract boolean onKeyEvent(int keyCode, KeyEvent event);

public abstract boolean onPointerEvent(int action, float x,
		float y);
public final void repaint() {
    Canvas canvas = this.holder.lockCanvas();
	if (canvas != null) {
	    // Opaque black clears the whole surface, including the bars
	    // outside the scaled area.
	    canvas.drawColor(Color.BLACK);
	    // save comes before translate and scale so that restore in the finally block returns the
	    // canvas to its unscaled state before posting.
	    canvas.save();
	    canvas.translate(this.offsetX, this.offsetY);
	    canvas.scale(this.scale, this.scale);
	    System.out.println("kx==========repaint=repaint");
	    try {
		// Drawing holds the holder's monitor, so other code that locks the same holder waits while
		// drawFrame runs.
		synchronized (this.holder) {
		    drawFrame(this.renderer.setCanvas(canvas));
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    } finally {
		if (canvas != null) {
		    canvas.translate(-this.offsetX, -this.offsetY);
		    canvas.restore();
		    this.holder.unlockCanvasAndPost(canvas);
		}
	    }
	}
}

/**
 * Draws exactly as repaint does, but after posting the frame it clears surfaceReady, which ends
 * RenderLoopThread's loop after this frame unless surfaceCreated sets the flag again.
 */
public final void repaintAndClearFlag() {
    Canvas canvas = this.holder.lockCanvas();
	if (canvas != null) {
	    canvas.drawColor(Color.BLACK);
	    canvas.save();
	    canvas.translate(this.offsetX, this.offsetY);
	    canvas.scale(this.scale, this.scale);
	    System.out.println("kx==========repaint=repaint22222222");
	    try {
		synchronized (this.holder) {
		    drawFrame(this.renderer.setCanvas(canvas));
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    } finally {
		if (canvas != null) {
		    canvas.translate(-this.offsetX, -this.offsetY);
		    canvas.restore();
		    this.holder.unlockCanvasAndPost(canvas);
		    this.surfaceReady = false;
		}
	    }
	}
}

public synchronized final void startRenderLoop() {
	new RenderLoopThread(this).start();
}
	

public final boolean onTouchEvent(MotionEvent e) {
    // Undoes the offset and then the scale: with scale 0.5 and offsetX 40, a touch at screen x 140
    // becomes design x 200.
    return onPointerEvent(e.getAction(), (e.getX() - this.offsetX) / this.scale,
	    (e.getY() - this.offsetY) / this.scale);
}

public void surfaceChanged(SurfaceHolder surfaceHolder,
		int format, int width, int height) {
	// fit the design resolution into the surface, keeping the aspect ratio and centring it
	float scaleX = (float) width / this.designWidth;
	float scaleY = (float) height / this.designHeight;
	if (scaleX < scaleY)
	    this.scale = scaleX;
	else
	    this.scale = scaleY;
	// For a 1920 by 1200 surface, scaleX is 1.5 and scaleY is about 1.667, so scale is 1.5,
	// offsetX is (1920 - 1920) / 2 = 0 and offsetY is (1200 - 1080) / 2 = 60.
	this.offsetX = ((int) (width - this.designWidth * this.scale) / 2);
	this.offsetY = ((int) (height - this.designHeight * this.scale)/ 2);
}

public void surfaceCreated(SurfaceHolder surfaceHolder) {
	this.surfaceReady = true;
	this.surfaceWidth = getWidth();
	this.surfaceHeight = getHeight();
	System.out.println(">>>>surfaceCreated()");
	GameUtils.log("----------surfaceCreated--------ZCanvas------00000---------");
	System.out.println("----------surfaceCreated--------ZCanvas------00000---------");
}

public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	this.surfaceReady = false;
	// Destroying the surface also clears the static pendingFlag on GameMIDletBase.
	GameMIDletBase.pendingFlag = false;
	System.out.println(">>>>surfaceDestroyed()");
}

public abstract void update();
}
