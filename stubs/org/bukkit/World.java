// Stand-in for the server API's world: only its name.
package org.bukkit;

public interface World {
    String getName();
}
