package org.obnora.obfuscation.strategies;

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

public class AdvancedObfuscation implements ObfuscationStrategy {

    private final AntiXray plugin;
    private final OreManager oreManager;
    private final Random random;
    /**
     * Fixed ore-to-disguise mapping filled by setupReplacements; reload puts the same keys again,
     * so entries are overwritten rather than duplicated.
     */
    private final Map<Material, Material> oreReplacements;
    /**
     * Pool drawn from at random for biomes with no fixed choice; not final because reload
     * reassigns it.
     */
    private List<Material> replacementBlocks;
    /**
     * Keyed "chunkX:chunkZ:playerUUID", holding the time in ms when that player last had the chunk
     * scanned.
     */
    private final Map<String, Long> chunkCache;

    public AdvancedObfuscation(AntiXray plugin) {
        this.plugin = plugin;
        // The OreManager must be stored before loadReplacementBlocks runs, because that call reads
        // it.
        this.oreManager = plugin.getOreManager();
        this.random = new Random();
        this.oreReplacements = new HashMap<>();
        this.chunkCache = new HashMap<>();
        loadReplacementBlocks();
        setupReplacements();
    }

    private void setupReplacements() {
        // Reemplazos específicos por tipo de ore (incluye COPPER_ORE)
        oreReplacements.put(Material.DIAMOND_ORE, Material.DEEPSLATE);
        oreReplacements.put(Material.DEEPSLATE_DIAMOND_ORE, Material.DEEPSLATE);
        oreReplacements.put(Material.EMERALD_ORE, Material.STONE);
        oreReplacements.put(Material.DEEPSLATE_EMERALD_ORE, Material.DEEPSLATE);
        oreReplacements.put(Material.ANCIENT_DEBRIS, Material.NETHERRACK);
        oreReplacements.put(Material.COPPER_ORE, Material.TUFF);
        oreReplacements.put(Material.DEEPSLATE_COPPER_ORE, Material.DEEPSLATE);
        oreReplacements.put(Material.NETHER_GOLD_ORE, Material.NETHERRACK);
        oreReplacements.put(Material.TRIAL_SPAWNER, Material.SPAWNER);
        oreReplacements.put(Material.VAULT, Material.BARREL);
    }

    private void loadReplacementBlocks() {
        replacementBlocks = oreManager.getReplacementBlocks("ADVANCED");
    }

