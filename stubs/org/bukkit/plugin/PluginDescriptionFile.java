// Stand-in for the server API's plugin.yml reader: the keys that the server and the plugin use.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PluginDescriptionFile {
    private final YamlConfiguration yml;

    public PluginDescriptionFile(Reader reader) { yml = YamlConfiguration.loadConfiguration(reader); }

    public String getName() { return yml.getString("name"); }

    public String getMain() { return yml.getString("main"); }

    public String getVersion() { return yml.getString("version"); }

    public List<String> getAuthors() { return yml.getStringList("authors"); }

    public Set<String> getCommands() {
        ConfigurationSection commands = yml.getConfigurationSection("commands");
        return commands == null ? Set.of() : commands.getKeys(false);
    }

    /** Each declared permission with its default: true, false, op or not op (op when not given). */
    public Map<String, String> getPermissionDefaults() {
        Map<String, String> defaults = new HashMap<>();
        // Read as a plain map: permission names hold dots, which a configuration path would split.
        if (yml.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((name, p) -> defaults.put(String.valueOf(name),
                    p instanceof Map<?, ?> m && m.get("default") != null ? String.valueOf(m.get("default")) : "op"));
        }
        return defaults;
    }
}
