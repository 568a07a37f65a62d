// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final Environment environment;
    private final Biome biome;
    private final Map<Long, Material> blocks = new HashMap<>();
    private final Map<Long, Chunk> chunks = new HashMap<>();

    public World(String name, Environment environment, Biome biome) {
        this.name = name;
        this.environment = environment;
        this.biome = biome;
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    /**
     * The location is ignored: the whole world has the one biome given when it was made.
     */
    public Biome getBiome(Location location) { return biome; }
    /**
     * Fixed for every environment, whereas in Minecraft the Nether and the End span 0 to 256
     * rather than -64 to 320.
     */
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }

    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream()
                .filter(player -> player.getWorld() == this)
                .collect(Collectors.toList());
    }

    /** The same coordinates give the same Chunk; it is loaded by Chunk.load(). */
    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(key(x, 0, z), k -> new Chunk(this, x, z));
    }

    public boolean isChunkLoaded(int x, int z) {
        return getChunkAt(x, z).isLoaded();
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** What was set at x, y, z, else the plain fill of this world's kind. */
    public Material getType(int x, int y, int z) {
        Material type = blocks.get(key(x, y, z));
        if (type != null) {
            return type;
        }
        switch (environment) {
            case NETHER:
                return y < 128 ? Material.NETHERRACK : Material.AIR;
            case THE_END:
                return y < 64 ? Material.END_STONE : Material.AIR;
            default:
                return y < 0 ? Material.DEEPSLATE : y < 64 ? Material.STONE : Material.AIR;
        }
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(key(x, y, z), type);
    }

    private static long key(int x, int y, int z) {
        return ((x & 0xFFFFFFL) << 40) | ((z & 0xFFFFFFL) << 16) | (y & 0xFFFFL);
    }
}
