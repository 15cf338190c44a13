// Stand-in for the host game's class net.minecraft.client.Options: only the members the mod calls, written from its callers.
// Values are kept for real and saved to <gameDir>/options.txt.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Options {
    public final KeyMapping keyUp = KeyMapping.vanilla("key.forward", 26, false);
    public final KeyMapping keyLeft = KeyMapping.vanilla("key.left", 4, false);
    public final KeyMapping keyDown = KeyMapping.vanilla("key.back", 22, false);
    public final KeyMapping keyRight = KeyMapping.vanilla("key.right", 7, false);
    public final KeyMapping keyJump = KeyMapping.vanilla("key.jump", 44, false);
    public final KeyMapping keyShift = KeyMapping.vanilla("key.sneak", 225, false);
    public final KeyMapping keySprint = KeyMapping.vanilla("key.sprint", 224, false);
    public final KeyMapping keyAttack = KeyMapping.vanilla("key.attack", 1, true);
    public final KeyMapping keyUse = KeyMapping.vanilla("key.use", 3, true);
    public final KeyMapping keyPickItem = KeyMapping.vanilla("key.pickItem", 2, true);
    public final KeyMapping keyInventory = KeyMapping.vanilla("key.inventory", 8, false);
    public final KeyMapping keyDrop = KeyMapping.vanilla("key.drop", 20, false);
    public final KeyMapping keySwapOffhand = KeyMapping.vanilla("key.swapOffhand", 9, false);
    public final KeyMapping keyPlayerList = KeyMapping.vanilla("key.playerlist", 43, false);

    public String languageCode = "en_us";
    public boolean skipMultiplayerWarning;

    private final Map<String, OptionInstance<?>> all = new LinkedHashMap<>();
    private final OptionInstance<Boolean> toggleCrouch = add(new OptionInstance<>("toggleCrouch", false, Boolean::parseBoolean));
    private final OptionInstance<Boolean> toggleSprint = add(new OptionInstance<>("toggleSprint", false, Boolean::parseBoolean));
    private final OptionInstance<PreferredGraphicsApi> preferredGraphicsBackend = add(new OptionInstance<>(
            "preferredGraphicsBackend", PreferredGraphicsApi.DEFAULT, PreferredGraphicsApi::valueOf));
    private final OptionInstance<Integer> fov = add(new OptionInstance<>("fov", 70, Integer::parseInt));
    private final OptionInstance<Double> chatOpacity = add(new OptionInstance<>("chatOpacity", 1.0, Double::parseDouble));
    private final OptionInstance<Double> chatLineSpacing = add(new OptionInstance<>("chatLineSpacing", 0.0, Double::parseDouble));
    private final OptionInstance<Double> sensitivity = add(new OptionInstance<>("sensitivity", 1.0, Double::parseDouble));
    private final OptionInstance<Double> mouseWheelSensitivity = add(new OptionInstance<>(
            "mouseWheelSensitivity", 1.0, Double::parseDouble));
    private final OptionInstance<Boolean> discreteMouseScroll = add(new OptionInstance<>(
            "discreteMouseScroll", false, Boolean::parseBoolean));

    private final Path file;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options(Minecraft minecraft, File gameDirectory) {
        this.file = gameDirectory.toPath().resolve("options.txt");
        load();
    }

    private <T> OptionInstance<T> add(OptionInstance<T> option) {
        all.put(option.key(), option);
        return option;
    }

    public OptionInstance<Boolean> toggleCrouch() {
        return toggleCrouch;
    }

    public OptionInstance<Boolean> toggleSprint() {
        return toggleSprint;
    }

    public OptionInstance<PreferredGraphicsApi> preferredGraphicsBackend() {
        return preferredGraphicsBackend;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Double> chatOpacity() {
        return chatOpacity;
    }

    public OptionInstance<Double> chatLineSpacing() {
        return chatLineSpacing;
    }

    public OptionInstance<Double> sensitivity() {
        return sensitivity;
    }

    public OptionInstance<Double> mouseWheelSensitivity() {
        return mouseWheelSensitivity;
    }

    public OptionInstance<Boolean> discreteMouseScroll() {
        return discreteMouseScroll;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        lines.add("lang:" + languageCode);
        lines.add("skipMultiplayerWarning:" + skipMultiplayerWarning);
        for (OptionInstance<?> o : all.values()) {
            lines.add(o.key() + ":" + o.get());
        }
        for (KeyMapping k : KeyMapping.all()) {
            // Key bindings are written as name:number with no key_ prefix here, while Minecraft
            // writes key_ followed by the name and the key's translation name.
            lines.add(k.getName() + ":" + k.getKeyCode());
        }
        try {
            Files.write(file, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // an unwritable options file is not saved, as with a full disk
        }
    }

    private void load() {
        if (!Files.isRegularFile(file)) return;
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return;
        }
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String name = line.substring(0, colon);
            String value = line.substring(colon + 1);
            if (name.equals("lang")) languageCode = value;
            else if (name.equals("skipMultiplayerWarning")) skipMultiplayerWarning = Boolean.parseBoolean(value);
            else if (all.containsKey(name)) all.get(name).load(value);
            else {
                try {
                    KeyMapping.loadSaved(name, Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    // keeps the default key
                }
            }
        }
    }
}
