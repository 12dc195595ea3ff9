/*
 * Bukkit plugin entry point that forwards votes: on enable it stops and disables itself unless the
 * Votifier plugin is enabled, then builds the ServerManager, reads the config and registers the
 * vote listener and the /votedistribute command. loadConfig sets the logging mode first, then
 * hands each top-level entry under "servers" to the ServerManager as one forwarding target. reload
 * empties the ServerManager before re-reading, so targets are replaced rather than appended. The
 * log, error and debug methods filter console output by the current mode, while forceError always
 * prints.
 */
package at.lorberix.votedistribute;

import at.lorberix.votedistribute.commands.VoteDistributeCommand;
import at.lorberix.votedistribute.listeners.VoteListener;
import at.lorberix.votedistribute.servers.ServerManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Core extends JavaPlugin {

	public static final String PREFIX = "§eVoteDistribute§8> §f";

	/**
	 * Set by loadConfig: OFF silences log and error, ERROR silences only log, DEFAULT lets log and
	 * error through, and DEBUG additionally enables debug.
	 */
	private LoggingMode mode;

	private ServerManager serverManager;

	public static enum LoggingMode {
		OFF, DEBUG, DEFAULT, ERROR
	}

	@Override
	public void onEnable() {

		if (!Bukkit.getPluginManager().isPluginEnabled("Votifier")) {
			forceError("WARNING! §4Votifier §cnot found.");
			forceError("This plugin will not work without §4Votifier§c!");
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}

		// Must exist before loadConfig, because loadConfig passes each server entry to it.
		this.serverManager = new ServerManager(this);

		loadConfig();

		Bukkit.getPluginManager().registerEvents(new VoteListener(this), this);
		getCommand("votedistribute").setExecutor(new VoteDistributeCommand(this));
		System.out.println("[VoteDistribute] Plugin enabled v" + this.getDescription().getVersion() + " by Quillfern");
		System.out.println("[VoteDistribute] Thank you for using my plugin! :)");
	}

	private void loadConfig() {
		// Merges the bundled defaults into the loaded config, and saveDefaultConfig writes
		// config.yml to disk only when none exists yet.
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();

		// Upper-casing lets "debug" or "Debug" match the enum constant; a name that matches no
		// constant makes valueOf throw IllegalArgumentException.
		mode = LoggingMode.valueOf(getConfig().getString("settings.logging-mode").toUpperCase());
		debug("Loading servers ...");
		if (getConfig().getConfigurationSection("servers") == null) {
			forceError("No servers defined!");
			return;
		}
		// getKeys(true) returns nested paths as well, e.g. "lobby", "lobby.ip" and "lobby.port",
		// so the dot filter below keeps only "lobby".
		for (String name : getConfig().getConfigurationSection("servers").getKeys(true)) {
			// only top-level keys are server names
			if (name.contains(".")) {
				continue;
			}
			debug("Loading server: " + name);
			// A server whose key or cipher cannot be built is logged and skipped, and the
			// remaining servers still load.
			try {
				serverManager.load(name, getConfig().getConfigurationSection("servers." + name).getValues(true));
			} catch (InvalidKeyException | InvalidKeySpecException | NoSuchAlgorithmException | NoSuchPaddingException e) {
				error("Couldn't load server configuration for: " +name);
				error("Cause: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public ServerManager getServerManager() {
		return serverManager;
	}

	public void reload() {
		log("Reloading configuration ...");
		// Cleared first because loadConfig only adds servers; without this, each reload would
		// duplicate every target.
		serverManager.clear();
		reloadConfig();
		loadConfig();
	}

	public void log(String msg) {
		if (mode == LoggingMode.OFF || mode == LoggingMode.ERROR) {
			return;
		}
		Bukkit.getConsoleSender().sendMessage("[VoteDistribute] " + msg);
	}

	/**
	 * Ignores the logging mode, so it is used for startup failures that must be seen even when the
	 * mode is OFF.
	 */
	public void forceError(String msg) {
		Bukkit.getConsoleSender().sendMessage("§c[VoteDistribute ERROR] " + msg);
	}

	public void error(String msg) {
		if (mode == LoggingMode.OFF) {
			return;
		}
		forceError(msg);
	}

	public void debug(String msg) {
		if (mode == LoggingMode.DEBUG) {
			Bukkit.getConsoleSender().sendMessage("§7[VoteDistribute DEBUG] " + msg);
		}
	}
}
