/*
 * Hooks the Simple Voice Chat client sound event and passes each non-empty raw PCM packet through
 * AxonVoiceState.process.
 */
package net.norredex.axonvoice.integration;

import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;

/** Registers AxonVoice as a Simple Voice Chat client plugin. */
public final class AxonVoiceChatPlugin implements VoicechatPlugin {
    @Override
    public String getPluginId() {
        return "axonvoice";
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(ClientSoundEvent.class, this::onSound);
    }

    private void onSound(ClientSoundEvent event) {
        short[] original = event.getRawAudio();
        // Null or empty packets are left untouched.
        if (original == null || original.length == 0) {
            return;
        }

        short[] changed = AxonVoiceState.process(original);
        // A reference comparison: the packet is replaced only when process hands back a different
        // array.
        if (changed != original) {
            event.setRawAudio(changed);
        }
    }
}
