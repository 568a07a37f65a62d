package org.obnora.obfuscation.strategies;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.obnora.AntiXray;
import org.obnora.utils.OreManager;

public class SmartObfuscation implements ObfuscationStrategy {

    private final AntiXray plugin;
    private final OreManager oreManager;
    private final Random random;
    /**
     * Checked before any height or neighbour rule. Each setup overwrites the same keys, so reloads
     * never make it grow.
     */
    private final Map<Material, Material> oreReplacements;
    /**
     * If this list is empty, step 4 is skipped and the result is stone.
     */
    private List<Material> replacementBlocks;

    public SmartObfuscation(AntiXray plugin) {
        this.plugin = plugin;
        this.oreManager = plugin.getOreManager();
        this.random = new Random();
        this.oreReplacements = new HashMap<>();
        loadReplacementBlocks();
        setupReplacements();
    }

    /**
     * Non-ore types such as TRIAL_SPAWNER and VAULT are mapped too, so if they are flagged they
     * always get this fixed look.
     */
    private void setupReplacements() {
        oreReplacements.put(Material.DIAMOND_ORE, Material.DEEPSLATE);
        oreReplacements.put(Material.DEEPSLATE_DIAMOND_ORE, Material.DEEPSLATE);
        oreReplacements.put(Material.EMERALD_ORE, Material.STONE);
        oreReplacements.put(Material.DEEPSLATE_EMERALD_ORE, Material.DEEPSLATE);
        oreReplacements.put(Material.ANCIENT_DEBRIS, Material.NETHERRACK);
        oreReplacements.put(Material.COPPER_ORE, Material.TUFF);
        oreReplacements.put(Material.DEEPSLATE_COPPER_ORE, Material.DEEPSLATE);
        oreReplacements.put(Material.TRIAL_SPAWNER, Material.SPAWNER);
        oreReplacements.put(Material.VAULT, Material.BARREL);
    }

    private void loadReplacementBlocks() {
        replacementBlocks = oreManager.getReplacementBlocks("SMART");
    }

    @Override
    public void obfuscateChunk(Chunk chunk, Player player) {
        // Unloaded chunks and players with the bypass permission get no fake changes.
        if (!chunk.isLoaded() || player.hasPermission("antixray.bypass")) {
            return;
        }

        World world = chunk.getWorld();
        int minHeight = world.getMinHeight();
        int maxHeight = world.getMaxHeight();

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // x and z cover the chunk's 16 by 16 columns, and y starts at the world minimum,
                // so negative layers are scanned.
                for (int y = minHeight; y < maxHeight; y++) {
                    Block block = chunk.getBlock(x, y, z);
                    Material type = block.getType();

                    // Verificar si el bloque requiere ofuscación
                    if (oreManager.shouldObfuscate(type, y)) {
                        Material replacement = getSmartReplacement(block, type);

                        if (plugin.isDebugPlayer(player)) {
                            player.sendMessage("§7[Debug] Smart obfuscating " + type + " at " +
                                    block.getX() + "," + y + "," + block.getZ() +
                                    " → " + replacement);
                        }

                        // Only this player's client sees the replacement, and the server block
                        // stays the same.
                        player.sendBlockChange(block.getLocation(), replacement.createBlockData());
                    }
                }
            }
        }
    }

    private Material getSmartReplacement(Block block, Material oreType) {
        int y = block.getY();

        // 1. Reemplazos específicos por tipo de ore (prioridad)
        Material specificReplacement = oreReplacements.get(oreType);
        if (specificReplacement != null) {
            return specificReplacement;
        }

        // 2. Lógica inteligente por altura
        if (y < -30) {
            return getDeepslateReplacement();
        } else if (y < 0) {
            return getTuffReplacement();
        }

        // 3. Análisis de bloques circundantes
        Material surrounding = analyzeSurroundings(block);
        // Null means no neighbour could be counted, so the random list is tried next.
        if (surrounding != null) {
            return surrounding;
        }

        // 4. Bloques de reemplazo normales
        if (!replacementBlocks.isEmpty()) {
            return replacementBlocks.get(random.nextInt(replacementBlocks.size()));
        }

        // 5. Fallback seguro
        return Material.STONE;
    }

    /**
     * Each call builds a new three-entry list and picks one entry uniformly.
     */
    private Material getDeepslateReplacement() {
        List<Material> deepReplacements = Arrays.asList(
                Material.DEEPSLATE,
                Material.TUFF,
                Material.COBBLED_DEEPSLATE
        );
        return deepReplacements.get(random.nextInt(deepReplacements.size()));
    }

    private Material getTuffReplacement() {
        List<Material> tuffReplacements = Arrays.asList(
                Material.TUFF,
                Material.DEEPSLATE,
                Material.ANDESITE
        );
        return tuffReplacements.get(random.nextInt(tuffReplacements.size()));
    }

    /**
     * Counts the six face neighbours, skipping air and protected ores, and returns the most
     * frequent type, or null if none were counted. Example: STONE, STONE, ANDESITE, AIR, STONE,
     * DIRT gives STONE with a count of 3.
     */
    private Material analyzeSurroundings(Block block) {
        // Analizar bloques adyacentes para determinar reemplazo inteligente
        Block[] neighbors = {
                block.getRelative(BlockFace.UP),
                block.getRelative(BlockFace.DOWN),
                block.getRelative(BlockFace.NORTH),
                block.getRelative(BlockFace.SOUTH),
                block.getRelative(BlockFace.EAST),
                block.getRelative(BlockFace.WEST)
        };

        // Contar tipos de bloques circundantes
        Map<Material, Integer> neighborCount = new HashMap<>();
        for (Block neighbor : neighbors) {
            Material neighborType = neighbor.getType();
            if (!neighborType.isAir() && !oreManager.isProtectedOre(neighborType)) {
                neighborCount.put(neighborType, neighborCount.getOrDefault(neighborType, 0) + 1);
            }
        }

        // Encontrar el bloque más común
        return neighborCount.entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .orElse(null);
    }

    @Override
    public void reload() {
        loadReplacementBlocks();
        setupReplacements();
    }
}
