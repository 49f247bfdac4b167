/*
 * Runs WavEffectTool.main on WAV files written to a JUnit temporary folder as 48 kHz 16-bit signed
 * little-endian mono. The output must keep one channel and 48 kHz, and must hold exactly what
 * VoiceProcessor gives for the same samples, effect and strength; the effect is named here in
 * lower case. main must throw IllegalArgumentException when the output path names the input file
 * under another spelling, and when the strength is 1.5.
 */
package net.norredex.axonvoice.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.norredex.axonvoice.audio.TestSignals;
import net.norredex.axonvoice.audio.VoiceEffect;
import net.norredex.axonvoice.audio.VoiceProcessor;

class WavEffectToolTest {
    /**
     * The last two arguments mean signed samples in little-endian byte order, the layout
     * TestSignals.bytes writes.
     */
    private static final AudioFormat MONO = new AudioFormat(48000.0F, 16, 1, true, false);

    @TempDir
    Path dir;

    private Path writeWav(short[] pcm) throws Exception {
        Path in = dir.resolve("in.wav");
        // The stream's length is given in frames, and one mono frame is one 16-bit sample, so it
        // equals the sample count.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(TestSignals.bytes(pcm)), MONO, pcm.length),
                AudioFileFormat.Type.WAVE, in.toFile());
        return in;
    }

    @Test
    void turnsAMonoWavIntoAnotherWithTheEffect() throws Exception {
        short[] voice = TestSignals.tone(220.0, 12000);
        Path in = writeWav(voice);
        Path out = dir.resolve("out.wav");
        // The arguments are input, output, effect name and strength. The lower-case name robot
        // must select ROBOT.
        WavEffectTool.main(new String[] {in.toString(), out.toString(), "robot", "0.8"});
        try (AudioInputStream result = AudioSystem.getAudioInputStream(out.toFile())) {
            assertEquals(1, result.getFormat().getChannels());
            assertEquals(48000.0F, result.getFormat().getSampleRate());
            assertArrayEquals(TestSignals.bytes(new VoiceProcessor(48000).process(voice, VoiceEffect.ROBOT, 0.8)),
                    result.readAllBytes());
        }
    }

    @Test
    void refusesOneFileAsBothInputAndOutputAndAStrengthOutsideZeroToOne() throws Exception {
        Path in = writeWav(TestSignals.tone(220.0, 960));
        // dir/./in.wav is the input file, but its text differs from in's. The refusal therefore
        // cannot rest on comparing the two strings.
        String same = dir.resolve(".").resolve("in.wav").toString();
        assertThrows(IllegalArgumentException.class,
                () -> WavEffectTool.main(new String[] {in.toString(), same, "ROBOT", "0.8"}));
        assertThrows(IllegalArgumentException.class, () -> WavEffectTool.main(
                new String[] {in.toString(), dir.resolve("out.wav").toString(), "ROBOT", "1.5"}));
    }
}
