/*
 * Runs the plug-in end to end: each test writes config.yml under the temporary folder, enables the
 * plug-in through StandInServer.loadPlugin, then fires votes or vd commands and checks what the
 * targets receive and what was printed. Each StandInVotifier target decrypts incoming blocks on
 * its own listener thread and puts one line per vote on the votes queue, so received() has to wait
 * for them. Standard output is captured in console before each test and restored afterwards, when
 * the plug-in is disabled and every target is closed.
 */
package at.lorberix.votedistribute;

import static org.junit.jupiter.api.Assertions.*;

import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.StandInServer;
import standin.StandInVotifier;

/**
 * Starts the plug-in as the stand-in server does, with stand-in Votifier targets on free ports.
 */
class CoreTest {

	/**
	 * A server entry that must fail to load while the entries around it still load; it begins with
	 * a newline so it can be concatenated between target() entries.
	 */
	private static final String BAD_KEY = "\n  bad:\n    ip: 127.0.0.1\n    port: 1\n    public-key: bm90IGEga2V5";

	@TempDir
	File folder;
	private final PrintStream out = System.out;
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	/**
	 * Filled from the targets' listener threads, so a blocking queue is needed for received() to
	 * wait on.
	 */
	private final BlockingQueue<String> votes = new LinkedBlockingQueue<>();
	private final List<StandInVotifier> targets = new ArrayList<>();
	private Core core;

	@BeforeEach
	void setUp() {
		System.setOut(new PrintStream(console, true));
		// Votifier counts as present unless a test turns it off before start; the shared plug-in
		// manager is static, so this must be reset for every test.
		Bukkit.getPluginManager().setEnabled("Votifier", true);
	}

	@AfterEach
	void tearDown() throws Exception {
		System.setOut(out);
		// The plug-in manager is static, so this also drops this Core's listeners; without it, a
		// later test's event would reach this test's Core as well.
		Bukkit.getPluginManager().disablePlugin(core);
		for (StandInVotifier target : targets) {
			target.close();
		}
	}

	// Starts a target, and gives its entry under servers.
	private String target(String name) throws Exception {
		StandInVotifier target = new StandInVotifier(new File(folder, name), 0, vote -> votes.add(name + " " + vote.getServiceName() + " " + vote.getUsername() + " " + vote.getAddress() + " " + vote.getTimeStamp()));
		targets.add(target);
		// The StandInVotifier constructor has already written public.key, so it can be read
		// straight away; the entry starts with a newline so several entries concatenate under
		// servers.
		return "\n  " + name + ":\n    ip: 127.0.0.1\n    port: " + target.getPort() + "\n    public-key: " + Files.readString(new File(folder, name + "/public.key").toPath());
	}

	private void config(String mode, String servers) throws Exception {
		Path file = folder.toPath().resolve("plugins/VoteDistribute/config.yml");
		Files.createDirectories(file.getParent());
		// The servers text follows directly, so an empty string leaves servers with no entries,
		// which the plug-in reports as "No servers defined!".
		Files.writeString(file, "settings:\n  logging-mode: '" + mode + "'\nservers:" + servers);
	}

	private void start(String mode, String servers) throws Exception {
		config(mode, servers);
		// The plug-in's data folder is plugins/ plus its plugin.yml name under folder, which must
		// match the path config() writes to.
		core = (Core) StandInServer.loadPlugin(folder);
	}

	private List<String> vd(boolean admin, String... args) {
		List<String> messages = new ArrayList<>();
		CommandSender sender = new CommandSender() {

			public void sendMessage(String message) {
				messages.add(message);
			}

			public boolean hasPermission(String permission) {
				return admin;
			}
		};
		core.getCommand("vd").getExecutor().onCommand(sender, null, "vd", args);
		return messages;
	}

	private String received() throws Exception {
		// Gives null after ten seconds, so a vote that never comes fails the assertion instead of
		// hanging the test.
		return votes.poll(10, TimeUnit.SECONDS);
	}

	@Test
	void withoutVotifierItDisablesItself() throws Exception {
		Bukkit.getPluginManager().setEnabled("Votifier", false);
		start("DEFAULT", "");
		assertTrue(console.toString().contains("Votifier §cnot found"));
		assertFalse(Bukkit.getPluginManager().isPluginEnabled("VoteDistribute"));
		assertNull(core.getCommand("votedistribute").getExecutor());
	}

