// Stand-in for Paper's BukkitScheduler: tasks due at a server tick, run by the host's tick on its own thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    private final class Task {
        final JavaPlugin plugin;
        final Runnable body;
        final long period;
        long due;

        Task(final JavaPlugin plugin, final Runnable body, final long delay, final long period) {
            this.plugin = plugin;
            this.body = body;
            this.period = period;
            due = now + Math.max(1L, delay);
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    public void runTaskLater(final JavaPlugin plugin, final Runnable task, final long delay) {
        tasks.add(new Task(plugin, task, delay, 0L));
    }

    /**
     * A negative period repeats each tick here; Paper runs such a task once.
     */
    public void runTaskTimer(final JavaPlugin plugin, final Runnable task, final long delay, final long period) {
        tasks.add(new Task(plugin, task, delay, Math.max(1L, period)));
    }

    public int pending(final JavaPlugin plugin) {
        return (int) tasks.stream().filter(task -> task.plugin == plugin).count();
    }

    public void runDue(final long tick) {
        now = tick;
        for (Task task : List.copyOf(tasks)) {
            if (task.due > tick || !tasks.contains(task)) continue;
            if (task.period > 0) task.due += task.period;
            else tasks.remove(task);
            // A throwing task ends this pass here; Paper logs it and runs the others.
            task.body.run();
        }
    }

    public void cancelTasks(final JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }
}
