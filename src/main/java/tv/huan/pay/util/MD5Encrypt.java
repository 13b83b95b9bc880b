/*
 * Produces lower-case hex MD5 digests for request signatures: encode hashes the string's bytes in
 * HttpOperation.ENCODING, and encodeByCustom hashes text with the key appended. One shared
 * instance serves every caller; it keeps no state between calls, so callers on several threads do
 * not interfere.
 */
package tv.huan.pay.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests for the md5 and md5n sign types.
 */
public class MD5Encrypt {
	private static final MD5Encrypt instance = new MD5Encrypt();

	private MD5Encrypt() {
	}

	public static MD5Encrypt getInstance() {
		return instance;
	}

	/**
	 * @return the MD5 of the string's UTF-8 bytes, as 32 lower-case hex digits
	 */
	public String encode(String s) {
		try {
			// A new MessageDigest per call keeps the shared instance free of state; a null s
			// throws NullPointerException from getBytes.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(HttpOperation.ENCODING));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte gives two digits, high nibble first, masked so negative bytes still
				// map to 0-f. Example: byte -1 (0xff) gives "ff", byte 10 gives "0a".
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions become unchecked, so callers need no try block; every Java
			// platform is required to provide MD5.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * md5n: the key is joined as it is (the md5 type joins the MD5 of the key instead),
	 * so the signature is the MD5 of text + key.
	 */
	public String encodeByCustom(String text, String key) {
		return encode(text + key);
	}
}
