// Stand-in for the game's slider (intermediary class_357): its value runs from 0 to 1.
package net.minecraft;

public abstract class class_357 extends class_339 {
    /** The value, 0..1. */
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    /** Updates the label to the value. */
    protected abstract void method_25346();

    /** Applies the value. */
    protected abstract void method_25344();

    /** A drag to value: clamped to 0..1, applied, and the label updated. Nothing while inactive. */
    public void slide(double value) {
        if (!field_22763) {
            return;
        }
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        // Applied even when unchanged; the game skips that.
        method_25344();
        method_25346();
    }
}
