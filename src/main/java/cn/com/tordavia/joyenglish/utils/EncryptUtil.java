package cn.com.tordavia.joyenglish.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class EncryptUtil {

	private EncryptUtil() {
	}

	/**
	 * MD5 of the UTF-8 bytes, as 32 lowercase hex digits. It names cache files after their URL.
	 * A null input gives "".
	 */
	public static String Md5(String plainText) {
		if (plainText == null)
			return "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return HexTransfer.byteArr2HexStr(md.digest(plainText.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// MD5 is always present
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
