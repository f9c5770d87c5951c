// Stand-in for the server API's scheduled task handle.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
}
