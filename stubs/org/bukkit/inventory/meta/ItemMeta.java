// Stand-in for the server API's item meta: display name and lore as adventure Components.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

public interface ItemMeta {
    Component displayName();

    void displayName(Component name);

    List<Component> lore();

    void lore(List<Component> lore);
}
