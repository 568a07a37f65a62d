// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public BukkitTask runTask(JavaPlugin plugin) {
        return Bukkit.getScheduler().runTask(plugin, this);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        return Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
    }
}
