// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec (the host is not served here).
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;

/** Values start at their defaults; their ModConfig reads and writes them as TOML (see ModConfig). */
public class ForgeConfigSpec {

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String[]> sectionComments;
    /** Set when the loader tracks this spec; save() writes through it. */
    public net.minecraftforge.fml.config.ModConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String[]> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public String[] getSectionComment(List<String> path) {
        return sectionComments.getOrDefault(path, new String[0]);
    }

    /** Writes every value to the file, as ConfigValue.save does. */
    public void save() {
        if (config != null) config.save();
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String[]> sectionComments = new LinkedHashMap<>();
        private String[] comment = new String[0];

        public Builder() {
        }

        /** Applies to the next push or define. */
        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (comment.length > 0) sectionComments.put(List.copyOf(currentPath), comment);
            comment = new String[0];
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop past the root of the config");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = new String[0];
            return value;
        }

        private List<String> pathOf(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            return List.copyOf(full);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(pathOf(path), defaultValue, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(path), defaultValue, comment, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(path), defaultValue, comment, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(pathOf(path), defaultValue, comment));
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T o = consumer.apply(this);
            return Pair.of(o, build());
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values, sectionComments);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String[] comment;
        private volatile T value;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String[] comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // This stub returns the default before any file is read, whereas Forge's get throws
            // IllegalStateException until the config is loaded.
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** Writes the whole file of this value's spec (Forge saves the config it belongs to). */
        public void save() {
            if (spec != null) spec.save();
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        public String[] comment() {
            return comment;
        }

        /** The value as written in TOML. */
        public String toToml() {
            return String.valueOf(value);
        }

        /** The value read from TOML (Boolean, Long, Double or String), or null when it does not fit. */
        T fromToml(Object raw) {
            return null;
        }

        /** Reads a TOML value in; false when it does not fit, and the value keeps what it had. */
        public boolean load(Object raw) {
            T v = raw == null ? null : fromToml(raw);
            if (v == null) return false;
            value = v;
            return true;
        }

        /** The extra comment line Forge writes under the value's own (range, allowed values). */
        public String hint() {
            return null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean defaultValue, String[] comment) {
            super(path, defaultValue, comment);
        }

        @Override
        Boolean fromToml(Object raw) {
            return raw instanceof Boolean b ? b : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, Integer defaultValue, String[] comment, int min, int max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer fromToml(Object raw) {
            // This stub refuses an out-of-range number, and the value keeps what it had, whereas
            // Forge's range correction clamps it to min or max.
            return raw instanceof Long l && l >= min && l <= max ? (int) (long) l : null;
        }

        @Override
        public String hint() {
            return "Range: " + min + " ~ " + max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, Double defaultValue, String[] comment, double min, double max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Double fromToml(Object raw) {
            // As with IntValue, an out-of-range number is refused rather than clamped to the
            // nearer bound as Forge does.
            return raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null;
        }

        @Override
        public String hint() {
            return "Range: " + min + " ~ " + max;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue, String[] comment) {
            super(path, defaultValue, comment);
        }

        /** Names match ignoring case, as Forge's default enum lookup does. */
        @Override
        T fromToml(Object raw) {
            for (T c : getDefault().getDeclaringClass().getEnumConstants()) {
                if (raw instanceof String s && c.name().equalsIgnoreCase(s)) return c;
            }
            return null;
        }

        @Override
        public String toToml() {
            return "\"" + get().name() + "\"";
        }

        @Override
        public String hint() {
            StringBuilder b = new StringBuilder("Allowed Values: ");
            for (T c : getDefault().getDeclaringClass().getEnumConstants()) {
                b.append(c.ordinal() == 0 ? "" : ", ").append(c.name());
            }
            return b.toString();
        }
    }
}
