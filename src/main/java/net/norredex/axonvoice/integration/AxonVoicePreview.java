package net.norredex.axonvoice.integration;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Lokale Mikrofonvorschau für zehn Sekunden.
 *
 * Die Frames laufen über eine kurze Schlange auf einen eigenen Java-Audioausgang.
 */
public final class AxonVoicePreview {
    /** Höchstens zwölf Frames; ist die Schlange voll, werden neue Frames verworfen. */
    private static final ArrayBlockingQueue<byte[]> QUEUE = new ArrayBlockingQueue<>(12);
    private static volatile boolean enabled;
    /**
     * Time limit in nanoTime; active() turns false once it passes even if enabled stays set.
     */
    private static volatile long deadline;
    private static volatile Thread worker;

    private AxonVoicePreview() {
    }

    public static boolean active() {
        return enabled && System.nanoTime() < deadline;
    }

    public static synchronized void start() {
        // Stopping first drops the old frames; an older worker leaves its loop once it is no
        // longer the current worker.
        stop();
        QUEUE.clear();
        enabled = true;
        deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10L);
        Thread thread = new Thread(AxonVoicePreview::run, "AxonVoice-Local-Monitor");
        thread.setDaemon(true);
        worker = thread;
        thread.start();
    }

    public static synchronized void stop() {
        enabled = false;
        QUEUE.clear();
    }

    /** Nimmt ein 48-kHz-Mono-Frame entgegen; bei voller Schlange wird es verworfen. */
    public static void offer(short[] pcm) {
        // Expired previews are cleared here, so stale frames are not queued.
        if (!active()) {
            if (enabled) {
                stop();
            }
            return;
        }
        // Little-endian 16-bit bytes, matching the line's format.
        byte[] data = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            data[2 * i] = (byte) pcm[i];
            data[2 * i + 1] = (byte) (pcm[i] >>> 8);
        }
        // offer drops the frame instead of blocking the audio thread when full.
        QUEUE.offer(data);
    }

    private static void run() {
        SourceDataLine line = null;
        try {
            AudioFormat format = new AudioFormat(48000.0F, 16, 1, true, false);
            line = AudioSystem.getSourceDataLine(format);
            // 19200 bytes is 200 ms at 48 kHz mono 16-bit.
            line.open(format, 19_200); // 200 ms Puffer
            line.start();
            while (active() && worker == Thread.currentThread()) {
                // The poll timeout lets the loop notice stop or expiry within 100 ms.
                byte[] data = QUEUE.poll(100, TimeUnit.MILLISECONDS);
                if (data != null) {
                    // Lautstärke auf 20 % absenken.
                    for (int i = 0; i < data.length; i += 2) {
                        // The low byte is masked; the high byte's sign extension keeps the sample
                        // signed.
                        short v = (short) ((data[i] & 0xFF) | (data[i + 1] << 8));
                        v = (short) (v * 0.2);
                        data[i] = (byte) v;
                        data[i + 1] = (byte) (v >>> 8);
                    }
                    line.write(data, 0, data.length);
                }
            }
        } catch (Exception ex) {
            System.err.println("[AxonVoice] Local preview unavailable: " + ex);
        } finally {
            // Runs on every exit, so a failed line open also ends the preview, unless a newer
            // worker has taken over.
            synchronized (AxonVoicePreview.class) {
                if (worker == Thread.currentThread()) {
                    enabled = false;
                    QUEUE.clear();
                }
            }
            if (line != null) {
                line.stop();
                line.flush();
                line.close();
            }
        }
    }
}
