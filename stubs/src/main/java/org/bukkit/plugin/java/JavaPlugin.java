package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for Bukkit's JavaPlugin. Its config.yml is kept in the data folder, read once and
 * again on reloadConfig, with the jar's config.yml as defaults.
 */
public abstract class JavaPlugin {

	private PluginDescriptionFile description;
	private File configFile;
	private FileConfiguration config;
	private final Map<String, PluginCommand> commands = new HashMap<>();

	/**
	 * Stand-in only: what the server hands in before onEnable.
	 */
	public final void init(PluginDescriptionFile description, File dataFolder) {
		this.description = description;
		configFile = new File(dataFolder, "config.yml");
		description.getCommands().forEach((name, values) -> {
			PluginCommand command = new PluginCommand();
			commands.put(name, command);
			for (Object alias : (List<?>) values.getOrDefault("aliases", List.of())) {
				commands.put((String) alias, command);
			}
		});
	}

	public abstract void onEnable();

	public String getName() {
		return description.getName();
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	/**
	 * The name must match exactly here; Bukkit lowercases it before the lookup.
	 */
	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		try {
			// An unreadable file or bad YAML throws here; Bukkit logs the error and carries on
			// with an empty config.
			config = new FileConfiguration(configFile.exists() ? Files.readString(configFile.toPath()) : "", getClass().getResourceAsStream("/config.yml"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveDefaultConfig() {
		try {
			if (!configFile.exists()) {
				configFile.getParentFile().mkdirs();
				Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
