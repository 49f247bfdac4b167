// Stand-in for the game's local player (intermediary class_746): it prints each message it is shown.
package net.minecraft;

public class class_746 {
    /** Shows a message; overlay puts it in the action bar. */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((overlay ? "[Aktionsleiste] " : "[Chat] ") + message);
    }
}
