/*
 * Wraps the plugin's YAML configuration and exposes typed getters under the anti-xray section,
 * each with its own default for a missing key. The FileConfiguration is cached in a field and
 * replaced only by reloadConfig. Every getter queries that cached object on each call, so all of
 * them see reloaded values at once. World radius and enabled lookups try the given name first.
 * They then fall back to a legacy folder name for the three vanilla dimension keys.
 */
package org.obnora.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.obnora.AntiXray;

public class ConfigManager {
    private final AntiXray plugin;
    private FileConfiguration config;

    public ConfigManager(AntiXray plugin) {
        this.plugin = plugin;

        // Writes the bundled default file only when none exists yet, leaving an existing config
        // untouched.
        plugin.saveDefaultConfig();
        this.config = plugin.getConfig();
    }

    public void reloadConfig() {
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    // Main obfuscation settings
    public String getMode() {
        return config.getString("anti-xray.mode", "SMART");
    }

    public int getRadius(String worldName) {
        // First try to get world-specific radius using the full world key
        int radius = config.getInt("anti-xray.worlds." + worldName + ".radius", -1);
        
        // If not found, try with legacy name mapping
        if (radius == -1) {
            // -1 marks the direct key as not found, so a radius explicitly set to -1 is also
            // treated as missing. For example, minecraft:the_nether with no entry of its own reads
            // world_nether's radius, or 2 if that is absent too.
            String legacyName = getLegacyWorldName(worldName);
            radius = config.getInt("anti-xray.worlds." + legacyName + ".radius", 2);
        }
        
        return radius;
    }
    
    private String getLegacyWorldName(String worldKey) {
        switch (worldKey) {
            case "minecraft:overworld":
                return "world";
            case "minecraft:the_nether":
                return "world_nether";
            case "minecraft:the_end":
                return "world_the_end";
            default:
                return worldKey; // Return as-is for other worlds
        }
    }

    public int getUpdateInterval() {
        // Get minimum update interval from all enabled worlds
        int minInterval = Integer.MAX_VALUE;
        for (String world : getEnabledWorlds()) {
            // Each enabled world defaults to 20 ticks when it sets no interval. With no enabled
            // worlds, the 20 fallback below applies instead of Integer.MAX_VALUE.
            int interval = config.getInt("anti-xray.worlds." + world + ".update-interval", 20);
            minInterval = Math.min(minInterval, interval);
        }
        return minInterval == Integer.MAX_VALUE ? 20 : minInterval;
    }

    public List<String> getEnabledWorlds() {
        // Get all configured worlds and return those that are enabled
        List<String> enabledWorlds = new ArrayList<>();
        if (config.getConfigurationSection("anti-xray.worlds") == null) {
            return enabledWorlds;
        }
        
        // getKeys(false) lists only the direct children, which are the world names, not their
        // nested settings.
        for (String world : config.getConfigurationSection("anti-xray.worlds").getKeys(false)) {
            if (config.getBoolean("anti-xray.worlds." + world + ".enabled", false)) {
                enabledWorlds.add(world);
            }
        }
        return enabledWorlds;
    }
    
    public boolean isWorldEnabled(String worldName) {
        // First try with the full world key
        boolean enabled = config.getBoolean("anti-xray.worlds." + worldName + ".enabled", false);
        
        // If not found, try with legacy name mapping
        if (!enabled) {
            // The legacy key is consulted whenever the direct key is missing or false, so enabling
            // either spelling is enough.
            String legacyName = getLegacyWorldName(worldName);
            enabled = config.getBoolean("anti-xray.worlds." + legacyName + ".enabled", false);
        }
        
        return enabled;
    }

    // Performance settings
    public boolean isAsyncProcessing() {
        return config.getBoolean("anti-xray.performance.async-processing", true);
    }

    public boolean useFolia() {
        return config.getBoolean("anti-xray.performance.use-folia", false);
    }

    public int getChunkBatchSize() {
        return config.getInt("anti-xray.performance.chunk-batch-size", 4);
    }

    // Optional settings
    public boolean isBypassEnabled() {
        return config.getBoolean("anti-xray.bypass.enabled", true);
    }

    public boolean isDebug() {
        return config.getBoolean("anti-xray.debug", false);
    }

    public List<String> getDebugPlayers() {
        return config.getStringList("anti-xray.debug-players");
    }

    public int getMaxChunksPerTick() {
        return config.getInt("anti-xray.performance.max-chunks-per-tick", 5);
    }
}
