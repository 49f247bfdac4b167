/*
 * Builds a settings screen of five stacked buttons: toggle the auto-level flag, start or stop a
 * ten-second microphone preview, start or cancel a five-second record-and-replay test, set the
 * strength to 0.75, and go back. Starting the preview or the recording stops the other, so only
 * one runs at a time. method_25394 rewrites the preview and recording labels on every call because
 * those states also change without a click, and method_25419 stops both before showing the parent
 * screen.
 */
package net.norredex.axonvoice.integration;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Audio-Einstellungen: Pegelabgleich an/aus, die 10-Sekunden-Mikrofonvorschau
 * und die 5-Sekunden-Testaufnahme.
 */
public final class AxonVoiceAudioScreen extends class_437 {
    private final class_437 parent;
    private class_4185 recordButton;
    private class_4185 previewButton;

    public AxonVoiceAudioScreen(class_437 parent) {
        super(class_2561.method_43470("AxonVoice - Audio"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int cx = field_22789 / 2;
        // Centres a 170-pixel block vertically but never above y = 24; with a height of 300, top
        // is 65 and the buttons sit at 65, 95, 125, 155 and 185.
        int top = Math.max(24, (field_22790 - 170) / 2);
        method_37063(class_4185.method_46430(
                class_2561.method_43470(AxonVoiceState.autoLevel() ? "Pegelabgleich: AN" : "Pegelabgleich: AUS"),
                button -> {
                    AxonVoiceState.setAutoLevel(!AxonVoiceState.autoLevel());
                    // The label text is set only when the button is built, so the change is
                    // followed by method_41843.
                    method_41843();
                }).method_46434(cx - 110, top, 220, 20).method_46431());
        previewButton = method_37063(class_4185.method_46430(
                class_2561.method_43470(AxonVoicePreview.active()
                        ? "Vorschau stoppen" : "10 s Mikrofonvorschau"),
                button -> {
                    if (AxonVoicePreview.active()) {
                        AxonVoicePreview.stop();
                    } else {
                        AxonVoiceRecording.cancel(); // nur ein Monitor zur Zeit
                        AxonVoicePreview.start();
                    }
                    method_41843();
                }).method_46434(cx - 110, top + 30, 220, 20).method_46431());
        recordButton = method_37063(class_4185.method_46430(
                class_2561.method_43470("5 s aufnehmen & anhoeren"),
                button -> {
                    // Any non-idle phase, recording or playing, turns the same button into a
                    // cancel.
                    if (AxonVoiceRecording.phase() == AxonVoiceRecording.Phase.IDLE) {
                        AxonVoicePreview.stop(); // nur ein Monitor zur Zeit
                        AxonVoiceRecording.start();
                    } else {
                        AxonVoiceRecording.cancel();
                    }
                }).method_46434(cx - 110, top + 60, 220, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("75 % Standard fuer diese Stimme"),
                button -> {
                    AxonVoiceState.setStrength(0.75);
                    method_41843();
                }).method_46434(cx - 110, top + 90, 220, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Zurueck zur Stimmenauswahl"),
                button -> method_25419()).method_46434(cx - 110, top + 120, 220, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The null checks cover a call made before method_25426 has created the buttons.
        if (previewButton != null) {
            previewButton.method_25355(class_2561.method_43470(AxonVoicePreview.active()
                    ? "Vorschau stoppen" : "10 s Mikrofonvorschau"));
        }
        if (recordButton != null) {
            String label = switch (AxonVoiceRecording.phase()) {
                case RECORDING -> "Aufnahme laeuft ... (abbrechen)";
                case PLAYING -> "Wiedergabe laeuft ... (stoppen)";
                default -> "5 s aufnehmen & anhoeren";
            };
            recordButton.method_25355(class_2561.method_43470(label));
        }
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // Recomputes the same top as method_25426 so the warning sits 150 pixels below it, but no
        // lower than 12 pixels above the bottom edge.
        int top = Math.max(24, (field_22790 - 170) / 2);
        graphics.method_25300(field_22793, "AXONVOICE | AUDIO", field_22789 / 2,
                Math.max(8, (field_22790 - 170) / 2 - 16), 0x78D8F3);
        graphics.method_25300(field_22793, "Nur mit Kopfhoerern testen - leise starten!",
                field_22789 / 2, Math.min(field_22790 - 12, top + 150), 0xFFCC77);
    }

    @Override
    public void method_25419() {
        // Stops both monitors before returning to the screen that opened this one.
        AxonVoicePreview.stop();
        AxonVoiceRecording.cancel();
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

}
