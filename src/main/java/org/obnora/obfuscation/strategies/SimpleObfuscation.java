package org.obnora.obfuscation.strategies;

import java.util.List;
import java.util.Random;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.obnora.AntiXray;
import org.obnora.utils.OreManager;

public class SimpleObfuscation implements ObfuscationStrategy {

    private final AntiXray plugin;
    private final OreManager oreManager;
    private final Random random;
    /**
     * Reassigned by reload and read only by getReplacementBlock.
     */
    private List<Material> replacementBlocks;

    public SimpleObfuscation(AntiXray plugin) {
        this.plugin = plugin;
        this.oreManager = plugin.getOreManager();
        this.random = new Random();
        loadReplacementBlocks();
    }

    private void loadReplacementBlocks() {
        replacementBlocks = oreManager.getReplacementBlocks("SIMPLE");
    }

    @Override
    public void obfuscateChunk(Chunk chunk, Player player) {
        // Unloaded chunks and players with the bypass permission get no fake changes, so those
        // players see the real blocks.
        if (!chunk.isLoaded() || player.hasPermission("antixray.bypass")) {
            return;
        }

        World world = chunk.getWorld();
        int minHeight = world.getMinHeight();
        int maxHeight = world.getMaxHeight();

        // x and z cover the chunk's 16 by 16 columns, and y runs from the world's minimum height
        // up to one below its maximum, so negative layers are scanned too.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = minHeight; y < maxHeight; y++) {
                    Block block = chunk.getBlock(x, y, z);
                    Material type = block.getType();

                    // Verificar si el bloque requiere ofuscación
                    if (oreManager.shouldObfuscate(type, y)) {
                        Material replacement = getReplacementBlock(block);

                        if (plugin.isDebugPlayer(player)) {
                            player.sendMessage("§7[Debug] Obfuscating " + type + " at " +
                                    block.getX() + "," + block.getY() + "," + block.getZ() +
                                    " → " + replacement);
                        }

                        // Only this player's client sees the replacement.
                        player.sendBlockChange(block.getLocation(), replacement.createBlockData());
                    }
                }
            }
        }
    }

    private Material getReplacementBlock(Block originalBlock) {
        // The empty-list check comes before the copper rule, so with an empty list copper blocks
        // also get stone at any height.
        if (replacementBlocks.isEmpty()) {
            return Material.STONE; // Fallback
        }

        Material original = originalBlock.getType();
        int y = originalBlock.getY();

        // Bloques de cobre que no son ore: usar bloques apropiados según la altura
        if (original.name().contains("COPPER") && !original.name().contains("ORE")) {
            if (y < -30) {
                return Material.DEEPSLATE;
            } else if (y < 0) {
                return Material.TUFF;
            }
            return Material.STONE;
        }

        // Resto de bloques: reemplazo aleatorio
        return replacementBlocks.get(random.nextInt(replacementBlocks.size()));
    }

    @Override
    public void reload() {
        loadReplacementBlocks();
    }
}
