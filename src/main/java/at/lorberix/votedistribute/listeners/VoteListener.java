/*
 * Receives each VotifierEvent, logs the vote's username, timestamp and address at debug level, and
 * passes the vote to the ServerManager. The ServerManager forwards it asynchronously to every
 * configured server, and exceptions thrown while handing it over are reported through Core.error.
 */
package at.lorberix.votedistribute.listeners;

import at.lorberix.votedistribute.Core;

import com.vexsoftware.votifier.model.VotifierEvent;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class VoteListener implements Listener {

	private Core core;

	public VoteListener(Core core) {
		this.core = core;
	}

	@EventHandler
	public void onVoteReceived(VotifierEvent event) {
		core.debug("VOTE received for: "
		        + event.getVote().getUsername() + ", timestamp="
		        + event.getVote().getTimeStamp() + ", address="
		        + event.getVote().getAddress());
		try {
			core.getServerManager().distribute(event.getVote());
		} catch (IllegalBlockSizeException | BadPaddingException | IOException e) {
			core.error("Error whilst sending vote:");
			core.error(e.getMessage());
		}
	}

}
