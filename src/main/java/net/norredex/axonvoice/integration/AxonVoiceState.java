/*
 * Holds the selected effect, a strength and a favorite flag for each effect, and the auto-level
 * switch in static volatile fields; the public setters persist changes through
 * AxonVoiceConfig.save. The arrays are indexed by VoiceEffect.ordinal() and are never changed in
 * place: setters clone, edit, then swap the reference. process is the per-packet path: it passes
 * the raw audio to AxonVoiceRecording and applies the shared 48 kHz processor unless the effect is
 * NORMAL or the strength is zero. It may then scale the result down and forwards it to
 * AxonVoicePreview. restore and restoreExtras load values without saving.
 */
package net.norredex.axonvoice.integration;

import java.util.Arrays;

import net.norredex.axonvoice.audio.VoiceEffect;
import net.norredex.axonvoice.audio.VoiceProcessor;

public final class AxonVoiceState {
    private static volatile VoiceEffect selected = VoiceEffect.NORMAL;
    private static volatile double[] strengths = defaults();
    private static volatile boolean[] favorites = new boolean[VoiceEffect.values().length];
    private static volatile boolean autoLevel = true;
    private static final VoiceProcessor PROCESSOR = new VoiceProcessor(48000);
    private AxonVoiceState() {
    }

    private static double[] defaults() {
        double[] values = new double[VoiceEffect.values().length];
        Arrays.fill(values, 0.75);
        return values;
    }

    public static boolean favorite(VoiceEffect effect) {
        return favorites[effect.ordinal()];
    }

    public static boolean autoLevel() {
        return autoLevel;
    }

    public static void setAutoLevel(boolean enabled) {
        autoLevel = enabled;
        AxonVoiceConfig.save();
    }

    public static void toggleFavorite(VoiceEffect effect) {
        boolean[] copy = favorites.clone();
        copy[effect.ordinal()] = !copy[effect.ordinal()];
        favorites = copy;
        AxonVoiceConfig.save();
    }

    static void restoreExtras(boolean[] values, boolean level) {
        favorites = values.clone();
        autoLevel = level;
    }

    public static VoiceEffect selected() {
        return selected;
    }

    public static double strength() {
        return strengths[selected.ordinal()];
    }

    public static double strength(VoiceEffect effect) {
        return strengths[effect.ordinal()];
    }

    public static void select(VoiceEffect effect) {
        if (effect != null) {
            selected = effect;
            AxonVoiceConfig.save();
        }
    }

    public static void setStrength(double value) {
        if (!Double.isFinite(value)) return;
        double[] copy = strengths.clone();
        // Rounds to the nearest 0.05, then clamps: 0.83 × 20 = 16.6, which rounds to 17, giving
        // 0.85. NaN and infinite values are ignored above.
        copy[selected.ordinal()] = Math.max(0.0, Math.min(1.0, Math.round(value * 20.0) / 20.0));
        strengths = copy;
        AxonVoiceConfig.save();
    }

    public static void nextStrength() {
        // Steps by 0.25 and wraps at 1.0: 0.75 goes to 1.0, then to 0.25. A value such as 0.6 goes
        // to 0.85.
        setStrength(strength() >= 0.999 ? 0.25 : strength() + 0.25);
    }

    static void restore(VoiceEffect effect, double[] values) {
        double[] copy = defaults();
        // Entries missing from a shorter array keep the 0.75 default; non-finite entries are
        // skipped. Loaded values are clamped but not rounded to 5 % steps.
        for (int i = 0; i < copy.length && i < values.length; i++) {
            if (Double.isFinite(values[i])) copy[i] = Math.max(0, Math.min(1, values[i]));
        }
        strengths = copy;
        if (effect != null) selected = effect;
    }

    /**
     * Synchronized because a single PROCESSOR instance is shared by every call.
     */
    public static synchronized short[] process(short[] audio) {
        VoiceEffect effect = selected;
        double amount = strengths[effect.ordinal()];
        // Null or empty input is returned unchanged and never reaches the recording or the
        // preview.
        if (audio == null || audio.length == 0) return audio;
        // The original recording sees the microphone before any effect is applied.
        AxonVoiceRecording.offer(audio);
        if (effect == VoiceEffect.NORMAL || amount <= 0.0) {
            AxonVoicePreview.offer(audio);
            return audio;
        }
        short[] processed = PROCESSOR.process(audio, effect, amount);
        if (autoLevel) processed = normalize(processed, audio);
        AxonVoicePreview.offer(processed);
        return processed;
    }

    /** Gleicht die Lautheit des Effekts an die ursprüngliche Stimme an (nur abschwächen). */
    private static short[] normalize(short[] wet, short[] dry) {
        double dryEnergy = 0;
        double wetEnergy = 0;
        for (int i = 0; i < wet.length; i++) {
            dryEnergy += (double) dry[i] * dry[i];
            wetEnergy += (double) wet[i] * wet[i];
        }
        // Near-silent input skips scaling, which also avoids dividing by zero.
        if (wetEnergy < 1 || dryEnergy < 1) return wet;
        // The ratio is dry RMS over wet RMS. If the wet signal is twice as loud, the ratio is 0.5.
        // The clamp means the level is never raised, and at most a factor of 0.35 is applied, even
        // when wet is four times louder.
        double ratio = Math.sqrt(dryEnergy / wetEnergy);
        ratio = Math.max(0.35, Math.min(1.0, ratio));
        if (ratio >= 0.999) return wet;
        for (int i = 0; i < wet.length; i++) {
            // Multiplies each sample by the ratio and rounds it, writing into wet's own array,
            // which is then returned.
            wet[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(wet[i] * ratio)));
        }
        return wet;
    }
}
