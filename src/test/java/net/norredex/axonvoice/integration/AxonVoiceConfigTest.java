/*
 * Round-trips settings through the file: values set through AxonVoiceState are written, reset
 * clears them in memory, and AxonVoiceConfig.load brings them back. A hand-written file checks the
 * fallbacks. The unknown voice KAZOO gives NORMAL, and a voice whose own strength is not a number
 * takes the file's global strength. ECHO's 2.5 reads as 1.0.
 */
package net.norredex.axonvoice.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.norredex.axonvoice.audio.VoiceEffect;

class AxonVoiceConfigTest {
    @BeforeEach
    void fresh() {
        TestGame.reset();
    }

    @Test
    void savedSettingsAreReadBackByLoad() {
        AxonVoiceState.select(VoiceEffect.GHOST);
        AxonVoiceState.setStrength(0.4);
        AxonVoiceState.toggleFavorite(VoiceEffect.WITCH);
        AxonVoiceState.setAutoLevel(false);
        // The values must survive this reset, so what load finds can only come from the file the
        // setters wrote.
        TestGame.reset();
        AxonVoiceConfig.load();
        assertEquals(VoiceEffect.GHOST, AxonVoiceState.selected());
        assertEquals(0.4, AxonVoiceState.strength());
        assertTrue(AxonVoiceState.favorite(VoiceEffect.WITCH));
        assertFalse(AxonVoiceState.autoLevel());
    }

    @Test
    void unreadableValuesFallBack() throws Exception {
        // GHOST is selected first, so NORMAL afterwards shows that the unknown name was replaced
        // and the old choice was not simply kept.
        AxonVoiceState.select(VoiceEffect.GHOST);
        Files.writeString(TestGame.SETTINGS, "voice=KAZOO\nstrength=0.3\nstrength.ROBOT=laut\nstrength.ECHO=2.5\n");
        AxonVoiceConfig.load();
        assertEquals(VoiceEffect.NORMAL, AxonVoiceState.selected());
        assertEquals(0.3, AxonVoiceState.strength(VoiceEffect.ROBOT));
        assertEquals(1.0, AxonVoiceState.strength(VoiceEffect.ECHO));
        // GHOST has no line of its own, so it takes the global 0.3.
        assertEquals(0.3, AxonVoiceState.strength(VoiceEffect.GHOST));
    }
}
