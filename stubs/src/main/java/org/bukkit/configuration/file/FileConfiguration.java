// Stand-in for Bukkit's FileConfiguration: flat YAML settings, falling back to the plug-in jar's defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<String, Object> values;
    private final Map<String, Object> defaults;

    private FileConfiguration(Map<String, Object> values, Map<String, Object> defaults) {
        this.values = values;
        this.defaults = defaults;
    }

    // Reads the file, when there is one, over the jar's defaults
    public static FileConfiguration load(File file, URL defaults) throws IOException {
        Map<String, Object> values = new LinkedHashMap<>();
        if (file.exists()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                values.putAll(read(in));
            }
        }
        try (InputStream in = defaults.openStream()) {
            return new FileConfiguration(values, read(in));
        }
    }

    private static Map<String, Object> read(InputStream in) {
        Map<String, Object> read = new Yaml().load(in);
        return read == null ? Map.of() : read;
    }

    /**
     * Keys are flat here; Bukkit nests paths split at dots.
     */
    public void set(String path, Object value) {
        values.put(path, value);
    }

    /**
     * A value that is present but not a number gives 0 here, where Bukkit falls back to the
     * default's number.
     */
    public int getInt(String path) {
        Object value = values.containsKey(path) ? values.get(path) : defaults.get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    // Writes the values set or read, not the defaults
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(values));
    }
}
