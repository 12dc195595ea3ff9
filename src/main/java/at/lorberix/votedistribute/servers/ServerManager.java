/*
 * Keeps the forwarding targets that Core loads from the config and sends each vote to all of them.
 * distribute schedules an asynchronous task that serialises the vote into newline-separated lines
 * starting with "VOTE", copies the result into a zero-filled 245-byte block and writes that block
 * to each Server in list order. The copy-on-write list lets reload clear and refill targets on the
 * main thread while an asynchronous task is still iterating over the earlier contents.
 */
package at.lorberix.votedistribute.servers;

import at.lorberix.votedistribute.Core;

import com.google.common.collect.Lists;
import com.vexsoftware.votifier.model.Vote;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bukkit.Bukkit;

public class ServerManager {

	private List<Server> serverCache = Lists.newCopyOnWriteArrayList();
	private Core core;

	public ServerManager(Core core) {
		this.core = core;
	}

	public void distribute(Vote vote) throws UnknownHostException, IllegalBlockSizeException, BadPaddingException, IOException {
		Bukkit.getScheduler().runTaskAsynchronously(core, () -> {
			core.debug("VOTE distributing for: "
			        + vote.getUsername() + ", timestamp="
			        + vote.getTimeStamp() + ", address="
			        + vote.getAddress());
			core.log("Distributing VOTE for " + vote.getUsername());
			String value = toString(vote);
			// pad the message into a fixed 245-byte block before encryption
			byte[] bytes = new byte[245];
			System.arraycopy(value.getBytes(), 0, bytes, 0, value.getBytes().length);
			write(new String(bytes));
		});
	}

	private void write(String unencryptedValues) {
		// Each server is tried on its own: a failure is logged and the loop moves on, so one
		// unreachable server does not block the others.
		for (Server server : serverCache) {
			try {
				server.write(unencryptedValues);
			} catch (IllegalBlockSizeException | BadPaddingException
			        | IOException e) {
				core.error("Error whilst sending vote!");
				core.error(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	private String toString(Vote vote) {
		return "VOTE\n" + vote.getServiceName() + "\n" + vote.getUsername() + "\n" + vote.getAddress() + "\n" + vote.getTimeStamp() + "\n";
	}

	private void add(Server server) {
		serverCache.add(server);
	}

	public void load(String name, Map<String, Object> values) throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException {
		String ip = (String) values.get("ip");
		// Going through String.valueOf accepts a port that the YAML parser read as either a number
		// or a string, e.g. 8192 or "8192".
		int port = Integer.parseInt(String.valueOf(values.get("port")));
		String rsa = (String) values.get("public-key");

		add(new Server(name, ip,port, rsa));
	}

	public void clear() {
		serverCache.clear();
	}

}
