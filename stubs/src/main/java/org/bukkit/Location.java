// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit;

/**
 * Whole-number coordinates only; Bukkit's Location keeps doubles.
 */
public class Location {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Location(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getBlockX() { return x; }
    public int getBlockY() { return y; }
    public int getBlockZ() { return z; }
    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
}
