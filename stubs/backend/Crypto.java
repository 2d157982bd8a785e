/*
 * Replaces the app's back-end (server replacement): the login handshake crypto. RSA (the
 * private half of the key pair whose public half the app ships as assets/pubkey.pem) and
 * hex AES-128/ECB/PKCS5Padding.
 */
package backend;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** RSA and AES helpers of the handshake. */
public final class Crypto {

	/** The AES key shared with the app for encrypted values sent before any session exists. */
	public static final String DEFAULT_AES_KEY = "0f1e2d3c4b5a6978";

	private static PrivateKey privateKey;

	private Crypto() {
	}

	/** The private RSA key, read once from the class path resource backend/privkey.pem (PKCS#8). */
	static synchronized PrivateKey privateKey() throws Exception {
		if (privateKey == null) {
			InputStream in = Crypto.class.getResourceAsStream("/backend/privkey.pem");
			if (in == null) {
				throw new IllegalStateException("backend/privkey.pem not on the class path");
			}
			String pem = new String(Request.readAll(in), StandardCharsets.US_ASCII);
			in.close();
			StringBuilder b64 = new StringBuilder();
			for (String line : pem.split("\r?\n")) {
				if (!line.startsWith("-----")) {
					b64.append(line.trim());
				}
			}
			byte[] der = Base64.getDecoder().decode(b64.toString());
			privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		}
		return privateKey;
	}

	/**
	 * Decrypts an accessSign (hex RSA cipher text of the 16-char AES key). PKCS#1 v1.5 first; when
	 * that unpadding fails (a client using raw RSA), the raw block's last 16 bytes.
	 */
	public static String rsaDecryptAccessSign(String hex) throws Exception {
		byte[] cipherText = hexToBytes(hex);
		if (cipherText == null) {
			throw new IllegalArgumentException("accessSign is no hex");
		}
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, privateKey());
			return new String(c.doFinal(cipherText), StandardCharsets.UTF_8);
		} catch (Exception e) {
			Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
			c.init(Cipher.DECRYPT_MODE, privateKey());
			byte[] raw = c.doFinal(cipherText);
			if (raw.length < 16) {
				throw e;
			}
			return new String(Arrays.copyOfRange(raw, raw.length - 16, raw.length), StandardCharsets.UTF_8);
		}
	}

	/** AES-128/ECB/PKCS5 of the bytes, as lowercase hex. */
	public static String aesEncryptHex(String key, byte[] plain) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			return bytesToHex(c.doFinal(plain));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Raw AES decryption of a hex cipher text, or null when it is no cipher text under that key. */
	public static byte[] aesDecryptHexBytes(String key, String hex) {
		if (key == null || hex == null) {
			return null;
		}
		byte[] cipherText = hexToBytes(hex);
		if (cipherText == null || cipherText.length == 0 || cipherText.length % 16 != 0) {
			return null;
		}
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			return c.doFinal(cipherText);
		} catch (Exception e) {
			return null;
		}
	}

	/** AES decryption to text: UTF-8 when the bytes are valid UTF-8, else GBK. Null on failure. */
	public static String aesDecryptHex(String key, String hex) {
		byte[] plain = aesDecryptHexBytes(key, hex);
		return plain == null ? null : text(plain);
	}

	/** Bytes as UTF-8 text, falling back to GBK when they are not valid UTF-8. */
	public static String text(byte[] bytes) {
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, Charset.forName("GBK"));
		}
	}

	public static String bytesToHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
		}
		return sb.toString();
	}

	/** Hex (either case) to bytes, or null when the text is no even-length hex. */
	public static byte[] hexToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		hex = hex.trim();
		if (hex.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
