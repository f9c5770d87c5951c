/*
 * Builds a one-item chest GUI per player that shows whether today's reward is claimed, and listens
 * for clicks and closes on it. The open map ties each player's UUID to the inventory made for
 * them. onClick acts only when the clicked inventory is that one, and it cancels every click
 * inside it. A click on the configured slot by a player who has not claimed records the claim
 * through the data store, then dispatches the reward commands. refreshTasks holds one repeating
 * task per player that rebuilds the slot item so the countdown lore stays current. onClose removes
 * both entries and cancels that task. Settings are read from the config at each use, so a reload
 * applies the next time an item is built.
 */
package com.rentania.bubblepanel;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Simple daily reward GUI.
 *
 * IMPORTANT SAFETY NOTE:
 * - Claims are persisted BEFORE rewards are executed (anti-duplication on crash).
 */
public class DailyRewardsPanel implements Listener {
    /**
     * Taken from the plugin in the constructor, so the panel must be built after the service
     * exists.
     */
    private final BubblePanelPlugin plugin;
    /**
     * The service supplies the zone, the claim check, the date string and the countdown.
     */
    private final DailyRewardsService service;

    /**
     * Config root for daily rewards.
     *
     * Example:
     * daily:
     *   enabled: true
     *   gui: ...
     *   rewards: ...
     *   time: ...
     */
    private final String cfgRoot = "daily";

    /**
     * Tracks open daily-reward inventories by player UUID.
     * This lets us safely cancel clicks in THIS GUI only.
     */
    private final Map<UUID, Inventory> open = new HashMap<>();

    /** Optional refresh tasks to update status in time */
    private final Map<UUID, Integer> refreshTasks = new HashMap<>();

    public DailyRewardsPanel(BubblePanelPlugin plugin) {
        this.plugin = plugin;
        this.service = plugin.getDailyService();
    }

    public void open(Player p) {
        // Returns without opening anything when daily rewards are disabled, whoever calls it.
        if (!plugin.getConfig().getBoolean(cfgRoot + ".enabled", true)) return;

        String title = plugin.getConfig().getString(cfgRoot + ".gui.title");
        // Rows are clamped to 1–6: 0 becomes 1, 8 becomes 6, and the default 3 gives 27 slots.
        int rows = Math.max(1, Math.min(6, plugin.getConfig().getInt(cfgRoot + ".gui.rows", 3)));
        // An unknown material name falls back to AIR, which means no background fill.
        Material fillMat = matOrAir(plugin.getConfig().getString(cfgRoot + ".gui.fill", "AIR"));

        // If no title is configured, the default green "Daily" title is used.
        Inventory inv = Bukkit.createInventory(p, rows * 9, MiniMsg.parse(title != null ? title : "<green>Daily"));

        // Optional background fill (e.g. gray stained panes)
        if (fillMat != Material.AIR) {
            ItemStack fillItem = new ItemStack(fillMat);
            for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, fillItem);
        }

        int slot = plugin.getConfig().getInt(cfgRoot + ".gui.slot", 13);
        // If the slot is out of range, the GUI shows only the fill, but clicks in it are still
        // cancelled.
        if (slot >= 0 && slot < inv.getSize()) {
            inv.setItem(slot, buildSlot(p));
        }

        p.openInventory(inv);
        // Recorded after openInventory because opening closes any inventory already open, and the
        // close handler removes this player's entry. Putting it first would leave a reopened GUI
        // untracked.
        open.put(p.getUniqueId(), inv);

