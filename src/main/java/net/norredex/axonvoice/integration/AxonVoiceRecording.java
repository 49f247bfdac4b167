/*
 * Records up to five seconds of unprocessed microphone PCM that arrives through offer, runs it
 * through a VoiceProcessor with the effect and strength captured at start, and plays the result on
 * a 48 kHz, 16-bit, mono, little-endian line. start launches a daemon thread that drains QUEUE
 * until the deadline or MAX_BYTES, keeps a copy in lastOriginal, and plays it; replay plays that
 * stored copy again with any effect. start, replay and cancel each increment generation, and every
 * worker thread carries its own token, so a thread that is no longer current stops writing audio
 * and leaves phase alone. phase moves from IDLE to RECORDING to PLAYING and back to IDLE.
 */
package net.norredex.axonvoice.integration;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import net.norredex.axonvoice.audio.VoiceEffect;
import net.norredex.axonvoice.audio.VoiceProcessor;

/**
 * Nimmt die originale Stimme (ohne Effekt) direkt vom Mikrofon auf, bereitet sie
 * anschliessend mit dem gerade gewaehlten Effekt im Hintergrund auf und spielt das
 * Ergebnis ueber Lautsprecher ab.
 */
public final class AxonVoiceRecording {
    public enum Phase { IDLE, RECORDING, PLAYING }

    private static final int RATE = 48000;
    /**
     * 48000 samples per second × 2 bytes × 5 s = 480000 bytes, the same limit as the five-second
     * deadline.
     */
    private static final long MAX_BYTES = RATE * 2L * 5L;
    /**
     * Holds at most 128 packets; offer uses the non-blocking QUEUE.offer, so packets are dropped
     * while the queue is full.
     */
    private static final ArrayBlockingQueue<byte[]> QUEUE = new ArrayBlockingQueue<>(128);
    private static volatile Phase phase = Phase.IDLE;
    private static volatile long deadline;
    /**
     * Run token: a worker keeps working only while this still equals the value it was started
     * with.
     */
    private static volatile long generation;
    private static volatile VoiceEffect recordingEffect = VoiceEffect.NORMAL;
    private static volatile double recordingStrength = 0.75;
    /**
     * Replaced as a whole, never filled in place; an empty array means no sample exists yet.
     */
    private static volatile byte[] lastOriginal = new byte[0];

    private AxonVoiceRecording() {}

    public static Phase phase() {
        return phase;
    }

    public static boolean hasSample() {
        return lastOriginal.length > 0;
    }

    /** Spielt die zuletzt aufgenommene, unveraenderte Stimme mit einem anderen Effekt ab. */
    public static synchronized void replay(VoiceEffect effect, double strength) {
        if (!hasSample()) return;
        // cancel already increments generation, which stops any running worker; the increment
        // below then gives this thread a fresh token of its own.
        cancel();
        long token = ++generation;
        // The thread works on its own copy, so a later start that replaces lastOriginal does not
        // affect this playback.
        byte[] original = lastOriginal.clone();
        phase = Phase.PLAYING;
        Thread thread = new Thread(() -> playSample(token, original, effect, strength),
                "AxonVoice-Compare");
        thread.setDaemon(true);
        thread.start();
    }

    private static void playSample(long token, byte[] original, VoiceEffect effect, double strength) {
        try {
            playProcessed(token, original, effect, strength);
        } catch (Exception ex) {
            System.err.println("[AxonVoice] Vergleich fehlgeschlagen: " + ex);
        } finally {
            synchronized (AxonVoiceRecording.class) {
                // Only the current run resets to IDLE, so an older thread finishing late does not
                // overwrite a newer run's RECORDING or PLAYING.
                if (generation == token) phase = Phase.IDLE;
            }
        }
    }

