package cn.com.tordavia.joyenglish.utils;

/**
 * 字节数组与十六进制字符串互转. The text is two lowercase hex digits per byte, so it can go
 * into a URL without encoding.
 */
public class HexTransfer {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	private HexTransfer() {
	}

	/**
	 * {0x0f, 0xa0} gives "0fa0".
	 */
	public static String byteArr2HexStr(byte[] arrB) {
		StringBuilder sb = new StringBuilder(arrB.length * 2);
		for (int i = 0; i < arrB.length; i++) {
			int v = arrB[i] & 0xff;
			sb.append(DIGITS[v >>> 4]);
			sb.append(DIGITS[v & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * The reverse of byteArr2HexStr; upper- and lowercase digits are both read. An odd length
	 * or a non-hex digit throws NumberFormatException.
	 */
	public static byte[] hexStr2ByteArr(String strIn) {
		int len = strIn.length();
		if (len % 2 != 0)
			throw new NumberFormatException("Odd hex length: " + len);
		byte[] arrOut = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			arrOut[i / 2] = (byte) Integer.parseInt(strIn.substring(i, i + 2), 16);
		}
		return arrOut;
	}
}
