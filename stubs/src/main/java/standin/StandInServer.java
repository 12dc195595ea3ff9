package standin;

import com.vexsoftware.votifier.model.VotifierEvent;

import java.io.File;
import java.util.Arrays;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Bukkit server in the working directory, with the arguments [port, 8192 by
 * default] [both, votifier or plugin]: it starts the stand-in Votifier, enables the plug-in that
 * plugin.yml names and runs console commands until "stop".
 */
public class StandInServer {

	public static void main(String[] args) throws Exception {
		String run = args.length > 1 ? args[1] : "both";
		if (!run.equals("plugin")) {
			int port = args.length > 0 ? Integer.parseInt(args[0]) : 8192;
			new StandInVotifier(new File("plugins/Votifier"), port, vote -> Bukkit.getPluginManager().callEvent(new VotifierEvent(vote)));
			Bukkit.getPluginManager().setEnabled("Votifier", true);
		}
		JavaPlugin plugin = run.equals("votifier") ? null : loadPlugin(new File("."));
		Scanner console = new Scanner(System.in);
		String line;
		while (console.hasNextLine() && !(line = console.nextLine().trim()).equals("stop")) {
			String[] words = line.split(" +");
			PluginCommand command = plugin == null ? null : plugin.getCommand(words[0]);
			if (command == null || command.getExecutor() == null) {
				System.out.println("Unknown command.");
			} else {
				command.getExecutor().onCommand(Bukkit.getConsoleSender(), command, words[0], Arrays.copyOfRange(words, 1, words.length));
			}
		}
		System.exit(0);
	}

	/**
	 * Creates the plug-in that plugin.yml names, with its data folder in plugins/, and enables it.
	 */
	public static JavaPlugin loadPlugin(File folder) throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(StandInServer.class.getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(description, new File(folder, "plugins/" + description.getName()));
		Bukkit.getPluginManager().setEnabled(description.getName(), true);
		plugin.onEnable();
		return plugin;
	}
}