    @Override
    public void obfuscateChunk(Chunk chunk, Player player) {
        // Unloaded chunks and players with the bypass permission return before any cache entry is
        // written, so they never occupy the cache.
        if (!chunk.isLoaded() || player.hasPermission("antixray.bypass")) {
            return;
        }

        // Sistema de caché para optimización
        String chunkKey = chunk.getX() + ":" + chunk.getZ() + ":" + player.getUniqueId();
        long currentTime = System.currentTimeMillis();

        // Example: a scan stored at t=1000 makes a call at t=4000 return (3000 < 5000), while a
        // call at t=7000 rescans and stores 7000.
        if (chunkCache.containsKey(chunkKey)) {
            long lastProcessed = chunkCache.get(chunkKey);
            if (currentTime - lastProcessed < 5000) { // 5 segundos de caché
                return;
            }
        }
        // The timestamp is recorded before scanning, so the 5-second window counts from the start
        // of the last scan.
        chunkCache.put(chunkKey, currentTime);

        World world = chunk.getWorld();
        int minHeight = world.getMinHeight();
        int maxHeight = world.getMaxHeight();

        // Recorrer cada bloque del chunk
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = minHeight; y < maxHeight; y++) {
                    Block block = chunk.getBlock(x, y, z);
                    Material type = block.getType();

                    if (oreManager.shouldObfuscate(type, y)) {
                        Material replacement = getAdvancedReplacement(block, type, player);
                        // sendBlockChange only alters what this player's client shows; the real
                        // block stays in the world.
                        player.sendBlockChange(block.getLocation(), replacement.createBlockData());
                        if (plugin.isDebugPlayer(player)) {
                            player.sendMessage("§7[Advanced] " + type + " at " + block.getX() + "," + y + "," + block.getZ() + " → " + replacement);
                        }
                    }
                }
            }
        }

        // Limpiar caché antiguo
        if (chunkCache.size() > 1000) {
            chunkCache.entrySet().removeIf(entry ->
                    currentTime - entry.getValue() > 30000); // 30 segundos
        }
    }

    private int getStepPattern(int coordinate) {
        // Patrón de 2-3 dependiendo de la posición
        return (coordinate % 3 == 0) ? 2 : 3;
    }

    private int getVerticalStep(int y) {
        // Paso vertical variable según profundidad
        if (y < -30) return 1; // Más denso en zonas profundas
        if (y < 0) return 2;
        return 3; // Menos denso en superficie
    }

    /**
     * Height wins over everything: diamond ore at y=-40 in a biome whose key contains "deep_dark"
     * becomes SCULK, at y=-10 it becomes TUFF, and only at y>=0 in the overworld does the fixed
     * map turn it into DEEPSLATE.
     */
    private Material getAdvancedReplacement(Block block, Material oreType, Player player) {
        int y = block.getY();
        World world = block.getWorld();
        // The biome key is the path part of the namespaced key, such as "desert"; the variant
        // helpers match it by substring, but getBiomeAppropriateBlock matches it exactly.
        String biomeName = world.getBiome(block.getLocation()).getKey().getKey();

        // 1. Reemplazo por altura con bioma específico
        if (y < -30) {
            return getDeepslateVariant(biomeName);
        } else if (y < 0) {
            return getTuffVariant(biomeName);
        }

        // 2. Reemplazo por dimensión
        if (world.getEnvironment() == World.Environment.NETHER) {
            return getNetherVariant(biomeName);
        } else if (world.getEnvironment() == World.Environment.THE_END) {
            return Material.END_STONE;
        }

        // 3. Reemplazos específicos por tipo de ore
        Material specificReplacement = oreReplacements.get(oreType);
        if (specificReplacement != null) {
            return specificReplacement;
        }

        // 4. Análisis avanzado de superficies circundantes
        Material surrounding = analyzeAdvancedSurroundings(block);
        if (surrounding != null) {
            return surrounding;
        }

        // 5. Bloques de reemplazo según bioma
        return getBiomeAppropriateBlock(biomeName);
    }

    private Material getDeepslateVariant(String biomeName) {
        if (biomeName.contains("deep_dark") || biomeName.contains("ancient_city")) {
            return Material.SCULK;
        }
        return Material.DEEPSLATE;
    }

    private Material getTuffVariant(String biomeName) {
        if (biomeName.contains("dripstone")) {
            return Material.DRIPSTONE_BLOCK;
        }
        return Material.TUFF;
    }

    private Material getNetherVariant(String biomeName) {
        if (biomeName.contains("crimson")) {
            return Material.NETHERRACK;
        } else if (biomeName.contains("warped")) {
            return Material.WARPED_NYLIUM;
        } else if (biomeName.contains("soul")) {
            return Material.SOUL_SAND;
        } else if (biomeName.contains("basalt")) {
            return Material.BASALT;
        }
        return Material.NETHERRACK;
    }

    /**
     * Keys are compared whole: "desert" returns SANDSTONE, while any key not listed gets a random
     * pick from the pool, or STONE when the pool is empty.
     */
    private Material getBiomeAppropriateBlock(String biomeName) {
        // Bloques de reemplazo basados en bioma
        switch (biomeName) {
            case "desert":
            case "badlands":
                return Material.SANDSTONE;
            case "snowy":
            case "ice":
            case "frozen":
                return Material.SNOW_BLOCK;
            case "mushroom":
                return Material.MYCELIUM;
            case "jungle":
            case "bamboo":
                return Material.MOSSY_COBBLESTONE;
            case "swamp":
                return Material.MUD;
            default:
                if (replacementBlocks.isEmpty()) {
                    return Material.STONE; // Fallback
                }
                return replacementBlocks.get(random.nextInt(replacementBlocks.size()));
        }
    }

    /**
     * Counts up to ten positions: the blocks directly above and below, and up to two blocks in
     * each horizontal direction, where the second block counts only when the first is neither air
     * nor a protected ore. Returns null when every checked block is air or protected, so the
     * caller falls back to the biome choice. On a tie, the winner depends on HashMap iteration
     * order.
     */
    private Material analyzeAdvancedSurroundings(Block block) {
        // Análisis en 3D de bloques circundantes
        Map<Material, Integer> neighborCount = new HashMap<>();
        BlockFace[] faces = {BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH,
                BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST};

        for (BlockFace face : faces) {
            Block neighbor = block.getRelative(face);
            Material neighborType = neighbor.getType();

            if (!neighborType.isAir() && !oreManager.isProtectedOre(neighborType)) {
                neighborCount.put(neighborType,
                        neighborCount.getOrDefault(neighborType, 0) + 1);

                // En horizontal, contar también el segundo bloque en la misma dirección
                if (face != BlockFace.UP && face != BlockFace.DOWN) {
                    Block secondNeighbor = neighbor.getRelative(face);
                    Material secondType = secondNeighbor.getType();
                    if (!secondType.isAir() && !oreManager.isProtectedOre(secondType)) {
                        neighborCount.put(secondType,
                                neighborCount.getOrDefault(secondType, 0) + 1);
                    }
                }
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
        chunkCache.clear();
    }
}
