// Stand-in for the game's input utilities (intermediary class_3675): only the key type.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    /** The kind of input a key code belongs to; field_1668 is the keyboard. */
    public enum class_307 {
        field_1668
    }
}