	@Test
	void enableLoadsEachServerAndSkipsOneWithABadKey() throws Exception {
		start("DEFAULT", target("a") + BAD_KEY + target("b"));
		assertTrue(console.toString().contains("Couldn't load server configuration for: bad"));
		vd(true, "send", "Steve");
		// Compared as sets because the two targets receive on separate threads in no fixed order.
		assertEquals(Set.of("a testService Steve 127.0.0.1 right now", "b testService Steve 127.0.0.1 right now"), Set.of(received(), received()));
	}

	@Test
	void voteReachesEveryTargetThatIsUp() throws Exception {
		start("DEFAULT", target("down") + target("a") + target("b"));
		// The first target is closed only after enable, so sending to it fails and logs an error
		// while a and b must still get the vote.
		targets.get(0).close();
		Vote vote = new Vote();
		vote.setServiceName("topsite");
		vote.setUsername("Alex");
		vote.setAddress("1.2.3.4");
		vote.setTimeStamp("1700000000");
		Bukkit.getPluginManager().callEvent(new VotifierEvent(vote));
		assertEquals(Set.of("a topsite Alex 1.2.3.4 1700000000", "b topsite Alex 1.2.3.4 1700000000"), Set.of(received(), received()));
		assertTrue(console.toString().contains("Error whilst sending vote!"));
	}

	@Test
	void bannerShowsTheVersionAndTheHelpHintOnlyToAdmins() throws Exception {
		start("DEFAULT", "");
		List<String> banner = vd(false);
		assertEquals(2, banner.size());
		assertTrue(banner.get(1).contains("§7v1.0§f"));
		assertTrue(vd(true).get(3).contains("/vd help"));
		String help = String.join("\n", vd(true, "help"));
		assertTrue(help.contains("/vd send") && help.contains("/vd reload"));
	}

	@Test
	void sendMakesAFakeVote() throws Exception {
		start("DEFAULT", target("a"));
		assertTrue(vd(true, "send", "Steve").get(0).contains("Fake vote sent as §7Steve"));
		assertEquals("a testService Steve 127.0.0.1 right now", received());
		vd(true, "send", "Alex", "topsite");
		assertEquals("a topsite Alex 127.0.0.1 right now", received());
		// Votes close together share the target's cipher.
		for (int i = 0; i < 50; i++) {
			vd(true, "send", "Steve");
		}
		for (int i = 0; i < 50; i++) {
			// All fifty votes are identical, so this holds whatever order they arrive in.
			assertEquals("a testService Steve 127.0.0.1 right now", received());
		}
	}

	@Test
	void reloadLoadsAServerAddedAfterEnable() throws Exception {
		String a = target("a");
		start("DEFAULT", a);
		// config.yml now lists b as well, so only the reload can make the next send reach it.
		config("DEFAULT", a + target("b"));
		vd(true, "reload");
		vd(true, "send", "Alex");
		assertEquals(Set.of("a testService Alex 127.0.0.1 right now", "b testService Alex 127.0.0.1 right now"), Set.of(received(), received()));
	}

	@Test
	void argumentsNeedAdminAndAKnownCommand() throws Exception {
		start("DEFAULT", target("a"));
		assertTrue(vd(false, "send", "Steve").get(0).contains("You don't have permission"));
		// A second with nothing queued shows the refused send reached no target.
		assertNull(votes.poll(1, TimeUnit.SECONDS));
		assertTrue(vd(true, "send").get(0).contains("Unknown arguments"));
	}

	@ParameterizedTest
	@CsvSource({ "DEBUG, true, true, true", "DEFAULT, false, true, true", "ERROR, false, false, true", "OFF, false, false, false" })
	void loggingModeShowsItsLevels(String mode, boolean debug, boolean log, boolean error) throws Exception {
		// Starts with only the bad entry so an error is logged, then reloads with no servers so
		// the same run prints a reload message and, in DEBUG mode only, debug lines.
		start(mode, BAD_KEY);
		config(mode, "");
		vd(true, "reload");
		String shown = console.toString();
		assertEquals(debug, shown.contains("DEBUG]"));
		assertEquals(log, shown.contains("Reloading configuration"));
		assertEquals(error, shown.contains("Couldn't load server"));
		assertTrue(shown.contains("No servers defined!"));
	}
}
