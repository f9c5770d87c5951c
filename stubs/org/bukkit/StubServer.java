// Stand-in for the Paper server that hosts the plugin (not a Minecraft server): loads plugins from
// their plugin.yml, routes the commands they declare, calls their @EventHandler methods, runs their
// timers on ticks and keeps the online players. ConsoleServer and the tests load the plugin here.
package org.bukkit;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StubServer implements PluginManager, BukkitScheduler {
    static final MiniMessage MINI = MiniMessage.miniMessage();
    private static final World WORLD = () -> "world";

    public final File folder;
    public final Console console = new Console();
    public final Map<UUID, StubPlayer> players = new LinkedHashMap<>();
    /** Command lines that no plugin declares, as "SENDER: line"; reward commands land here. */
    public final List<String> unknownCommands = new ArrayList<>();
    /** Running timers by task id. */
    public final Map<Integer, Timer> tasks = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private long tick;
    private int lastTaskId;

    public StubServer(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    /** Loads PlaceholderAPI and the plugin whose plugin.yml is on the classpath, enables both, returns the plugin. */
    public JavaPlugin start() throws Exception {
        load(new StringReader(PlaceholderAPI.PLUGIN_YML));
        JavaPlugin plugin;
        try (Reader yml = new InputStreamReader(StubServer.class.getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8)) {
            plugin = load(yml);
        }
        for (JavaPlugin p : plugins) p.onEnable();
        return plugin;
    }

    private JavaPlugin load(Reader pluginYml) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(pluginYml);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(new File(folder, "plugins/" + description.getName()), description);
        plugins.add(plugin);
        description.getCommands().forEach(name -> commands.put(name.toLowerCase(Locale.ROOT), plugin));
        permissionDefaults.putAll(description.getPermissionDefaults());
        return plugin;
    }

    /** Disables the plugins, the last loaded first. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) plugins.get(i).onDisable();
    }

    public StubPlayer join(String name, boolean op) {
        StubPlayer player = new StubPlayer(name, op);
        players.put(player.getUniqueId(), player);
        return player;
    }

    @Override
    public Plugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) if (plugin.getDescription().getName().equals(name)) return plugin;
        return null;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    /** Hands the event to every handler whose parameter type takes it, then returns it. */
    public <T> T callEvent(T event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (!handler.getValue().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.getValue().invoke(handler.getKey(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
            }
        }
        return event;
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        int id = ++lastTaskId;
        tasks.put(id, new Timer(task, tick + Math.max(1, delay), Math.max(1, period)));
        return () -> id;
    }

    @Override
    public void cancelTask(int taskId) { tasks.remove(taskId); }

    /** One server tick: runs each timer that is due. */
    public void tick() {
        tick++;
        for (Map.Entry<Integer, Timer> entry : new ArrayList<>(tasks.entrySet())) {
            Timer timer = entry.getValue();
            if (timer.due <= tick && tasks.get(entry.getKey()) == timer) {
                timer.due += timer.period;
                timer.task.run();
            }
        }
    }

    /** The first word picks a declared command; any other command line is printed and kept as unknown. */
    boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        JavaPlugin plugin = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (plugin == null) {
            unknownCommands.add(sender.getName() + ": " + commandLine);
            System.out.println("Unknown command from " + sender.getName() + ": /" + commandLine);
            return false;
        }
        Command command = new Command(words[0].toLowerCase(Locale.ROOT));
        return plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private static void tell(List<String> received, String name, String text) {
        System.out.println("[to " + name + "] " + text);
        received.add(text);
    }

    public static final class Timer {
        private final Runnable task;
        private final long period;
        private long due;

        private Timer(Runnable task, long due, long period) {
            this.task = task;
            this.due = due;
            this.period = period;
        }
    }

    /** The console: holds every permission; what it is sent is printed and kept. */
    public static final class Console implements ConsoleCommandSender {
        public final List<String> received = new ArrayList<>();

        @Override public String getName() { return "CONSOLE"; }

        @Override public boolean hasPermission(String permission) { return true; }

        @Override public void sendMessage(Component message) { tell(received, getName(), MINI.serialize(message)); }
    }

    /** An inventory made by Bukkit.createInventory, with its title. */
    public static final class Chest implements Inventory {
        public final Component title;
        private final ItemStack[] items;

        Chest(int size, Component title) {
            this.title = title;
            this.items = new ItemStack[size];
        }

        @Override public int getSize() { return items.length; }

        @Override public ItemStack getItem(int slot) { return items[slot]; }

        @Override public void setItem(int slot, ItemStack item) { items[slot] = item; }
    }

    /** An online player; what it is sent (messages, sounds) is printed and kept. */
    public final class StubPlayer implements Player {
        /** Permissions granted (true) or denied (false) on this player. */
        public final Map<String, Boolean> permissions = new HashMap<>();
        public final List<String> received = new ArrayList<>();
        private final String name;
        private final UUID id;
        private final boolean op;
        private InventoryView view;

        private StubPlayer(String name, boolean op) {
            this.name = name;
            // The same name always gives the same UUID, so a claim is found again after a restart.
            this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            this.op = op;
        }

        @Override public String getName() { return name; }

        @Override public UUID getUniqueId() { return id; }

        @Override public World getWorld() { return WORLD; }

        @Override public Location getLocation() { return new Location(WORLD); }

        /** True for an op, else as granted or denied on this player, else the plugin.yml default. */
        @Override
        public boolean hasPermission(String permission) {
            if (op) return true;
            Boolean set = permissions.get(permission);
            if (set != null) return set;
            String def = permissionDefaults.getOrDefault(permission, "false");
            return def.equals("true") || def.equals("not op");
        }

        @Override public void sendMessage(Component message) { tell(received, name, MINI.serialize(message)); }

        @Override
        public void playSound(Location location, Sound sound, float volume, float pitch) {
            tell(received, name, "sound " + sound + " " + volume + " " + pitch);
        }

        @Override
        public InventoryView openInventory(Inventory inventory) {
            closeInventory();
            return view = new InventoryView(this, inventory);
        }

        @Override
        public void closeInventory() {
            if (view == null) return;
            callEvent(new InventoryCloseEvent(view));
            view = null;
        }

        @Override public InventoryView getOpenInventory() { return view; }

        /** Clicks a raw slot of the open view; returns the event as the handlers left it. */
        public InventoryClickEvent click(int rawSlot) {
            if (view == null) throw new IllegalStateException(name + " has no open inventory");
            return callEvent(new InventoryClickEvent(view, rawSlot));
        }
    }
}
