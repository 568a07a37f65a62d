package org.obnora;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.io.TempDir;

/** Runs AntiXray in the stand-in server, loaded through its plugin.yml. */
abstract class ServerTest {
    @TempDir
    Path plugins;
    /**
     * Read when the server is built, so change it before start.
     */
    String version = "git-Paper-1.21.4 (MC: 1.21.4)";
    Server server;
    AntiXray plugin;

    /** Starts the server with this config.yml, or with the shipped one written by the plug-in when null. */
    void start(String config) throws Exception {
        if (config != null) {
            writeConfig(config);
        }
        server = new Server(version, plugins.toFile());
        plugin = (AntiXray) server.loadPlugin();
    }

    void writeConfig(String config) throws Exception {
        // The folder must exist before the write, even before the first start.
        Files.createDirectories(plugins.resolve("AntiXray"));
        Files.writeString(plugins.resolve("AntiXray/config.yml"), config);
    }

    String shipped() throws Exception {
        return new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
    }

    World world(String name) {
        return server.getWorld(name);
    }

    void set(World world, int x, int y, int z, Material type) {
        world.getBlockAt(x, y, z).setType(type);
    }

    Player join(String name, World world, int x, int y, int z) {
        return server.join(name, new Location(world, x, y, z));
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.getScheduler().tick();
        }
    }

    boolean logged(String text) {
        // A substring match, so a message found inside a longer log line counts.
        return server.console.stream().anyMatch(line -> line.contains(text));
    }

    /** The block the player's client was last sent at x, y, z, or null. */
    static String shown(Player player, int x, int y, int z) {
        // Change lines read "x,y,z shows TYPE"; the latest one for a spot wins.
        String prefix = x + "," + y + "," + z + " shows ";
        String last = null;
        for (String change : player.blockChanges) {
            if (change.startsWith(prefix)) {
                last = change.substring(prefix.length());
            }
        }
        return last;
    }
}
