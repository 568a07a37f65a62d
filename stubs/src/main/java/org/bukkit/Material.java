// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

/** The materials that AntiXray and its config.yml name; every one of them is a block. */
public enum Material {
    AIR, STONE, ANDESITE, DIORITE, GRANITE, DEEPSLATE, COBBLED_DEEPSLATE, TUFF, DRIPSTONE_BLOCK, SCULK,
    NETHERRACK, BASALT, SOUL_SAND, WARPED_NYLIUM, END_STONE, SANDSTONE, SNOW_BLOCK, MYCELIUM,
    MOSSY_COBBLESTONE, MUD, SPAWNER, BARREL,
    IRON_ORE, DEEPSLATE_IRON_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE, GOLD_ORE, DEEPSLATE_GOLD_ORE,
    REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, LAPIS_ORE, DEEPSLATE_LAPIS_ORE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE,
    EMERALD_ORE, DEEPSLATE_EMERALD_ORE, NETHER_GOLD_ORE, ANCIENT_DEBRIS, TRIAL_SPAWNER, VAULT;

    /** By name, in any case, with or without "minecraft:"; null when there is no such material. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(key.replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isBlock() { return true; }
    public boolean isAir() { return this == AIR; }
    public BlockData createBlockData() { return () -> this; }
}
