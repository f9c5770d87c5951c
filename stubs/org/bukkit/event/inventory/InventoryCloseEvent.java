// Stand-in for the server API's close event: a player's open view closes.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent {
    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) { this.view = view; }

    public HumanEntity getPlayer() { return view.getPlayer(); }
}
