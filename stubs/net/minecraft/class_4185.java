// Stand-in for the game's button (intermediary class_4185): a click runs its action.
package net.minecraft;

import java.util.function.Consumer;

public class class_4185 extends class_339 {
    private final Consumer<class_4185> action;

    private class_4185(int x, int y, int width, int height, class_2561 message, Consumer<class_4185> action) {
        super(x, y, width, height, message);
        this.action = action;
    }

    /** Starts a button with its label and the action a press runs. */
    public static Builder method_46430(class_2561 message, Consumer<class_4185> action) {
        return new Builder(message, action);
    }

    @Override
    protected void onClick() {
        action.accept(this);
    }

    public static final class Builder {
        private final class_2561 message;
        private final Consumer<class_4185> action;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(class_2561 message, Consumer<class_4185> action) {
            this.message = message;
            this.action = action;
        }

        /** Position and size. */
        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** Builds the button. */
        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, action);
        }
    }
}
