/*
 * Signs outgoing text and checks incoming signatures with RSA over SHA-1, signatures written as
 * hex. sign decodes the merchant key from MIME Base64 as PKCS#8, signs the text's bytes in
 * HttpOperation.ENCODING and hex-encodes the result; verify decodes the hex and checks it against
 * an X.509 public key. Both go through setting for their key, and one shared instance keeps no
 * state between calls.
 */
package tv.huan.pay.util.certificateSign;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

import tv.huan.pay.util.CommonUtils;
import tv.huan.pay.util.HttpOperation;

/**
 * Certificate signatures (SHA1withRSA, hex): requests are signed with the merchant's private key,
 * the platform's notices are checked with the platform's public key.
 * Both keys are settings, read on each call from the properties file named by the system property
 * tv.huan.pay.signature, else from the resource signature.properties beside this class, which ships
 * without keys: then sign fails and verify answers false.
 */
public class Signature {
	/**
	 * Public so callers can point it at a key file with System.setProperty; it is read again on
	 * every call.
	 */
	public static final String SETTINGS_PROPERTY = "tv.huan.pay.signature";
	private static final String ALGORITHM = "SHA1withRSA";
	private static final Signature instance = new Signature();

	private Signature() {
	}

	public static Signature getInstance() {
		return instance;
	}

	/**
	 * Fails with GeneralSecurityException when the key is blank, and passes any key, encoding or
	 * signing error on to the caller, unlike verify.
	 */
	public String sign(String data) throws GeneralSecurityException, IOException {
		String key = setting("merchant.privateKey");
		if (CommonUtils.isBlank(key)) {
			throw new GeneralSecurityException("merchant.privateKey is not set");
		}
		// The MIME decoder skips line breaks and other non-Base64 characters, so a key split over
		// several lines in the properties file still decodes.
		PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key)));
		java.security.Signature signer = java.security.Signature.getInstance(ALGORITHM);
		signer.initSign(privateKey);
		signer.update(data.getBytes(HttpOperation.ENCODING));
		byte[] sign = signer.sign();
		StringBuilder hex = new StringBuilder(sign.length * 2);
		for (byte b : sign) {
			// Same nibble expansion as MD5Encrypt; for example a 2048-bit key gives a 256-byte
			// signature, 512 hex digits.
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	public boolean verify(String data, String sign) {
		try {
			String key = setting("platform.publicKey");
			// A null or odd-length signature cannot be split into whole bytes, so it is rejected
			// before parsing.
			if (CommonUtils.isBlank(key) || sign == null || sign.length() % 2 != 0) {
				return false;
			}
			byte[] signBytes = new byte[sign.length() / 2];
			for (int i = 0; i < signBytes.length; i++) {
				// A non-hex pair throws NumberFormatException, caught below as false. Example:
				// "7f" parses to 127, "ff" to 255, cast to byte -1.
				signBytes[i] = (byte) Integer.parseInt(sign.substring(i * 2, i * 2 + 2), 16);
			}
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.getMimeDecoder().decode(key)));
			java.security.Signature verifier = java.security.Signature.getInstance(ALGORITHM);
			verifier.initVerify(publicKey);
			verifier.update(data.getBytes(HttpOperation.ENCODING));
			return verifier.verify(signBytes);
		} catch (Exception e) {
			// Any failure, including a missing settings file or a malformed key, reads as not
			// verified rather than as an exception.
			return false;
		}
	}

	/**
	 * When the system property is set its file wins; if that file is missing FileInputStream
	 * throws and the bundled resource is not tried.
	 */
	private static String setting(String name) throws IOException {
		Properties settings = new Properties();
		String file = System.getProperty(SETTINGS_PROPERTY);
		InputStream in = file != null ? new FileInputStream(file)
				: Signature.class.getResourceAsStream("signature.properties");
		// With no file and no resource the Properties stay empty and every setting is null.
		if (in != null) {
			try {
				settings.load(in);
			} finally {
				// Runs even when load throws, so the stream is always closed.
				in.close();
			}
		}
		return settings.getProperty(name);
	}
}
