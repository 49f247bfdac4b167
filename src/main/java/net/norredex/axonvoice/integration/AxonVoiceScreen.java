/*
 * Shows one select button and one small ▶ replay button for each VoiceEffect, four per row, with
 * favorite, filter, strength, record and close controls below them. Button handlers change
 * AxonVoiceState or AxonVoiceRecording and then call method_41843. method_25426 clears playButtons
 * and lastPhase before building, so the whole layout can be built again from current state. Labels
 * such as the star and the brackets around the selected effect are set only while building.
 * method_25394 reads the recording phase on every call, updates the replay buttons' field_22763
 * only when phase or sample availability changes, and relabels the record button. method_25419
 * stops the preview and cancels recording before it returns.
 */
package net.norredex.axonvoice.integration;

import java.util.ArrayList;
import java.util.List;

import net.norredex.axonvoice.audio.VoiceEffect;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class AxonVoiceScreen extends class_437 {
    private static final int COLUMNS = 4;

    private int controlsY;
    private class_4185 recordButton;

    private final List<class_4185> playButtons = new ArrayList<>();
    private AxonVoiceRecording.Phase lastPhase = null;
    private boolean lastHasSample = false;
    private boolean favoritesOnly;

    public AxonVoiceScreen() {
        super(class_2561.method_43470("AxonVoice - Voice Lab"));
    }

    @Override
    protected void method_25426() {
        // The usable width is the total minus a 40 px margin and three 5 px gaps, split into four
        // columns and clamped to 65–108. For example, a width of 480 gives (480 − 55) / 4 = 106,
        // and 300 gives 61, raised to 65.
        int cellW = Math.min(108, Math.max(65, (this.field_22789 - 40 - 3 * 5) / COLUMNS));
        int cellH = 22;
        int gap = 5;
        // Centers the grid: at width 480, 4 × 106 + 3 × 5 = 439, so left = (480 − 439) / 2 = 20.
        int left = (this.field_22789 - (COLUMNS * cellW + (COLUMNS - 1) * gap)) / 2;
        int top = Math.max(48, (this.field_22790 - 310) / 2);

        playButtons.clear();
        // Resetting lastPhase to null makes the next method_25394 call recompute the replay flags
        // even if nothing changed.
        lastPhase = null;

        VoiceEffect[] effects = VoiceEffect.values();
        for (int i = 0; i < effects.length; i++) {
            VoiceEffect effect = effects[i];
            int col = i % COLUMNS;
            int row = i / COLUMNS;
            // The star marks favorites, and the brackets added below mark the current selection.
            String label = (AxonVoiceState.favorite(effect) ? "\u2605 " : "") + displayName(effect);
            if (effect == AxonVoiceState.selected()) label = "[" + label + "]";

            // The select button is cellW − 25 wide, and the replay button sits 24 px wide at
            // offset cellW − 24, leaving a 1 px gap inside each cell.
            class_4185 button = this.method_37063(class_4185.method_46430(class_2561.method_43470(label),
                    sender -> {
                        AxonVoiceState.select(effect);
                        this.method_41843();
                    }).method_46434(left + col * (cellW + gap), top + row * (cellH + gap),
                    cellW - 25, cellH).method_46431());
            // With the favorites filter on, non-favorites keep their grid cell but have
            // field_22763 set to false.
            button.field_22763 = !favoritesOnly || AxonVoiceState.favorite(effect);

            class_4185 replay = this.method_37063(class_4185.method_46430(class_2561.method_43470("\u25B6"),
                    sender -> {
                        AxonVoiceState.select(effect);
                        // Replay uses the stored strength of that effect, not the slider value of
                        // the previous selection.
                        AxonVoiceRecording.replay(effect, AxonVoiceState.strength(effect));
                    }).method_46434(left + col * (cellW + gap) + cellW - 24,
                    top + row * (cellH + gap), 24, cellH).method_46431());
            // A replay needs a stored sample, is blocked while recording, and follows the
            // favorites filter; method_25394 repeats this same rule.
            replay.field_22763 = AxonVoiceRecording.hasSample()
                    && AxonVoiceRecording.phase() != AxonVoiceRecording.Phase.RECORDING
                    && (!favoritesOnly || AxonVoiceState.favorite(effect));
            // Replay buttons are added in VoiceEffect.values() order, and method_25394 relies on
            // that index match.
            playButtons.add(replay);
        }

        // displayName's switch covers 16 constants with no default, so the grid is exactly four
        // rows of four, which this offset assumes.
        controlsY = top + 4 * (cellH + gap) + 28;
        this.method_37063(class_4185.method_46430(class_2561.method_43470(
                AxonVoiceState.favorite(AxonVoiceState.selected()) ? "\u2605 Favorit entfernen" : "\u2606 Als Favorit speichern"),
                sender -> {
                    AxonVoiceState.toggleFavorite(AxonVoiceState.selected());
                    this.method_41843();
                }).method_46434(this.field_22789 / 2 - 150, controlsY - 28, 145, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470(
                favoritesOnly ? "Alle Stimmen" : "Nur Favoriten"),
                sender -> {
                    favoritesOnly = !favoritesOnly;
                    this.method_41843();
                }).method_46434(this.field_22789 / 2 + 5, controlsY - 28, 145, 20).method_46431());

        int sliderWidth = Math.min(260, this.field_22789 - 100);
        this.method_37063(new StrengthSlider(
                this.field_22789 / 2 - sliderWidth / 2, controlsY, sliderWidth, 20));
        // setStrength rounds to 0.05 steps and clamps to 0..1, so presses at 0 or 1 change
        // nothing.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("- 5 %"),
                sender -> { AxonVoiceState.setStrength(AxonVoiceState.strength() - 0.05); this.method_41843(); })
                .method_46434(this.field_22789 / 2 - sliderWidth / 2, controlsY + 27, 65, 20).method_46431());
        recordButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("5 s aufnehmen"),
                sender -> {
                    // Starting is allowed only from IDLE; during recording or playback the same
                    // button cancels. The preview is stopped first.
                    if (AxonVoiceRecording.phase() == AxonVoiceRecording.Phase.IDLE) {
                        AxonVoicePreview.stop();
                        AxonVoiceRecording.start();
                    } else {
                        AxonVoiceRecording.cancel();
                    }
                }).method_46434(this.field_22789 / 2 - 70, controlsY + 27, 140, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("+ 5 %"),
                sender -> { AxonVoiceState.setStrength(AxonVoiceState.strength() + 0.05); this.method_41843(); })
                .method_46434(this.field_22789 / 2 + sliderWidth / 2 - 65, controlsY + 27, 65, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("75 % Standard"),
                sender -> { AxonVoiceState.setStrength(0.75); this.method_41843(); })
                .method_46434(this.field_22789 / 2 - 123, controlsY + 54, 118, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Fertig"),
                sender -> this.method_25419())
                .method_46434(this.field_22789 / 2 + 5, controlsY + 54, 118, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Audio-Einstellungen"),
                sender -> this.field_22787.method_1507(new AxonVoiceAudioScreen(this)))
                .method_46434(this.field_22789 / 2 - 123, controlsY + 81, 246, 20).method_46431());
    }

    /**
     * An exhaustive switch with no default, so every new VoiceEffect constant needs a case here
     * before the code compiles.
     */
    private static String displayName(VoiceEffect effect) {
        return switch (effect) {
            case NORMAL -> "Normal";
            case ROBOT -> "Roboter";
            case MONSTER -> "Monster";
            case BABY_ZOMBIE -> "Baby-Zombie";
            case ALIEN -> "Alien";
            case DEMON -> "D\u00e4mon";
            case GHOST -> "Geist";
            case WITCH -> "Hexe";
            case HELIUM -> "Helium";
            case GIANT -> "Riese";
            case RADIO -> "Radio";
            case TELEPHONE -> "Telefon";
            case CYBORG -> "Cyborg";
            case UNDERWATER -> "Underwater";
            case GLITCH -> "Glitch";
            case ECHO -> "Echo";
        };
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        AxonVoiceRecording.Phase currentPhase = AxonVoiceRecording.phase();
        boolean sampleReady = AxonVoiceRecording.hasSample();
        // Flags are recomputed only when phase or sample availability differs from the last call,
        // not on every call.
        if (currentPhase != lastPhase || sampleReady != lastHasSample) {
            lastPhase = currentPhase;
            lastHasSample = sampleReady;
            VoiceEffect[] effects = VoiceEffect.values();
            // Bounded by both sizes in case the list and the enum ever differ in length.
            for (int i = 0; i < playButtons.size() && i < effects.length; i++) {
                playButtons.get(i).field_22763 = sampleReady && currentPhase != AxonVoiceRecording.Phase.RECORDING
                        && (!favoritesOnly || AxonVoiceState.favorite(effects[i]));
            }
        }
        if (recordButton != null) {
            // The label tracks the phase on every call; the handler's cancel branch matches the
            // Stop text shown while playing.
            String label = switch (AxonVoiceRecording.phase()) {
                case RECORDING -> "Aufnahme laeuft ...";
                case PLAYING -> "Wiedergabe ... (Stopp)";
                default -> "5 s aufnehmen";
            };
            recordButton.method_25355(class_2561.method_43470(label));
        }
        super.method_25394(graphics, mouseX, mouseY, partialTicks);
        // Header lines are placed relative to controlsY but never above the minimum y values
        // given.
        graphics.method_25300(this.field_22793, "AXONVOICE 1.3 - VOICE LAB",
                this.field_22789 / 2, Math.max(8, controlsY - 166), 0x78D8F3);
        graphics.method_25300(this.field_22793, "NORREDEX  |  VOICE PRESETS  |  F8",
                this.field_22789 / 2, Math.max(20, controlsY - 151), 0xAAB7C8);
        // Recording takes priority over a stored sample when choosing the status text and its
        // color.
        final String sampleStatus = currentPhase == AxonVoiceRecording.Phase.RECORDING
                ? "\u25CF AUFNAHME LAEUFT \u2013 Play gesperrt"
                : sampleReady ? "\u2713 AUFNAHME BEREIT \u2013 \u25B6 bei jeder Stimme anklicken"
                : "NOCH KEINE AUFNAHME \u2013 unten 5 s aufnehmen";
        final int statusColor = currentPhase == AxonVoiceRecording.Phase.RECORDING ? 0xFF6666
                : sampleReady ? 0x66FF99 : 0xA7F0FA;
        graphics.method_25300(this.field_22793, sampleStatus,
                this.field_22789 / 2, Math.max(32, controlsY - 137), statusColor);
        graphics.method_25300(this.field_22793,
                "Stimme: " + displayName(AxonVoiceState.selected())
                + " | Effektstaerke: " + Math.round(AxonVoiceState.strength() * 100.0)
                + " %", this.field_22789 / 2, controlsY - 12, 0xFFFFFF);
    }

    @Override
    public void method_25419() {
        AxonVoicePreview.stop();
        // Cancelling here stops a background recording or playback from outliving the screen.
        AxonVoiceRecording.cancel();
        super.method_25419();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private static final class StrengthSlider extends class_357 {
        StrengthSlider(int x, int y, int width, int height) {
            // Starts at the selected effect's current strength, with an empty text that
            // method_25346 fills immediately.
            super(x, y, width, height, class_2561.method_43473(), AxonVoiceState.strength());
            this.method_25346();
        }

        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43470("Effektstaerke: "
                    + Math.round(AxonVoiceState.strength() * 100.0) + " %"));
        }

        @Override
        protected void method_25344() {
            // The raw slider value goes through setStrength's rounding, then field_22753 takes the
            // stored value, so the slider snaps to 5 % steps; for example, 0.83 snaps to 0.85.
            AxonVoiceState.setStrength(this.field_22753);
            this.field_22753 = AxonVoiceState.strength();
            this.method_25346();
        }
    }
}
