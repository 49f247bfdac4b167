/*
 * Applies a voice effect to an audio file from the command line. It checks the four arguments
 * before opening any file, then converts the input to mono 16-bit signed little-endian PCM at its
 * own sample rate. The samples are decoded to shorts, passed to VoiceProcessor with the chosen
 * effect and strength, re-encoded, and written as a WAV file.
 */
package net.norredex.axonvoice.tools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.norredex.axonvoice.audio.VoiceEffect;
import net.norredex.axonvoice.audio.VoiceProcessor;

public final class WavEffectTool {
    private WavEffectTool() {}

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("Usage: java ... WavEffectTool input.wav output.wav NORMAL|ROBOT|MONSTER|BABY_ZOMBIE strength(0..1)");
            System.exit(2);
        }
        // Uppercasing with Locale.ROOT lets "robot" match ROBOT whatever the default locale;
        // unknown names make valueOf throw IllegalArgumentException.
        VoiceEffect effect = VoiceEffect.valueOf(args[2].toUpperCase(Locale.ROOT));
        double strength = Double.parseDouble(args[3]);
        if (!Double.isFinite(strength) || strength < 0.0D || strength > 1.0D) throw new IllegalArgumentException("Strength must be between 0 and 1");
        Path in = Path.of(args[0]);
        Path out = Path.of(args[1]);
        // Comparing normalized absolute paths treats "a.wav" and "./a.wav" as the same file.
        if (in.toAbsolutePath().normalize().equals(out.toAbsolutePath().normalize())) throw new IllegalArgumentException("Input and output must differ");

        try (AudioInputStream original = AudioSystem.getAudioInputStream(in.toFile())) {
            AudioFormat source = original.getFormat();
            float sampleRate = source.getSampleRate();
            // Two bytes per frame gives one 16-bit channel, and the frame rate equals the sample
            // rate.
            AudioFormat pcmFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, sampleRate, 16, 1, 2, sampleRate, false);
            if (!AudioSystem.isConversionSupported(pcmFormat, source)) {
                throw new UnsupportedAudioFileException("Cannot convert input to mono 16-bit PCM; use an uncompressed mono WAV file");
            }
            try (AudioInputStream pcm = AudioSystem.getAudioInputStream(pcmFormat, original)) {
                byte[] data = pcm.readAllBytes();
                // An odd byte count would leave half a sample at the end.
                if ((data.length & 1) != 0) throw new IOException("Odd number of PCM bytes");
                // Decode little-endian 16-bit samples
                short[] samples = new short[data.length / 2];
                for (int i = 0; i < samples.length; i++) {
                    // Masking the low byte stops sign extension, while the high byte keeps its
                    // sign; bytes 0x34, 0xFE give 0xFE34, which is -460.
                    samples[i] = (short) ((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
                }
                VoiceProcessor processor = new VoiceProcessor(Math.round(sampleRate));
                short[] result = processor.process(samples, effect, strength);
                // Encode back as little-endian 16-bit samples
                byte[] output = new byte[data.length];
                for (int i = 0; i < result.length; i++) {
                    // The cast keeps only the low 8 bits, and the unsigned shift exposes the high
                    // byte.
                    output[2 * i] = (byte) result[i];
                    output[2 * i + 1] = (byte) (result[i] >>> 8);
                }
                // The length argument counts frames, which here is one per sample.
                try (AudioInputStream converted = new AudioInputStream(new ByteArrayInputStream(output), pcmFormat, result.length)) {
                    AudioSystem.write(converted, AudioFileFormat.Type.WAVE, out.toFile());
                }
                System.out.println("Created " + out + " using " + effect + " (strength " + strength + ")");
            }
        }
    }
}
