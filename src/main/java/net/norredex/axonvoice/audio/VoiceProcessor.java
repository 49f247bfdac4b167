/*
 * Applies a voice effect to mono 16-bit PCM sample by sample, keeping a ring-buffer delay line,
 * filter memories and an oscillator phase from one process call to the next. Each input sample is
 * written to the delay line and all filters are advanced. The chosen effect then combines delay
 * taps, filter outputs or oscillators, and the result is blended with the dry sample by strength.
 * Pitch effects go through shifted, which drives two crossfaded read heads via head and read. A
 * change of effect clears all state through reset.
 */
package net.norredex.axonvoice.audio;

import java.util.Arrays;

/**
 * Real-time effect engine. It shifts pitch directly in a short delay line.
 */
public final class VoiceProcessor {
    /**
     * 2^14 = 16384 samples; a power of two lets indices wrap with a bitmask, and the longest tap,
     * HEAD_CENTER + 9000 = 10500, fits inside.
     */
    private static final int DELAY_BITS = 14;
    /**
     * Pitch heads sweep lags from 700 to 2300 samples, centred on HEAD_CENTER.
     */
    private static final int HEAD_LENGTH = 1600;
    private static final int HEAD_CENTER = 1500;

    private final int sampleRate;
    private final double[] delay = new double[1 << DELAY_BITS];
    /**
     * Total samples processed; after masking it is also the write index, and it drives the RADIO
     * noise and GLITCH blocks.
     */
    private long position;
    /**
     * Phase of the first pitch head in [0, 1); the second head is half a cycle ahead.
     */
    private double pitchPhase;
    private double phase;
    private double low;
    private double low2;
    private double echoPhase;
    private double radioHpIn;
    private double radioHp;
    private double radioLp;
    private double phoneHpIn;
    private double phoneHp;
    private double phoneLp;
    private double waterLp;
    private double waterDeep;
    private VoiceEffect lastEffect = VoiceEffect.NORMAL;

    public VoiceProcessor(int sampleRate) {
        if (sampleRate <= 0) {
            throw new IllegalArgumentException("sampleRate");
        }
        this.sampleRate = sampleRate;
    }

    public void reset() {
        Arrays.fill(delay, 0.0);
        position = 0;
        pitchPhase = 0.0;
        phase = 0.0;
        low = 0.0;
        low2 = 0.0;
        echoPhase = 0.0;
        waterDeep = 0.0;
        waterLp = 0.0;

        phoneLp = 0.0;
        phoneHp = 0.0;
        phoneHpIn = 0.0;
        radioLp = 0.0;
        radioHp = 0.0;
        radioHpIn = 0.0;
        lastEffect = VoiceEffect.NORMAL;
    }

    /**
     * Returns the sample lag samples behind position, linearly interpolated. Example: position 100
     * and lag 1500.5 give at = -1400.5, i = -1401, f = 0.5; masking maps -1401 to 14983, so
     * negative indices wrap to the end of the ring.
     */
    private double read(double lag) {
        double at = position - lag;
        long i = (long) Math.floor(at);
        double f = at - i;
        int mask = delay.length - 1;
        return delay[(int) i & mask] * (1.0 - f) + delay[(int) (i + 1) & mask] * f;
    }

    /** Reads one of the two moving pitch-shift heads around the centre lag. */
    private double head(double p, boolean up) {
        // For an upward shift the lag shrinks as p rises, so the head reads faster than real time;
        // downward it grows and reads slower.
        double lag = HEAD_CENTER + (up ? 0.5 - p : p - 0.5) * HEAD_LENGTH;
        return read(lag);
    }

    /** Two overlapping sine-squared windows hide the seam while changing pitch. */
    private double shifted(double ratio) {
        // Near a ratio of one the fixed centre lag is used, the same delay the heads average.
        if (Math.abs(ratio - 1.0) < 1.0e-4) {
            return read(HEAD_CENTER);
        }
        boolean up = ratio > 1.0;
        // sin²(π(p + 0.5)) equals cos²(πp), so the weights sum to one, and each head has weight
        // zero exactly when its phase wraps and its lag jumps by HEAD_LENGTH.
        double second = (pitchPhase + 0.5) % 1.0;
        double weightA = Math.pow(Math.sin(Math.PI * pitchPhase), 2.0);
        double weightB = Math.pow(Math.sin(Math.PI * second), 2.0);
        double value = (head(pitchPhase, up) * weightA + head(second, up) * weightB) / (weightA + weightB);
        // Stepping by |ratio - 1| / HEAD_LENGTH changes the lag by |ratio - 1| per sample, so the
        // read point advances ratio samples per output. Example: semitones(-5) ≈ 0.749 gives five
        // semitones lower.
        pitchPhase += Math.abs(ratio - 1.0) / HEAD_LENGTH;
        if (pitchPhase >= 1.0) {
            pitchPhase -= Math.floor(pitchPhase);
        }
        return value;
    }

    /**
     * Semitones to frequency ratio: 12 gives 2.0, -12 gives 0.5.
     */
    private static double semitones(double n) {
        return Math.pow(2.0, n / 12.0);
    }

    private static double clip(double x) {
        // The upper bound makes the later times-32768 scaling end at 32767, the largest short;
        // -1.0 maps to -32768.
        return Math.max(-1.0, Math.min(32767.0 / 32768.0, x));
    }

