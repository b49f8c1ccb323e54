// Stand-in for Forge's ForgeConfigSpec (Forge is not available here): values with defaults, ranges and comments, readable once loaded.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = Collections.unmodifiableList(values);
        values.forEach(v -> v.spec = this);
    }

    /** Loads the values (their defaults: no config file is read here); done when the config is registered. */
    public void load() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Every value of the spec, as a config file would list them. */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        private <T extends ConfigValue<?>> T add(T value) {
            values.add(value);
            comment = "";
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, comment, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, comment, checked(path, defaultValue, min, max)));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, comment, checked(path, defaultValue, min, max)));
        }

        private static <N extends Comparable<N>> N checked(String path, N value, N min, N max) {
            if (value.compareTo(min) < 0 || value.compareTo(max) > 0) {
                throw new IllegalArgumentException("Default of " + path + " is out of range " + min + " to " + max);
            }
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new ArrayList<>(values));
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final String comment;
        private T value;
        private ForgeConfigSpec spec;

        ConfigValue(String path, String comment, T value) {
            this.path = path;
            this.comment = comment;
            this.value = value;
        }

        public String getPath() {
            return path;
        }

        public String getComment() {
            return comment;
        }

        /** As in Forge, a value cannot be read before its spec is registered and loaded. */
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }

        /** Changes the value in place (Forge would also write it to the config file). */
        public void set(T value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, Boolean value) {
            super(path, comment, value);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, String comment, Integer value) {
            super(path, comment, value);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, String comment, Double value) {
            super(path, comment, value);
        }
    }
}
