// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit.event.world;

import org.bukkit.Chunk;

public class ChunkPopulateEvent extends ChunkEvent {
    public ChunkPopulateEvent(Chunk chunk) {
        super(chunk);
    }
}
