package cn.com.tordavia.joyenglish.utils;

import java.math.BigDecimal;

/**
 * 浮点数工具
 */
public class DoubleUtils {

	private DoubleUtils() {
	}

	/**
	 * 四舍五入到 scale 位小数: round(1.25, 1) gives 1.3, round(2.5, 0) gives 3.0.
	 */
	public static double round(double value, int scale) {
		// NaN and infinity have no decimal form and are returned as they are
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		BigDecimal b = new BigDecimal(Double.toString(value));
		return b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
