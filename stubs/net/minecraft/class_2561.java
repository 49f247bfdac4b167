// Stand-in for the game's text class (intermediary class_2561): a plain string.
package net.minecraft;

public final class class_2561 {
    private final String text;

    private class_2561(String text) {
        this.text = text;
    }

    /** A literal text. */
    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    /** The empty text. */
    public static class_2561 method_43473() {
        return new class_2561("");
    }

    @Override
    public String toString() {
        return text;
    }
}
