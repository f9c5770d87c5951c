// Stand-in for PlaceholderAPI: a plugin named PlaceholderAPI that keeps the registered expansions
// and replaces %identifier_params% in a text through them.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPI extends JavaPlugin {
    /** The plugin.yml that the server loads this plugin from. */
    public static final String PLUGIN_YML = "name: PlaceholderAPI\nmain: me.clip.placeholderapi.PlaceholderAPI\nversion: stub\n";
    /** Registered expansions by lower-case identifier. */
    public static final Map<String, PlaceholderExpansion> EXPANSIONS = new HashMap<>();
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

    @Override
    public void onDisable() { EXPANSIONS.clear(); }

    /** A placeholder whose identifier is unknown, or that its expansion answers with null, stays as written. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        return PLACEHOLDER.matcher(text).replaceAll(match -> {
            PlaceholderExpansion expansion = EXPANSIONS.get(match.group(1).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onRequest(player, match.group(2));
            return Matcher.quoteReplacement(value == null ? match.group() : value);
        });
    }
}
