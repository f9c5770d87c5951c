// Stand-in for the server API's item types: the materials that the plugin and config.yml name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, CHEST, BARRIER, GRAY_STAINED_GLASS_PANE;

    /** Any case, with or without a "minecraft:" prefix; null when no material has that name. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) key = key.substring("MINECRAFT:".length());
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
