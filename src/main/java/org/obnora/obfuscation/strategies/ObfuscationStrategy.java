/*
 * Contract for hiding blocks from one player, plus reloading settings.
 */
package org.obnora.obfuscation.strategies;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;

public interface ObfuscationStrategy {
    void obfuscateChunk(Chunk chunk, Player player);
    void reload();
}
