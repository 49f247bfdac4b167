// Stand-in for the game's screen (intermediary class_437): it holds its widgets; no pixels are drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    private final class_2561 title;
    private final List<class_339> widgets = new ArrayList<>();
    /** Width and height in GUI pixels. */
    public int field_22789;
    public int field_22790;
    /**
     * The game takes the client's renderer in init instead.
     */
    protected class_327 field_22793 = new class_327();
    protected class_310 field_22787;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Called by the client when the screen is shown: takes its size, then builds its widgets. */
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }

    /** Builds the widgets. */
    protected void method_25426() {
    }

    /** Renders the screen: its widgets draw themselves, which the stand-in leaves to the host's listing. */
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** Closes the screen: the client shows none. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** Whether the game pauses while the screen is open. */
    public boolean method_25421() {
        return true;
    }

    /** Adds a widget and returns it. */
    protected <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** Clears the widgets and builds them again. */
    protected void method_41843() {
        widgets.clear();
        method_25426();
    }

    public List<class_339> widgets() {
        return widgets;
    }

    @Override
    public String toString() {
        return title.toString();
    }
}
