// Stand-in for Bukkit's Player: a name, a 36-slot inventory, the inventory open in front of them, and op.
package org.bukkit.entity;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player implements CommandSender {

    private final String name;
    private final Inventory inventory;
    private Inventory openInventory;
    private boolean op;

    public Player(String name) {
        this.name = name;
        this.inventory = new Inventory(name + "'s inventory", 36);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("to " + name + ": " + ChatColor.strip(message));
    }

    /**
     * Op alone decides here, unlike Bukkit's permission defaults.
     */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Null with nothing open, unlike Bukkit's, which returns an InventoryView.
     */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        System.out.println(name + " opens " + ChatColor.strip(inventory.toString()));
    }

    public void closeInventory() {
        openInventory = null;
    }
}
