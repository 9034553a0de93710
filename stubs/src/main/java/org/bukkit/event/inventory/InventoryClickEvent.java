// Stand-in for Bukkit's InventoryClickEvent: a player clicks a slot of the inventory open in front of them.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {

    private final Player whoClicked;
    private final Inventory inventory;
    private final int slot;
    private boolean cancelled;

    public InventoryClickEvent(Player whoClicked, Inventory inventory, int slot) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.slot = slot;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public Inventory getInventory() {
        return inventory;
    }

    // A slot below 0 is a click outside the window
    public ItemStack getCurrentItem() {
        return slot < 0 ? null : inventory.getItem(slot);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Only sets the flag. In Bukkit cancelling stops the click.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
