/*
 * Validates card expiry strings and formats, parses and compares dates in a time zone named by the
 * caller. Every method builds its own TimeZone from the ID and a fresh SimpleDateFormat, so no
 * formatter state is shared between calls. Date strings are read as yyyy-MM-dd and written as
 * yyyy-MM-dd HH:mm:ss, and comparisons reduce both sides to day, month and year through Calendar
 * fields, either via the two-Calendar overload at the end or by repeating its check inline.
 */
package com.selnenix.core.util;

import com.selnenix.core.model.DateOpeningTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class DateUtil {

    /**
     * Private constructor keeps the class usable only through its static methods.
     */
    private DateUtil() {
    }

    /**
     * Checks that the date is in the MM/DD format on Credit Card
     *
     * @param date date in the MM/DD format
     * @return boolean indicating if the date is in the MM/DD format or not
     */
    public static boolean validateMMSlashDDFormat(String date) {

        boolean valid = false;
        // Only a five-character input is examined; anything else, for example 1/25, returns false
        // without any parsing.
        if (date.length() == 5) {

            String month = date.split("/")[0];
            try {
                int month_int = Integer.parseInt(month);
                // The range check rejects only values below 0 or above 12.
                if (month_int < 0 || month_int > 12) {
                    return valid;
                }

            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                return valid;
            }

            String year = date.split("/")[1];
            int year_int = 0;
            try {
                // The year part only has to parse as an integer; the parsed value is discarded, so
                // 12/99 returns true.
                Integer.parseInt(year);
                valid = true;
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                return valid;
            }
        }
        return valid;
    }

    //Get Current Date and Time in a Given Timezone
    public static String getCurrentDate(String timeZoneID){
        // An unrecognised ID makes TimeZone.getTimeZone fall back to GMT rather than fail, here
        // and in every method below.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(timeZone);
        String date = format.format(new Date());
        return date;
    }

    //Format the InComing Date in a Given Timezone
    public static String getDate(Date dateIn, String timeZoneID) throws ParseException {
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);

        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(timeZone);

        String date = format.format(dateIn);
        return date;
    }

    //Parse the date in ENGB
    public static Date getENGBDateToDate(Date dateIn, String timeZoneID) throws ParseException {

        TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);

        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(timeZone);

        // Formatting and then reparsing in the same zone truncates the instant to whole seconds,
        // for example 10:15:30.750 comes back as 10:15:30.000.
        return format.parse(format.format(dateIn));


    }

    /**
     * Parses only the leading yyyy-MM-dd of dateIn, since DateFormat.parse ignores trailing text
     * such as a time, and compares that local date with today's date in the same zone.
     */
    public static boolean isENGBSameDateAsToday(String dateIn, String timeZoneID) throws ParseException {

        TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);

        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd");
        format.setTimeZone(timeZone);

        GregorianCalendar todayCalendar = new GregorianCalendar(timeZone);
        todayCalendar.setTime(new Date());

        GregorianCalendar calendar = new GregorianCalendar(timeZone);
        calendar.setTime(format.parse(dateIn));

        return isSameDayMonthYear(todayCalendar, calendar);
    }

    //Is same DayMonthYear to Current Date
    public static boolean isSameDayMonthYear(String date, int daysAhead, String timeZoneID) throws ParseException {
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);
        Calendar currentCalendar = Calendar.getInstance(timeZone);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);
        // Adding daysAhead to the day field relies on the lenient Calendar rolling over, so day 31
        // of January plus 1 resolves to 1 February; the current time of day is kept, but the
        // comparison below ignores it.
        currentCalendar.set(currentYear, currentMonth, currentDate + daysAhead);

        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd");
        format.setTimeZone(timeZone);

        GregorianCalendar calendar = new GregorianCalendar(timeZone);
        calendar.setTime(format.parse(date));

        boolean result = currentCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) &&
                currentCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);

        return result;

    }

    /**
     * True when the second opening time's specific date is exactly one calendar day after the
     * first's, including across a month or year boundary; both dates must be yyyy-MM-dd or a
     * ParseException is thrown.
     */
    public static boolean isNextDayDateOpeningTime(DateOpeningTime dateOpeningTime1, DateOpeningTime dateOpeningTime2, String timeZoneID) throws ParseException {
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);

        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd");
        format.setTimeZone(timeZone);

        GregorianCalendar calendar1 = new GregorianCalendar(timeZone);
        calendar1.setTime(format.parse(dateOpeningTime1.getSpecificDate()));
        calendar1.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH),
                calendar1.get(Calendar.DAY_OF_MONTH) + 1);

        GregorianCalendar calendar2 = new GregorianCalendar(timeZone);
        calendar2.setTime(format.parse(dateOpeningTime2.getSpecificDate()));

        boolean result = calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);

        return result;

    }

    /**
     * Compares calendar fields only, so two calendars in different zones are judged by their own
     * local dates, not by the instant they hold.
     */
    public static boolean isSameDayMonthYear(Calendar calendarDate1, Calendar calendarDate2) {
        boolean result = calendarDate1.get(Calendar.DAY_OF_MONTH) == calendarDate2.get(Calendar.DAY_OF_MONTH) &&
                calendarDate1.get(Calendar.MONTH) == calendarDate2.get(Calendar.MONTH) &&
                calendarDate1.get(Calendar.YEAR) == calendarDate2.get(Calendar.YEAR);
        return result;
    }


}
