// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
