/*
 * One forwarding target: the constructor decodes a base64 X.509 RSA public key and prepares a
 * single Cipher in encrypt mode, so a bad key fails at load time rather than when a vote is sent.
 * write opens a fresh socket on every call, sends the RSA-encrypted payload and closes the socket
 * through try-with-resources.
 */
package at.lorberix.votedistribute.servers;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.bind.DatatypeConverter;

class Server {

	private String ip;
	private int port;
	private PublicKey publicKey;
	private Cipher cipher;
	private String name;

	Server(String name, String ip, int port, String rsa) throws InvalidKeySpecException, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
		this.ip = ip;
		this.name = name;
		this.port = port;
		loadRSA(rsa);
		loadCipher();
	}

	private void loadRSA(String rsaBase64) throws InvalidKeySpecException,
	        NoSuchAlgorithmException {
		byte[] bytes = DatatypeConverter.parseBase64Binary(rsaBase64);
		X509EncodedKeySpec spec = new X509EncodedKeySpec(bytes);
		KeyFactory factory = KeyFactory.getInstance("RSA");
		publicKey = factory.generatePublic(spec);
	}

	private void loadCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		// "RSA" without a mode or padding uses the provider defaults, which on the standard JDK
		// providers is ECB with PKCS#1 v1.5 padding; with a 2048-bit key this accepts at most 245
		// input bytes (256 − 11), the block size ServerManager pads to.
		cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
	}

	/**
	 * Synchronized because the one Cipher instance is stateful and shared, and distribute runs on
	 * asynchronous tasks that can overlap.
	 */
	private synchronized byte[] encrypt(String unencryptedValues) throws IllegalBlockSizeException, BadPaddingException {
		// getBytes uses the platform default charset, the same charset ServerManager relied on
		// when it built the string from its padded bytes.
		return cipher.doFinal(unencryptedValues.getBytes());
	}

	public String name() {
		return name;
	}

	protected void write(String unencryptedValues) throws UnknownHostException, IOException, IllegalBlockSizeException, BadPaddingException {
		try (Socket socket = new Socket(ip, port)) {
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(encrypt(unencryptedValues));
			socket.getOutputStream().flush();
		}
	}
}
