// The console server: starts the plugin here in place of a Paper server. It loads PlaceholderAPI and
// the plugin through StubServer, then reads console lines from standard input while ticking the
// scheduler 20 times a second; `stop` or the end of input disables the plugins and exits.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ConsoleServer {
    private static final long TICK_NANOS = 50_000_000L;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        StubServer server = new StubServer(new File(args.length > 0 ? args[0] : "run"));
        server.start();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // the end of input stops the server like `stop`
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime();
        long waitUntil = nextTick;
        while (true) {
            long now = System.nanoTime();
            if (now >= nextTick) {
                server.tick();
                nextTick += TICK_NANOS;
                continue;
            }
            if (now < waitUntil) {
                LockSupport.parkNanos(nextTick - now);
                continue;
            }
            String line = lines.poll(nextTick - now, TimeUnit.NANOSECONDS);
            if (line == null || line.isBlank()) continue;
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].equals("stop")) break;
            try {
                // wait N keeps the server ticking but reads no more console lines for N seconds
                // (wait 1.5 gives 1.5e9 ns): while now is before waitUntil, the loop only parks
                // until the next tick.
                if (words[0].equals("wait")) waitUntil = now + (long) (Double.parseDouble(words[1]) * 1e9);
                else run(server, words, line.trim());
            } catch (RuntimeException e) {
                System.out.println("Cannot run '" + line.trim() + "': " + e);
            }
        }
        server.stop();
    }

    private static void run(StubServer server, String[] words, String line) {
        switch (words[0]) {
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "as" -> Bukkit.dispatchCommand(player(server, words[1]), words[2]);
            case "click" -> System.out.println("click " + words[2] + " cancelled: "
                    + player(server, words[1]).click(Integer.parseInt(words[2])).isCancelled());
            case "close" -> player(server, words[1]).closeInventory();
            case "view" -> view(player(server, words[1]));
            case "papi" -> System.out.println(PlaceholderAPI.setPlaceholders(
                    words[1].equals("-") ? null : player(server, words[1]), words.length > 2 ? words[2] : ""));
            default -> Bukkit.dispatchCommand(server.console, line);
        }
    }

    private static StubServer.StubPlayer player(StubServer server, String name) {
        for (StubServer.StubPlayer player : server.players.values()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        throw new IllegalArgumentException("no player named " + name + " has joined");
    }

    /** Prints the open GUI: title, size, and each non-empty slot's material, name and lore. */
    private static void view(StubServer.StubPlayer player) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            System.out.println(player.getName() + " has no open inventory");
            return;
        }
        StubServer.Chest inventory = (StubServer.Chest) view.getTopInventory();
        System.out.println("GUI " + text(inventory.title) + " (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            System.out.println("  slot " + slot + ": " + item.getType() + (meta.displayName() == null ? "" : " " + text(meta.displayName())));
            if (meta.lore() != null) {
                for (Component lore : meta.lore()) System.out.println("    " + text(lore));
            }
        }
    }

    private static String text(Component component) { return StubServer.MINI.serialize(component); }
}
