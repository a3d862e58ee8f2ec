/*
 * Static date helpers: isDate reports whether a nonzero millisecond timestamp can be formatted
 * with a given pattern, and isNull tests a string reference for null.
 */
package com.zenvenor.sethmouth.myview;

import java.text.SimpleDateFormat;

public class JudgeDate {
	/**
	 * 判断是否是一个正确的日期类型
	 * 
	 * @param time
	 *            需要判断的时间
	 * @param formatString
	 *            匹配类型，比如yyyy-MM-dd
	 * @return 如果合格为正确的日期类型，将返回true，否则返回false
	 */
	public static boolean isDate(long time, String formatString) {
		boolean ret = false;
		// Zero is rejected outright; any other value, including negative times before 1970, goes
		// on to formatting.
		if (time == 0) {
			return false;
		} else {
			// 用所定义的格式化器格式化,并判断是否含有非法字符
			SimpleDateFormat formatter = new SimpleDateFormat(formatString);
			formatter.setLenient(false);// (主要)设置是否使用实际意义值来解析日期和时间
			try {
				formatter.format(time);
				ret = true;
			} catch (Exception e) {
				ret = false;
			}
			return ret;
		}
	}

	/* 判断字符串是否为null 如果返回true 即为null */
	public static boolean isNull(String str) {
		return str == null ? true : false;
	}
}
