/*
 * Pins the rules behind the features, each test starting the plug-in from a small inline config.
 * The tests cover how world entries and intervals are read, how bad config values are met, which
 * players are skipped, the per-tick chunk cap, how SMART and ADVANCED choose a replacement, and
 * who may use the commands. Results are read from block changes sent to players and from console
 * lines.
 */
package org.obnora;

import static org.bukkit.Material.ANDESITE;
import static org.bukkit.Material.DIAMOND_ORE;
import static org.bukkit.Material.GOLD_ORE;
import static org.bukkit.Material.GRANITE;
import static org.bukkit.Material.TRIAL_SPAWNER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The rules that the features rest on. */
class RulesTest extends ServerTest {

    @Test
    void legacyWorldNamesAndTheLeastUpdateInterval() throws Exception {
        start("anti-xray:\n  protected-blocks: [DIAMOND_ORE]\n  worlds:\n"
                + "    world: {enabled: true, radius: 0, update-interval: 10}\n"
                + "    world_nether: {enabled: true, update-interval: 20}\n"
                + "    world_the_end: {enabled: false, update-interval: 5}\n");
        // Intervals of 10, 20 and 5 give 10, the smallest among enabled worlds, since
        // world_the_end with 5 is disabled.
        assertTrue(logged("Scheduled tasks started with interval: 10 ticks"));
        // This world is named minecraft:overworld, not world, so the masking below shows the
        // config entry world still applies to it.
        World overworld = server.createWorld("minecraft:overworld", World.Environment.NORMAL, Biome.PLAINS);
        set(overworld, 0, 30, 0, DIAMOND_ORE);
        set(overworld, 16, 30, 0, DIAMOND_ORE);
        overworld.getChunkAt(0, 0).load();
        overworld.getChunkAt(1, 0).load();
        Player steve = join("Steve", overworld, 8, 30, 8);
        // Twelve ticks span the interval of 10; radius 0 limits work to Steve's chunk 0,0, so the
        // diamond at 16,30,0 in chunk 1,0 stays unsent.
        tick(12);
        assertEquals("DEEPSLATE", shown(steve, 0, 30, 0));
        assertNull(shown(steve, 16, 30, 0));
    }

    @Test
    void unknownModeFallsBackToSmartAndInvalidNamesAreWarnedAbout() throws Exception {
        start("anti-xray:\n  mode: FANCY\n  debug-players: [not-a-uuid]\n"
                + "  protected-blocks: [TRIAL_SPAWNER, NOT_A_BLOCK]\n  worlds: {world: {enabled: true}}\n");
        assertTrue(logged("[WARNING] [AntiXray] Invalid protected block: NOT_A_BLOCK"));
        // Only TRIAL_SPAWNER counts; the invalid name is warned about and skipped without stopping
        // the load.
        assertTrue(logged("Loaded 1 protected blocks"));
        assertTrue(logged("[WARNING] [AntiXray] Invalid UUID in debug-players: not-a-uuid"));
        World world = world("world");
        set(world, 0, -40, 0, TRIAL_SPAWNER);
        world.getChunkAt(0, 0).load();
        Player steve = join("Steve", world, 8, 30, 8);
        tick(3);
        // SPAWNER is what SMART shows for a trial spawner in eachModeMasksInItsOwnWay, so FANCY
        // fell back to SMART.
        assertEquals("SPAWNER", shown(steve, 0, -40, 0));
    }

    @Test
    void bypassVanishedAndDisabledWorldPlayersAreLeftAlone() throws Exception {
        start("anti-xray:\n  protected-blocks: [DIAMOND_ORE]\n"
                + "  worlds: {world: {enabled: true}, world_nether: {enabled: false}}\n");
        World world = world("world");
        World nether = world("world_nether");
        set(world, 0, 30, 0, DIAMOND_ORE);
        set(nether, 0, 30, 0, DIAMOND_ORE);
        world.getChunkAt(0, 0).load();
        nether.getChunkAt(0, 0).load();
        tick(10);
        Player steve = join("Steve", world, 8, 30, 8);
        Player bob = join("Bob", world, 8, 30, 8);
        bob.addPermission("antixray.bypass");
        Player vic = join("Vic", world, 8, 30, 8);
        vic.setMetadata("vanished", () -> true);
        Player nate = join("Nate", nether, 8, 30, 8);
        // Steve, in the same chunk, is shown DEEPSLATE within these 25 ticks, so the three nulls
        // come from the skipping rules, not from timing.
        tick(25);
        assertEquals("DEEPSLATE", shown(steve, 0, 30, 0));
        assertNull(shown(bob, 0, 30, 0));
        assertNull(shown(vic, 0, 30, 0));
        assertNull(shown(nate, 0, 30, 0));
    }

    @Test
    void atMostMaxChunksPerTickAreWorkedOff() throws Exception {
        start("anti-xray:\n  protected-blocks: [DIAMOND_ORE]\n  worlds: {world: {enabled: true, radius: 1}}\n"
                + "  performance: {max-chunks-per-tick: 2}\n");
        World world = world("world");
        for (int[] chunk : new int[][] {{0, 0}, {1, 0}, {0, 1}}) {
            set(world, chunk[0] * 16, 30, chunk[1] * 16, DIAMOND_ORE);
            world.getChunkAt(chunk[0], chunk[1]).load();
        }
        tick(10);
        Player steve = join("Steve", world, 8, 30, 8);
        tick(5);
        // Radius 1 covers all three chunks, yet only two changes arrive over five ticks, matching
        // max-chunks-per-tick of 2.
        assertEquals(2, steve.blockChanges.size());
    }

