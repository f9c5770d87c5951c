// Stand-in for the server API's plugin manager: loaded plugins and event listeners.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    /** The loaded plugin of that name, or null. */
    Plugin getPlugin(String name);

    /** Each public @EventHandler method of the listener gets the events of its parameter type. */
    void registerEvents(Listener listener, Plugin plugin);
}
