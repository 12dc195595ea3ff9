package standin;

import com.vexsoftware.votifier.model.Vote;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.function.Consumer;

import javax.crypto.Cipher;

/**
 * Stand-in for Votifier. It keeps an RSA key pair in its folder, public.key in the Base64 X.509
 * form that config.yml's public-key takes, and hands on the vote in each 256-byte RSA block that
 * reaches its port.
 */
public class StandInVotifier {

	private final ServerSocket socket;
	private final Cipher cipher = Cipher.getInstance("RSA");

	public StandInVotifier(File folder, int port, Consumer<Vote> onVote) throws IOException, GeneralSecurityException {
		File privateKey = new File(folder, "private.key");
		if (!privateKey.exists()) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KeyPair pair = generator.generateKeyPair();
			Base64.Encoder base64 = Base64.getEncoder();
			folder.mkdirs();
			Files.writeString(new File(folder, "public.key").toPath(), base64.encodeToString(pair.getPublic().getEncoded()));
			Files.writeString(privateKey.toPath(), base64.encodeToString(pair.getPrivate().getEncoded()));
		}
		byte[] key = Base64.getDecoder().decode(Files.readString(privateKey.toPath()));
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
		socket = new ServerSocket(port);
		Thread thread = new Thread(() -> listen(onVote));
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() throws IOException {
		socket.close();
	}

	private void listen(Consumer<Vote> onVote) {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				// VOTE, service, username, address and timestamp, each ending in a newline; the zero
				// padding after them is dropped.
				String[] fields = new String(cipher.doFinal(client.getInputStream().readNBytes(256))).split("\n");
				if (!fields[0].equals("VOTE")) {
					throw new IOException("No vote: " + fields[0]);
				}
				Vote vote = new Vote();
				vote.setServiceName(fields[1]);
				vote.setUsername(fields[2]);
				vote.setAddress(fields[3]);
				vote.setTimeStamp(fields[4]);
				System.out.println("[Votifier] Vote from " + fields[1] + " for " + fields[2] + ", address=" + fields[3] + ", timestamp=" + fields[4]);
				onVote.accept(vote);
			} catch (IOException | GeneralSecurityException | ArrayIndexOutOfBoundsException e) {
				if (!socket.isClosed()) {
					System.out.println("[Votifier] Dropped a block: " + e);
				}
			}
		}
	}
}
