// Example host, a stand-in for the game and the voice chat mod: it loads the mod's entrypoints from
// fabric.mod.json as the loader does, then runs one command a line from standard input (see README).
package example;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_437;
import net.minecraft.class_746;

public final class ExampleHost {
    private static final int FRAME = 960;
    private static final AudioFormat MIC = new AudioFormat(48000.0F, 16, 1, true, false);

    private final class_310 client = new class_310();
    private final EventRegistration voicechat = new EventRegistration();

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost();
        host.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                host.run(line.trim().split("\\s+"));
            } catch (Exception ex) {
                System.out.println("error: " + ex);
            }
        }
    }

    /** Creates the "client" and "voicechat" entrypoints that fabric.mod.json names, and starts them. */
    private void load() throws Exception {
        String json;
        try (InputStream in = ClassLoader.getSystemResourceAsStream("fabric.mod.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Fabric runs client entrypoints while the game starts, before any player exists. Here a
        // player is set on the client before the entrypoints run.
        client.field_1724 = new class_746();
        for (String name : entrypoints(json, "client")) {
            ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        for (String name : entrypoints(json, "voicechat")) {
            ((VoicechatPlugin) Class.forName(name).getDeclaredConstructor().newInstance()).registerEvents(voicechat);
        }
    }

    private static List<String> entrypoints(String json, String key) {
        List<String> names = new ArrayList<>();
        // Fabric Loader reads fabric.mod.json with a JSON parser. Here a regular expression takes
        // each quoted string in the first bracketed list after the key as a class name.
        Matcher list = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
        if (list.find()) {
            Matcher name = Pattern.compile("\"([^\"]+)\"").matcher(list.group(1));
            while (name.find()) {
                names.add(name.group(1));
            }
        }
        return names;
    }

    private void run(String[] cmd) throws Exception {
        class_437 screen = client.screen();
        switch (cmd[0]) {
            case "key" -> {
                // GLFW key codes: F1 is 290.
                class_304.press(289 + Integer.parseInt(cmd[1].substring(1)));
                // In the game, END_CLIENT_TICK fires once every tick. Here one tick runs only for
                // each key command.
                ClientTickEvents.END_CLIENT_TICK.invoke(client);
            }
            case "show" -> show(screen);
            case "click" -> screen.widgets().get(Integer.parseInt(cmd[1])).click();
            case "slide" -> ((class_357) screen.widgets().get(Integer.parseInt(cmd[1]))).slide(Double.parseDouble(cmd[2]));
            case "esc" -> screen.method_25419();
            case "mic" -> mic(new File(cmd[1]), new File(cmd[2]));
            case "wait" -> Thread.sleep(Math.round(Double.parseDouble(cmd[1]) * 1000.0));
            default -> System.out.println("unknown command: " + cmd[0]);
        }
    }

    private static void show(class_437 screen) {
        if (screen == null) {
            System.out.println("no screen");
            return;
        }
        class_332 graphics = new class_332();
        screen.method_25394(graphics, 0, 0, 0.0F);
        System.out.println("screen: " + screen);
        List<class_339> widgets = screen.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            class_339 w = widgets.get(i);
            System.out.printf("  %2d %-40s x=%d y=%d %dx%d%s%n", i, w.message(), w.x, w.y, w.width, w.height,
                    w.field_22763 ? "" : " (inactive)");
        }
        for (String text : graphics.texts) {
            System.out.println("  text: " + text);
        }
    }

    /** Speaks a WAV into the microphone, a frame every 20 ms, and keeps what the listeners leave. */
    private void mic(File input, File output) throws Exception {
        byte[] data;
        try (AudioInputStream wav = AudioSystem.getAudioInputStream(input);
                AudioInputStream pcm = AudioSystem.getAudioInputStream(MIC, wav)) {
            data = pcm.readAllBytes();
        }
        int frames = (data.length / 2 + FRAME - 1) / FRAME;
        byte[] sent = new byte[frames * FRAME * 2];
        long next = System.nanoTime();
        for (int f = 0; f < frames; f++) {
            short[] frame = new short[FRAME];
            for (int i = 0; i < FRAME && (f * FRAME + i) * 2 + 1 < data.length; i++) {
                int at = (f * FRAME + i) * 2;
                frame[i] = (short) ((data[at] & 0xFF) | (data[at + 1] << 8));
            }
            short[] out = voicechat.post(ClientSoundEvent.class, new ClientSoundEvent(frame)).getRawAudio();
            for (int i = 0; i < FRAME; i++) {
                sent[(f * FRAME + i) * 2] = (byte) out[i];
                sent[(f * FRAME + i) * 2 + 1] = (byte) (out[i] >>> 8);
            }
            next += 20_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            }
        }
        try (AudioInputStream stream = new AudioInputStream(new ByteArrayInputStream(sent), MIC, frames * FRAME)) {
            AudioSystem.write(stream, AudioFileFormat.Type.WAVE, output);
        }
        System.out.println("sent " + frames + " frames into " + output);
    }
}
