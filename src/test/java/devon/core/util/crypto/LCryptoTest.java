/*
 * Checks that a key read by LKeyFileManager.readKey from a Base64 text file works with
 * LCipherAlgorithm. The key is used both in an encrypt-then-decrypt round trip and to decrypt
 * cipher text produced outside Java. The helper writes the key with a trailing newline into a
 * JUnit temporary directory, so readKey has to cope with the line end.
 */
package devon.core.util.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LCryptoTest {

	@TempDir
	Path dir;

	/**
	 * Each call overwrites the same db.key file in the per-test temporary directory.
	 */
	private byte[] writeAndReadKey(String base64) throws Exception {
		File keyFile = dir.resolve("db.key").toFile();
		Files.write(keyFile.toPath(), (base64 + "\n").getBytes(StandardCharsets.US_ASCII));
		return LKeyFileManager.readKey(keyFile);
	}

	@Test
	void encryptedPasswordDecryptsWithKeyFromKeyFile() throws Exception {
		byte[] key = writeAndReadKey(Base64.getEncoder().encodeToString("0123456789abcdef0123456789abcdef".getBytes()));
		LAbstractAlgorithm algorithm = new LCipherAlgorithm("AES/CBC/PKCS5Padding");

		String cipherText = algorithm.encrypt("db-Secret!", key);
		assertNotEquals("db-Secret!", cipherText);
		assertEquals("db-Secret!", algorithm.decrypt(cipherText, key));
	}

	@Test
	void decryptsCipherTextMadeWithOpensslForDefaultAlgorithm() throws Exception {
		// printf %s 'db-Secret!' | openssl enc -aes-128-ecb -K 30313233343536373839616263646566 | base64
		byte[] key = writeAndReadKey("MDEyMzQ1Njc4OWFiY2RlZg==");
		// With only "AES", the JCE default transformation ECB with PKCS5 padding applies, which
		// matches the ECB mode and default padding of the openssl command.
		assertEquals("db-Secret!", new LCipherAlgorithm("AES").decrypt("A2o3YfUXnYJ4I377BN/6ke==", key));
	}
}