    /** Processes mono PCM. The delay state is continuous across packets. */
    public short[] process(short[] pcm, VoiceEffect effect, double strength) {
        if (pcm == null || effect == null) {
            throw new IllegalArgumentException("pcm/effect");
        }
        if (!Double.isFinite(strength)) {
            throw new IllegalArgumentException("strength");
        }
        strength = Math.max(0.0, Math.min(1.0, strength));
        if (effect != lastEffect) {
            // Switching effects starts from silence so old delay material and filter
            // memory cannot briefly belong to another voice.
            reset();
            lastEffect = effect;
        }
        // This path copies the input without writing the delay line or advancing position or
        // phase.
        if (effect == VoiceEffect.NORMAL || strength == 0.0) {
            return pcm.clone();
        }

        short[] out = new short[pcm.length];
        for (int i = 0; i < pcm.length; i++) {
            double x = pcm[i] / 32768.0;
            delay[(int) position & (delay.length - 1)] = x;
            // One-pole lowpasses: low tracks quickly and high = x - low keeps the treble; low2
            // tracks slowly and feeds the GIANT bass.
            low += 0.07 * (x - low);
            low2 += 0.012 * (x - low2);
            double high = x - low;

            // A first-order highpass at 430 Hz and a lowpass at 2900 Hz form the RADIO band; the
            // TELEPHONE pair is 650 to 2050 Hz. These and the UNDERWATER filters update on every
            // sample, whatever the effect.
            double radioHpCoefficient = Math.exp(-2.0 * Math.PI * 430.0 / sampleRate);
            radioHp = radioHpCoefficient * (radioHp + x - radioHpIn);
            radioHpIn = x;
            radioLp += (1.0 - Math.exp(-2.0 * Math.PI * 2900.0 / sampleRate)) * (radioHp - radioLp);
            double phoneHpCoefficient = Math.exp(-2.0 * Math.PI * 650.0 / sampleRate);
            phoneHp = phoneHpCoefficient * (phoneHp + x - phoneHpIn);
            phoneHpIn = x;
            phoneLp += (1.0 - Math.exp(-2.0 * Math.PI * 2050.0 / sampleRate)) * (phoneHp - phoneLp);

            waterLp += (1.0 - Math.exp(-2.0 * Math.PI * 480.0 / sampleRate)) * (x - waterLp);
            waterDeep += (1.0 - Math.exp(-2.0 * Math.PI * 220.0 / sampleRate)) * (waterLp - waterDeep);

            double y = x;
            switch (effect) {
                case ROBOT -> {
                    y = x * Math.cos(2.0 * Math.PI * 75.0 * phase);
                }
                case MONSTER -> {
                    y = Math.tanh(shifted(semitones(-5.0)) * 1.45) * 0.85;
                }
                case BABY_ZOMBIE -> {
                    y = Math.tanh(shifted(semitones(7.0)) * 1.15) * 0.9;
                }
                case ALIEN -> {
                    y = 0.7 * shifted(semitones(3.0)) + 0.25 * x * Math.cos(2.0 * Math.PI * 33.0 * phase);
                }
                case DEMON -> {
                    y = Math.tanh((0.8 * shifted(semitones(-8.0)) + 0.3 * read(HEAD_CENTER + 2100.0)) * 1.7) * 0.8;
                }
                case GHOST -> {
                    y = 0.65 * shifted(semitones(2.0)) + 0.25 * read(HEAD_CENTER + 2700.0)
                            + 0.1 * read(HEAD_CENTER + 6100.0);
                }
                case WITCH -> {
                    y = Math.tanh((0.8 * shifted(semitones(5.0)) + 0.25 * high) * 1.3);
                }
                case HELIUM -> {
                    y = shifted(semitones(10.0));
                }
                case GIANT -> {
                    y = 0.85 * shifted(semitones(-9.0)) + 0.15 * low2;
                }
                case RADIO -> {
                    // Low-level pseudo-random hiss on top of the band-limited signal.
                    double radioFlutter = 0.91 + 0.09 * Math.cos(2.0 * Math.PI * 38.0 * phase);
                    // The low 16 bits of the product, 0 to 65535, map to -1 up to just below 1,
                    // scaled to ±0.012.
                    double staticNoise = (((position * 1103515245L + 12345L) & 65535) / 32768.0 - 1.0) * 0.012;
                    y = 0.9 * Math.tanh(5.5 * radioLp) * radioFlutter + staticNoise;
                }
                case TELEPHONE -> y = 0.9 * Math.tanh(7.0 * phoneLp);
                case CYBORG -> y = 0.6 * x + 0.4 * x * Math.cos(2.0 * Math.PI * 90.0 * phase);
                case UNDERWATER -> {
                    double bubble = 0.68 + 0.32 * Math.cos(2.0 * Math.PI * 3.6 * phase);
                    double wobble = 1700.0 + 500.0 * Math.sin(2.0 * Math.PI * 1.7 * phase);
                    y = Math.tanh(3.3 * (0.76 * waterLp + 0.24 * waterDeep + 0.24 * read(wobble)))
                            * bubble;
                }
                // Integer division groups samples into blocks of 1200; one block in seven is muted
                // (0-1199, 8400-9599, ...), the rest are rounded to steps of 1/24.
                case GLITCH -> y = position / 1200 % 7 == 0 ? 0.0 : Math.rint(x * 24.0) / 24.0;
                case ECHO -> y = 0.72 * x + 0.22 * read(HEAD_CENTER + 3900.0)
                        + 0.12 * read(HEAD_CENTER + 9000.0);
                default -> {
                }
            }
            // Linear dry/wet blend: strength 0.25 keeps 75 % of x and adds 25 % of y.
            double mixed = x * (1.0 - strength) + y * strength;
            out[i] = (short) Math.round(clip(mixed) * 32768.0);
            position++;
            // Phase wraps every ten seconds, where each oscillator above (in Hz, with the phase as
            // seconds) has run a whole number of cycles.
            phase += 1.0 / sampleRate;
            if (phase >= 10.0) {
                phase -= 10.0;
            }
        }
        return out;
    }
}
