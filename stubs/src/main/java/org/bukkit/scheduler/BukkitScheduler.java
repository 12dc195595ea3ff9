package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's scheduler.
 */
public class BukkitScheduler {

	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		// The plugin is ignored; Bukkit refuses tasks from a disabled plugin.
		new Thread(task).start();
	}
}
