package org.obnora.tasks;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.obnora.AntiXray;
import org.obnora.utils.ConfigManager;

public class OreReplaceTask {
    private final AntiXray plugin;
    private final ConfigManager configManager;
    /**
     * Each handle is null while its timer is not scheduled, which is what stopTasks and isRunning
     * rely on.
     */
    private BukkitTask mainTask;
    private BukkitTask cleanupTask;
    private BukkitTask statsTask;

    public OreReplaceTask(AntiXray plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
    }

    public void startTasks() {
        // Cancelling first keeps a second call, or restartTasks, from stacking a duplicate set of
        // timers.
        stopTasks();

        // Read only here, so a changed interval takes effect only after restartTasks. The value is
        // the smallest interval among enabled worlds, e.g. worlds at 20 and 10 ticks give 10.
        long updateInterval = configManager.getUpdateInterval();
        
        // Create main processing task
        mainTask = new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    plugin.getObfuscationEngine().processNearbyChunks();
                    
                    // Log performance stats if needed
                    logPerformanceStats();
                } catch (Exception e) {
                    // Only the exception message is logged, not the stack trace.
                    plugin.getLogger().warning("Error in main processing task: " + e.getMessage());
                }
            }
        }.runTaskTimer(plugin, 0L, updateInterval);

        // Create cleanup task
        cleanupTask = new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    // Perform cleanup operations
                    performCleanupOperations();
                } catch (Exception e) {
                    plugin.getLogger().warning("Error in cleanup task: " + e.getMessage());
                }
            }
        }.runTaskTimer(plugin, 6000L, 6000L); // Every 5 minutes

        // Create stats task
        statsTask = new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    logStatistics();
                } catch (Exception e) {
                    plugin.getLogger().warning("Error in stats task: " + e.getMessage());
                }
            }
        }.runTaskTimer(plugin, 12000L, 12000L); // Every 10 minutes

        plugin.getLogger().info("Scheduled tasks started with interval: " + updateInterval + " ticks");
    }

    public void stopTasks() {
        if (mainTask != null) {
            mainTask.cancel();
            mainTask = null;
        }
        
        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;
        }
        
        if (statsTask != null) {
            statsTask.cancel();
            statsTask = null;
        }
    }

    public void restartTasks() {
        stopTasks();
        startTasks();
    }

    private void logPerformanceStats() {
        if (!configManager.isDebug()) {
            return; // Only log if debug mode is enabled
        }

        // Log performance stats every 30 seconds when debug enabled
        if (System.currentTimeMillis() % 30000 < 50) { // Roughly every 30 seconds
            // Reached only when the wall-clock millisecond modulo 30000 is below 50, so a run logs
            // only if it lands in the first 50 ms of a 30-second window; whether a given window
            // logs depends on when the timer happens to fire.
            String status = plugin.getObfuscationEngine().getEngineStatus();
            plugin.getLogger().info("Performance: " + status);
            
            // Log memory usage
            Runtime runtime = Runtime.getRuntime();
            // Used heap is total minus free, turned into whole megabytes by integer division, e.g.
            // 1,610,612,736 bytes in use gives 1536.
            long usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024;
            long maxMemory = runtime.maxMemory() / 1024 / 1024;
            
            plugin.getLogger().info("Memory: " + usedMemory + "MB / " + maxMemory + "MB");
        }
    }

    private void performCleanupOperations() {
        int playerCount = Bukkit.getOnlinePlayers().size();
        
        if (configManager.isDebug()) {
            plugin.getLogger().info("Cleanup: " + playerCount + " players online");
        }
    }

    private void logStatistics() {
        if (!configManager.isDebug()) {
            return;
        }

        int protectedBlocks = plugin.getOreManager().getProtectedOres().size();
        int enabledWorlds = configManager.getEnabledWorlds().size();
        int onlinePlayers = Bukkit.getOnlinePlayers().size();
        // Players holding antixray.bypass are excluded, so the remainder is reported as protected.
        int protectedPlayers = (int) Bukkit.getOnlinePlayers().stream()
                .filter(player -> !player.hasPermission("antixray.bypass"))
                .count();

        plugin.getLogger().info("Statistics:");
        plugin.getLogger().info("  Protected blocks: " + protectedBlocks);
        plugin.getLogger().info("  Enabled worlds: " + enabledWorlds);
        plugin.getLogger().info("  Online players: " + onlinePlayers + " (" + protectedPlayers + " protected)");
        plugin.getLogger().info("  Obfuscation mode: " + configManager.getMode());
    }

    public void processImmediately() {
        // Force immediate processing without waiting for the scheduled task
        new BukkitRunnable() {
            @Override
            public void run() {
                plugin.getObfuscationEngine().processNearbyChunks();
            }
        }.runTask(plugin);
    }

    public void processPlayerImmediately(Player player) {
        // The player is used only for this guard. A null, offline or bypassing player gets nothing
        // scheduled, and anyone else triggers the same pass over all nearby chunks as
        // processImmediately.
        if (player == null || !player.isOnline() || player.hasPermission("antixray.bypass")) {
            return;
        }

        // Triggers a processing pass over all nearby chunks
        new BukkitRunnable() {
            @Override
            public void run() {
                plugin.getObfuscationEngine().processNearbyChunks();
            }
        }.runTask(plugin);
    }

    public boolean isRunning() {
        // A handle that exists but was cancelled elsewhere also counts as stopped.
        return mainTask != null && !mainTask.isCancelled();
    }

    public String getTaskStatus() {
        if (!isRunning()) {
            return "STOPPED";
        }
        
        // While running, the status is an empty string, so only the stopped case carries text.
        return "";
    }
}
