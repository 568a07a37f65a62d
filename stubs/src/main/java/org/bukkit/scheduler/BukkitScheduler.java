// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Runs on tick() what is due, in the order it was scheduled; a delay of 0 means the next tick. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0L);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0L);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(delay, 1L), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Asynchronous tasks run inside the tick here. */
    public BukkitTask runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period);
    }

    public List<BukkitTask> getPendingTasks() {
        return tasks.stream().filter(task -> !task.isCancelled()).collect(Collectors.toList());
    }

    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.isCancelled() || task.nextRun > currentTick) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
            } else {
                task.cancel();
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                Bukkit.getServer().print("[WARNING] A task threw " + e);
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
