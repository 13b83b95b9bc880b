/*
 * Each call digests the text's UTF-8 bytes afresh, so equal passwords always give equal 16-byte
 * keys.
 */
package tvgame.net;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Turns a room password into the 16-byte key the game server checks (its MD5 digest). */
public final class Crypto {
	public final byte[] encode(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			// Rethrown unchecked so callers need no handler.
			throw new IllegalStateException(e);
		}
	}
}