        playSound(p, "sounds.gui-open", null, 1.0f, 1.0f);
        // Starting the task also cancels any refresh task left from an earlier open.
        startRefreshTask(p);
    }

    /**
     * Builds the claimed item or the claimable item from the service's current answer. The
     * countdown is an empty string when time.countdown is off.
     */
    private ItemStack buildSlot(Player p) {
        ZoneId tz = service.zoneId();
        boolean claimed = service.hasClaimedToday(p.getUniqueId());
        String countdown = plugin.getConfig().getBoolean(cfgRoot + ".time.countdown", true) ? service.countdown() : "";

        if (claimed) {
            // Uses the configured claimed material, or BARRIER when it is missing or unknown.
            Material m = matOr(Material.BARRIER, cfgRoot + ".gui.claimed.material");
            ItemStack barrier = new ItemStack(m);
            ItemMeta meta = barrier.getItemMeta();

            String name = plugin.getConfig().getString(cfgRoot + ".gui.claimed.name", "<red>You have already claimed the reward today!");
            meta.displayName(MiniMsg.parse(name));

            List<Component> lore = new ArrayList<>();
            // Bukkit returns an empty list for a missing path, so no lore lines are added then.
            List<String> loreCfg = plugin.getConfig().getStringList(cfgRoot + ".gui.claimed.lore");
            if (loreCfg != null) {
                for (String line : loreCfg) {
                    // {countdown} and {tz} are replaced before MiniMessage parsing, so their
                    // values can sit inside formatting tags.
                    line = line.replace("{countdown}", countdown).replace("{tz}", tz.getId());
                    lore.add(MiniMsg.parse(line));
                }
            }
            meta.lore(lore);
            barrier.setItemMeta(meta);
            return barrier;
        } else {
            // Uses the configured base material, or CHEST when it is missing or unknown.
            Material m = matOr(Material.CHEST, cfgRoot + ".gui.base.material");
            ItemStack chest = new ItemStack(m);
            ItemMeta meta = chest.getItemMeta();

            String name = plugin.getConfig().getString(cfgRoot + ".gui.base.name", "<dark_purple>Claim Daily Reward");
            meta.displayName(MiniMsg.parse(name));

            List<Component> lore = new ArrayList<>();
            List<String> loreCfg = plugin.getConfig().getStringList(cfgRoot + ".gui.base.lore");
            if (loreCfg != null) {
                for (String line : loreCfg) {
                    line = line.replace("{countdown}", countdown).replace("{tz}", tz.getId());
                    lore.add(MiniMsg.parse(line));
                }
            }
            meta.lore(lore);
            chest.setItemMeta(meta);
            return chest;
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        HumanEntity who = e.getWhoClicked();
        if (!(who instanceof Player p)) return;

        Inventory inv = open.get(p.getUniqueId());
        // No tracked inventory means this player does not have the daily GUI open, so the click is
        // left alone.
        if (inv == null) return;

        // Only affect THIS GUI.
        if (!Objects.equals(inv, e.getInventory())) return;

        // Always cancel ONLY inside our GUI to prevent item-taking.
        e.setCancelled(true);

        // The slot is re-read on each click, so it matches the slot the item is drawn in after a
        // reload.
        int slot = plugin.getConfig().getInt(cfgRoot + ".gui.slot", 13);
        // Raw slots number the top inventory from 0, so the configured slot maps directly onto the
        // GUI slot; a slot outside the GUI would be one of the player's own.
        if (e.getRawSlot() == slot && slot >= 0 && slot < inv.getSize()) {
            ZoneId tz = service.zoneId();

            // The claimed check runs again on each click, so a second click after a claim takes
            // the already-claimed branch.
            if (!service.hasClaimedToday(p.getUniqueId())) {
                // Persist claim BEFORE executing commands (prevents duplication on crash).
                plugin.getDataStore().setLastClaimed(p.getUniqueId(), service.todayString(tz));

                // Execute reward commands (placeholders + run-as control)
                String name = p.getName();
                // The player's name, UUID and world name fill the {player}, {uuid} and {world}
                // tokens in each command.
                String uuid = p.getUniqueId().toString();
                String world = p.getWorld().getName();

                List<String> cmds = plugin.getConfig().getStringList(cfgRoot + ".rewards.commands");
                // Minimal default so fresh configs still work.
                if (cmds == null || cmds.isEmpty()) {
                    // Used when no commands are configured.
                    cmds = Collections.singletonList("cc give virtual daily 1 {player}");
                }

                // When true, commands run with the player's own permissions; otherwise they run
                // from the console.
                boolean runAsPlayer = plugin.getConfig().getBoolean(cfgRoot + ".rewards.run-as-player", false);

                for (String cmd : cmds) {
                    // Tokens are replaced before dispatch; for a player named P1, "/give {player}
                    // stone 1" becomes "give P1 stone 1".
                    cmd = cmd.replace("{player}", name)
                            .replace("{uuid}", uuid)
                            .replace("{world}", world);
                    // Allow config commands to include optional leading '/'.
                    if (cmd.startsWith("/")) cmd = cmd.substring(1);
                    if (runAsPlayer) {
                        Bukkit.dispatchCommand(p, cmd);
                    } else {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
                    }
                }

                // Defaults to the level-up sound at pitch 1.2 when none is configured.
                playSound(p, "sounds.claim-success", Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
                sendMessage(p, "messages.claim-success", "<green>You claimed your daily reward!");

                boolean closeOnClaim = plugin.getConfig().getBoolean(cfgRoot + ".gui.close-on-claim", false);
                // Closing fires onClose, which drops this player's map entry and refresh task; the
                // setItem below still updates the closed inventory object.
                if (closeOnClaim) {
                    p.closeInventory();
                }

                // Redraws the slot so it now shows the claimed item.
                inv.setItem(slot, buildSlot(p));
            } else {
                // Defaults to a low bass note, pitch 0.5, when none is configured.
                playSound(p, "sounds.already-claimed", Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
                String countdown = plugin.getConfig().getBoolean(cfgRoot + ".time.countdown", true) ? service.countdown() : "";
                String msg = message("messages.already-claimed", "<yellow>You have already claimed today! Next in <aqua>{countdown}")
                        .replace("{countdown}", countdown);
                // A blank configured message turns the chat line off; the sound still plays.
                if (!msg.isBlank()) {
                    p.sendMessage(MiniMsg.parse(msg));
                }
            }
        }
    }

    /**
     * Runs on any inventory close by the player and clears both of their entries, so a stale timer
     * cannot keep redrawing.
     */
    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        UUID id = e.getPlayer().getUniqueId();
        open.remove(id);
        Integer task = refreshTasks.remove(id);
        if (task != null) Bukkit.getScheduler().cancelTask(task);
    }

    /**
     * Gives each player at most one refresh task by cancelling the previous one first.
     */
    private void startRefreshTask(Player p) {
        // Each open GUI refreshes itself on its own timer.
        UUID id = p.getUniqueId();
        Integer existing = refreshTasks.remove(id);
        if (existing != null) Bukkit.getScheduler().cancelTask(existing);

        // Negative values clamp to 0, and 0 turns refreshing off. The default 20 ticks redraws
        // about once a second.
        long intervalTicks = Math.max(0, plugin.getConfig().getLong(cfgRoot + ".gui.refresh-interval-ticks", 20L));
        if (intervalTicks <= 0) return;

        int taskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The entry is gone once the GUI closes, so the run does nothing until onClose cancels
            // the task.
            Inventory inv = open.get(id);
            if (inv == null) return;

            // Only refresh while our cached inventory is the player's top inventory.
            if (p.getOpenInventory() == null) return;
            // Skips the redraw while a different inventory is on top.
            if (!Objects.equals(p.getOpenInventory().getTopInventory(), inv)) return;

            int slot = plugin.getConfig().getInt(cfgRoot + ".gui.slot", 13);
            // Re-checked on each run because a reload can move the slot out of range.
            if (slot < 0 || slot >= inv.getSize()) return;
            inv.setItem(slot, buildSlot(p));
        }, intervalTicks, intervalTicks).getTaskId();

        // Stored so onClose and a later open can cancel this task.
        refreshTasks.put(id, taskId);
    }

    /**
     * Refreshes the currently open daily GUI for all online players with this plugin's open GUI.
     * Called after config reload.
     */
    public void refreshAllOpen() {
        // Read once after the reload and used for every open GUI.
        int slot = plugin.getConfig().getInt(cfgRoot + ".gui.slot", 13);
        for (UUID id : new ArrayList<>(open.keySet())) {
            Player p = Bukkit.getPlayer(id);
            // Offline players are skipped; their entries stay until a close event removes them.
            if (p == null) continue;
            // Use cached inventory reference.
            Inventory inv = open.get(id);
            if (inv == null) continue;
            if (slot < 0 || slot >= inv.getSize()) continue;
            inv.setItem(slot, buildSlot(p));
        }
    }

    /** Prefix-aware message helper. */
    private String message(String path, String fallback) {
        // Missing keys use the fallback, and the configured prefix replaces {prefix}.
        String prefix = plugin.getConfig().getString("messages.prefix", "");
        String raw = plugin.getConfig().getString(path, fallback);
        if (raw == null) raw = fallback;
        return raw.replace("{prefix}", prefix);
    }

    /**
     * Sends nothing when the resolved message is blank.
     */
    private String sendMessage(Player p, String path, String fallback) {
        String msg = message(path, fallback);
        if (!msg.isBlank()) {
            p.sendMessage(MiniMsg.parse(msg));
        }
        return msg;
    }

    /**
     * Sound names go to Sound.valueOf, which needs the exact enum constant name. An invalid name
     * keeps the default, and a null default with no valid name plays nothing (gui-open passes
     * null).
     */
    private void playSound(Player p, String basePath, Sound def, float defVol, float defPitch) {
        boolean enabled = plugin.getConfig().getBoolean(basePath + ".enabled", true);
        if (!enabled) return;

        Sound sound = def;
        String soundName = plugin.getConfig().getString(basePath + ".sound");
        if (soundName != null && !soundName.isBlank()) {
            try { sound = Sound.valueOf(soundName); } catch (IllegalArgumentException ignored) {}
        }
        if (sound == null) return;

        // Volume and pitch come from config doubles cast to float, with the caller's values as
        // defaults.
        float vol = (float) plugin.getConfig().getDouble(basePath + ".volume", defVol);
        float pitch = (float) plugin.getConfig().getDouble(basePath + ".pitch", defPitch);
        p.playSound(p.getLocation(), sound, vol, pitch);
    }

    private Material matOr(Material def, String path) {
        String s = plugin.getConfig().getString(path);
        if (s == null) return def;
        // An unmatched name returns def, so a typo falls back to the built-in item.
        Material m = Material.matchMaterial(s);
        return m != null ? m : def;
    }

    private Material matOrAir(String s) {
        if (s == null) return Material.AIR;
        Material m = Material.matchMaterial(s);
        // Unmatched or missing names give AIR, which open treats as no fill.
        return m != null ? m : Material.AIR;
    }
}
