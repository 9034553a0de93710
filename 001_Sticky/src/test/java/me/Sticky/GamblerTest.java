/*
 * Runs the Gambler plug-in from target/classes on a fresh test server in a temporary folder with a
 * Vault economy, and checks its config file, its menu, ticket sales and ticket payouts. Standard
 * output is captured, so what the server and plug-in print is read back through printed(). Each
 * test joins Steve without op; buy opens the menu and clicks a tier, and use right-clicks the item
 * in a slot.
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
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Gambler 001 as the stand-in server loads it from target/classes
class GamblerTest {

    /**
     * All three arrays are indexed by tier 0 to 4, and the menu shows tier t in slot 2*t.
     */
    static final Material[] BLOCKS = {Material.COAL_BLOCK, Material.IRON_BLOCK, Material.GOLD_BLOCK, Material.DIAMOND_BLOCK, Material.EMERALD_BLOCK};
    /**
     * Default prices, each ten times the one before; their sum is 666660.
     */
    static final int[] PRICES = {60, 600, 6000, 60000, 600000};
    /**
     * Key text that a ticket of each tier carries in its third lore line.
     */
    static final String[] KEYS = {"a1", "b2", "c3", "d4", "e5"};

    @TempDir
    Path folder;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Put back by restore after each test, so later output stops going to this buffer.
     */
    final PrintStream stdout = System.out;
    Server server;
    JavaPlugin plugin;
    Player steve;

    @BeforeEach
    void start() throws Exception {
        System.setOut(new PrintStream(out, true, "UTF-8"));
        server = new Server(folder.toFile(), true);
        plugin = server.getPluginManager().loadPlugin(new File("target/classes"));
        server.console("join Steve");
        steve = server.getPlayer("Steve");
    }

    @AfterEach
    void restore() {
        System.setOut(stdout);
    }

    /**
     * Returns what was printed since the last call and empties the buffer.
     */
    String printed() throws Exception {
        String text = out.toString("UTF-8");
        out.reset();
        return text;
    }

    double balance() {
        return server.getServicesManager().getRegistration(Economy.class).getProvider().getBalance("Steve");
    }

    /**
     * Tier 3, for example, clicks slot 6; the event is returned so its cancellation can be
     * checked.
     */
    InventoryClickEvent buy(int tier) {
        server.console("Steve /gambler");
        InventoryClickEvent click = new InventoryClickEvent(steve, steve.getOpenInventory(), 2 * tier);
        server.getPluginManager().callEvent(click);
        return click;
    }

    void use(int slot, Action action) {
        server.getPluginManager().callEvent(new PlayerInteractEvent(steve, action, steve.getInventory().getItem(slot)));
    }

    @Test
    void firstStartWritesConfigAndRestartReadsEditedPrice() throws Exception {
        Path config = folder.resolve("plugins/Gambler/config.yml");
        String written = Files.readString(config);
        for (int tier = 0; tier < 5; tier++) {
            // The trailing newline makes the match exact, so cost: 60 is not found inside cost:
            // 600.
            assertTrue(written.contains("cost: " + PRICES[tier] + "\n"), written);
        }
        Files.writeString(config, written.replace("acost: 60\n", "acost: 75\n"));
        // Loading again makes the plug-in read the edited file, so slot 0 must show $75.
        server.getPluginManager().disablePlugin(plugin);
        server.getPluginManager().loadPlugin(new File("target/classes"));
        server.console("op Steve");
        server.console("Steve /gambler");
        assertTrue(steve.getOpenInventory().getItem(0).getItemMeta().getLore().contains("\u00a7c$75"));
    }

    @Test
    void menuOpensForOpsOnlyWithPricesFromConfig() throws Exception {
        server.console("Steve /gambler");
        assertTrue(printed().contains("Sorry, you don't have permission."));
        assertNull(steve.getOpenInventory());

        server.console("op Steve");
        server.console("Steve /gambler");
        Inventory menu = steve.getOpenInventory();
        assertEquals("\u00a74\u00a7lBans:", menu.getName());
        for (int tier = 0; tier < 5; tier++) {
            ItemStack block = menu.getItem(2 * tier);
            assertEquals(BLOCKS[tier], block.getType());
            assertTrue(block.getItemMeta().getLore().contains("\u00a7c$" + PRICES[tier]), block.toString());
        }
    }

    @Test
    void clickTakesTierPriceAndGivesTicketUnlessInventoryFull() throws Exception {
        server.console("op Steve");
        // Covers one ticket per tier: 1000000 minus 666660 leaves 333340.
        server.console("eco give Steve 1000000");
        server.console("Steve /gambler");
        // Slot 1 lies between tiers, and the click must still close the menu without a handler
        // failure being reported.
        server.console("click Steve 1");
        assertNull(steve.getOpenInventory());
        assertFalse(printed().contains("Could not pass"));
        double expected = 1000000;
        for (int tier = 0; tier < 5; tier++) {
            InventoryClickEvent click = buy(tier);
            expected -= PRICES[tier];
            assertTrue(click.isCancelled());
            assertNull(steve.getOpenInventory());
            assertEquals(expected, balance());
            // Earlier tickets hold the slots below, so tier t's ticket lands in the first empty
            // slot, which is t.
            ItemStack ticket = steve.getInventory().getItem(tier);
            assertEquals(Material.PAPER, ticket.getType());
            assertTrue(ticket.getItemMeta().getLore().get(2).contains("Key: \uf8ff" + KEYS[tier]));
        }

        for (int slot = 5; slot < 36; slot++) {
            steve.getInventory().setItem(slot, new ItemStack(Material.PAPER));
        }
        printed();
        buy(0);
        assertTrue(printed().contains("Sorry, your inventory is full!"));
        assertEquals(expected, balance());
    }

    @Test
    void ticketRevealsDigitsOneASecondThenPaysWithinTierRange() throws Exception {
        server.console("op Steve");
        // Exactly the five prices, so buying ends at 0 and every later rise is a payout.
        server.console("eco give Steve 666660");
        for (int tier = 0; tier < 5; tier++) {
            buy(tier);
        }
        steve.getInventory().setItem(5, new ItemStack(Material.PAPER));
        int[] otherTaskRuns = {0};
        // An unrelated task run every tick; its count shows whether rolls hold up the scheduler.
        server.getScheduler().scheduleSyncRepeatingTask(null, () -> otherTaskRuns[0]++, 0, 1);
        for (int tier = 0; tier < 5; tier++) {
            double before = balance();
            printed();
            use(tier, Action.RIGHT_CLICK_AIR);
            assertNull(steve.getInventory().getItem(tier));
            server.getScheduler().tick();
            if (tier < 4) {
                // While a roll runs, the next ticket is refused both on a block and in the air,
                // and it keeps its amount.
                for (Action action : new Action[] {Action.RIGHT_CLICK_BLOCK, Action.RIGHT_CLICK_AIR}) {
                    use(tier + 1, action);
                    assertEquals(1, steve.getInventory().getItem(tier + 1).getAmount());
                }
            }
            int ticks = 1;
            for (; balance() == before && ticks < 400; ticks++) {
                server.getScheduler().tick();
            }
            int won = (int) (balance() - before);
            int digits = String.valueOf(won).length();
            // The 60 ticket, for example, must pay between 10 and 100.
            assertTrue(won >= PRICES[tier] / 6 && won <= PRICES[tier] * 10 / 6, "won " + won);
            // This is the first tick plus 20 per digit, so a 3-digit win like 250 pays on tick 61.
            assertEquals(1 + 20 * digits, ticks);
            String titles = printed();
            assertEquals(tier < 4, titles.contains("to Steve: Sorry, someone else is currently doing that."), titles);
            // One title per digit and one more, so 4 titles for a 3-digit win.
            assertEquals(digits + 1, titles.split("title for Steve").length - 1, titles);
            assertTrue(titles.contains("{\"text\":\"$" + won + "\""), titles);
        }

        int runs = otherTaskRuns[0];
        // Plain paper must print nothing, stay in its slot and leave the other task running.
        use(5, Action.RIGHT_CLICK_AIR);
        server.getScheduler().tick();
        assertEquals(runs + 1, otherTaskRuns[0]);
        assertEquals("", printed());
        assertEquals(1, steve.getInventory().getItem(5).getAmount());
    }
}
