// Stand-in for the Paper server, for running AntiXray here: not the real one.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Biome;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final String version;
    private final File pluginsFolder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /** Every line printed to the console. */
    public final List<String> console = new ArrayList<>();
    public final CommandSender consoleSender = new CommandSender() {
        @Override
        public void sendMessage(String message) { print(message); }
        @Override
        public boolean hasPermission(String permission) { return true; }
    };

    public Server(String version, File pluginsFolder) {
        this.version = version;
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
        createWorld("world", World.Environment.NORMAL, Biome.PLAINS);
        createWorld("world_nether", World.Environment.NETHER, Biome.NETHER_WASTES);
        createWorld("world_the_end", World.Environment.THE_END, Biome.THE_END);
    }

    public String getVersion() { return version; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    public World getWorld(String name) { return worlds.get(name); }
    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
    public Player getPlayer(String name) { return players.get(name); }

    public World createWorld(String name, World.Environment environment, Biome biome) {
        World world = new World(name, environment, biome);
        worlds.put(name, world);
        return world;
    }

    /** Loads the plug-in that plugin.yml on the classpath names, then enables it. */
    public JavaPlugin loadPlugin() throws ReflectiveOperationException, IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        plugins.add(plugin);
        // The plug-in is enabled right after it is made, without the dependency checks a Bukkit
        // server makes first.
        print("[INFO] Enabling " + description.getName() + " v" + description.getVersion());
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            print("[INFO] Disabling " + plugin.getName());
            plugin.onDisable();
        }
        plugins.clear();
    }

    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        for (JavaPlugin plugin : plugins) {
            // Only command names listed in plugin.yml match, compared in lower case; aliases and
            // the command's permission are not checked here, as Bukkit would check them.
            if (plugin.getDescription().getCommands().containsKey(words[0].toLowerCase())) {
                // The boolean from onCommand is dropped, so returning false sends no usage message
                // here, where Bukkit would send the command's usage.
                plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    public Player join(String name, Location location) {
        Player player = new Player(name, location);
        players.put(name, player);
        print("[INFO] " + name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        Player player = players.get(name);
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(name);
        player.setOnline(false);
        print("[INFO] " + name + " left the game");
    }

    public void print(String line) {
        console.add(line);
        System.out.println(line);
    }
}