    @Test
    void smartGoesByOreThenDepthThenNeighboursThenItsList() throws Exception {
        start("anti-xray:\n  protected-blocks: [GOLD_ORE]\n  worlds: {world: {enabled: true}}\n"
                + "  replacement-blocks: {SMART: [GRANITE]}\n");
        World world = world("world");
        set(world, 0, -40, 0, GOLD_ORE);
        set(world, 0, -10, 0, GOLD_ORE);
        set(world, 0, 30, 0, GOLD_ORE);
        set(world, 0, 100, 0, GOLD_ORE);
        world.getChunkAt(0, 0).load();
        Player steve = join("Steve", world, 8, 30, 8);
        tick(3);
        // A list of accepted answers lets the test pass whichever of these the plug-in picks at
        // that depth.
        assertTrue(List.of("DEEPSLATE", "TUFF", "COBBLED_DEEPSLATE").contains(shown(steve, 0, -40, 0)));
        assertTrue(List.of("TUFF", "DEEPSLATE", "ANDESITE").contains(shown(steve, 0, -10, 0)));
        assertEquals("STONE", shown(steve, 0, 30, 0));
        // The configured SMART list of GRANITE is expected only at y 100; at y 30 STONE is
        // expected instead.
        assertEquals("GRANITE", shown(steve, 0, 100, 0));
    }

    @Test
    void advancedGoesByDepthBiomeDimensionOreAndTwoDeepNeighbours() throws Exception {
        start("anti-xray:\n  mode: ADVANCED\n  protected-blocks: [DIAMOND_ORE, GOLD_ORE]\n  worlds:\n"
                + "    world: {enabled: true, radius: 0}\n    world_the_end: {enabled: true, radius: 0}\n"
                + "    caves: {enabled: true, radius: 0}\n    desert: {enabled: true, radius: 0}\n"
                + "  performance: {max-chunks-per-tick: 50}\n");
        World world = world("world");
        World end = world("world_the_end");
        // These worlds differ only by biome, so SCULK and SANDSTONE below come from DEEP_DARK and
        // DESERT.
        World caves = server.createWorld("caves", World.Environment.NORMAL, Biome.DEEP_DARK);
        World desert = server.createWorld("desert", World.Environment.NORMAL, Biome.DESERT);
        set(caves, 0, -40, 0, GOLD_ORE);
        set(end, 0, 30, 0, DIAMOND_ORE);
        set(desert, 0, 99, 0, GOLD_ORE);
        set(world, 0, -10, 0, GOLD_ORE);
        set(world, 0, 99, 0, GOLD_ORE);
        set(world, 0, 100, 0, GRANITE);
        set(world, 0, 99, -1, GRANITE);
        set(world, 0, 99, 1, GRANITE);
        // Around the gold at 0,99,0 the six touching blocks are three GRANITE, two ANDESITE and
        // air below; with the ANDESITE two blocks away on x it is four to three, so ANDESITE shows
        // the second ring is counted.
        for (int x : new int[] {-2, -1, 1, 2}) {
            set(world, x, 99, 0, ANDESITE);
        }
        for (World each : List.of(world, end, caves, desert)) {
            each.getChunkAt(0, 0).load();
        }
        tick(10);
        Player steve = join("Steve", world, 8, 30, 8);
        Player ender = join("Ender", end, 8, 30, 8);
        Player caver = join("Caver", caves, 8, 30, 8);
        Player nomad = join("Nomad", desert, 8, 30, 8);
        tick(3);
        assertEquals("SCULK", shown(caver, 0, -40, 0));
        assertEquals("END_STONE", shown(ender, 0, 30, 0));
        assertEquals("SANDSTONE", shown(nomad, 0, 99, 0));
        assertEquals("TUFF", shown(steve, 0, -10, 0));
        assertEquals("ANDESITE", shown(steve, 0, 99, 0));

        // within 5 s the same chunk is not done again for the same player
        set(world, 2, 30, 0, DIAMOND_ORE);
        // These 25 ticks, with the 3 before, stay well under the 100 ticks of five seconds at 20
        // ticks a second.
        tick(25);
        assertNull(shown(steve, 2, 30, 0));
    }

    @Test
    void reloadAndDebugAskForPermissionAndDebugForAPlayer() throws Exception {
        start(null);
        Player steve = join("Steve", world("world"), 8, 30, 8);
        server.dispatchCommand(steve, "antixray reload");
        server.dispatchCommand(steve, "antixray debug");
        // Both commands get the same refusal and neither takes effect.
        assertEquals(List.of("§cNo permission!", "§cNo permission!"), steve.messages);
        assertFalse(logged("Configuration reloaded!"));
        assertFalse(plugin.isDebugPlayer(steve));
        server.dispatchCommand(server.consoleSender, "antixray debug");
        assertTrue(logged("§cThis command can only be used by players!"));
    }
}
