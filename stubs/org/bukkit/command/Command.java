// Stand-in for the server API's command: the plugin.yml command that was run.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
}
