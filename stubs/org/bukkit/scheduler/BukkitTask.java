// Stand-in for the Bukkit API (not served here): a task waiting on the stand-in scheduler.
package org.bukkit.scheduler;

public final class BukkitTask {

    final Runnable task;
    final long dueTick;
    boolean cancelled;

    BukkitTask(Runnable task, long dueTick) {
        this.task = task;
        this.dueTick = dueTick;
    }

    public void cancel() {
        cancelled = true;
    }
}
