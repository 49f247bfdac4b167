/*
 * Lists the selectable voice effects; NORMAL leaves audio unchanged in VoiceProcessor.
 */
package net.norredex.axonvoice.audio;

public enum VoiceEffect {
    NORMAL,
    ROBOT,
    MONSTER,
    BABY_ZOMBIE,
    ALIEN,
    DEMON,
    GHOST,
    WITCH,
    HELIUM,
    GIANT,
    RADIO,
    TELEPHONE,
    CYBORG,
    UNDERWATER,
    GLITCH,
    ECHO
}
