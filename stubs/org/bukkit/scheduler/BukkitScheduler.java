// Stand-in for the Bukkit API (not served here): runs tasks as the stand-in server's ticks pass, 20 a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    /**
     * This stub ignores the plugin, while Bukkit throws for a disabled one.
     */
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        BukkitTask scheduled = new BukkitTask(task, tick + delay);
        tasks.add(scheduled);
        return scheduled;
    }

    public void tick() {
        tick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.dueTick <= tick) {
                tasks.remove(task);
                if (!task.cancelled) {
                    task.task.run();
                }
            }
        }
    }
}
