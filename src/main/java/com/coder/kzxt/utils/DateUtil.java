/*
 * Turns server timestamps, given in seconds, into display text using the China locale and the
 * device's default time zone. It also derives relative labels, chat list times, the remaining
 * payment time and spoken durations. Each formatter multiplies the seconds by 1000 before building
 * a Date or Calendar, and a new SimpleDateFormat is created for each call, so no instance is
 * shared.
 */
package com.coder.kzxt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.text.TextUtils;

/**
 * 日期格式化。服务器的时间都是 unix 时间戳（秒）
 */
public class DateUtil {

	/**
	 * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus one (SUNDAY is 1, SATURDAY is 7).
	 */
	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	/** 订单创建后可支付的时长（秒），超过后订单关闭 */
	private static final long CHARGE_PAY_SECONDS = 24 * 3600;

	private static String format(String pattern, long seconds) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		return sdf.format(new Date(seconds * 1000L));
	}

	private static Calendar calendarOf(long seconds) {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTimeInMillis(seconds * 1000L);
		return c;
	}

	/** yyyy/MM/dd */
	public static String getDateStr(long seconds) {
		return format("yyyy/MM/dd", seconds);
	}

	/** yyyy年MM月dd日 */
	public static String getDateStrText(long seconds) {
		return format("yyyy年MM月dd日", seconds);
	}

	/** yyyy.MM.dd */
	public static String getDateStrDot(long seconds) {
		return format("yyyy.MM.dd", seconds);
	}

	/** yyyy-MM-dd HH:mm */
	public static String getDateString(long seconds) {
		return format("yyyy-MM-dd HH:mm", seconds);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getDateSecond(long seconds) {
		return format("yyyy-MM-dd HH:mm:ss", seconds);
	}

	/** MM-dd HH:mm */
	public static String getDateTime(long seconds) {
		return format("MM-dd HH:mm", seconds);
	}

	/** MM月dd日 */
	public static String getDateMouthOrDay(long seconds) {
		return format("MM月dd日", seconds);
	}

	/** yyyy */
	public static String getDateYear(long seconds) {
		return format("yyyy", seconds);
	}

	/** HH:mm:ss */
	public static String getHour_Second(long seconds) {
		return format("HH:mm:ss", seconds);
	}

	/** yyyy-MM-dd 星期X HH:mm */
	public static String getWeek(long seconds) {
		Calendar c = calendarOf(seconds);
		// For example, a Monday gives DAY_OF_WEEK 2, which is index 1 and produces "星期一".
		return format("yyyy-MM-dd", seconds) + " 星期" + WEEK_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1] + " "
				+ format("HH:mm", seconds);
	}

	/** 周X */
	public static String getWeekSimple(long seconds) {
		Calendar c = calendarOf(seconds);
		return "周" + WEEK_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * "yyyy-M-d" 转成时间戳（秒），解析失败返回 "0"
	 */
	public static String timeStamp(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
		try {
			// The pattern "yyyy-M-d" accepts one- or two-digit months and days; the result is
			// local midnight of that day, in seconds.
			Date d = sdf.parse(date);
			return String.valueOf(d.getTime() / 1000L);
		} catch (ParseException e) {
			e.printStackTrace();
			return "0";
		}
	}

	/**
	 * 与现在相隔多久：刚刚 / N分钟前 / N小时前 / N天前，超过一个月显示日期
	 */
	public static String getDistanceTime(String ctime) {
		if (TextUtils.isEmpty(ctime)) {
			return "";
		}
		long seconds;
		try {
			seconds = Long.parseLong(ctime.trim());
		} catch (NumberFormatException e) {
			// Text that is not a number is returned unchanged, so an already formatted time still
			// shows.
			return ctime;
		}
		// A timestamp in the future gives a negative diff, which falls into "刚刚".
		long diff = System.currentTimeMillis() / 1000L - seconds;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			// For example, a diff of 7,300 fails this branch and reaches the next, where 7300 /
			// 3600 = 2 gives "2小时前".
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 3600) {
			return diff / 3600 + "小时前";
		} else if (diff < 30L * 24 * 3600) {
			return diff / (24 * 3600) + "天前";
		}
		return format("yyyy-MM-dd", seconds);
	}

	/**
	 * 聊天列表时间：今天 HH:mm，昨天 昨天 HH:mm，今年 MM-dd HH:mm，更早 yyyy-MM-dd
	 */
	public static String getChatTime(long seconds) {
		Calendar now = Calendar.getInstance(Locale.CHINA);
		Calendar time = calendarOf(seconds);
		if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
			// Day-of-year difference within the same year: 0 is today and 1 is yesterday.
			int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return format("HH:mm", seconds);
			} else if (days == 1) {
				return "昨天 " + format("HH:mm", seconds);
			}
			return format("MM-dd HH:mm", seconds);
		}
		return format("yyyy-MM-dd", seconds);
	}

	/**
	 * 待支付订单的剩余支付时间（创建后 24 小时关闭）
	 * 
	 * @param createdTime 订单创建时间（秒）
	 * @param nowTime 服务器当前时间（秒），为空时用本机时间
	 */
	public static String getChargeTime(String createdTime, String nowTime) {
		long created;
		long now;
		try {
			// A null createdTime throws NullPointerException, and a non-numeric one throws
			// NumberFormatException; the catch turns both into "".
			created = Long.parseLong(createdTime.trim());
		} catch (Exception e) {
			return "";
		}
		try {
			// When nowTime is null or unparseable, the device clock is used instead.
			now = Long.parseLong(nowTime.trim());
		} catch (Exception e) {
			now = System.currentTimeMillis() / 1000L;
		}
		// For example, created 1,000 and now 50,000 give 1,000 + 86,400 − 50,000 = 37,400 s, which
		// is 10 hours and 1,400 / 60 = 23 minutes, shown as "10小时23分".
		long remain = created + CHARGE_PAY_SECONDS - now;
		if (remain <= 0) {
			return "已关闭";
		}
		long hours = remain / 3600;
		long minutes = (remain % 3600) / 60;
		if (hours > 0) {
			return hours + "小时" + minutes + "分";
		}
		// Under an hour, at least 1 minute is shown, so 30 seconds left shows "1分" rather than
		// "0分".
		return Math.max(minutes, 1) + "分";
	}

	/**
	 * 时长（毫秒）转成 X小时X分钟X秒，为 0 的部分不显示
	 */
	public static String formatDuring(long millis) {
		// Sub-second parts are dropped; for example, 3,725,000 ms becomes 3,725 s, shown as
		// "1小时2分钟5秒", and 60,000 ms shows only "1分钟".
		long totalSeconds = millis / 1000L;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		StringBuilder sb = new StringBuilder();
		if (hours > 0) {
			sb.append(hours).append("小时");
		}
		if (minutes > 0) {
			sb.append(minutes).append("分钟");
		}
		// An empty builder means the total was under one second, so "0秒" is returned instead of an
		// empty string.
		if (seconds > 0 || sb.length() == 0) {
			sb.append(seconds).append("秒");
		}
		return sb.toString();
	}
}
