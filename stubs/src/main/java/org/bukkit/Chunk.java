// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkPopulateEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;
    private boolean loaded;
    private boolean generated;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public int getX() { return x; }
    public int getZ() { return z; }
    public World getWorld() { return world; }
    public boolean isLoaded() { return loaded; }

    /** x, y, z within the chunk: x and z from 0 to 15. */
    public Block getBlock(int x, int y, int z) {
        return world.getBlockAt((this.x << 4) + x, y, (this.z << 4) + z);
    }

    /** Loads the chunk: new the first time, and then populated. */
    public boolean load() {
        boolean isNew = !generated;
        generated = true;
        loaded = true;
        Bukkit.getServer().getPluginManager().callEvent(new ChunkLoadEvent(this, isNew));
        if (isNew) {
            Bukkit.getServer().getPluginManager().callEvent(new ChunkPopulateEvent(this));
        }
        return true;
    }

    public boolean unload() {
        Bukkit.getServer().getPluginManager().callEvent(new ChunkUnloadEvent(this));
        loaded = false;
        return true;
    }
}
