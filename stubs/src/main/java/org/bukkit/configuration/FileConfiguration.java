// Stand-in for the Bukkit API, not the real one: only what PromoPlugin calls (see README).
package org.bukkit.configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file read into nested maps. */
public class FileConfiguration extends ConfigurationSection {

    private FileConfiguration(Map<String, Object> values) {
        super(values);
    }

    /** A missing file gives an empty configuration. */
    public static FileConfiguration load(File file) throws IOException {
        if (!file.exists()) {
            return new FileConfiguration(new LinkedHashMap<>());
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            return new FileConfiguration(stringKeys(new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8))));
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(values, out);
        }
    }

    /** YAML keys such as 1 or true are read as text, as paths are. */
    private static Map<String, Object> stringKeys(Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map<?, ?> yaml) {
            yaml.forEach((key, child) -> map.put(String.valueOf(key), child instanceof Map ? stringKeys(child) : child));
        }
        return map;
    }
}
