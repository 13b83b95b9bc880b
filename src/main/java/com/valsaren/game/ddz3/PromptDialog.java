/*
 * Draws a framed prompt with optional title, text lines and selectable buttons, hidden again by a
 * background countdown thread. The caller sets text, calls setButtons for a choice row, then calls
 * show with a number of seconds; hide or reset ends it early. draw renders only while visible is
 * true.
 */
package com.valsaren.game.ddz3;

import android.content.Context;
import android.graphics.Bitmap;

import tvgame.gamebase.CanvasPainter;
import tvgame.gamebase.GameUtils;

public final class PromptDialog implements Runnable {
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
	
	public PromptDialog(Context context, int width, int height) {
		try {
			// Both sides shrink by 16 before use, so a requested 400 by 200 box lays out as 384 by
			// 184.
			this.width = (width-16);
			this.height = (height-16);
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

	/**
	 * Hides at once; the countdown thread sees running cleared at its next check and exits.
	 */
	public void hide() {
		visible = false;
		running = false;
	}

	public void setButtons(String[] values) {
		showButtons = true;
		// The first button starts selected, since draw treats selectedIndex as 1-based.
		selectedIndex = 1;
		buttons = values;
	}

	public void show(int seconds) {
		// A countdown of 0 or less makes the thread show and at once hide the dialog. A second
		// call while running only resets the countdown.
		countdown = seconds;
		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}

	public void reset() {
		// Clears the text and lets the thread end, which then clears visible; it does not hide the
		// dialog immediately.
		running = false;
		title = null;
		lines = null;
	}

	public void draw(CanvasPainter pb) {
		if (visible) {
			pb.setColor(0x21433);
			pb.setTextSize(35);
			// Compares by reference, so size 25 applies when title holds this same literal, which
			// identical string literals share.
			if (title == "帮助信息") {
				pb.setTextSize(25);
			}
			int hFont = pb.measureCharWidth();
			int xPos = posX;
			int yPos = posY;

			// The same 8-step nine-slice frame as InfoPanel: top, middle and bottom strips of the
			// image for the first, inner and last rows.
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
				pb.drawText(title, posX + (width - pb.measureTextWidth(title))
						/ 2, posY + 15, 0);

			}

			if (lines != null) {
				for (int i = 0; i < lines.length; i++) {
					if (title != null) {
						pb.drawText(lines[i], posX + 10, posY
								+ (hFont + 7) * (i + 1) + 15, 0);
					} else {
						pb.drawText(lines[i], posX + 10, posY
								+ (hFont + 7) * i + 15, 0);

					}
				}
			}

			if (showButtons) {
				pb.setTextSize(40);
				// Button text is drawn at posY + height - 55 in equal slots; buttons must be
				// non-empty when showButtons is set.
				int by = posY + height - 25;
				for (int i = 0; i < buttons.length; i++) {
					pb.setColor(0x626567);
					pb.drawText(buttons[i], posX + (i + 1) * (width / buttons.length)
							- width / buttons.length / 2
							- pb.measureTextWidth(buttons[i]) / 2, by - 30, 0);
					if (selectedIndex == i + 1) {
						pb.setColor(0x21433);
						pb.drawText(buttons[i], posX + (i + 1) * (width / buttons.length)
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
