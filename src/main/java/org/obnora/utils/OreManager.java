/*
 * Turns the configured protected-block and replacement-block name lists into Material values, and
 * decides whether a given block at a given height should be hidden. The protected set is built at
 * construction and rebuilt only by reloadOres. reloadOres reads plugin.getConfig() directly, so it
 * has to be called after a config reload for list changes to show. Names that do not match a block
 * material are skipped with a warning instead of failing the load.
 */
package org.obnora.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.obnora.AntiXray;

public class OreManager {
    private final AntiXray plugin;
    private Set<Material> protectedOres;
    /**
     * Holds each config string exactly as written, and only for entries that matched a block
     * material.
     */
    private final Set<String> protectedOreNames;

    public OreManager(AntiXray plugin) {
        this.plugin = plugin;
        this.protectedOreNames = new HashSet<>();
        this.protectedOres = new HashSet<>();
        loadProtectedOres();
    }

    public void reloadOres() {
        loadProtectedOres();
    }

    private void loadProtectedOres() {
        // Clearing both sets first makes a reload replace the previous list rather than add to it.
        protectedOres.clear();
        protectedOreNames.clear();

        FileConfiguration config = plugin.getConfig();
        List<String> oreNames = config.getStringList("anti-xray.protected-blocks");

        for (String oreName : oreNames) {
            try {
                Material material = Material.matchMaterial(oreName);
                if (material != null && material.isBlock()) {
                    protectedOres.add(material);
                    protectedOreNames.add(oreName);
                } else {
                    plugin.getLogger().warning("Invalid protected block: " + oreName);
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Error loading protected block: " + oreName);
            }
        }

        plugin.getLogger().info("Loaded " + protectedOres.size() + " protected blocks");
    }

    public boolean isProtectedOre(Material material) {
        return protectedOres.contains(material);
    }

    public Set<Material> getProtectedOres() {
        // A new set is built on each call, so callers cannot alter the internal one.
        return new HashSet<>(protectedOres);
    }

    public Set<String> getProtectedOreNames() {
        return new HashSet<>(protectedOreNames);
    }

    public List<Material> getReplacementBlocks(String mode) {
        // mode selects a sub-list, e.g. getMode's SMART default reads
        // anti-xray.replacement-blocks.SMART. Names that match no block are dropped without a
        // warning.
        List<String> replacementNames = plugin.getConfig()
                .getStringList("anti-xray.replacement-blocks." + mode);

        List<Material> replacements = new ArrayList<>();
        for (String blockName : replacementNames) {
            try {
                Material material = Material.matchMaterial(blockName);
                if (material != null && material.isBlock()) {
                    replacements.add(material);
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Invalid replacement block: " + blockName);
            }
        }

        // Fallback if no replacement blocks are configured
        if (replacements.isEmpty()) {
            // Guarantees callers at least one replacement block to pick from.
            replacements.add(Material.STONE);
        }

        return replacements;
    }

    public boolean shouldObfuscate(Material material, int yLevel) {
        // Basic check
        if (!isProtectedOre(material)) {
            return false;
        }

        // Additional checks for special blocks
        switch (material) {
            // For these two materials, y = -5 gives true and y = 0 gives false; every other
            // protected material is hidden at any height.
            case TRIAL_SPAWNER:
            case VAULT:
                // Only obfuscate below Y level 0
                return yLevel < 0;
            default:
                return true;
        }
    }
}
