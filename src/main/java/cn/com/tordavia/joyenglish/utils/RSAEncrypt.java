package cn.com.tordavia.joyenglish.utils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密 (RSA/ECB/PKCS1Padding). The public key is read from a PEM file
 * ("-----BEGIN PUBLIC KEY-----", X.509 SubjectPublicKeyInfo), the app's assets/pubkey.pem.
 */
public class RSAEncrypt {

	private RSAPublicKey publicKey;

	public RSAPublicKey getPublicKey() {
		return publicKey;
	}

	/**
	 * 从输入流中加载公钥. Lines starting with "-" (the PEM header and footer) are skipped, the
	 * rest is Base64. The stream is not closed here.
	 */
	public void loadPublicKey(InputStream in) throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			if (line.startsWith("-"))
				continue;
			sb.append(line.trim());
		}
		byte[] buffer = Base64.decode(sb.toString(), Base64.DEFAULT);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(buffer));
	}

	/**
	 * 公钥加密
	 * 
	 * @param publicKey 公钥
	 * @param plainTextData 明文数据 (for a 1024-bit key at most 117 bytes)
	 * @return 密文
	 */
	public byte[] encrypt(RSAPublicKey publicKey, byte[] plainTextData) throws Exception {
		if (publicKey == null) {
			throw new Exception("加密公钥为空, 请设置");
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(plainTextData);
	}
}