    private static void playProcessed(long token, byte[] original, VoiceEffect effect, double strength)
            throws Exception {
        VoiceProcessor processor = new VoiceProcessor(RATE);
        byte[] transformed = new byte[original.length];
        // Chunks of 1920 bytes are 960 samples, or 20 ms at 48 kHz, fed in order through one
        // processor instance. An odd trailing byte is left at zero in transformed.
        for (int offset = 0; offset < original.length; offset += 1920) {
            int len = Math.min(1920, original.length - offset);
            short[] chunk = new short[len / 2];
            for (int j = 0; j < chunk.length; j++) {
                // Little-endian: the low byte comes first, matching the layout offer writes.
                chunk[j] = (short) ((original[offset + j * 2] & 0xFF)
                        | ((original[offset + j * 2 + 1] & 0xFF) << 8));
            }
            short[] wet = processor.process(chunk, effect, strength);
            for (int j = 0; j < wet.length; j++) {
                transformed[offset + j * 2] = (byte) wet[j];
                transformed[offset + j * 2 + 1] = (byte) (wet[j] >>> 8);
            }
        }
        playBytes(token, transformed);
    }

    private static void playBytes(long token, byte[] data) throws Exception {
        AudioFormat format = new AudioFormat(RATE, 16, 1, true, false);
        try (SourceDataLine line = AudioSystem.getSourceDataLine(format)) {
            line.open(format, 8192);
            line.start();
            // The token is checked before every write, so cancelling stops playback after the
            // current block of at most 4096 bytes; pos advances by the count that write actually
            // reports.
            for (int pos = 0; generation == token && pos < data.length; ) {
                int n = Math.min(4096, data.length - pos);
                pos += line.write(data, pos, n);
            }
            // A current run lets the buffered audio finish playing; a cancelled run throws it
            // away.
            if (generation == token) line.drain(); else line.flush();
        }
    }

    public static synchronized void start() {
        cancel();
        long token = ++generation;
        // Clears packets left over from an earlier run before the new deadline starts.
        QUEUE.clear();
        lastOriginal = new byte[0];
        // Effect and strength are fixed here, so changing the selection during the five seconds
        // does not change what this recording plays back with.
        recordingEffect = AxonVoiceState.selected();
        recordingStrength = AxonVoiceState.strength();
        deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        phase = Phase.RECORDING;
        Thread thread = new Thread(() -> run(token), "AxonVoice-Record-Playback");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized void cancel() {
        generation++;
        phase = Phase.IDLE;
        QUEUE.clear();
    }

    /** Wird aus AxonVoiceState.process fuer jedes Mikrofon-Paket aufgerufen. */
    public static void offer(short[] pcm) {
        // Packets count only while RECORDING and before the deadline; the bytes are stored
        // little-endian.
        if (phase != Phase.RECORDING || System.nanoTime() >= deadline || pcm == null) return;
        byte[] bytes = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            bytes[2 * i] = (byte) pcm[i];
            bytes[2 * i + 1] = (byte) (pcm[i] >>> 8);
        }
        QUEUE.offer(bytes);
    }

    private static void run(long token) {
        ByteArrayOutputStream recorded = new ByteArrayOutputStream((int) MAX_BYTES);
        try {
            // The 40 ms poll timeout makes the loop re-check the token and deadline even when no
            // packets arrive.
            while (generation == token && System.nanoTime() < deadline && recorded.size() < MAX_BYTES) {
                byte[] chunk = QUEUE.poll(40, TimeUnit.MILLISECONDS);
                if (chunk != null) recorded.write(chunk, 0, (int) Math.min(chunk.length, MAX_BYTES - recorded.size()));
            }
            byte[] chunk;
            // After the deadline, packets already queued are still taken, up to MAX_BYTES.
            while (generation == token && (chunk = QUEUE.poll()) != null && recorded.size() < MAX_BYTES) {
                recorded.write(chunk, 0, (int) Math.min(chunk.length, MAX_BYTES - recorded.size()));
            }
            // Checking and setting inside the class lock keeps this step ordered against start and
            // cancel, which hold the same lock, so a cancelled run never switches phase to
            // PLAYING.
            synchronized (AxonVoiceRecording.class) {
                if (generation != token) return;
                phase = Phase.PLAYING;
            }
            byte[] data = recorded.toByteArray();
            // With no data, lastOriginal stays empty from start and finally returns phase to IDLE.
            if (data.length == 0) return;
            lastOriginal = data.clone();
            playProcessed(token, data, recordingEffect, recordingStrength);
        } catch (Exception ex) {
            System.err.println("[AxonVoice] Aufnahme/Wiedergabe fehlgeschlagen: " + ex);
        } finally {
            synchronized (AxonVoiceRecording.class) {
                if (generation == token) {
                    phase = Phase.IDLE;
                    QUEUE.clear();
                }
            }
        }
    }
}
