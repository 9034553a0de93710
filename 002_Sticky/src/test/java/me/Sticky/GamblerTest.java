/*
 * Runs the Gambler plug-in from target/classes on a test server that start builds in the temporary
 * folder, with or without a Vault economy, with Steve joined as op. The tests check that a missing
 * Vault disables the plug-in and that menu prices come from config.yml. They also check that a
 * ticket is sold only for its full price and carries its tier's key, and that tickets pay out one
 * digit every 20 ticks, one roll at a time. Output is captured and read back through printed().
 */
package me.Sticky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Gambler 002 as the stand-in server loads it from target/classes
class GamblerTest {

    static final Material[] BLOCKS = {Material.COAL_BLOCK, Material.IRON_BLOCK, Material.GOLD_BLOCK, Material.DIAMOND_BLOCK, Material.EMERALD_BLOCK};
    static final int[] PRICES = {60, 600, 6000, 60000, 600000};
    /**
     * Key text that each tier's ticket carries in its third lore line.
     */
    static final String[] KEYS = {"a1", "b2", "c3", "d4", "e5"};

    @TempDir
    Path folder;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final PrintStream stdout = System.out;
    Server server;
    Player steve;

    /**
     * Can run twice in one test; each call builds a new server in the current folder and returns
     * the loaded plug-in.
     */
    JavaPlugin start(boolean vault) throws Exception {
        System.setOut(new PrintStream(out, true, "UTF-8"));
        // vault decides whether the server registers an Economy.
        server = new Server(folder.toFile(), vault);
        JavaPlugin plugin = server.getPluginManager().loadPlugin(new File("target/classes"));
        server.console("join Steve");
        server.console("op Steve");
        steve = server.getPlayer("Steve");
        return plugin;
    }

    @AfterEach
    void restore() {
        System.setOut(stdout);
    }

    String printed() throws Exception {
        String text = out.toString("UTF-8");
        out.reset();
        return text;
    }

    double balance() {
        return server.getServicesManager().getRegistration(Economy.class).getProvider().getBalance("Steve");
    }

    /**
     * Opens the menu and clicks slot 2*tier, for example slot 8 for tier 4.
     */
    void buy(int tier) {
        server.console("Steve /gambler");
        server.getPluginManager().callEvent(new InventoryClickEvent(steve, steve.getOpenInventory(), 2 * tier));
    }

    void use(int slot) {
        server.getPluginManager().callEvent(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, steve.getInventory().getItem(slot)));
    }

    @Test
    void withoutVaultDisablesItselfWithVaultSavesConfig() throws Exception {
        JavaPlugin plugin = start(false);
        assertTrue(printed().contains("YOU DON'T HAVE VAULT! Please install and try again!"));
        assertFalse(plugin.isEnabled());
        server.console("Steve /gambler");
        assertNull(steve.getOpenInventory());

        // A fresh subfolder, so the second server does not find the first run's files.
        folder = folder.resolve("with-vault");
        assertTrue(start(true).isEnabled());
        // The saved config.yml must equal the one in target/classes.
        assertEquals(Files.readString(Path.of("target/classes/config.yml")), Files.readString(folder.resolve("plugins/Gambler/config.yml")));
    }

    @Test
    void menuShowsTiersPricedFromConfig() throws Exception {
        Files.createDirectories(folder.resolve("plugins/Gambler"));
        // Every price is one above its default, for example 6001 for tier 2, so the menu can only
        // show these by reading the file.
        Files.writeString(folder.resolve("plugins/Gambler/config.yml"), "acost: 61\nbcost: 601\nccost: 6001\ndcost: 60001\necost: 600001\n");
        start(true);
        server.console("Steve /gambler");
        Inventory menu = steve.getOpenInventory();
        assertEquals("\u00a74\u00a7lGambler:", menu.getName());
        for (int tier = 0; tier < 5; tier++) {
            ItemStack block = menu.getItem(2 * tier);
            assertEquals(BLOCKS[tier], block.getType());
            assertEquals("\u00a7c$" + (PRICES[tier] + 1), block.getItemMeta().getLore().get(0));
        }
    }

    @Test
    void ticketIsSoldOnlyForEnoughMoney() throws Exception {
        start(true);
        server.console("Steve /gambler");
        // Slot 1 lies between tiers, and the click must close the menu with no handler failure
        // reported.
        server.console("click Steve 1");
        assertNull(steve.getOpenInventory());
        assertFalse(printed().contains("Could not pass"));
        for (int tier = 0; tier < 5; tier++) {
            // One short of the price, for example 59 for tier 0, since each round starts at a
            // balance of 0.
            server.console("eco give Steve " + (PRICES[tier] - 1));
            printed();
            buy(tier);
            assertTrue(printed().contains("to Steve: Sorry, you don't have enough money!"));
            assertNull(steve.getInventory().getItem(tier));
            assertEquals(PRICES[tier] - 1, balance());

            // The missing 1 makes the balance equal the price, which the purchase uses up to 0.
            server.console("eco give Steve 1");
            buy(tier);
            assertEquals(0, balance());
            assertTrue(steve.getInventory().getItem(tier).getItemMeta().getLore().get(2).contains("Key: \uf8ff" + KEYS[tier]));
        }

        // Two menus open at once: each buyer's ticket has the key of the tier they bought
        server.console("join Alex");
        server.console("op Alex");
        server.console("eco give Steve 60");
        server.console("eco give Alex 600");
        server.console("Steve /gambler");
        server.console("Alex /gambler");
        server.console("click Steve 0");
        // Alex clicks slot 2, which is tier 1, after Steve's click, and his ticket lands in his
        // own empty slot 0.
        server.console("click Alex 2");
        assertTrue(server.getPlayer("Alex").getInventory().getItem(0).getItemMeta().getLore().get(2).contains("Key: \uf8ffb2"));
    }

    @Test
    void ticketPaysWithinTierRangeDigitByDigitOneRollAtATime() throws Exception {
        start(true);
        // The five prices plus 60 for the second tier-0 ticket, which lands in slot 5.
        server.console("eco give Steve 666720");
        for (int tier = 0; tier < 5; tier++) {
            buy(tier);
        }
        buy(0);
        int[] otherTaskRuns = {0};
        server.getScheduler().scheduleSyncRepeatingTask(null, () -> otherTaskRuns[0]++, 0, 1);
        for (int tier = 0; tier < 5; tier++) {
            double before = balance();
            printed();
            use(tier);
            assertNull(steve.getInventory().getItem(tier));
            // The ticket in slot 5 is refused while a roll runs and keeps its amount of 1.
            use(5);
            assertEquals(1, steve.getInventory().getItem(5).getAmount());
            // Counting starts at 0 since no tick has run yet, and a payout still comes on tick 1
            // plus 20 per digit, for example 41 for a win of 75.
            int ticks = 0;
            for (; balance() == before && ticks < 400; ticks++) {
                server.getScheduler().tick();
            }
            int won = (int) (balance() - before);
            int digits = String.valueOf(won).length();
            assertTrue(won >= PRICES[tier] / 6 && won <= PRICES[tier] * 10 / 6, "won " + won);
            assertEquals(1 + 20 * digits, ticks);
            String titles = printed();
            // One title per digit and one more.
            assertEquals(digits + 1, titles.split("title for Steve").length - 1, titles);
            assertTrue(titles.contains("{\"text\":\"$" + won + "\""), titles);
        }
        int runs = otherTaskRuns[0];
        // One more tick must run the unrelated task once more.
        server.getScheduler().tick();
        assertEquals(runs + 1, otherTaskRuns[0]);
    }
}
