/*
 * Holds one parsed instant and measures minutes to it from the current time, formats it, or
 * rebuilds it as a Joda DateTime. A single SimpleDateFormat is shared, and each method applies its
 * own pattern before formatting.
 */
package com.gallelix.onemap.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;

public class ArrivalTime {
   private SimpleDateFormat formatter;
   private Date date;
   private DateTime arrival;
   private DateTime now;

   /**
    * now is taken here, so getEstimatedArrivalTime counts from construction and not from its own
    * call.
    */
   public ArrivalTime(String datecreated, String pattern) {
      formatter = new SimpleDateFormat();
      formatter.applyPattern(pattern);
      now = DateTime.now().withZone(DateTimeZone.forTimeZone(TimeZone.getTimeZone("UTC")));
      try {
         // Turns a 'T' separator into a space so ISO-style text fits the pattern. On a parse
         // failure an IllegalArgumentException is thrown.
         date = formatter.parse(datecreated.replace("T", " "));
      } catch (ParseException e) {
         e.printStackTrace();
         throw new IllegalArgumentException(e);
      }
   }

   public ArrivalTime(Date date) {
      formatter = new SimpleDateFormat();
      now = DateTime.now().withZone(DateTimeZone.forTimeZone(TimeZone.getTimeZone("UTC")));
      this.date = date;
   }

   public ArrivalTime(String datecreated) {
      // In this pattern "+00:00" is literal text, so the input must end with it; the fields are
      // read in the formatter's default time zone.
      this(datecreated, "yyyy-MM-dd HH:mm:ss+00:00");
   }

   public String getDate(String pattern) {
      formatter.applyPattern(pattern);
      return formatter.format(date);
   }

   public int getEstimatedArrivalTime() {
      arrival = new DateTime(date);
      // Whole minutes from now to the arrival, negative once it has passed and truncated toward
      // zero, so 90 seconds ahead gives 1.
      return Minutes.minutesBetween(now, arrival).getMinutes();
   }

   /**
    * Rebuilds the instant from its formatted fields in the default time zone, with milliseconds
    * set to 0.
    */
   public DateTime getDateTime() {
      formatter.applyPattern("yyyy");
      int year = Integer.parseInt(formatter.format(date));
      formatter.applyPattern("MM");
      int month = Integer.parseInt(formatter.format(date));
      formatter.applyPattern("dd");
      int day = Integer.parseInt(formatter.format(date));
      formatter.applyPattern("HH");
      int hour = Integer.parseInt(formatter.format(date));
      formatter.applyPattern("mm");
      int minute = Integer.parseInt(formatter.format(date));
      formatter.applyPattern("ss");
      int second = Integer.parseInt(formatter.format(date));

      return new DateTime().withDate(year, month, day).withTime(hour, minute, second, 0);
   }

   @Override
   public String toString() {
      formatter.applyPattern("yyyy-MM-dd HH:mm:ss");
      return formatter.format(date);
   }

}
