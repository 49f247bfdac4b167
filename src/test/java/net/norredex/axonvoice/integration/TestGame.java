package net.norredex.axonvoice.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_339;
import net.minecraft.class_437;
import net.norredex.axonvoice.audio.VoiceEffect;

/** The mod's shared state, set back between tests, and what a player sees of it. */
final class TestGame {
    /** Surefire runs the tests in target/game, the game directory. */
    static final Path SETTINGS = Path.of("config", "axonvoice.properties");

    private TestGame() {
    }

    static void reset() {
        // Recording and preview stop before the state is set back.
        AxonVoiceRecording.cancel();
        AxonVoicePreview.stop();
        // An empty strength array leaves every voice at its default strength.
        AxonVoiceState.restore(VoiceEffect.NORMAL, new double[0]);
        // No favourites, and auto level on. The settings file itself is left as it is.
        AxonVoiceState.restoreExtras(new boolean[VoiceEffect.values().length], true);
    }

    /** The widget with this label on the screen. */
    static class_339 widget(class_437 screen, String label) {
        return screen.widgets().stream().filter(w -> w.message().toString().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + label));
    }

    static void click(class_437 screen, String label) {
        widget(screen, label).click();
    }

    /** The files that the stand-in sound card has written so far, one a line opened. */
    static List<Path> speakerFiles() throws IOException {
        try (Stream<Path> files = Files.list(Path.of("."))) {
            return new ArrayList<>(files.filter(p -> p.getFileName().toString().startsWith("speaker.raw")).toList());
        }
    }

    /** What the one line opened since then played. */
    static byte[] playedSince(List<Path> before) throws IOException {
        List<Path> played = speakerFiles();
        played.removeAll(before);
        // Fails unless exactly one new file appeared.
        assertEquals(1, played.size());
        return Files.readAllBytes(played.get(0));
    }

    /** Waits until no recording or playback runs. */
    static void awaitIdle() throws InterruptedException {
        // Gives up after 500 waits of 20 ms, about ten seconds, without failing.
        for (int i = 0; i < 500 && AxonVoiceRecording.phase() != AxonVoiceRecording.Phase.IDLE; i++) {
            Thread.sleep(20);
        }
    }
}
