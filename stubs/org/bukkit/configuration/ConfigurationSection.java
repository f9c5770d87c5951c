// Stand-in for the server API's configuration section.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    /** The keys directly under this section (deep listing is not supported). */
    Set<String> getKeys(boolean deep);
}
