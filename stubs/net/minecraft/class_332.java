// Stand-in for the game's draw context (intermediary class_332): it keeps each text drawn, in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> texts = new ArrayList<>();

    /** Draws text centred on centerX. */
    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        // Renderer, position and colour are ignored.
        texts.add(text);
    }
}
