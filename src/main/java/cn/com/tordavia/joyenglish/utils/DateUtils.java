package cn.com.tordavia.joyenglish.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private DateUtils() {
	}

	/**
	 * 相对当前时间的描述: under a minute "刚刚", then "n分钟前", "n小时前", "昨天", "n天前" up to a
	 * week; older times (or future ones) show the date, "yyyy-MM-dd". A null date gives "".
	 */
	public static String getTimeDescForCurrent(Date date) {
		if (date == null)
			return "";
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 0) {
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		}
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 2 * DAY) {
			return "昨天";
		} else if (diff < 7 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 月日: "03-08" for a time in the current year, else "2014-03-08".
	 * 
	 * @param time 毫秒
	 */
	public static String getMonthAndDayStr(long time) {
		Calendar cal = Calendar.getInstance();
		int thisYear = cal.get(Calendar.YEAR);
		cal.setTimeInMillis(time);
		if (cal.get(Calendar.YEAR) == thisYear) {
			return new SimpleDateFormat("MM-dd").format(cal.getTime());
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}
}
