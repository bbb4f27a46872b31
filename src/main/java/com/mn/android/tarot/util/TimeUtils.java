/*
 * Reads the current hour (0 to 23) and weekday from a fresh calendar in the default time zone.
 */
package com.mn.android.tarot.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeUtils
{
	/**
	 * 返回当前小时
	 * 
	 * @return int
	 */
	public static int getCurrentHour()
	{
		GregorianCalendar date = new GregorianCalendar();
		return date.get(Calendar.HOUR_OF_DAY);
	}
	
	/**
	 * 返回当前为星期几
	 * @return
	 */
	public static int getCurrentWeekday(){
		GregorianCalendar date = new GregorianCalendar();
		// Calendar numbers weekdays from 1 for Sunday to 7 for Saturday.
		return date.get(Calendar.DAY_OF_WEEK);
	}
}
