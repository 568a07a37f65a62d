// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }
    /**
     * Replaces any earlier server, unlike Bukkit, which throws once a server is set.
     */
    public static void setServer(Server server) { Bukkit.server = server; }
    public static String getVersion() { return server.getVersion(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
}
