// Stand-in for PlaceholderAPI's expansion base class.
package me.clip.placeholderapi.expansion;

import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() { return false; }

    public boolean canRegister() { return true; }

    /** The value of %identifier_params%, or null when not handled. */
    public String onRequest(OfflinePlayer player, String params) { return null; }

    /** Adds this expansion under its identifier; false when it may not register or the identifier is taken. */
    public boolean register() {
        return canRegister() && PlaceholderAPI.EXPANSIONS.putIfAbsent(getIdentifier().toLowerCase(Locale.ROOT), this) == null;
    }
}
