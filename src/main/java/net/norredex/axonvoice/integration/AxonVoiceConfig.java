/*
 * Reads and writes the settings file in the config directory as Java properties. load is called at
 * client start and pushes the selected effect, one strength per effect, the favourites and the
 * auto-level flag into AxonVoiceState. save reads the same values back out of AxonVoiceState.
 * Missing, malformed or out-of-range entries fall back to defaults, and I/O failures are logged to
 * standard error rather than thrown.
 */
package net.norredex.axonvoice.integration;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.norredex.axonvoice.audio.VoiceEffect;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Keeps the selected voice effect, the per-effect strengths, favourites and the
 * auto-level switch between game starts as plain Java properties.
 */
public final class AxonVoiceConfig {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("axonvoice.properties");

    private AxonVoiceConfig() {
    }

    public static void load() {
        // Without a file the current AxonVoiceState is kept as is.
        if (!Files.isRegularFile(FILE)) {
            return;
        }

        try (InputStream in = Files.newInputStream(FILE)) {
            Properties p = new Properties();
            p.load(in);
            VoiceEffect selected;
            try {
                // An unknown name makes valueOf throw, which selects NORMAL.
                selected = VoiceEffect.valueOf(p.getProperty("voice", "NORMAL"));
            } catch (IllegalArgumentException ex) {
                selected = VoiceEffect.NORMAL;
            }
            // The global strength value is the fallback for every effect without
            // its own entry.
            double globalStrength = parse(p.getProperty("strength"), 0.75);
            double[] values = new double[VoiceEffect.values().length];
            for (VoiceEffect effect : VoiceEffect.values()) {
                values[effect.ordinal()] = parse(p.getProperty("strength." + effect.name()), globalStrength);
            }
            AxonVoiceState.restore(selected, values);
            boolean[] favorites = new boolean[VoiceEffect.values().length];
            for (VoiceEffect effect : VoiceEffect.values()) {
                favorites[effect.ordinal()] = Boolean.parseBoolean(p.getProperty("favorite." + effect.name(), "false"));
            }
            AxonVoiceState.restoreExtras(favorites, Boolean.parseBoolean(p.getProperty("autoLevel", "true")));
        } catch (Exception ex) {
            System.err.println("[AxonVoice] Could not read settings: " + ex.getMessage());
        }
    }

    /**
     * Returns the value clamped to [0, 1]; a missing key (null), text that is not a number, NaN or
     * infinity gives the fallback. Example: "1.4" gives 1.0, "abc" gives the fallback.
     */
    private static double parse(String s, double fallback) {
        try {
            double v = Double.parseDouble(s);
            return Double.isFinite(v) ? Math.max(0.0, Math.min(1.0, v)) : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * synchronized serializes concurrent save calls so their writes to the file do not interleave.
     */
    public static synchronized void save() {
        try {
            Files.createDirectories(FILE.getParent());
            Properties p = new Properties();
            p.setProperty("voice", AxonVoiceState.selected().name());
            p.setProperty("autoLevel", Boolean.toString(AxonVoiceState.autoLevel()));
            for (VoiceEffect effect : VoiceEffect.values()) {
                p.setProperty("favorite." + effect.name(), Boolean.toString(AxonVoiceState.favorite(effect)));
            }
            // The current strength is written as the global fallback that load uses for any effect
            // without its own key.
            p.setProperty("strength", Double.toString(AxonVoiceState.strength()));
            for (VoiceEffect effect : VoiceEffect.values()) {
                p.setProperty("strength." + effect.name(), Double.toString(AxonVoiceState.strength(effect)));
            }
            // newOutputStream truncates an existing file, so the whole property set is rewritten
            // each time.
            try (OutputStream out = Files.newOutputStream(FILE)) {
                p.store(out, "AxonVoice 1.0 settings");
            }
        } catch (Exception ex) {
            System.err.println("[AxonVoice] Could not save settings: " + ex.getMessage());
        }
    }
}
