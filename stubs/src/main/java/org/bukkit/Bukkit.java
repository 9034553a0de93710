// Stand-in for Bukkit's static entry point, written for Gambler: not Bukkit's code.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public final class Bukkit {

    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    /**
     * Unlike Bukkit, the size is unchecked.
     */
    public static Inventory createInventory(Object owner, int size, String title) {
        return new Inventory(title, size);
    }
}
