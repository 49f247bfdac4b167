/*
 * Checks VoiceProcessor on whole buffers of 48 kHz test tones from TestSignals. The pitch effects
 * must move a 200 Hz tone the right way, and UNDERWATER must show no large jump between
 * neighbouring samples. After a change of effect, a reused processor must give the same output as
 * a new one. NORMAL and zero strength must return an equal copy of the input, and bad arguments
 * must throw IllegalArgumentException.
 */
package net.norredex.axonvoice.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VoiceProcessorTest {
    /** The pitch of a 200 Hz tone after the effect, counted in zero crossings over one second. */
    private static int pitch(VoiceEffect effect) {
        // Two seconds of a 200 Hz tone go through at full strength, and only the second second is
        // counted.
        short[] out = new VoiceProcessor(48000).process(TestSignals.tone(200.0, 96000), effect, 1.0);
        int crossings = 0;
        // The first second fills the delay line and lets the heads settle.
        for (int i = 48001; i < out.length; i++) {
            // A change of sign between neighbours is one zero crossing. A sine crosses twice per
            // cycle, so over the 47999 pairs, about one second, half the count is the pitch in Hz:
            // 400 crossings give 200.
            if ((out[i - 1] < 0) != (out[i] < 0)) {
                crossings++;
            }
        }
        return crossings / 2;
    }

    @Test
    void pitchShiftGoesUpOrDownAsTheEffectSays() {
        // Ten semitones up is 356 Hz, nine down 119 Hz.
        assertTrue(pitch(VoiceEffect.HELIUM) > 300);
        // The limits sit between the input and the expected pitch: 300 lies between 200 and 356,
        // and 150 between 119 and 200.
        assertTrue(pitch(VoiceEffect.GIANT) < 150);
    }

    @Test
    void underwaterRunsOnWithoutAClickAfterTheFirstSecond() {
        short[] out = new VoiceProcessor(48000).process(TestSignals.tone(200.0, 96000), VoiceEffect.UNDERWATER, 1.0);
        // The effect's gain makes steps of several hundred; a click is a step of thousands.
        for (int i = 4800; i < out.length; i++) {
            // The check starts 100 ms in. A 200 Hz sine of peak 8000 changes by at most about
            // 2π·200/48000·8000 ≈ 209 per sample, so 1500 leaves room for the effect's gain but
            // not for a click.
            assertTrue(Math.abs(out[i] - out[i - 1]) < 1500, "step at sample " + i);
        }
    }

    @Test
    void aChangeOfEffectClearsTheState() {
        short[] voice = TestSignals.tone(300.0, 4800);
        VoiceProcessor used = new VoiceProcessor(48000);
        // GHOST on a 500 Hz tone first fills the processor's filters and delay lines. The ECHO
        // result can equal a new processor's only if the change of effect clears that state.
        used.process(TestSignals.tone(500.0, 4800), VoiceEffect.GHOST, 1.0);
        assertArrayEquals(new VoiceProcessor(48000).process(voice, VoiceEffect.ECHO, 0.6),
                used.process(voice, VoiceEffect.ECHO, 0.6));
    }

    @Test
    void normalAndZeroStrengthPassThrough() {
        short[] voice = TestSignals.tone(300.0, 960);
        VoiceProcessor processor = new VoiceProcessor(48000);
        short[] normal = processor.process(voice, VoiceEffect.NORMAL, 1.0);
        assertArrayEquals(voice, normal);
        // NORMAL must give back a new array rather than the input itself, so a caller may change
        // the result without changing the voice.
        assertNotSame(voice, normal);
        assertArrayEquals(voice, processor.process(voice, VoiceEffect.ROBOT, 0.0));
    }

    @Test
    void badArgumentsAreRefused() {
        // Each of these cases throws: a zero sample rate, null samples, a null effect and a NaN
        // strength.
        assertThrows(IllegalArgumentException.class, () -> new VoiceProcessor(0));
        VoiceProcessor processor = new VoiceProcessor(48000);
        assertThrows(IllegalArgumentException.class, () -> processor.process(null, VoiceEffect.ROBOT, 1.0));
        assertThrows(IllegalArgumentException.class, () -> processor.process(new short[960], null, 1.0));
        assertThrows(IllegalArgumentException.class,
                () -> processor.process(new short[960], VoiceEffect.ROBOT, Double.NaN));
    }
}
