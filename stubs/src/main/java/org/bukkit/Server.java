// Stand-in for a Minecraft server with Bukkit, Vault and an economy plug-in, written for Gambler: not their code.
// It holds the players and their balances, runs console commands, and is started with a plug-in jar:
//   java -jar stand-in-server.jar PLUGIN.jar [--no-vault]
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(ChatColor.strip(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Double> balances = new HashMap<>();
    private final PluginManager pluginManager;
    /**
     * Runs tasks only when tick() is called, as main does every 50 ms, unlike Bukkit's scheduler,
     * which the server ticks itself.
     */
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();

    // Without Vault no economy is registered; the eco command answers all the same
    public Server(File folder, boolean vault) {
        // Each new Server replaces the one Bukkit.getServer returns; Bukkit's own setServer
        // refuses a second server.
        Bukkit.server = this;
        pluginManager = new PluginManager(new File(folder, "plugins"));
        if (vault) {
            servicesManager.register(Economy.class, name -> balances.getOrDefault(name, 0.0));
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    /**
     * Exact name only, unlike Bukkit's getPlayer, which also accepts a case-insensitive prefix of
     * an online player's name.
     */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    // The economy plug-in's eco command, the title command, and the plug-ins' commands
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        if (words[0].equals("eco") && words.length == 4 && words[1].matches("give|take")) {
            double amount = Double.parseDouble(words[3]) * (words[1].equals("take") ? -1 : 1);
            System.out.println(words[2] + "'s balance: " + balances.merge(words[2], amount, Double::sum));
            return true;
        }
        // The title command only prints its target and JSON text here, instead of showing a title
        // in game.
        if (words[0].equals("title") && words.length == 4) {
            System.out.println("title for " + words[1] + ": " + commandLine.trim().split(" +", 4)[3]);
            return true;
        }
        return pluginManager.command(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // One console line: a player joins, is made op, types a command, clicks, uses an item,
    // or looks at their inventory; anything else is a console command
    public void console(String line) {
        String[] words = line.trim().split(" +");
        try {
            if (words.length >= 2 && words[1].startsWith("/")) {
                dispatchCommand(players.get(words[0]), line.substring(line.indexOf('/') + 1));
            } else if (words[0].equals("join")) {
                players.put(words[1], new Player(words[1]));
                System.out.println(words[1] + " joined");
            } else if (words[0].equals("op")) {
                players.get(words[1]).setOp(true);
                System.out.println(words[1] + " is op");
            } else if (words[0].equals("click")) {
                Player player = players.get(words[1]);
                if (player.getOpenInventory() == null) {
                    System.out.println(words[1] + " has no inventory open");
                } else {
                    pluginManager.callEvent(new InventoryClickEvent(player, player.getOpenInventory(), Integer.parseInt(words[2])));
                }
            } else if (words[0].equals("use")) {
                Player player = players.get(words[1]);
                Action action = words.length > 3 && words[3].equals("block") ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR;
                pluginManager.callEvent(new PlayerInteractEvent(player, action, player.getInventory().getItem(Integer.parseInt(words[2]))));
            } else if (words[0].equals("inv")) {
                System.out.println(ChatColor.strip(players.get(words[1]).getInventory().toString()));
            } else {
                dispatchCommand(console, line);
            }
        } catch (RuntimeException e) {
            System.out.println("Could not do: " + line + " (" + e + ")");
        }
    }

    // Reads console lines from standard input and handles them on the tick thread, 20 ticks a second
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: java -jar stand-in-server.jar PLUGIN.jar [--no-vault]");
            return;
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File("."), !Arrays.asList(args).contains("--no-vault"));
        ScheduledExecutorService tickThread = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "tick");
            thread.setDaemon(true);
            return thread;
        });
        JavaPlugin plugin = tickThread.submit(() -> server.pluginManager.loadPlugin(new File(args[0]))).get();
        tickThread.scheduleAtFixedRate(server.scheduler::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String command = line;
            if (!command.isBlank()) {
                tickThread.submit(() -> server.console(command));
            }
        }
        tickThread.submit(() -> server.pluginManager.disablePlugin(plugin)).get();
    }
}
