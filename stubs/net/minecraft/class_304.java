// Stand-in for the game's key binding (intermediary class_304): it counts presses until they are taken.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    /** The key bindings registered with the game, which key presses reach. */
    public static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    private final int keyCode;
    private int presses;

    public class_304(String translationKey, class_3675.class_307 type, int keyCode, class_11900 category) {
        // Only the key code is kept, unlike the game's class, which also keeps name, type and
        // category.
        this.keyCode = keyCode;
    }

    /** One press of a key: every registered binding of that key code counts it. */
    public static void press(int keyCode) {
        for (class_304 binding : REGISTERED) {
            if (binding.keyCode == keyCode) {
                binding.presses++;
            }
        }
    }

    /** True once for each press not yet taken, taking it. */
    public boolean method_1436() {
        if (presses == 0) {
            return false;
        }
        presses--;
        return true;
    }

    /** The group a key binding is listed under in the controls. */
    public enum class_11900 {
        field_62556
    }
}
