/*
 * Loads the saved settings, registers two key bindings and, at the end of every client tick, acts
 * on their presses: one opens a new AxonVoiceScreen, the other advances the strength and reports
 * the current effect and strength.
 */
package net.norredex.axonvoice.integration;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/** Client entry point: opens the voice menu with F8 and cycles the strength with F9. */
public final class AxonVoiceClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        AxonVoiceConfig.load();
        final class_304 menu = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.axonvoice.menu", class_3675.class_307.field_1668, 297,
                class_304.class_11900.field_62556));
        final class_304 intensity = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.axonvoice.strength", class_3675.class_307.field_1668, 298,
                class_304.class_11900.field_62556));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Each loop repeats while method_1436 returns true, so the body runs once for every
            // true result.
            while (menu.method_1436()) {
                client.method_1507(new AxonVoiceScreen());
            }
            while (intensity.method_1436()) {
                AxonVoiceState.nextStrength();
                if (client.field_1724 != null) {
                    // The message shows the name with underscores as spaces and the strength as a
                    // rounded percentage, e.g. BABY_ZOMBIE at 0.75 gives "AxonVoice: BABY ZOMBIE |
                    // 75%"; it is skipped while field_1724 is null.
                    client.field_1724.method_7353(class_2561.method_43470("AxonVoice: "
                            + AxonVoiceState.selected().name().replace('_', ' ')
                            + " | " + Math.round(AxonVoiceState.strength() * 100.0) + "%"), true);
                }
            }
        });
    }
}
