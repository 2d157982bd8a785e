package cn.com.tordavia.joyenglish.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 字符串工具类
 * 
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * A null string, an empty string or one made only of blanks counts as empty.
	 * 
	 * @param input
	 * @return
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input))
			return true;

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotEmpty(String input) {
		return !isEmpty(input);
	}

	/**
	 * 对象转整数. Takes the text of any object (a String, a TextView's CharSequence, a number);
	 * null or text that is not an integer gives 0.
	 * 
	 * @param obj
	 * @return 转换异常返回 0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		try {
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
		}
		return 0;
	}

	/**
	 * 对象转浮点数. Null or text that is not a number gives 0.
	 * 
	 * @param obj
	 * @return 转换异常返回 0
	 */
	public static float toFloat(Object obj) {
		if (obj == null)
			return 0f;
		try {
			return Float.parseFloat(obj.toString().trim());
		} catch (NumberFormatException e) {
		}
		return 0f;
	}

	/**
	 * Joins the items with sep between them: ["3", "7"] and "," give "3,7". A null list gives "".
	 */
	public static String join(List<String> list, String sep) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0)
					sb.append(sep);
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}

	/**
	 * 今天的日期，yyyyMMdd 形式的数字，例如 20150101. It is compared with the dates in the names of
	 * the loading background files ("20150101-20150131.png").
	 */
	public static long getToday() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return Long.parseLong(format.format(new Date()));
	}

	/**
	 * unicode码（十六进制）转utf-8字节. For example "1f604" gives the 4 UTF-8 bytes of that
	 * character. Text that is not hex gives an empty array.
	 * 
	 * @param hex
	 * @return
	 */
	public static byte[] enc_unicode_to_utf8(String hex) {
		int unic;
		try {
			unic = Integer.parseInt(hex.trim(), 16);
		} catch (Exception e) {
			return new byte[0];
		}

		byte[] bytes;
		if (unic <= 0x7F) {
			// 0xxxxxxx
			bytes = new byte[] { (byte) unic };
		} else if (unic <= 0x7FF) {
			// 110xxxxx 10xxxxxx
			bytes = new byte[2];
			bytes[1] = (byte) (0x80 | (unic & 0x3F));
			bytes[0] = (byte) (0xC0 | ((unic >> 6) & 0x1F));
		} else if (unic <= 0xFFFF) {
			// 1110xxxx 10xxxxxx 10xxxxxx
			bytes = new byte[3];
			bytes[2] = (byte) (0x80 | (unic & 0x3F));
			bytes[1] = (byte) (0x80 | ((unic >> 6) & 0x3F));
			bytes[0] = (byte) (0xE0 | ((unic >> 12) & 0x0F));
		} else {
			// 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
			bytes = new byte[4];
			bytes[3] = (byte) (0x80 | (unic & 0x3F));
			bytes[2] = (byte) (0x80 | ((unic >> 6) & 0x3F));
			bytes[1] = (byte) (0x80 | ((unic >> 12) & 0x3F));
			bytes[0] = (byte) (0xF0 | ((unic >> 18) & 0x07));
		}
		return bytes;
	}
}
