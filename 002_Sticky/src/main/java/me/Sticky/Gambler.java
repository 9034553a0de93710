/*
 * Runs a paid gambling menu on a Bukkit server with a Vault economy. The /gambler command fills a
 * shared nine-slot menu with five tier blocks. Clicking one checks the player's Vault balance
 * against that tier's configured cost, takes the cost through a console eco command, and hands out
 * a paper ticket whose third lore line holds a tier marker. Right-clicking a ticket consumes one,
 * picks a random amount in that tier's range, and starts a repeating task that reveals the amount
 * as a title digit by digit before paying it. The wait field is one lock for the whole server: it
 * is set when a roll starts and cleared only at payout.
 */
package me.Sticky;

import java.util.ArrayList;
import java.util.Random;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Gambler extends JavaPlugin implements Listener {

	/**
	 * Prize ranges for tiers a to e, with both ends inclusive. Each tier is ten times the one
	 * before, from 10-100 up to 100000-1000000. They feed the menu labels, the ticket names and
	 * roll().
	 */
	int amin = 10;
	int amax = 100;
	int bmin = 100;
	int bmax = 1000;
	int cmin = 1000;
	int cmax = 10000;
	int dmin = 10000;
	int dmax = 100000;
	int emin = 100000;
	int emax = 1000000;

	/**
	 * Taken once when the plugin object is built. Tier costs are read from it under the keys acost
	 * to ecost, and getInt yields 0 for a missing key.
	 */
	FileConfiguration config=getConfig();

	/**
	 * A single menu shared by every player. Its title is also how onInventoryClick recognises
	 * clicks in it.
	 */
	Inventory inv = Bukkit.createInventory(null, 9, colorize("&4&lGambler:"));
	/**
	 * Scratch item reused by makeGamblerGUI; each tier replaces it with a fresh stack before
	 * placing it.
	 */
	ItemStack is = new ItemStack(Material.IRON_ORE, 1);

	/**
	 * Events are only registered once an economy provider is found, so without Vault the plugin
	 * disables itself and neither the menu nor the ticket handler runs. saveDefaultConfig writes
	 * the bundled config only if none exists yet.
	 */
	public void onEnable() {
		if (!setupEconomy()) {
			System.out.print(ChatColor.DARK_RED + ""
					+ ChatColor.BOLD
					+ "YOU DON'T HAVE VAULT! Please install and try again!");
			this.getServer().getPluginManager().disablePlugin(this);
			return;
		}

		System.out.println("Plugin Enabled");

		getServer().getPluginManager().registerEvents(this, this);
		this.saveDefaultConfig();
	}

	public void onDisable() {
		this.reloadConfig();
		this.saveConfig();
		System.out.println("Plugin Disabled");
	}

	/**
	 * Null until setupEconomy finds a registered Vault Economy provider; read for every balance
	 * check.
	 */
	public static Economy economy = null;

	/**
	 * Returns true only when the services manager has an Economy registration with a non-null
	 * provider.
	 */
	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer()
				.getServicesManager().getRegistration(
						Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}

		return (economy != null);

	}

	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		// Only the gambler command is handled, and it needs the gambler.gamble permission.
		if (cmd.getName().equalsIgnoreCase("gambler")) {
			if (sender.hasPermission("gambler.gamble")) {
				makeGamblerGUI(sender.getName());
			} else {
				sender.sendMessage(colorize("&cSorry, you don't have permission."));
			}
		}
		return false;
	}

	/**
	 * Shared lore buffer used by both the menu builder and the ticket maker. It is cleared before
	 * each item so an item only gets its own lines.
	 */
	ArrayList<String> lore = new ArrayList<>();

	/**
	 * Places the five tier items in the even slots 0, 2, 4, 6 and 8, leaving the odd slots empty.
	 * Each item is named with its range, and its lore lists the configured cost first, then two
	 * descriptive lines; for tier a with acost 50, the lore starts with $50 and says 10 to 100
	 * cash. The block types matter, because onInventoryClick maps coal, iron, gold, diamond and
	 * emerald blocks back to tiers a to e.
	 */
	public void makeGamblerGUI(String p) {

		lore.clear();
		is = new ItemStack(Material.COAL_BLOCK, 1);
		ItemMeta itemMeta = is.getItemMeta();
		itemMeta.setDisplayName(colorize("&4&l$" + amin + "-" + amax));
		is.setItemMeta(itemMeta);

		lore.add(colorize("&c$" + config.getInt("acost")));
		lore.add(colorize("&cThis item has a chance of giving"));
		lore.add(colorize("&cYou " + amin + " to " + amax + " cash!"));
		itemMeta.setLore(lore);
		is.setItemMeta(itemMeta);
		inv.setItem(0, is);

		lore.clear();
		is = new ItemStack(Material.IRON_BLOCK, 1);
		itemMeta = is.getItemMeta();
		itemMeta.setDisplayName(colorize("&4&l$" + bmin + "-" + bmax));
		is.setItemMeta(itemMeta);

		lore.add(colorize("&c$" + config.getInt("bcost")));
		lore.add(colorize("&cThis item has a chance of giving"));
		lore.add(colorize("&cYou " + bmin + " to " + bmax + " cash!"));
		itemMeta.setLore(lore);
		is.setItemMeta(itemMeta);

		lore.clear();
		inv.setItem(2, is);

		is = new ItemStack(Material.GOLD_BLOCK, 1);
		itemMeta = is.getItemMeta();
		itemMeta.setDisplayName(colorize("&4&l$" + cmin + "-" + cmax));
		is.setItemMeta(itemMeta);
		lore.add(colorize("&c$" + config.getInt("ccost")));
		lore.add(colorize("&cThis item has a chance of giving"));
		lore.add(colorize("&cYou " + cmin + " to " + cmax + " cash!"));
		itemMeta.setLore(lore);
		is.setItemMeta(itemMeta);

		lore.clear();
		inv.setItem(4, is);

		is = new ItemStack(Material.DIAMOND_BLOCK, 1);
		itemMeta = is.getItemMeta();
		itemMeta.setDisplayName(colorize("&4&l$" + dmin + "-" + dmax));
		is.setItemMeta(itemMeta);
		lore.add(colorize("&c$" + config.getInt("dcost")));
		lore.add(colorize("&cThis item has a chance of giving"));
		lore.add(colorize("&cYou " + dmin + " to " + dmax + " cash!"));
		itemMeta.setLore(lore);
		is.setItemMeta(itemMeta);

		lore.clear();
		inv.setItem(6, is);

		is = new ItemStack(Material.EMERALD_BLOCK, 1);
		itemMeta = is.getItemMeta();
		itemMeta.setDisplayName(colorize("&4&l$" + emin + "-" + emax));
		is.setItemMeta(itemMeta);
		lore.add(colorize("&c$" + config.getInt("ecost")));
		lore.add(colorize("&cThis item has a chance of giving"));
		lore.add(colorize("&cYou " + emin + " to " + emax + " cash!"));
		itemMeta.setLore(lore);
		is.setItemMeta(itemMeta);

		lore.clear();
		inv.setItem(8, is);

		// Looks the player up by name, so the sender needs to be an online player for the menu to
		// open.
		Bukkit.getServer().getPlayer(p).openInventory(inv);

	}

	/**
	 * Server-wide lock, true from the moment a ticket starts a roll until that roll pays out.
	 * While it is set, interact ignores every right click from any player.
	 */
	boolean wait=false;

	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		// Menu clicks are recognised by title. The click is cancelled so no block can be taken
		// out, and the menu closes on any click, even on an empty slot.
		if (e.getInventory().getName() == inv.getName()) {
			e.setCancelled(true);
			e.getWhoClicked().closeInventory();
			if (e.getCurrentItem() == null) {
				return;
			}

			// firstEmpty returns -1 when there is no free slot, so a ticket is only made when it
			// can be stored.
			if (e.getWhoClicked().getInventory().firstEmpty() != -1) {
				lore.clear();

				// Each tier builds a paper ticket whose third lore line holds the marker
				// interact() looks for, so that line must stay at index 2. Example: with a balance
				// of 40 and acost 50, the player gets the message and nothing is taken. With a
				// balance of 60, the cost is taken through the console eco take command and the
				// ticket is added.
				if (e.getCurrentItem().getType() == Material.COAL_BLOCK) {

					ItemStack itema = new ItemStack(Material.PAPER);
					ItemMeta itemm = itema.getItemMeta();

					lore.add(colorize("&aRight click to win!"));
					lore.add(colorize("&aIf you rename this item in any way, it won't work!"));
					lore.add(colorize("&aKey: \uf8ffa1"));
					itemm.setDisplayName(colorize("&5&l$" + amin + "-" + amax + "!"));
					itemm.setLore(lore);
					itema.setItemMeta(itemm);

					if(economy.getBalance(e.getWhoClicked().getName()) < config.getInt("acost")){
						e.getWhoClicked().sendMessage(colorize("&cSorry, you don't have enough money!"));
					}else{
						Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "eco take "+e.getWhoClicked().getName()+" "+config.getInt("acost"));
						e.getWhoClicked().getInventory().addItem(itema);
					}
					
				}
				if (e.getCurrentItem().getType() == Material.IRON_BLOCK) {

					ItemStack itemb = new ItemStack(Material.PAPER);
					ItemMeta itemm = itemb.getItemMeta();

					lore.add(colorize("&aRight click to win!"));
					lore.add(colorize("&aIf you rename this item in any way, it won't work!"));
					lore.add(colorize("&aKey: \uf8ffb2"));
					itemm.setDisplayName(colorize("&5&l$" + bmin + "-" + bmax + "!"));
					itemm.setLore(lore);
					itemb.setItemMeta(itemm);

					if(economy.getBalance(e.getWhoClicked().getName()) < config.getInt("bcost")){
						e.getWhoClicked().sendMessage(colorize("&cSorry, you don't have enough money!"));
					}else{
						Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "eco take "+e.getWhoClicked().getName()+" "+config.getInt("bcost"));
						e.getWhoClicked().getInventory().addItem(itemb);
					}
					
				}
				if (e.getCurrentItem().getType() == Material.GOLD_BLOCK) {
					
					ItemStack itemc = new ItemStack(Material.PAPER);
					ItemMeta itemm = itemc.getItemMeta();

					lore.add(colorize("&aRight click to win!"));
					lore.add(colorize("&aIf you rename this item in any way, it won't work!"));
					lore.add(colorize("&aKey: \uf8ffc3"));
					itemm.setDisplayName(colorize("&5&l$" + cmin + "-" + cmax + "!"));
					itemm.setLore(lore);
					itemc.setItemMeta(itemm);

					if(economy.getBalance(e.getWhoClicked().getName()) < config.getInt("ccost")){
						e.getWhoClicked().sendMessage(colorize("&cSorry, you don't have enough money!"));
					}else{
						Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "eco take "+e.getWhoClicked().getName()+" "+config.getInt("ccost"));
						e.getWhoClicked().getInventory().addItem(itemc);
					}
					
				}
				if (e.getCurrentItem().getType() == Material.DIAMOND_BLOCK) {

					ItemStack itemd = new ItemStack(Material.PAPER);
					ItemMeta itemm = itemd.getItemMeta();

					lore.add(colorize("&aRight click to win!"));
					lore.add(colorize("&aIf you rename this item in any way, it won't work!"));
					lore.add(colorize("&aKey: \uf8ffd4"));
					itemm.setDisplayName(colorize("&5&l$" + dmin + "-" + dmax + "!"));
					itemm.setLore(lore);
					itemd.setItemMeta(itemm);
					
					if(economy.getBalance(e.getWhoClicked().getName()) < config.getInt("dcost")){
						e.getWhoClicked().sendMessage(colorize("&cSorry, you don't have enough money!"));
					}else{
						Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "eco take "+e.getWhoClicked().getName()+" "+config.getInt("dcost"));
						e.getWhoClicked().getInventory().addItem(itemd);
					}
					
				}
				// Same flow as the other tiers, except that the meta is applied to the ticket only
				// after the cost has been taken.
				if (e.getCurrentItem().getType() == Material.EMERALD_BLOCK) {

					ItemStack iteme = new ItemStack(Material.PAPER);
					ItemMeta itemm = iteme.getItemMeta();

					lore.add(colorize("&aRight click to win!"));
					lore.add(colorize("&aIf you rename this item in any way, it won't work!"));
					lore.add(colorize("&aKey: \uf8ffe5"));
					itemm.setDisplayName(colorize("&5&l$" + emin + "-" + emax + "!"));
					itemm.setLore(lore);

					if(economy.getBalance(e.getWhoClicked().getName()) < config.getInt("ecost")){
						e.getWhoClicked().sendMessage(colorize("&cSorry, you don't have enough money!"));
					}else{
						Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "eco take "+e.getWhoClicked().getName()+" "+config.getInt("ecost"));
						iteme.setItemMeta(itemm);
						e.getWhoClicked().getInventory().addItem(iteme);
					}

				}

			} else {
				e.getWhoClicked().sendMessage(
						colorize("&cSorry, your inventory is full!"));
			}
		}
	}

	// Translates '&' color and format codes into chat colors
	private String colorize(String lines) {
		// replaceAll treats each pattern as a regex, but neither & nor these letters and digits
		// are special in a regex. Only the codes listed here are translated; any other &-pair
		// stays as written.
		lines = lines.replaceAll("&0", ChatColor.BLACK + "");
		lines = lines.replaceAll("&1", ChatColor.DARK_BLUE + "");
		lines = lines.replaceAll("&2", ChatColor.DARK_GREEN + "");
		lines = lines.replaceAll("&3", ChatColor.DARK_AQUA + "");
		lines = lines.replaceAll("&4", ChatColor.DARK_RED + "");
		lines = lines.replaceAll("&5", ChatColor.DARK_PURPLE + "");
		lines = lines.replaceAll("&6", ChatColor.GOLD + "");
		lines = lines.replaceAll("&7", ChatColor.GRAY + "");
		lines = lines.replaceAll("&8", ChatColor.DARK_GRAY + "");
		lines = lines.replaceAll("&9", ChatColor.BLUE + "");
		lines = lines.replaceAll("&a", ChatColor.GREEN + "");
		lines = lines.replaceAll("&b", ChatColor.AQUA + "");
		lines = lines.replaceAll("&c", ChatColor.RED + "");
		lines = lines.replaceAll("&d", ChatColor.LIGHT_PURPLE + "");
		lines = lines.replaceAll("&e", ChatColor.YELLOW + "");
		lines = lines.replaceAll("&f", ChatColor.WHITE + "");
		lines = lines.replaceAll("&k", ChatColor.MAGIC + "");
		lines = lines.replaceAll("&n", ChatColor.UNDERLINE + "");
		lines = lines.replaceAll("&l", ChatColor.BOLD + "");
		lines = lines.replaceAll("&m", ChatColor.STRIKETHROUGH + "");

		return lines;
	}

	/**
	 * Runs at HIGH priority. A true result from interact means a ticket was spent and a roll
	 * started, which is logged to the console.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerUse(PlayerInteractEvent event) {
		if (interact(event)) {
			System.out.println(event.getPlayer().getName() + " Used a Key");
		}
	}

	/**
	 * Only right clicks in the air or on a block count. The held item needs at least three lore
	 * lines, and the third must contain one of the five tier markers; the matching tier's range
	 * goes to roll(). The lock is set before rolling and the held stack shrinks by one, so a stack
	 * of three tickets becomes two.
	 */
	private boolean interact(PlayerInteractEvent event) {
		if (event.getAction().equals(Action.RIGHT_CLICK_AIR)
				|| event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			
			if(wait){
				return false;
			}
			
			
			Player p = event.getPlayer();
			ItemStack clicked = event.getItem();

			if (clicked == null || !clicked.hasItemMeta() || !clicked.getItemMeta().hasLore()
					|| clicked.getItemMeta().getLore().size() < 3) {
				return false;
			}
			
			if(!wait){
				
				// The third lore line carries the key that selects the prize range
				if (clicked.getItemMeta().getLore().get(2).contains("Key: \uf8ffa1")) {
					wait = true;
					roll(amin, amax, p);
					event.getItem().setAmount(event.getItem().getAmount() - 1);
					return true;
				} else if (clicked.getItemMeta().getLore().get(2).contains("Key: \uf8ffb2")) {
					wait = true;
					roll(bmin, bmax, p);
					event.getItem().setAmount(event.getItem().getAmount() - 1);
					return true;
				} else if (clicked.getItemMeta().getLore().get(2).contains("Key: \uf8ffc3")) {
					wait = true;
					roll(cmin, cmax, p);
					event.getItem().setAmount(event.getItem().getAmount() - 1);
					return true;
				} else if (clicked.getItemMeta().getLore().get(2).contains("Key: \uf8ffd4")) {
					wait = true;
					roll(dmin, dmax, p);
					event.getItem().setAmount(event.getItem().getAmount() - 1);
					return true;
				} else if (clicked.getItemMeta().getLore().get(2).contains("Key: \uf8ffe5")) {
					wait = true;
					roll(emin, emax, p);
					event.getItem().setAmount(event.getItem().getAmount() - 1);
					return true;
				} else {
					return false;
				}
			}else{
				event.getPlayer().sendMessage(colorize("&cSorry, someone else is currently doing that."));
				return false;
			}
		}
		return false;
	}

	/**
	 * nextInt(n) gives 0 to n-1, so adding minnum yields minnum to maxnum inclusive. For 10 and
	 * 100, n is 91 and the result lies between 10 and 100.
	 */
	private void roll(int minnum, int maxnum, Player player) {
		wait = true;
		Random rn = new Random();
		int n = maxnum - minnum + 1;
		int i = rn.nextInt(n);
		final int randomNum = minnum + i;
		// One-element array so the runnable can read the task id, which is only known after
		// scheduling returns. The task starts with no delay and repeats every 20 ticks.
		final int[] task = new int[1];
		// Reveals the won amount one digit per second as a title, then pays it out
		task[0] = this.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

			String shownDigits = "";
			String hiddenDigits = randomNum+"";

			@Override
			public void run() {
				wait = true;
				// For 457, the runs show $ with hidden 457, then $4 with 57, $45 with 7, and $457
				// with nothing. The fifth run, four seconds in at 20 ticks per second, finds no
				// hidden digits, pays 457, clears the lock and cancels the task. Cancelling does
				// not end the current run, so the full title is sent once more below.
				if (hiddenDigits.length() == 0) {
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "eco give " + player.getName()+" "+randomNum);
					wait = false;
					getServer().getScheduler().cancelTask(task[0]);
				}

				Bukkit.getServer().dispatchCommand(
						Bukkit.getConsoleSender(),
						"title " + player.getName()
								+ " title [\"\",{\"text\":\"$" + shownDigits+ "\",\"color\":\"white\",\"bold\":true},{\"text\":\"" + hiddenDigits + "\",\"color\":\"white\",\"bold\":true,\"obfuscated\":true}]");

				if (hiddenDigits.length() > 0) {
					shownDigits += hiddenDigits.charAt(0);
					hiddenDigits = hiddenDigits.substring(1);
				}
			}
		}, 0L, 20L);
	}
}
