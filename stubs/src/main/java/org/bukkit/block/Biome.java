// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit.block;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public enum Biome {
    PLAINS, DESERT, DEEP_DARK, NETHER_WASTES, THE_END;

    public NamespacedKey getKey() { return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT)); }
}
