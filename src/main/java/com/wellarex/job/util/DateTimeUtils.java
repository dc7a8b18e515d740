/*
 * Static date helpers built on SimpleDateFormat and Calendar in the device's default time zone and
 * locale, plus shared pattern strings. Each call creates its own formatter, so no formatter
 * instance is shared between threads. The helpers that shift a date round-trip the result through
 * the yyyyMMddHHmmss pattern, which drops milliseconds. The weekday helpers map Calendar's
 * Sunday-first DAY_OF_WEEK to Chinese day characters.
 */
package com.wellarex.job.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

	/**
	 * Several constants hold identical patterns, for example DATE_FORMAT4 equals the
	 * year-to-second pattern and DATE_FORMAT7 equals the month-to-minute one, so either name
	 * formats the same way.
	 */
	public static final String DATE_FORMAT_YEAR_MONTH_DAY = "yyyy-MM-dd";
	public static final String DATE_FORMAT_HOUR_MINUTE = "HH:mm";
	public static final String DATE_FORMAT_YEAR_MONTH_DAY_HOUR_MINUTE = "yyyy-MM-dd HH:mm";
	public static final String DATE_FORMAT_YEAR_MONTH_DAY_HOUR_MINUTE_SECOND = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT_MONTH_DAY_HOUR_MINUTE="MM-dd HH:mm";
	public static final String DATE_FORMAT_MONTH_DAY_HOUR_MINUTE_SECOND="MM-dd HH:mm:ss";
	
	
	public static final String DATE_FORMAT2 = "yyyy年MM月dd日";

	public static final String DATETIME_YYYYMMDDHHmmss = "yyyyMMddHHmmss";
	public static final String DATE_FORMAT3 = DATETIME_YYYYMMDDHHmmss;
	public static final String DATE_FORMAT4 = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT7 = "MM-dd HH:mm";
	public static final String DATE_FORMAT8 = "MM月";
	public static final String DATE_FORMAT9 = "dd";
	public static final String DATE_FORMAT10 = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String DATE_FORMAT11 = "yyyy-MM-dd HH:mm";

	private static final String DATE_YYYYMMDD = "yyyyMMdd";
	private static final String TIME_HH = "HH";
	private static final String TIME_MM = "mm";
	private static final String TIME_SS = "ss";

	/**
	 * Returns eight digits with no separators, year then month then day.
	 */
	public  static String getDate(Date date)
	{

		// 产生yyyyMMdd格式
		return new SimpleDateFormat(DATE_YYYYMMDD).format(date);

	}
	public  static String getHour(Date date)
	{
		// 产生HH格式
		return new SimpleDateFormat(TIME_HH).format(date);
	}
	public  static String getMinute(Date date)
	{
		// 产生mm格式
		return new SimpleDateFormat(TIME_MM).format(date);
	}

	public  static String getSecond(Date date)
	{
		// 产生ss格式
		return new SimpleDateFormat(TIME_SS).format(date);
	}



	public  static Date getDateFromDateTime(String time) throws ParseException
	{

		// The text must match the fourteen-digit pattern; text that does not match throws
		// ParseException to the caller. The default lenient parser rolls out-of-range fields, such
		// as a minute of 61, into the next unit.
		return new SimpleDateFormat(DATETIME_YYYYMMDDHHmmss).parse(time);

	}
	//源时间减1小时
	public  static Date getOneHourAgo(Date theDay) throws ParseException
	{
		// Formatting and reparsing with the second-precision pattern sets the milliseconds of the
		// result to zero.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATETIME_YYYYMMDDHHmmss);
		Calendar c = Calendar.getInstance();
		c.setTime(theDay);
		// HOUR is the 12-hour field; at hour 0 it is set to -1, which the lenient calendar rolls
		// back into the previous half-day, so the net effect is always one hour earlier.
		c.set(Calendar.HOUR, c.get(Calendar.HOUR)-1);
		return simpleDateFormat.parse(simpleDateFormat.format(c.getTime()));


	}


	public  static Date getOneDayAgo(Date theDay) throws ParseException
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATETIME_YYYYMMDDHHmmss);
		Calendar c = Calendar.getInstance();
		c.setTime(theDay);
		// Day 1 minus one becomes day 0, which the lenient calendar turns into the last day of the
		// previous month.
		c.set(Calendar.DATE, c.get(Calendar.DATE)-1);
		return simpleDateFormat.parse(simpleDateFormat.format(c.getTime()));


	}

	/**
	 * 获取指定日期(yyyy-MM-dd)是周几
	 */
	public static String getWeek(String day){
		// A weekday is returned only for text in yyyy-MM-dd form; the result is the day character
		// prefixed with 周.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_YEAR_MONTH_DAY);
		Calendar calendar = Calendar.getInstance();
		try {
			// A date that doesn't parse has no weekday: "" is returned.
			calendar.setTime(sdf.parse(day));
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

		String weekday = "";
		// The array index is DAY_OF_WEEK minus 1, because Calendar numbers Sunday 1 through
		// Saturday 7. DAY_OF_WEEK never falls outside that range, so the default branch is not
		// reached.
		final String dayNames[] = { "周" + "日", "周" + "一", "周" + "二", "周" + "三", "周" + "四",
				"周" + "五", "周" + "六" };
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			weekday = dayNames[0];
			break;
		case Calendar.MONDAY:
			weekday = dayNames[1];
			break;
		case Calendar.TUESDAY:
			weekday = dayNames[2];
			break;
		case Calendar.WEDNESDAY:
			weekday = dayNames[3];
			break;
		case Calendar.THURSDAY:
			weekday = dayNames[4];
			break;
		case Calendar.FRIDAY:
			weekday = dayNames[5];
			break;
		case Calendar.SATURDAY:
			weekday = dayNames[6];
			break;
		default:
			weekday = dayNames[0];
			break;
		}
		return weekday;
	}
	/**
	 * 获取指定日期是周几， 无前缀 周
	 *
	 */
	public static String getWeekNoPrefix(String day){
		// Same mapping as getWeek, returning only the day character without the 周 prefix.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_YEAR_MONTH_DAY);
		Calendar calendar = Calendar.getInstance();
		try {
			// A bad date also returns "".
			calendar.setTime(sdf.parse(day));
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

		String weekday = "";
		final String dayNames[] = { ""+"日", ""+"一", ""+"二", ""+"三", ""+"四",
				""+"五", ""+"六" };
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				weekday = dayNames[0];
				break;
			case Calendar.MONDAY:
				weekday = dayNames[1];
				break;
			case Calendar.TUESDAY:
				weekday = dayNames[2];
				break;
			case Calendar.WEDNESDAY:
				weekday = dayNames[3];
				break;
			case Calendar.THURSDAY:
				weekday = dayNames[4];
				break;
			case Calendar.FRIDAY:
				weekday = dayNames[5];
				break;
			case Calendar.SATURDAY:
				weekday = dayNames[6];
				break;
			default:
				weekday = dayNames[0];
				break;
		}
		return weekday;
	}

	/**
	 * Returns Calendar's raw number, Sunday 1 to Saturday 7, not an index into the name arrays
	 * above.
	 */
	public static int getWeekByTimeTick(long timeTick){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeTick);
		return cal.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Milliseconds since the epoch as a decimal string.
	 */
	public static String getTimeTickNow(){
		return new Date().getTime()+"";
	}

	public static long getTimeTickLongNow(){
		return new Date().getTime();
	}

	// 转换为时间
	public static String parseTimeTickToDate(long timeTick, String dateFormat){
		// Any pattern works here, typically one of the constants above; the time zone is the
		// device default.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = new Date(timeTick);
		return sdf.format(date);
	}

	// 转换为时间. 如果发生在今年, 则使用 dateFormatCurrentYear 格式.
	public static String parseTimeTickToDate(long timeTick, String dateFormat, String dateFormatCurrentYear){
		Date date = new Date(timeTick);
		// getYear counts from 1900, but both sides use the same offset, so equality still means
		// same calendar year by the device clock.
		if(date.getYear()==(new Date()).getYear()){
			SimpleDateFormat sdfCurrentYear = new SimpleDateFormat(dateFormatCurrentYear);
			return sdfCurrentYear.format(date);
		}else {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			return sdf.format(date);
		}
	}


	/**
	 *  timeStr 按 formatStr 解析, 返回与 timeTick 的差值
	 *  timeTick 毫秒时间戳
	 */
	public static long getTimeDiff(long timeTick, String timeStr, String formatStr) throws ParseException {
		// The difference is positive when timeStr is later than timeTick: text that parses to
		// 10,000 ms after timeTick gives 10000.
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		Date date = sdf.parse(timeStr);
		return date.getTime()-timeTick;
	}
	
	public  static Date getDateAfterOrBefore(long datetime,int n) throws ParseException
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATETIME_YYYYMMDDHHmmss);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(datetime);
		// n may be negative to move backwards, and the lenient calendar carries the result across
		// month and year ends; milliseconds are dropped by the reparse.
		c.set(Calendar.DATE, c.get(Calendar.DATE) + n);
		return simpleDateFormat.parse(simpleDateFormat.format(c.getTime()));

	}
	

	public static int getDateYear(long datetime) throws ParseException{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(datetime);
		return c.get(Calendar.YEAR);
	}

	public static int getDateMonth(long datetime) throws ParseException{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(datetime);
		// Calendar.MONTH is zero-based, so a time in March returns 2, not 3.
		return c.get(Calendar.MONTH);
	}

	public static int getDateDay(long datetime) throws ParseException{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(datetime);
		return c.get(Calendar.DAY_OF_MONTH);
	}



}
