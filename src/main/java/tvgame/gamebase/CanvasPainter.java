/*
 * Wraps an Android Canvas and one shared Paint so callers can draw lines, bitmaps, text and
 * rectangles using integer coordinates and an anchor bitmask. Every draw uses whatever color, text
 * size and style were last set on that Paint. The Canvas can be swapped through setCanvas, which
 * returns the painter for chaining, and one must be set before any draw call. Anchor bits move the
 * given point: 1 centers horizontally and 8 makes x the right edge, while 2 centers vertically and
 * 32 makes y the bottom edge.
 */
package tvgame.gamebase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public final class CanvasPainter {
	/**
	 * The target of all draw calls. It is null after the no-argument constructor until setCanvas
	 * supplies one.
	 */
	private Canvas canvas;
	/**
	 * The single Paint behind every draw and measure call, so color, text size and style set
	 * through this class stay in effect across calls.
	 */
	private Paint paint;

	public CanvasPainter() {
		this(null);
	}

	public CanvasPainter(Canvas canvas) {
		this.canvas = canvas;
		// Typeface.create picks a best match or the default family when the named family is not
		// installed, so the bold style is applied either way.
		Typeface typeface = Typeface.create("宋体", Typeface.BOLD);
		this.paint = new Paint();
		this.paint.setTextSize(30.0F);
		this.paint.setAntiAlias(true);
		this.paint.setFakeBoldText(false);
		this.paint.setTypeface(typeface);
	}

	public final int getColor() {
		return this.paint.getColor();
	}

	/**
	 * Returns the width of the tight glyph bounds at the current text size, which can be narrower
	 * than the advance width that Paint.measureText reports.
	 */
	public final int measureTextWidth(String text) {
		Rect bounds = new Rect();
		this.paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	public final CanvasPainter setCanvas(Canvas canvas) {
		this.canvas = canvas;
		return this;
	}

	public final void setColor(int color) {
		// force full opacity
		color |= -16777216;
		this.paint.setColor(color);
	}

	/**
	 * If any component is outside 0–255, the method returns without changing the color. For
	 * example, (255, 128, 0) packs to 0xFF8000 and then gets the opaque alpha byte.
	 */
	public final void setRgbColor(int red, int green, int blue) {
		if (red < 0 || red > 255) {
			return;
		}

		if (green < 0 || green > 255) {
			return;
		}

		if (blue < 0 || blue > 255) {
			return;
		}

		// The red parameter is reused to hold the packed RGB value.
		red = red << 16 | green << 8 | blue;
		red |= -16777216;
		this.paint.setColor(red);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		this.canvas.drawLine(x1, y1, x2, y2, this.paint);
	}

	/**
	 * Draws the whole bitmap at its natural size. For example, a 40x20 bitmap at (100, 50) with
	 * anchor 1|2 gets left 80 and top 40.
	 */
	public final void drawBitmap(Bitmap bitmap, int x, int y, int anchor) {
		Rect src = new Rect();
		Rect dst = new Rect();
		src.left = 0;
		src.top = 0;
		src.right = bitmap.getWidth();
		src.bottom = bitmap.getHeight();
		dst.left = x;
		dst.top = y;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if ((anchor & 1) != 0) {
			dst.left -= width / 2;
		} else if ((anchor & 8) != 0) {
			dst.left -= width;
		}

		if ((anchor & 2) != 0) {
			dst.top -= height / 2;
		} else if ((anchor & 32) != 0) {
			dst.top -= height;
		}

		// src.right and src.bottom equal the bitmap's width and height, so the destination matches
		// the source size and nothing is scaled.
		dst.right = dst.left + src.right;
		dst.bottom = dst.top + src.bottom;
		this.canvas.drawBitmap(bitmap, src, dst, null);
	}

	/**
	 * Copies the width x height region that starts at (srcX, srcY) without scaling. It applies the
	 * same anchor shifts as drawBitmap, but uses the region size instead of the bitmap size.
	 */
	public final void drawBitmapRegion(Bitmap bitmap, int srcX, int srcY, int width, int height, int x, int y, int anchor) {
		Rect src = new Rect();
		Rect dst = new Rect();
		src.left = srcX;
		src.top = srcY;
		src.right = src.left + width;
		src.bottom = src.top + height;
		dst.left = x;
		dst.top = y;
		if ((anchor & 1) != 0) {
			dst.left -= width / 2;
		} else if ((anchor & 8) != 0) {
			dst.left -= width;
		}

		if ((anchor & 2) != 0) {
			dst.top -= height / 2;
		} else if ((anchor & 32) != 0) {
			dst.top -= height;
		}

		dst.right = dst.left + width;
		dst.bottom = dst.top + height;
		this.canvas.drawBitmap(bitmap, src, dst, null);
	}

	/**
	 * Canvas.drawText treats y as the baseline, so y is moved by the measured bounds height. With
	 * bit 2 the baseline ends up half the height below y. With bit 32, y is used as the baseline
	 * unchanged. Otherwise y is treated as the text top and moved down by the full height.
	 */
	public final void drawText(String text, int x, int y, int anchor) {
		Rect bounds = new Rect();
		this.paint.getTextBounds(text, 0, text.length(), bounds);
		int width = bounds.width();
		int height = bounds.height();
		if ((anchor & 1) != 0) {
			x -= width / 2;
		} else if ((anchor & 8) != 0) {
			x -= width;
		}

		if ((anchor & 2) != 0) {
			y += height / 2;
		} else if ((anchor & 32) == 0) {
			y += height;
		}

		this.canvas.drawText(text, x, y, this.paint);
	}

	/**
	 * Measures one full-width ideograph at the current size, which gives a per-character width for
	 * full-width text.
	 */
	public final int measureCharWidth() {
		Rect bounds = new Rect();
		this.paint.getTextBounds("中", 0, 1, bounds);
		return bounds.width();
	}

	public final void setTextSize(int size) {
		this.paint.setTextSize(size);
	}

	/**
	 * Uses the Paint's current style, which is FILL unless changed, with 20-pixel corner radii on
	 * both axes.
	 */
	public final void fillRoundRect(int x, int y, int width, int height) {
		this.canvas.drawRoundRect(new RectF(x, y, x + width, y + height), 20.0F, 20.0F, this.paint);
	}

	public final void fillRect(int x, int y, int width, int height) {
		this.canvas.drawRect(x, y, x + width, y + height, this.paint);
	}

	/**
	 * Switches to STROKE to draw an outline, then sets FILL afterwards. Any style that was set
	 * before this call ends up replaced by FILL.
	 */
	public final void drawRoundRect(int x, int y, int width, int height) {
		this.paint.setStyle(Paint.Style.STROKE);
		this.canvas.drawRoundRect(new RectF(x, y, x + width, y + height), 20.0F, 20.0F, this.paint);
		this.paint.setStyle(Paint.Style.FILL);
	}
}
