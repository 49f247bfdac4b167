/*
 * Tests AxonVoiceState's processing and its strength rules. With auto-level on, a 220 Hz frame
 * through RADIO stays within 2 % of its dry level and ROBOT falls below 80 %. With auto-level off,
 * RADIO rises above 1.5 times the dry level, so auto-level only ever lowers the level. Strengths
 * are stored in 5 % steps within 0 to 1, and NaN becomes 0.
 */
package net.norredex.axonvoice.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.norredex.axonvoice.audio.TestSignals;
import net.norredex.axonvoice.audio.VoiceEffect;

class AxonVoiceStateTest {
    @BeforeEach
    void fresh() {
        TestGame.reset();
    }

    /** The level of the last of a few frames, once the effect's filters have settled. */
    private static double settled(VoiceEffect effect, short[] frame) {
        AxonVoiceState.select(effect);
        AxonVoiceState.setStrength(1.0);
        short[] out = frame;
        for (int i = 0; i < 5; i++) {
            // Each call runs on the same shared state, so the fifth output follows four frames of
            // history; only the last one is measured.
            out = AxonVoiceState.process(frame);
        }
        return TestSignals.rms(out);
    }

    @Test
    void autoLevelOnlyEverLowersTheLevel() {
        short[] voice = TestSignals.tone(220.0, 960);
        double dry = TestSignals.rms(voice);
        // The allowed difference is 2 % of the dry level.
        assertEquals(dry, settled(VoiceEffect.RADIO, voice), dry * 0.02);
        assertTrue(settled(VoiceEffect.ROBOT, voice) < dry * 0.8);
        AxonVoiceState.setAutoLevel(false);
        assertTrue(settled(VoiceEffect.RADIO, voice) > dry * 1.5);
    }

    @Test
    void strengthsRoundToFivePercentStepsWithinZeroToOne() {
        AxonVoiceState.setStrength(0.87);
        // 0.87 lies nearer 0.85 than 0.90, so it is rounded to the nearest step.
        assertEquals(0.85, AxonVoiceState.strength());
        AxonVoiceState.setStrength(1.3);
        assertEquals(1.0, AxonVoiceState.strength());
        AxonVoiceState.setStrength(-0.2);
        assertEquals(0.0, AxonVoiceState.strength());
        AxonVoiceState.setStrength(Double.NaN);
        assertEquals(0.0, AxonVoiceState.strength());
    }
}
