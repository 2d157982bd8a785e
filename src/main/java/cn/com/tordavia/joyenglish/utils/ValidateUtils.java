package cn.com.tordavia.joyenglish.utils;

import java.util.regex.Pattern;

/**
 * 输入校验工具. Every check gives false for null.
 */
public class ValidateUtils {

	/** 手机号: 11 位, 以 1 开头, 第二位 3-9 **/
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 姓名: 2~15位中英文、数字、下划线或减号 **/
	private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_\\-]{2,15}$");
	/** 密码: 6~16位字母或数字 **/
	private static final Pattern PWD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
	/** 学号: 2位数字 **/
	private static final Pattern SCHOOL_CODE = Pattern.compile("^\\d{2}$");
	/** 地址中的非法字符 **/
	private static final Pattern ADDRESS_ILLEGAL = Pattern.compile("[<>'\"\\\\&%$#@^*|;=`~{}\\[\\]]");
	/** 学校名称: 2~30位, 以汉字开头, 可含汉字、字母、数字和括号 **/
	private static final Pattern CHINA_NAME = Pattern
			.compile("^[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5A-Za-z0-9()（）]{1,29}$");

	private ValidateUtils() {
	}

	private static boolean matches(Pattern p, String s) {
		return s != null && p.matcher(s).matches();
	}

	public static boolean isMobile(String mobile) {
		return matches(MOBILE, mobile);
	}

	public static boolean isName(String name) {
		return matches(NAME, name);
	}

	public static boolean ispwd(String pwd) {
		return matches(PWD, pwd);
	}

	public static boolean isSchoolCode(String code) {
		return matches(SCHOOL_CODE, code);
	}

	/**
	 * True when the address holds none of the characters < > ' " \ & % $ # @ ^ * | ; = ` ~ { } [ ].
	 */
	public static boolean isAddress(String address) {
		return address != null && !ADDRESS_ILLEGAL.matcher(address).find();
	}

	/**
	 * 学校名称校验
	 */
	public static boolean isChinaName(String name) {
		return matches(CHINA_NAME, name == null ? null : name.trim());
	}
}
