/*
 * Drives AxonVoiceChatPlugin through the voice chat's event registration with 20 ms microphone
 * frames. With the reset NORMAL voice, the frame comes back as the very same array. After one ECHO
 * frame and a switch to ROBOT at half strength, the output must equal a new VoiceProcessor's, so
 * the switch reset the plugin's processor.
 */
package net.norredex.axonvoice.integration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import net.norredex.axonvoice.audio.TestSignals;
import net.norredex.axonvoice.audio.VoiceEffect;
import net.norredex.axonvoice.audio.VoiceProcessor;

class AxonVoiceChatPluginTest {
    @Test
    void eachMicrophoneFrameGetsTheSelectedEffectAtItsStrength() {
        TestGame.reset();
        EventRegistration voicechat = new EventRegistration();
        new AxonVoiceChatPlugin().registerEvents(voicechat);
        short[] frame = TestSignals.tone(220.0, 960);
        // assertSame checks identity, so NORMAL must leave the original array in the event, not a
        // copy.
        assertSame(frame, voicechat.post(ClientSoundEvent.class, new ClientSoundEvent(frame)).getRawAudio());

        // A change of effect starts the shared processor afresh, as a new one.
        AxonVoiceState.select(VoiceEffect.ECHO);
        // This ECHO frame leaves echo state behind, which the ROBOT output after it must not
        // carry.
        voicechat.post(ClientSoundEvent.class, new ClientSoundEvent(frame));
        AxonVoiceState.select(VoiceEffect.ROBOT);
        AxonVoiceState.setStrength(0.5);
        assertArrayEquals(new VoiceProcessor(48000).process(frame, VoiceEffect.ROBOT, 0.5),
                voicechat.post(ClientSoundEvent.class, new ClientSoundEvent(frame)).getRawAudio());
    }
}
