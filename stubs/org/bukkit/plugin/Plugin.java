// Stand-in for the server API's plugin type.
package org.bukkit.plugin;

public interface Plugin {
}
