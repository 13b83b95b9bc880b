/*
 * Draws and drives a D-pad numeric entry box, such as a room password, on the game canvas. init
 * loads the images and sets the length limit and masking, and reset clears the text and activates
 * the box. handleKey edits the digits and moves focus between the field and three buttons, and
 * draw paints the box only while active. Confirm and cancel both deactivate the box, and the
 * caller reads getText after a confirm result.
 */
package tvgame.gamebase;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;

public final class PasswordInputView {
    /**
     * Top-left corner for drawing, set by init.
     */
    int posX;
    int posY;
    public int state;
    /**
     * When true, draw shows one asterisk per digit instead of the digits.
     */
    private boolean masked;
    /**
     * Zero or less means no length limit.
     */
    private int maxLength;
    private Bitmap lockIcon = null;
    private Bitmap titleImage = null;
    private Bitmap keyImage = null;
    private Context context;
    /**
     * text and maskedText always grow and shrink together, so they keep the same length.
     */
    private StringBuffer text;
    private StringBuffer maskedText;
    /**
     * Only reset turns this on, and init leaves it unchanged, so a box must be reset before it
     * becomes visible.
     */
    private boolean active;

    public PasswordInputView(Context ctx) {
        this.context = ctx;
        this.text = new StringBuffer();
        this.maskedText = new StringBuffer();
        this.active = false;
    }

    /**
     * State 0 is the text field, states 1 to 3 are the buttons below it.
     * Returns 1 on confirm, -1 on cancel, 0 otherwise.
     */
    public final int handleKey(int keyCode) {
        int result = 0;
        if (this.state == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    if (this.maxLength <= 0 || this.text.length() < this.maxLength) {
                        // Subtracting KEYCODE_0 turns the key into its digit; for example,
                        // KEYCODE_7 appends 7.
                        this.text.append("" + (keyCode - KeyEvent.KEYCODE_0));
                        this.maskedText.append('*');
                        return result;
                    }
                    return result;
                // Down moves focus from the field to button 1.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    this.state = 1;
                    return result;
                // Center in the field confirms at once, the same as button 1.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    this.active = false;
                    return 1;
                default:
                    return result;
            }
        } else if (this.state == 1) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                this.active = false;
                return 1;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                this.state = 3;
                return result;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                this.state = 2;
                return result;
            } else if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                return result;
            } else {
                this.state = 0;
                return result;
            }
        } else if (this.state == 2) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // Button 2 deletes the last digit; with nothing entered it does nothing.
                if (this.text.length() > 0) {
                    this.text.deleteCharAt(this.text.length() - 1);
                    this.maskedText.deleteCharAt(this.maskedText.length() - 1);
                    return result;
                }
                return result;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                this.state = 1;
                return result;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                this.state = 3;
                return result;
            } else if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                return result;
            } else {
                this.state = 0;
                return result;
            }
        } else if (this.state != 3) {
            return result;
        } else {
            // Button 3 cancels, returning -1 and hiding the box.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                this.active = false;
                return -1;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                this.state = 2;
                return result;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                this.state = 1;
                return result;
            } else if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                return result;
            } else {
                this.state = 0;
                return result;
            }
        }
    }

    /**
     * Clears any earlier entry and shows the box with focus in the field.
     */
    public final void reset() {
        this.active = true;
        this.text.setLength(0);
        this.maskedText.setLength(0);
        this.state = 0;
    }

    public final void init(String titleImageName, int maxLength, boolean isPassword) {
        try {
            // The lock and button images are loaded once and reused, and a failed load stays null
            // so the next init retries it. The title image is reloaded on every init.
            if (lockIcon == null) {
                this.lockIcon = GameUtils.loadBitmap(this.context, "hall/d_password.png");
            }
            if (keyImage == null) {
                this.keyImage = GameUtils.loadBitmap(this.context, "hall/d_btn.png");
            }
            // Cleared first so that a null titleImageName removes any earlier title.
            this.titleImage = null;
            if (titleImageName != null) {
                this.titleImage = GameUtils.loadBitmap(this.context, titleImageName);
            }
        } catch (Exception e) {
        }
        this.posX = 260;
        this.posY = 162;
        this.text.setLength(0);
        this.maskedText.setLength(0);
        this.state = 0;
        this.masked = isPassword;
        this.maxLength = maxLength;
    }

    public final void draw(CanvasPainter painter) {
        // An inactive box draws nothing. The caller's paint colour is saved and restored so the
        // white used here doesn't affect later drawing.
        if (this.active) {
            int savedColor = painter.getColor();
            painter.setColor(16777215);
            painter.drawBitmap(this.lockIcon, this.posX, this.posY, 0);
            if (this.titleImage != null) {
                // Centres the title horizontally over the lock image, 10 pixels below its top.
                painter.drawBitmap(this.titleImage, this.posX + ((this.lockIcon.getWidth() - this.titleImage.getWidth()) / 2), this.posY + 10, 0);
            }
            // The trailing bar serves as a text cursor, shown only while focus is in the field.
            if (this.state == 0) {
                if (this.masked) {
                    painter.drawText(this.maskedText + "|", this.posX + 26, this.posY + 86, 0);
                } else {
                    painter.drawText(this.text + "|", this.posX + 26, this.posY + 86, 0);
                }
            } else {
                if (this.masked) {
                    painter.drawText(this.maskedText.toString(), this.posX + 26, this.posY + 86, 0);
                } else {
                    painter.drawText(this.text.toString(), this.posX + 26, this.posY + 86, 0);
                }
                // Highlights the focused button: each 48-pixel row of keyImage is one button, and
                // buttons sit 133 pixels apart. For example, state 2 copies the 108x48 strip
                // starting at y 48 to x posX+146, which is 406 with init's posX of 260, and to y
                // posY+135.
                painter.drawBitmapRegion(this.keyImage, 0, 48 * (this.state - 1), 108, 48, (this.state * 133) + ((this.posX + 13) - 133), this.posY + 135, 0);
            }
            painter.setColor(savedColor);
        }
    }

    public final String getText() {
        // Returns the real digits, never the asterisks.
        return this.text.toString();
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void deactivate() {
        this.active = false;
    }
}
