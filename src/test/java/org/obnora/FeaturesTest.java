/*
 * Drives the plug-in end to end through a test server. Each test starts the plug-in from a config
 * text, places blocks, loads chunks, joins players and advances the scheduler tick by tick. It
 * then reads the console lines and the block each client was sent, so the numbers given to tick
 * carry the expected delays and intervals.
 */
package org.obnora;

import static org.bukkit.Material.DIAMOND_ORE;
import static org.bukkit.Material.GOLD_ORE;
import static org.bukkit.Material.TRIAL_SPAWNER;
import static org.bukkit.Material.VAULT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** One test for each thing the plug-in does. */
class FeaturesTest extends ServerTest {

    /** Loads chunk 0,0 of world with a diamond ore, lets its load tasks pass, then Steve joins there. */
    Player steveJoinsNearDiamond() {
        World world = world("world");
        set(world, 3, -40, 5, DIAMOND_ORE);
        world.getChunkAt(0, 0).load();
        // Ten ticks outlast the five-tick chunk-load delay seen in
        // newChunkIsMaskedFiveTicksLaterAndLogged, so that work is over before Steve joins and
        // what he is shown comes from his join or the periodic pass.
        tick(10);
        return join("Steve", world, 8, -40, 8);
    }

    @Test
    void start() throws Exception {
        start(null);
        assertTrue(Files.exists(plugins.resolve("AntiXray/config.yml")));
        // Eighteen is the shipped list; the status and reload tests remove VAULT from it and
        // expect 17.
        assertTrue(logged("[INFO] [AntiXray] Loaded 18 protected blocks"));
        assertTrue(logged("AntiXray enabled successfully for Minecraft 1.21.4!"));
        assertTrue(logged("Mode: SMART"));
        assertFalse(logged("Folia detected"));

        // The second start changes both the version string and use-folia, so this test does not
        // tell which of the two the warning follows.
        version = "git-Folia-1.21.4";
        start(shipped().replace("use-folia: false", "use-folia: true"));
        assertTrue(logged("[WARNING] [AntiXray] Folia detected! Some features may work differently."));
    }

    @Test
    void commandWithoutArgumentShowsVersionAndUsage() throws Exception {
        start(null);
        server.dispatchCommand(server.consoleSender, "antixray");
        assertTrue(logged("§6AntiXray §7- §fVersion 1.0.0"));
        assertTrue(logged("§7Usage: /antixray <reload|status|debug>"));
    }

    @Test
    void status() throws Exception {
        start(shipped().replace("mode: SMART", "mode: ADVANCED").replace("    - VAULT\n", ""));
        server.dispatchCommand(server.consoleSender, "antixray status");
        assertTrue(logged("§7Mode: §fADVANCED"));
        assertTrue(logged("§7Protected blocks: §f17"));
        assertTrue(logged("§7Active worlds: §f3"));
        assertTrue(logged("§7Using Folia: §ffalse"));
    }

    @Test
    void reloadReadsTheConfigAgain() throws Exception {
        start(null);
        Player steve = steveJoinsNearDiamond();
        // All changes are written after start, so they can only reach the plug-in through the
        // reload; Steve's UUID in debug-players lets him get debug lines without the debug
        // command.
        writeConfig(shipped().replace("mode: SMART", "mode: SIMPLE").replace("update-interval: 20", "update-interval: 10")
                .replace("SIMPLE: [STONE, ANDESITE]", "SIMPLE: [GRANITE]").replace("    - VAULT\n", "")
                .replace("debug-players: []", "debug-players: [" + steve.getUniqueId() + "]"));
        server.dispatchCommand(server.consoleSender, "antixray reload");
        assertTrue(logged("§aConfiguration reloaded!"));
        assertTrue(logged("Loaded 17 protected blocks"));
        assertTrue(logged("Scheduled tasks started with interval: 10 ticks"));
        tick(2);
        // With SIMPLE and its list cut to GRANITE, this line needs the new mode, list and debug
        // player together; under SMART the same diamond is sent as DEEPSLATE.
        assertTrue(steve.messages.contains("§7[Debug] Obfuscating DIAMOND_ORE at 3,-40,5 → GRANITE"));
    }

    @Test
    void debugTogglesMessagesForThePlayer() throws Exception {
        start(null);
        Player steve = steveJoinsNearDiamond();
        steve.addPermission("antixray.admin");
        server.dispatchCommand(steve, "antixray debug");
        world("world").getChunkAt(1, 0).load();
        tick(5);
        assertTrue(steve.messages.contains("§7[AntiXray] §aDebug mode enabled"));
        assertTrue(steve.messages.contains("§7[Debug] Smart obfuscating DIAMOND_ORE at 3,-40,5 → DEEPSLATE"));
        assertTrue(steve.messages.contains("§7[ChunkLoad] Processed chunk at 1,0"));

        server.dispatchCommand(steve, "antixray debug");
        int messages = steve.messages.size();
        // Twenty ticks span the shipped update-interval of 20, so the unchanged count shows no
        // debug line followed the disabling reply.
        tick(20);
        assertEquals("§7[AntiXray] §cDebug mode disabled", steve.messages.get(messages - 1));
        assertEquals(messages, steve.messages.size());
    }

