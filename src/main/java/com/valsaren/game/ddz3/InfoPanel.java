/*
 * Draws a framed text box with an optional centred title, text lines and a row of selectable
 * buttons, and hides itself after a countdown. show starts or refreshes the countdown; run ticks
 * it once a second and clears visible at zero; draw renders only while visible is set.
 */
package com.valsaren.game.ddz3;

import android.content.Context;
import android.graphics.Bitmap;

import tvgame.gamebase.CanvasPainter;
import tvgame.gamebase.GameUtils;

public final class InfoPanel implements Runnable {
	public boolean visible;
	public int posX;
	public int posY;
	public int width;
	public int height;
	private Bitmap frameImage;
	private int tileWidth;
	private int tileHeight;
	private boolean running;
	public int countdown;
	public boolean showButtons;
	public int selectedIndex;
	public String[] buttons;
	public String[] lines;
	public String title;

	public InfoPanel(Context context) {
		try {
			// Fixed size 416 by 164; the frame image is cut into a 3-by-3 grid of tiles, whose
			// size sets how many cells draw lays out.
			this.width = 416;
			this.height = 164;
			visible = true;
			if (frameImage == null)
				frameImage = GameUtils.loadBitmap(context,
						"DouDiZhu3/DouDiZhu3_kuang.png");
			tileWidth = frameImage.getWidth() / 3;
			tileHeight = frameImage.getHeight() / 3;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void show() {
		// Calling again while the thread runs only resets the countdown to 12, so the panel stays
		// about 12 seconds after the last call.
		countdown = 12;
		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}

	public void draw(CanvasPainter pb) {
		if (visible) {
			pb.setColor(0x21433);
			pb.setTextSize(25);
			int hFont = pb.measureCharWidth();
			int xPos = posX;
			int yPos = posY;

			// Nine-slice frame: row 0 takes the image's top strip, the last row its bottom strip
			// and the rest its middle, and columns likewise pick left, middle or right. Cells step
			// by 8, so with 8-wide tiles a width of 416 gives columns 0 to 52.
			for (int i = 0; i <= height / tileHeight; i++) {
				if (i == 0) {
					for (int j = 0; j <= width / tileWidth; j++) {
						if (j == 0)
							pb.drawBitmapRegion(frameImage, 0, 0, 8, 8, xPos
									+ 8 * j, yPos + 8 * i, 0);
						else if (j == width / tileWidth) {
							pb.drawBitmapRegion(frameImage, 16, 0, 8, 8, xPos
									+ 8 * j, yPos + 8 * i, 0);
						} else {
							pb.drawBitmapRegion(frameImage, 8, 0, 8, 8, xPos
									+ 8 * j, yPos + 8 * i, 0);
						}
					}
				} else if (i == height / tileHeight) {
					for (int j = 0; j <= width / tileWidth; j++) {
						if (j == 0)
							pb.drawBitmapRegion(frameImage, 0, 16, 8, 8, xPos
									+ 8 * j, yPos + 8 * i, 0);
						else if (j == width / tileWidth) {
							pb.drawBitmapRegion(frameImage, 16, 16, 8, 8, xPos
									+ 8 * j, yPos + 8 * i, 0);
						} else {
							pb.drawBitmapRegion(frameImage, 8, 16, 8, 8, xPos
									+ 8 * j, yPos + 8 * i, 0);
						}
					}
				} else {
					for (int j = 0; j <= width / tileWidth; j++) {
						if (j == 0)
							pb.drawBitmapRegion(frameImage, 0, 8, 8, 8, xPos
									+ 8 * j, yPos + 8 * i, 0);
						else if (j == width / tileWidth) {
							pb.drawBitmapRegion(frameImage, 16, 8, 8, 8, xPos
									+ 8 * j, yPos + 8 * i, 0);
						} else {
							pb.drawBitmapRegion(frameImage, 8, 8, 8, 8, xPos
									+ 8 * j, yPos + 8 * i, 0);
						}
					}
				}
			}
			if (title != null) {
				pb.drawText(title, this.posX + (width - pb.measureTextWidth(title))
						/ 2, this.posY + 15, 0);

			}

			if (lines != null) {
				for (int i = 0; i < lines.length; i++) {
					// Lines start one row lower when a title occupies the first row; each line
					// sits hFont plus 7 below the last.
					if (title != null) {
						pb.drawText(lines[i], this.posX + 10, this.posY
								+ (hFont + 7) * (i + 1) + 15, 0);
					} else {
						pb.drawText(lines[i], this.posX + 10, this.posY
								+ (hFont + 7) * i + 15, 0);

					}
				}
			}

			if (showButtons) {
				pb.setTextSize(40);
				int by = this.posY + height - 25;
				// Needs a non-empty buttons array when showButtons is set. Each button is centred
				// in an equal slot: with width 416 and two buttons, the centres sit at posX+104
				// and posX+312.
				for (int i = 0; i < buttons.length; i++) {
					pb.setColor(0x626567);
					pb.drawText(buttons[i], this.posX + (i + 1) * (width / buttons.length)
							- width / buttons.length / 2
							- pb.measureTextWidth(buttons[i]) / 2, by - 30, 0);
					// selectedIndex is 1-based; the chosen button is drawn again in the title
					// colour over its grey copy.
					if (selectedIndex == i + 1) {
						pb.setColor(0x21433);
						pb.drawText(buttons[i], this.posX + (i + 1) * (width / buttons.length)
								- width / buttons.length / 2
								- pb.measureTextWidth(buttons[i]) / 2, by - 30, 0);
					}

				}
			}

			pb.setTextSize(20);
		}
	}

	@Override
	public void run() {
		visible = true;
		while (running && countdown > 0) {
			try {
				countdown--;
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
		running = false;
		visible = false;
	}

}
