/*
 * Starts AxonVoiceClient and presses its keys: a press is counted on the key binding, then one
 * client tick ends so the tick listener takes it. With ROBOT at 0.5, F9 (code 298) steps the
 * strength by a quarter and wraps past full: 0.75, 1.0, then 0.25. F8 (code 297) opens
 * AxonVoiceScreen.
 */
package net.norredex.axonvoice.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.norredex.axonvoice.audio.VoiceEffect;

class AxonVoiceClientTest {
    private static void press(class_310 client, int keyCode) {
        class_304.press(keyCode);
        ClientTickEvents.END_CLIENT_TICK.invoke(client);
    }

    @Test
    void f9StepsTheStrengthAndF8OpensTheVoiceLab() throws Exception {
        // The settings file is deleted first, so the client does not start from settings saved by
        // an earlier test.
        Files.deleteIfExists(TestGame.SETTINGS);
        TestGame.reset();
        new AxonVoiceClient().onInitializeClient();
        class_310 client = new class_310();
        client.field_1724 = new class_746();
        AxonVoiceState.select(VoiceEffect.ROBOT);
        AxonVoiceState.setStrength(0.5);
        for (double expected : new double[] {0.75, 1.0, 0.25}) {
            press(client, 298);
            assertEquals(expected, AxonVoiceState.strength(VoiceEffect.ROBOT));
        }
        // No screen is open before F8, so the instance check below shows that the key opened it.
        assertNull(client.screen());
        press(client, 297);
        assertInstanceOf(AxonVoiceScreen.class, client.screen());
    }
}
