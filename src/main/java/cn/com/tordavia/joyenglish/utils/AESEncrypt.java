package cn.com.tordavia.joyenglish.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密 (AES/ECB/PKCS5Padding). The key is the UTF-8 bytes of a 16-character string, so
 * AES-128. Cipher text is carried as lowercase hex (HexTransfer), because it goes into URLs
 * unencoded.
 */
public class AESEncrypt {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private final Key key;

	/**
	 * @param strKey 16 位密钥
	 */
	public AESEncrypt(String strKey) {
		byte[] keyBytes;
		try {
			keyBytes = strKey.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			keyBytes = strKey.getBytes();
		}
		key = new SecretKeySpec(keyBytes, "AES");
	}

	/**
	 * A new Cipher per call, because one instance may be shared by several threads
	 * (AppContext.aesEncrypt).
	 */
	private Cipher getCipher(int mode) throws InvalidKeyException {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, key);
			return cipher;
		} catch (InvalidKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			// AES/ECB/PKCS5Padding is present on every platform
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 加密
	 * 
	 * @param arrB 明文字节
	 * @return 十六进制密文
	 */
	public String encrytorAsString(byte[] arrB) throws InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		return HexTransfer.byteArr2HexStr(getCipher(Cipher.ENCRYPT_MODE).doFinal(arrB));
	}

	/**
	 * 解密
	 * 
	 * @param strIn 十六进制密文
	 * @param charset 明文字符集, for example "utf8" or "GBK"
	 * @return 明文
	 * @throws IOException when the charset is not supported
	 */
	public String decryptorFromString(String strIn, String charset) throws InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException, IOException {
		byte[] plain = getCipher(Cipher.DECRYPT_MODE).doFinal(HexTransfer.hexStr2ByteArr(strIn));
		return new String(plain, charset);
	}
}
