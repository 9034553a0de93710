// Stand-in for Bukkit's Inventory: a titled row of slots holding item stacks.
package org.bukkit.inventory;

public class Inventory {

    private final String name;
    private final ItemStack[] items;

    public Inventory(String name, int size) {
        this.name = name;
        this.items = new ItemStack[size];
    }

    public String getName() {
        return name;
    }

    // A stack used up to nothing leaves its slot empty
    public ItemStack getItem(int slot) {
        ItemStack item = items[slot];
        return item == null || item.getAmount() <= 0 ? null : item;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public int firstEmpty() {
        for (int slot = 0; slot < items.length; slot++) {
            if (getItem(slot) == null) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Puts the item only in the first empty slot and returns nothing, unlike Bukkit's addItem,
     * which stacks and returns leftovers.
     */
    public void addItem(ItemStack item) {
        int slot = firstEmpty();
        if (slot != -1) {
            items[slot] = item;
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder('"' + name + '"');
        for (int slot = 0; slot < items.length; slot++) {
            if (getItem(slot) != null) {
                text.append("\n  ").append(slot).append(": ").append(items[slot]);
            }
        }
        return text.toString();
    }
}
