// Stand-in for the server API's item: a material with a display name and lore.
package org.bukkit.inventory;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta = new Meta();

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    /**
     * This gives the stored meta itself, not a copy as the server API does, so edits show even
     * before setItemMeta.
     */
    public ItemMeta getItemMeta() { return meta; }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    private static final class Meta implements ItemMeta {
        private Component displayName;
        private List<Component> lore;

        @Override public Component displayName() { return displayName; }

        @Override public void displayName(Component name) { displayName = name; }

        @Override public List<Component> lore() { return lore; }

        @Override public void lore(List<Component> lore) { this.lore = lore; }
    }
}
