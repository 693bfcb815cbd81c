/*
 * Turns a Date into a short relative label ("3 hours ago", "Yesterday", "March 5" or a full date)
 * and tests whether a date falls on today or yesterday, using Joda-Time. getDateTimeWithDate and
 * getDateTimeWithTime rebuild a date or time of day on top of the current moment. All methods
 * write their intermediate values into the same static fields and reuse one static formatter, so
 * each call overwrites what the previous one left there.
 */
package com.gallelix.onemap.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Seconds;

public class DateUtilities {
	/**
	 * Scratch values shared by every method; none of them is meaningful between calls.
	 */
	private static DateTime last;
	/**
	 * Refreshed at the start of getDifference and isNew, so every result is measured against the
	 * moment of the call.
	 */
	private static DateTime now = new DateTime();
	private static SimpleDateFormat formatter = new SimpleDateFormat();
	private static int year, month, day, hour, minute, second;
	private static Days days;
	private static Hours hours;
	private static Minutes minutes;
	private static Seconds seconds;
	private static String str;

	public static String getDifference(Date date) {
		// The calendar date of the argument combined with the current time of day, so the day
		// count below compares calendar dates only.
		last = getDateTimeWithDate(date);
		now = new DateTime();

		// year was set by getDateTimeWithDate just above; a date in any other year skips straight
		// to the full-date format.
		if (now.getYear() == year) {

			days = Days.daysBetween(last, now);
			day = days.getDays();

			// The exact instant replaces the date-only value so the hour, minute and second counts
			// measure real elapsed time.
			last = new DateTime(date);
			hours = Hours.hoursBetween(last, now);
			minutes = Minutes.minutesBetween(last, now);
			seconds = Seconds.secondsBetween(last, now);

			// Same day, or a later date: a date later today gives negative counts in each unit and
			// so falls through to "Just now". Example: 2 h 30 min ago gives hours 2, so "2 hours
			// ago".
			if (day <= 0) {

				hour = hours.getHours();
				minute = minutes.getMinutes();
				second = seconds.getSeconds();

				if (hour > 0)
					str = hour + " hour" + (hour != 1 ? "s" : "") + " ago";
				else if (minute > 0)
					str = minute + " minute" + (minute != 1 ? "s" : "")
							+ " ago";
				else if (second > 0)
					str = second + " second" + (second != 1 ? "s" : "")
							+ " ago";
				else
					str = "Just now";

			} else {
				if (day == 1)
					str = "Yesterday";
				else {
					// The pattern is set before each format call because the formatter is shared
					// and keeps whatever pattern was set last.
					formatter.applyPattern("MMMM d");
					str = formatter.format(date);
				}
			}

		}// between years
		else {
			formatter.applyPattern("MMMM d, yyyy");
			str = formatter.format(date);
		}
		return str;
	}

	public static boolean isNew(Date date) {
		last = getDateTimeWithDate(date);
		now = new DateTime();
		days = Days.daysBetween(last, now);
		day = days.getDays();
		// Zero means the same calendar day and one means yesterday; later dates give a negative
		// count and return false.
		if (day >= 0 && day <= 1)
			return true;
		else
			return false;
	}

	public static DateTime getDateTimeWithDate(Date date) {

		formatter.applyPattern("yyyy");
		year = Integer.parseInt(formatter.format(date));
		// Date.getMonth is zero-based, hence the +1 passed to withDate.
		month = date.getMonth();
		day = date.getDate();
		
		return new DateTime().withDate(year, month+1, day);
	}

	public static DateTime getDateTimeWithTime(Date date) {

		hour = date.getHours();
		minute = date.getMinutes();
		second = date.getSeconds();

		// Today's date with the argument's hour, minute and second, and milliseconds set to zero.
		return new DateTime().withTime(hour, minute, second, 0);
	}

}
