// Stand-in for the server API's position: only the world it is in.
package org.bukkit;

public class Location {
    public final World world;

    public Location(World world) { this.world = world; }
}