    @Test
    void periodicMaskingSendsReplacementsAndLeavesTheWorld() throws Exception {
        start(null);
        Player steve = steveJoinsNearDiamond();
        tick(2);
        World world = world("world");
        set(world, 4, 20, 4, GOLD_ORE);
        // Counting from start, ten ticks passed in steveJoinsNearDiamond, so the gold is unsent at
        // tick 19 and sent by tick 22, in step with the shipped interval of 20.
        tick(7);
        assertNull(shown(steve, 4, 20, 4));
        tick(3);
        assertEquals("STONE", shown(steve, 4, 20, 4));
        assertEquals(GOLD_ORE, world.getBlockAt(4, 20, 4).getType());
    }

    @Test
    void newChunkIsMaskedFiveTicksLaterAndLogged() throws Exception {
        // An interval of 1000 keeps the periodic pass out of the eight ticks watched, so only the
        // chunk-load path can send this block.
        start(shipped().replace("debug: false", "debug: true").replace("update-interval: 20", "update-interval: 1000"));
        World world = world("world");
        Player steve = join("Steve", world, 8, 30, 8);
        tick(3);
        set(world, 20, 30, 4, DIAMOND_ORE);
        world.getChunkAt(1, 0).load();
        tick(4);
        assertNull(shown(steve, 20, 30, 4));
        // Nothing is sent four ticks after the load and DEEPSLATE on the fifth, fixing the delay
        // at five ticks.
        tick(1);
        assertEquals("DEEPSLATE", shown(steve, 20, 30, 4));
        world.getChunkAt(1, 0).unload();
        assertTrue(logged("Chunk loaded at 1,0 in world world"));
        assertTrue(logged("Chunk populated at 1,0"));
        assertTrue(logged("Chunk unloaded at 1,0"));
    }

    @Test
    void eachModeMasksInItsOwnWay() throws Exception {
        List<String> shown = new ArrayList<>();
        for (String mode : new String[] {"SIMPLE", "SMART", "ADVANCED"}) {
            start(shipped().replace("mode: SMART", "mode: " + mode).replace("SIMPLE: [STONE, ANDESITE]", "SIMPLE: [GRANITE]"));
            World world = world("world");
            set(world, 1, 31, 1, DIAMOND_ORE);
            set(world, 0, -40, 0, TRIAL_SPAWNER);
            set(world, 0, 12, 0, VAULT);
            world.getChunkAt(0, 0).load();
            Player steve = join("Steve", world, 8, 30, 8);
            tick(6);
            shown.add(shown(steve, 1, 31, 1) + " " + shown(steve, 0, -40, 0) + " " + shown(steve, 0, 12, 0));
        }
        // Only SMART shows the trial spawner as SPAWNER; the vault at 0,12,0 is expected unsent in
        // all three modes.
        assertEquals(List.of("GRANITE GRANITE null", "DEEPSLATE SPAWNER null", "DEEPSLATE DEEPSLATE null"), shown);
    }

    @Test
    void joiningGetsAnImmediatePassAndQuittingDropsQueuedWork() throws Exception {
        start(null);
        Player steve = steveJoinsNearDiamond();
        tick(2);
        assertEquals("DEEPSLATE", shown(steve, 3, -40, 5));

        join("Alex", world("world"), 8, 30, 8);
        tick(1);
        // Alex's join adds one queued entry and his quit takes exactly one away.
        assertEquals(2, plugin.getObfuscationEngine().getQueueSize());
        server.quit("Alex");
        assertEquals(1, plugin.getObfuscationEngine().getQueueSize());
    }

    @Test
    void backgroundTasksLogCleanupAndStatisticsInDebug() throws Exception {
        start(shipped().replace("debug: false", "debug: true"));
        // 6000 ticks, five minutes at 20 ticks a second, is when the first cleanup line is due;
        // one tick earlier nothing is logged.
        tick(5999);
        assertFalse(logged("Cleanup:"));
        tick(1);
        assertTrue(logged("Cleanup: 0 players online"));
        assertFalse(logged("Statistics:"));
        tick(6000);
        assertTrue(logged("  Obfuscation mode: SMART"));
    }

    @Test
    void stopLeavesNothingRunning() throws Exception {
        start(null);
        Player steve = steveJoinsNearDiamond();
        tick(1);
        // After one tick the join's work is still queued, since the joining test needs two ticks
        // to see DEEPSLATE, so stop meets pending work.
        assertEquals(1, plugin.getObfuscationEngine().getQueueSize());
        server.stop();
        assertEquals(0, plugin.getObfuscationEngine().getQueueSize());
        assertTrue(server.getScheduler().getPendingTasks().isEmpty());
        tick(100);
        // Nothing reaches Steve in a hundred ticks after stop, so the queued entry was not run
        // later.
        assertNull(shown(steve, 3, -40, 5));
        assertTrue(logged("AntiXray disabled."));
    }
}
