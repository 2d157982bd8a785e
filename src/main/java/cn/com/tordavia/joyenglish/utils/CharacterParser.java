package cn.com.tordavia.joyenglish.utils;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母. Each Chinese character of the GB2312 level-1 set (the common characters,
 * which GB2312 orders by pinyin) becomes the lowercase first letter of its pinyin, found from the
 * GB2312 code ranges; every other character is kept as it is. Callers use the first letter of
 * the result as the sort letter of a list.
 */
public class CharacterParser {

	/** GB2312 码位: the first code of each initial, in the order of LETTERS, then the end **/
	private static final int[] LETTER_START = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA,
			0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };

	/** no pinyin starts with i, u or v **/
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n',
			'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
	}

	/**
	 * 汉字转成ASCII码位 (the two GB2312 bytes as one number), or -1 when the character is not
	 * in GB2312.
	 */
	private int getChsAscii(char chs) {
		try {
			byte[] bytes = String.valueOf(chs).getBytes("GB2312");
			if (bytes.length == 2) {
				return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
			}
		} catch (UnsupportedEncodingException e) {
			LogUtils.e("CharacterParser", e);
		}
		return -1;
	}

	/**
	 * 单字的拼音首字母, or the character itself when it is not a level-1 Chinese character.
	 */
	public char convert(char chs) {
		if (chs < 0x80)
			return chs;
		int ascii = getChsAscii(chs);
		if (ascii >= LETTER_START[0] && ascii < LETTER_START[LETTER_START.length - 1]) {
			for (int i = LETTERS.length - 1; i >= 0; i--) {
				if (ascii >= LETTER_START[i])
					return LETTERS[i];
			}
		}
		return chs;
	}

	/**
	 * 词组解析: "北京" gives "bj", "abc" stays "abc". Null gives "".
	 * 
	 * @param chs 中文
	 * @return 拼音首字母串
	 */
	public String getSelling(String chs) {
		if (chs == null)
			return "";
		StringBuilder buffer = new StringBuilder(chs.length());
		for (int i = 0; i < chs.length(); i++) {
			buffer.append(convert(chs.charAt(i)));
		}
		return buffer.toString();
	}
}
