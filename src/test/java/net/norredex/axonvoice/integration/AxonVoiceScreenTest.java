/*
 * Uses the voice lab screen as a player would, clicking widgets found by their German labels, with
 * the voice chat plugin registered so that posted microphone frames reach recording and preview.
 * The tests cover choosing a voice, favourites and the favourites filter, and the strength buttons
 * and slider. They also cover a five-second recording replayed through another voice's play
 * button, and the audio screen's auto-level switch and back button. The microphone preview must be
 * quiet and must play on one line only, even when started again. Each test starts from reset state
 * with a new AxonVoiceScreen opened on the client.
 */
package net.norredex.axonvoice.integration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_437;
import net.norredex.axonvoice.audio.TestSignals;
import net.norredex.axonvoice.audio.VoiceEffect;
import net.norredex.axonvoice.audio.VoiceProcessor;

class AxonVoiceScreenTest {
    private final class_310 client = new class_310();
    private final EventRegistration voicechat = new EventRegistration();

    @BeforeEach
    void openVoiceLab() {
        TestGame.reset();
        new AxonVoiceChatPlugin().registerEvents(voicechat);
        client.method_1507(new AxonVoiceScreen());
    }

    private class_437 screen() {
        return client.screen();
    }

    private void click(String label) {
        TestGame.click(screen(), label);
    }

    /** The ▶ beside a voice's button. */
    private class_339 play(String voice) {
        List<class_339> widgets = screen().widgets();
        // The play button is taken as the widget right after the voice's own button in the
        // screen's list, so this helper depends on that order.
        return widgets.get(widgets.indexOf(TestGame.widget(screen(), voice)) + 1);
    }

    @Test
    void buttonsChooseAVoiceMarkFavouritesFilterThemAndSetTheStrength() {
        click("Roboter");
        assertEquals(VoiceEffect.ROBOT, AxonVoiceState.selected());
        click("\u2606 Als Favorit speichern");
        assertTrue(AxonVoiceState.favorite(VoiceEffect.ROBOT));
        click("Nur Favoriten");
        // field_22763 is the widget's active flag. With the filter on, the favourite ROBOT button
        // stays active and Normal, which is not a favourite, does not.
        assertTrue(TestGame.widget(screen(), "[\u2605 Roboter]").field_22763);
        assertFalse(TestGame.widget(screen(), "Normal").field_22763);
        click("Alle Stimmen");
        assertTrue(TestGame.widget(screen(), "Normal").field_22763);

        // ROBOT starts at 0.75, so one 5 % step down gives 0.7 and two steps up give 0.8.
        click("- 5 %");
        assertEquals(0.7, AxonVoiceState.strength());
        click("+ 5 %");
        click("+ 5 %");
        assertEquals(0.8, AxonVoiceState.strength());
        ((class_357) TestGame.widget(screen(), "Effektstaerke: 80 %")).slide(0.63);
        assertEquals(0.65, AxonVoiceState.strength());
        // This button puts the selected voice back to the 0.75 it started with.
        click("75 % Standard");
        assertEquals(0.75, AxonVoiceState.strength(VoiceEffect.ROBOT));
    }

    @Test
    void aRecordingThroughThePluginIsPlayedWithTheEffectAndReplayedByAnyPlayButton() throws Exception {
        click("Roboter");
        click("5 s aufnehmen");
        short[] frame = TestSignals.tone(220.0, 960);
        // Frames are posted, with a 2 ms pause between them, for as long as the recorder stays in
        // its RECORDING phase.
        while (AxonVoiceRecording.phase() == AxonVoiceRecording.Phase.RECORDING) {
            voicechat.post(ClientSoundEvent.class, new ClientSoundEvent(frame));
            Thread.sleep(2);
        }
        TestGame.awaitIdle();
        // The screen is drawn once before its play buttons are checked. Helium's must be active
        // now that a recording exists.
        screen().method_25394(new class_332(), 0, 0, 0.0F);
        assertTrue(play("Helium").field_22763);

        List<Path> before = TestGame.speakerFiles();
        // Pressing a voice's play button also selects that voice.
        play("Helium").click();
        assertEquals(VoiceEffect.HELIUM, AxonVoiceState.selected());
        TestGame.awaitIdle();
        byte[] sound = TestGame.playedSince(before);
        // Five seconds of the recorded voice, as Helium at its strength.
        short[] original = new short[5 * 48000];
        for (int i = 0; i < original.length; i++) {
            original[i] = frame[i % frame.length];
        }
        assertArrayEquals(TestSignals.bytes(new VoiceProcessor(48000).process(original, VoiceEffect.HELIUM, 0.75)),
                sound);
    }

    @Test
    void theAudioButtonOpensTheAudioScreenWhoseSwitchSavesAutoLevelAndWhoseBackButtonReturns() throws Exception {
        click("Audio-Einstellungen");
        assertInstanceOf(AxonVoiceAudioScreen.class, screen());
        // The label shows auto-level on. Clicking turns it off, and the file must hold
        // autoLevel=false straight away.
        click("Pegelabgleich: AN");
        assertFalse(AxonVoiceState.autoLevel());
        assertTrue(Files.readString(TestGame.SETTINGS).contains("autoLevel=false"));
        click("Zurueck zur Stimmenauswahl");
        assertInstanceOf(AxonVoiceScreen.class, screen());
    }

    @Test
    void theMonitorPlaysTheMicrophoneQuietly() throws Exception {
        click("Audio-Einstellungen");
        List<Path> before = TestGame.speakerFiles();
        click("10 s Mikrofonvorschau");
        short[] frame = TestSignals.tone(220.0, 960);
        for (int i = 0; i < 10; i++) {
            voicechat.post(ClientSoundEvent.class, new ClientSoundEvent(frame));
            Thread.sleep(20);
        }
        click("Vorschau stoppen");
        // Half a second passes after stopping before the played file is read.
        Thread.sleep(500);
        // The first frame, at a fifth of its level.
        short[] quiet = new short[frame.length];
        for (int i = 0; i < frame.length; i++) {
            // The cast truncates toward zero, so a peak of 8000 becomes 1600 and −8000 becomes
            // −1600.
            quiet[i] = (short) (frame[i] * 0.2);
        }
        byte[] sound = TestGame.playedSince(before);
        // Only the first frame is compared: 960 samples, 1920 bytes, from the start of the played
        // file.
        assertArrayEquals(TestSignals.bytes(quiet), Arrays.copyOf(sound, quiet.length * 2));
    }

    @Test
    void aMonitorStartedAgainPlaysOnOneLineOnly() throws Exception {
        click("Audio-Einstellungen");
        List<Path> before = TestGame.speakerFiles();
        click("10 s Mikrofonvorschau");
        click("Vorschau stoppen");
        click("10 s Mikrofonvorschau");
        // The preview is started again right after stopping. Only one line may carry sound.
        Thread.sleep(300);
        for (int i = 0; i < 10; i++) {
            voicechat.post(ClientSoundEvent.class, new ClientSoundEvent(TestSignals.tone(220.0, 960)));
            Thread.sleep(20);
        }
        click("Vorschau stoppen");
        Thread.sleep(500);
        List<Path> played = TestGame.speakerFiles();
        played.removeAll(before);
        // Files of zero length are left out, so a line opened by the first, at once stopped
        // preview does not count as a second.
        assertEquals(1, played.stream().filter(p -> p.toFile().length() > 0).count());
    }
}
