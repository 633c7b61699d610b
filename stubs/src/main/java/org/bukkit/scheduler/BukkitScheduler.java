// Stand-in for the Bukkit API, which no registry here serves: only what ZalviTro calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private record Task(long due, Runnable runnable) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    public void runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        tasks.add(new Task(now + delay, runnable));
    }

    /** One tick passes: the tasks that are due run once. */
    public void tick() {
        now++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.due() <= now) {
                tasks.remove(task);
                task.runnable().run();
            }
        }
    }
}
