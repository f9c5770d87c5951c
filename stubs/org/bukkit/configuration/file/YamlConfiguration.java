// Stand-in for the server API's YAML configuration, read and written with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

@SuppressWarnings("unchecked")
public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration() { this(new LinkedHashMap<>()); }

    YamlConfiguration(Map<String, Object> map) { super(map); }

    /** An empty configuration when the file is missing or is no YAML mapping. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.isFile()) return new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            System.err.println("Cannot read " + file + ": " + e.getMessage());
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        try {
            Object data = new Yaml().load(reader);
            // A document that is not a mapping gives an empty configuration with no message here,
            // while the server API logs an error for it.
            return data instanceof Map ? new YamlConfiguration((Map<String, Object>) data) : new YamlConfiguration();
        } catch (YAMLException e) {
            System.err.println("Cannot load YAML: " + e.getMessage());
            return new YamlConfiguration();
        }
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        Files.writeString(file.toPath(), new Yaml(options).dump(map));
    }
}
