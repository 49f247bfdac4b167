package net.norredex.axonvoice.audio;

/** Test signals: sine tones and their level. */
public final class TestSignals {
    private TestSignals() {
    }

    /** A 48 kHz sine at a quarter of full scale. */
    public static short[] tone(double hz, int samples) {
        short[] pcm = new short[samples];
        for (int i = 0; i < samples; i++) {
            // 8000 is about a quarter of 32767, and sample i lies at i / 48000 seconds.
            pcm[i] = (short) Math.round(8000.0 * Math.sin(2.0 * Math.PI * hz * i / 48000.0));
        }
        return pcm;
    }

    /** Little-endian 16-bit PCM, as Java Sound plays and writes it. */
    public static byte[] bytes(short[] pcm) {
        byte[] data = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            data[2 * i] = (byte) pcm[i];
            // The cast keeps only bits 8 to 15, so the sign bits the shift brings in do not
            // matter.
            data[2 * i + 1] = (byte) (pcm[i] >>> 8);
        }
        return data;
    }

    public static double rms(short[] pcm) {
        double sum = 0.0;
        for (short s : pcm) {
            sum += (double) s * s;
        }
        // An empty array gives 0 / 0, so NaN.
        return Math.sqrt(sum / pcm.length);
    }
}
