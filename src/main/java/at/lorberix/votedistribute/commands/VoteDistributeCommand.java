/*
 * Executes /votedistribute: without arguments it shows version information to anyone, while help,
 * send and reload require the vd.admin permission. "send" builds a test Vote and passes it to the
 * ServerManager exactly like a real one, and "reload" delegates to Core.reload. Every path returns
 * true, so Bukkit never prints the command's usage text itself.
 */
package at.lorberix.votedistribute.commands;

import at.lorberix.votedistribute.Core;

import com.vexsoftware.votifier.model.Vote;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class VoteDistributeCommand implements CommandExecutor {

	private Core core;

	public VoteDistributeCommand(Core core) {
		this.core = core;
	}

	@Override
	public boolean onCommand(CommandSender cs, Command cmd, String label,
	        String[] args) {
		// The permission check applies only when arguments are given, so the bare command stays
		// open to everyone.
		if (!cs.hasPermission("vd.admin") && args.length != 0) {
			cs.sendMessage(Core.PREFIX
			        + " You don't have permission to do that!");
			return true;
		}

		if (args.length == 0) {
			cs.sendMessage(Core.PREFIX + "This server is running §7VoteDistribute");
			cs.sendMessage(Core.PREFIX + "§7v" + core.getDescription().getVersion() + "§f by §7Quillfern");
			if (cs.hasPermission("vd.admin")) {
				cs.sendMessage("");
				cs.sendMessage(Core.PREFIX + "Use §7/vd help §ffor a list of commands");
			}
			return true;
		} else if (args[0].equalsIgnoreCase("help")) {
			cs.sendMessage(Core.PREFIX + "§7Help");
			cs.sendMessage("§7/vd send <username> [serviceName] §8- §fSend a fake vote to all servers");
			cs.sendMessage("§7/vd reload §8- §fReload the configuration file (if you have added new servers)");
			return true;
		}
		// With two or more arguments only "send" is valid; the service name defaults to
		// "testService", e.g. "/vd send Steve" uses testService and "/vd send Steve mysite" uses
		// mysite.
		if (args.length > 1) {
			if (args[0].equalsIgnoreCase("send")) {
				String name = args[1];
				String service = "testService";
				if (args.length > 2) {
					service = args[2];
				}
				sendFake(name, service);
				// Reported as sent regardless of outcome, because distribute only schedules the
				// delivery; send failures show up later in the console.
				cs.sendMessage(Core.PREFIX + "Fake vote sent as §7" + name);
				return true;
			} else {
				sendUsage(cs);
			}
		} else if (args.length == 1) {
			if (args[0].equalsIgnoreCase("reload")) {
				core.reload();
				cs.sendMessage(Core.PREFIX + "Reload completed.");
			} else {
				sendUsage(cs);
			}
		}

		return true;
	}

	private void sendUsage(CommandSender cs) {
		cs.sendMessage(Core.PREFIX + "§cUnknown arguments. Use §7/vd help §cfor a list of commands.");
	}

	/**
	 * Fills every field that ServerManager serialises, using the loopback address and a literal
	 * timestamp text instead of real values.
	 */
	private void sendFake(String user, String service) {
		Vote vote = new Vote();

		vote.setAddress("127.0.0.1");
		vote.setUsername(user);
		vote.setServiceName(service);
		vote.setTimeStamp("right now");

		// These exceptions come from the signature of distribute; the actual network sending
		// happens later on an asynchronous task.
		try {
			core.getServerManager().distribute(vote);
		} catch (IllegalBlockSizeException | BadPaddingException | IOException e) {
			core.error("Error whilst sending fake vote.");
			core.error(e.getMessage());
			e.printStackTrace();
		}
	}

}
