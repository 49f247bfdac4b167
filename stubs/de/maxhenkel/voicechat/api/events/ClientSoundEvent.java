// Stand-in for the voice chat mod's microphone event: one 20 ms frame, 960 samples, 48 kHz mono.
package de.maxhenkel.voicechat.api.events;

public class ClientSoundEvent {
    private short[] rawAudio;

    public ClientSoundEvent(short[] rawAudio) {
        this.rawAudio = rawAudio;
    }

    /** The frame that the voice chat sends. */
    public short[] getRawAudio() {
        return rawAudio;
    }

    public void setRawAudio(short[] rawAudio) {
        this.rawAudio = rawAudio;
    }
}
