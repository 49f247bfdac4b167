// Stand-in for the game's clickable widget (intermediary class_339), base of buttons and sliders.
package net.minecraft;

public abstract class class_339 {
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    /** Whether the widget takes clicks. */
    public boolean field_22763 = true;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** Sets the label. */
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 message() {
        return message;
    }

    /** A mouse click: nothing happens while the widget is inactive. */
    public void click() {
        // Unlike the game, there is no visibility or bounds check.
        if (field_22763) {
            onClick();
        }
    }

    protected void onClick() {
    }
}
