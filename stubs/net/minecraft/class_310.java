// Stand-in for the game client (intermediary class_310): it shows one screen at a time.
package net.minecraft;

public class class_310 {
    /** The GUI size a shown screen gets, enough for a 310 px layout. */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    /** The player, null outside a world. */
    public class_746 field_1724;
    private class_437 screen;

    /** Shows a screen, or none for null. */
    public void method_1507(class_437 screen) {
        this.screen = screen;
        if (screen != null) {
            // The game passes its scaled window size.
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public class_437 screen() {
        return screen;
    }
}
