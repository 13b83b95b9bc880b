/*
 * Draws with CanvasPainter into real bitmaps under native graphics and reads pixels back, to check
 * where an anchored region lands and that a round rectangle is drawn only as an outline.
 */
package tvgame.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** What CanvasPainter draws, for real, into a bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasPainterTest {

	@Test
	public void aRegionIsPlacedByItsAnchorAndARoundRectIsOnlyItsOutline() {
		Bitmap cards = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
		cards.eraseColor(Color.RED);
		Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		CanvasPainter painter = new CanvasPainter(new Canvas(screen));
		// A 10×10 region centred on (50, 20) covers x 45–54 and y 15–24, so (46, 16) and (54, 24)
		// fall inside and (56, 26) falls outside.
		painter.drawBitmapRegion(cards, 0, 0, 10, 10, 50, 20, 1 | 2); // centred on (50, 20)
		assertEquals(Color.RED, screen.getPixel(46, 16));
		assertEquals(Color.RED, screen.getPixel(54, 24));
		assertEquals(0, screen.getPixel(56, 26));

		painter.setColor(0x0000FF);
		painter.drawRoundRect(10, 40, 80, 50);
		// The top edge at y = 40 is drawn visibly even though the colour has no alpha byte, while
		// the interior point (50, 65) stays empty.
		assertTrue(Color.alpha(screen.getPixel(50, 40)) > 0);
		assertEquals(0, screen.getPixel(50, 65));
	}
}
