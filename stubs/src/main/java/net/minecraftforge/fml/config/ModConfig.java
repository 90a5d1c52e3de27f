// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig (the host is not served here).
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/** One config file, {@code <modid>-<type>.toml}: plain TOML, {@code key = value} under {@code [section]} headers. */
public class ModConfig {

    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private Path file;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        spec.config = this;
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return modId + "-" + type.name().toLowerCase() + ".toml";
    }

    /** Reads the file in dir; a missing file, key or unfitting value is written back with the default. */
    public void load(Path dir) {
        file = dir.resolve(getFileName());
        boolean complete = Files.exists(file);
        if (complete) {
            Map<List<String>, Object> read = read(file);
            for (ForgeConfigSpec.ConfigValue<?> v : spec.getValues()) {
                if (!v.load(read.get(v.getPath()))) complete = false;
            }
        }
        // No ModConfigEvent is posted after loading or writing the file, whereas Forge posts
        // ModConfigEvent.Loading to the mod's bus once a config is loaded.
        if (!complete) save();
    }

    public void save() {
        if (file == null) return;
        Map<List<String>, List<ForgeConfigSpec.ConfigValue<?>>> sections = new LinkedHashMap<>();
        for (ForgeConfigSpec.ConfigValue<?> v : spec.getValues()) {
            List<String> p = v.getPath();
            sections.computeIfAbsent(p.subList(0, p.size() - 1), k -> new ArrayList<>()).add(v);
        }
        StringBuilder out = new StringBuilder();
        sections.entrySet().stream().sorted((a, b) -> Boolean.compare(!a.getKey().isEmpty(), !b.getKey().isEmpty()))
                .forEach(e -> {
                    String indent = e.getKey().isEmpty() ? "" : "\t";
                    if (!e.getKey().isEmpty()) {
                        for (String c : spec.getSectionComment(e.getKey())) out.append('#').append(c).append('\n');
                        out.append('[').append(String.join(".", e.getKey())).append("]\n");
                    }
                    for (ForgeConfigSpec.ConfigValue<?> v : e.getValue()) {
                        for (String c : v.comment()) out.append(indent).append('#').append(c).append('\n');
                        if (v.hint() != null) out.append(indent).append('#').append(v.hint()).append('\n');
                        out.append(indent).append(v.getPath().get(v.getPath().size() - 1)).append(" = ")
                                .append(v.toToml()).append('\n');
                    }
                    out.append('\n');
                });
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString());
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to write config " + file, e);
        }
    }

    /** Full key path to value (Boolean, Long, Double or String). */
    private static Map<List<String>, Object> read(Path file) {
        Map<List<String>, Object> values = new HashMap<>();
        List<String> section = List.of();
        try {
            // Only one-line key = value pairs under [section] headers are understood, so arrays,
            // inline tables, multi-line strings and escape sequences are not read as the
            // NightConfig TOML parser Forge uses reads them, and a value that cannot be parsed is
            // stored as null.
            for (String line : Files.readAllLines(file)) {
                line = stripComment(line).trim();
                if (line.isEmpty()) continue;
                if (line.startsWith("[")) {
                    section = List.of(line.substring(1, line.lastIndexOf(']')).trim().split("\\s*\\.\\s*"));
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                List<String> path = new ArrayList<>(section);
                path.add(line.substring(0, eq).trim());
                values.put(path, parse(line.substring(eq + 1).trim()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read config " + file, e);
        }
        return values;
    }

    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') quoted = !quoted;
            else if (c == '#' && !quoted) return line.substring(0, i);
        }
        return line;
    }

    private static Object parse(String text) {
        if (text.length() >= 2 && (text.startsWith("\"") && text.endsWith("\"") || text.startsWith("'") && text.endsWith("'"))) {
            return text.substring(1, text.length() - 1);
        }
        if (text.equals("true") || text.equals("false")) return Boolean.parseBoolean(text);
        String n = text.replace("_", "");
        try {
            return Long.parseLong(n);
        } catch (NumberFormatException e) {
            try {
                return Double.parseDouble(n);
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }
}
