/*
 * Turns a stored time text into a short relative label.
 */
package cn.lanmezo.main;

import java.util.Date;

import sct.ht.common.tool.Util;

public class QStrOperate {
	/**
	 * How long ago addTime was: 刚刚 under a minute, then minutes, hours and days; from 30 days
	 * on, the date itself. Text that is no date comes back as it is.
	 */
	public static String getTimeState(String addTime) {
		Date date = addTime == null ? null : Util.ConvertStringToDate(addTime);
		if (date == null) {
			return addTime;
		}
		// Whole minutes, rounded down: 150 minutes gives 2小时前, and 45 days gives the yyyy-MM-dd
		// part. A time in the future gives a negative count and so 刚刚.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		} else if (minutes < 60 * 24 * 30) {
			return minutes / 60 / 24 + "天前";
		}
		return addTime.substring(0, 10);
	}
}
