package org.obnora;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.obnora.listeners.ChunkListener;
import org.obnora.listeners.PlayerListener;
import org.obnora.obfuscation.ObfuscationEngine;
import org.obnora.tasks.OreReplaceTask;
import org.obnora.utils.ConfigManager;
import org.obnora.utils.OreManager;

public class AntiXray extends JavaPlugin {

    private ConfigManager configManager;
    private OreManager oreManager;
    private ObfuscationEngine obfuscationEngine;
    private BukkitTask updateTask;
    private OreReplaceTask oreReplaceTask;
    /**
     * UUIDs of players who get debug messages in chat; each config load clears the set and
     * rebuilds it, so toggles made with the debug command last only until the next reload.
     */
    private final Set<UUID> debugPlayers = new HashSet<>();

    @Override
    @SuppressWarnings("UnstableApiUsage")
    public void onEnable() {
        // Initialize managers
        this.configManager = new ConfigManager(this);
        this.oreManager = new OreManager(this);
        this.obfuscationEngine = new ObfuscationEngine(this);

        // Check for Folia
        boolean isFolia = Bukkit.getVersion().contains("Folia");
        if (isFolia && configManager != null && configManager.useFolia()) {
            getLogger().warning("Folia detected! Some features may work differently.");
        }

        // Register listeners
        getServer().getPluginManager().registerEvents(new ChunkListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);

        // Load debug players
        loadDebugPlayers();

        // Start update task
        oreReplaceTask = new OreReplaceTask(this);
        // The replace task is created last because it takes the fully built plugin and starts
        // running at once.
        oreReplaceTask.startTasks();

        getLogger().info("AntiXray enabled successfully for Minecraft 1.21.4!");
        getLogger().info("Mode: " + configManager.getMode());
    }

    @Override
    public void onDisable() {
        // The null check covers a disable that follows an enable which stopped before the task was
        // created.
        if (oreReplaceTask != null) {
            oreReplaceTask.stopTasks();
        }
        obfuscationEngine.cleanup();
        getLogger().info("AntiXray disabled.");
    }

    private void startUpdateTask() {
        updateTask = Bukkit.getScheduler().runTaskTimer(this, () -> {
            obfuscationEngine.processNearbyChunks();
        }, 0L, configManager.getUpdateInterval());
    }

    /**
     * Config is reloaded first because the ore list, the engine and the debug list are all rebuilt
     * from it; the tasks restart last so they pick up the new settings.
     */
    public void reloadConfiguration() {
        configManager.reloadConfig();
        oreManager.reloadOres();
        obfuscationEngine.reloadEngine();
        loadDebugPlayers();

        oreReplaceTask.restartTasks();
    }

    private void loadDebugPlayers() {
        // Clearing first means UUIDs removed from the config stop getting debug output.
        debugPlayers.clear();
        for (String uuidStr : configManager.getDebugPlayers()) {
            try {
                debugPlayers.add(UUID.fromString(uuidStr));
            } catch (IllegalArgumentException e) {
                getLogger().warning("Invalid UUID in debug-players: " + uuidStr);
            }
        }
    }

    /**
     * Flips membership for this player only; the change is kept in memory and is not written to
     * config.
     */
    public void toggleDebugMode(Player player) {
        UUID uuid = player.getUniqueId();
        if (debugPlayers.contains(uuid)) {
            debugPlayers.remove(uuid);
            player.sendMessage("§7[AntiXray] §cDebug mode disabled");
        } else {
            debugPlayers.add(uuid);
            player.sendMessage("§7[AntiXray] §aDebug mode enabled");
        }
    }

    public boolean isDebugPlayer(Player player) {
        return debugPlayers.contains(player.getUniqueId());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Bare /antixray prints the plugin version and the usage line.
        if (args.length == 0) {
            sender.sendMessage("§6AntiXray §7- §fVersion " + getDescription().getVersion());
            sender.sendMessage("§7Usage: /antixray <reload|status|debug>");
            return true;
        }

        // Lowercasing makes subcommands case-insensitive. Every path returns true, so Bukkit never
        // prints the plugin.yml usage text.
        switch (args[0].toLowerCase()) {
            case "reload":
                if (!sender.hasPermission("antixray.admin")) {
                    sender.sendMessage("§cNo permission!");
                    return true;
                }
                reloadConfiguration();
                sender.sendMessage("§aConfiguration reloaded!");
                break;

            case "status":
                sender.sendMessage("§6AntiXray Status:");
                sender.sendMessage("§7Mode: §f" + configManager.getMode());
                sender.sendMessage("§7Protected blocks: §f" + oreManager.getProtectedOres().size());
                sender.sendMessage("§7Active worlds: §f" + configManager.getEnabledWorlds().size());
                // Folia is reported as in use only when the config enables it and the server
                // version string also contains "Folia".
                sender.sendMessage("§7Using Folia: §f" + (configManager.useFolia() && Bukkit.getVersion().contains("Folia")));
                break;

            case "debug":
                // Debug state is keyed by player UUID, so the console cannot use this subcommand.
                if (!(sender instanceof Player)) {
                    sender.sendMessage("§cThis command can only be used by players!");
                    return true;
                }
                Player player = (Player) sender;
                if (!player.hasPermission("antixray.admin")) {
                    sender.sendMessage("§cNo permission!");
                    return true;
                }
                toggleDebugMode(player);
                break;

            default:
                sender.sendMessage("§cUnknown command!");
        }

        return true;
    }

    // Getters для других классов
    public ConfigManager getConfigManager() { return configManager; }
    public OreManager getOreManager() { return oreManager; }
    public ObfuscationEngine getObfuscationEngine() { return obfuscationEngine; }
    public OreReplaceTask getOreReplaceTask() { return oreReplaceTask; }
}
