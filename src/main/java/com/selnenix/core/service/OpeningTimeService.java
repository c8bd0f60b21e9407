/*
 * Decides whether a branch can take an order of a given type right now. It does this either by
 * posting the branch, interval and order type to a remote REST endpoint, or by evaluating the
 * branch's opening times in memory. The local path filters date-specific and weekday opening times
 * by order type, prefers a date-specific entry for today over the weekday entry, and checks that
 * now lies inside a slot and that now plus the interval still ends by that slot's close. When
 * today's slot runs to 24:00, the check carries on into tomorrow's slot that starts at 00:00, so
 * an interval that crosses midnight can still pass. Each time check builds Calendar objects in the
 * branch's zone from the current clock and relies on Calendar's default lenient rollover for hour
 * 24, minute overflow and day plus one.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.IsBranchOpenDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.DateOpeningTime;
import com.selnenix.core.model.DateTimeSlot;
import com.selnenix.core.model.DayOpeningTime;
import com.selnenix.core.model.DayTimeSlot;
import com.selnenix.core.model.TimeHolder;
import com.selnenix.core.util.DateUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;

import org.springframework.web.client.RestTemplate;

/**
 * The only state is the injected RestTemplate. Every local check reads the system clock again, so
 * two calls in one request can see different minutes. An unknown zone id passed to
 * TimeZone.getTimeZone falls back to GMT rather than failing.
 */
public class OpeningTimeService {

    /**
     * Used only by isBranchOpen; it must be set through setRestTemplate before that call,
     * otherwise the call throws NullPointerException.
     */
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * Sends the DTO as the body of a POST to a fixed endpoint and returns the server's Boolean.
     * Errors raised by RestTemplate propagate to the caller. A null response body throws
     * NullPointerException when it is unboxed into the primitive return.
     */
    public boolean isBranchOpen (Branch branch, int interval, String orderType) throws Exception{

        String restURL = "https://api.service-host.example/rest/openingtime/isbranchopen";
        IsBranchOpenDTO isBranchOpenDTO = new IsBranchOpenDTO();
        isBranchOpenDTO.setBranch(branch);
        isBranchOpenDTO.setInterval(interval);
        isBranchOpenDTO.setOrderType(orderType);
        return restTemplate.postForObject(restURL, isBranchOpenDTO, Boolean.class);
    }

    /**
     * Local equivalent of isBranchOpen, evaluated against the branch's own zone. Example: a date
     * entry has slot 18:00–24:00, tomorrow has slot 00:00–02:00, now is 23:50 and the interval is
     * 30. The first check fails because 00:20 tomorrow is later than 24:00, which rolls to 00:00
     * tomorrow. Now lies inside the 18:00–24:00 slot, and 00:20 tomorrow is not later than 02:00
     * tomorrow, so the result is true.
     */
    public boolean isBranchOpenLocal(Branch branch, int interval, String orderType) {

        String timeZoneId = branch.getTimeZone();
        // Both lists hold only entries whose order type equals orderType; an empty list skips its
        // lookups below.
        LinkedList<DateOpeningTime> dateOpeningTimesList = new LinkedList<DateOpeningTime>(getDateOpeningTimesByOrderType(branch, orderType));
        LinkedList<DayOpeningTime> dayOpeningTimesList = new LinkedList<DayOpeningTime>(getDayOpeningTimesByOrderType(branch, orderType));

        // Retrieve today's Opening Time
        DateOpeningTime todayDateOpeningTime = null;
        if (!dateOpeningTimesList.isEmpty()) {
            // retrieve today's dateOpeningTime
            todayDateOpeningTime = getTodayDateOpeningTime(dateOpeningTimesList, timeZoneId);
        }
        DayOpeningTime todayDayOpeningTime = null;
        // Uses the private first-match lookup by DAY_OF_WEEK, not getTodayDayOpeningTime, which
        // keeps the last match.
        if (!dayOpeningTimesList.isEmpty()) {
            // retrieve today's dayOpeningTime
            todayDayOpeningTime =  getOpeningDayTimeToCheck(dayOpeningTimesList, timeZoneId);
        }

        // retrieve tomorrow's Opening Time
        DateOpeningTime tomorrowDateOpeningTime = null;
        // dateFlag is true only when a date-specific entry exists for tomorrow; below, it takes
        // precedence over tomorrow's weekday entry.
        boolean dateFlag = false;
        if (!dateOpeningTimesList.isEmpty()) {
            // retrieve tomorrow's dateOpeningTime
            tomorrowDateOpeningTime = getTomorrowDateOpeningTime(dateOpeningTimesList, timeZoneId);
            dateFlag = tomorrowDateOpeningTime != null;
        }

        DayOpeningTime tomorrowDayOpeningTime = null;
        boolean dayFlag = false;
        // Tomorrow's weekday is derived from today's weekday entry, so without a weekday entry for
        // today no weekday entry for tomorrow is looked at.
        if (todayDayOpeningTime != null) {
            // retrieve tomorrow's dayOpeningTime
            tomorrowDayOpeningTime = getTomorrowDayOpeningTime(dayOpeningTimesList, todayDayOpeningTime);
            dayFlag = tomorrowDayOpeningTime != null;
        }


        // Verify branch is Open locally
        if (todayDateOpeningTime != null) {
            // A date entry for today decides alone; today's weekday entry is never consulted, even
            // when every date slot fails.
            if (!checkDateOpeningTime(todayDateOpeningTime, interval, timeZoneId)) {
                // case the last part of the array is a support time slot, checks if now is between
                // verify if today date time slot terminates at midnight
                DateTimeSlot endingAtMidNightSlot = getDateTimeSlotEndingAtMidnight(todayDateOpeningTime);
                // Only a slot closing exactly at 24:00 allows the check to continue into tomorrow;
                // a slot closing at 23:59 ends the search here.
                if (endingAtMidNightSlot != null) {
                    if (isNowBetweenDateTimeSlot(endingAtMidNightSlot, branch)) {
                        // When tomorrow has a date entry but no slot starting at 00:00, tomorrow's
                        // weekday entry is not tried and the method falls through to false.
                        if (dateFlag) {

                            // search any time slot starting from midnight and compare it with now
                            DateTimeSlot midNightSlot = getDateTimeSlotStartingFromMidnight(tomorrowDateOpeningTime);
                            if (midNightSlot != null) {
                                return compareTomorrowDateTimeSlotWithNow(midNightSlot, interval, timeZoneId);
                            }
                        } else if (dayFlag) {

                            // search any time slot starting from midnight and compare it with now
                            DayTimeSlot midNightSlot = getDayTimeSlotStartingFromMidnight(tomorrowDayOpeningTime);
                            if (midNightSlot != null) {
                                return compareTomorrowDayTimeSlotWithNow(midNightSlot, interval, timeZoneId);
                            }
                        }
                    }
                }
                // Reached when no slot admits now plus the interval and the midnight continuation
                // is absent or fails to apply.
                return false;
            }
            return true;
        } else if (todayDayOpeningTime != null) {
            // Mirrors the date branch using weekday slots; for tomorrow, a date-specific entry is
            // still preferred over the weekday one.
            if (!checkDayOpeningTime(todayDayOpeningTime, interval, branch)) {
                // case the last part of the array is a support time slot, checks if now is between
                // verify if today day time slot terminates at midnight
                DayTimeSlot endingAtMidNightSlot = getDayTimeSlotEndingAtMidnight(todayDayOpeningTime);
                if (endingAtMidNightSlot != null) {
                    if (isNowBetweenDayTimeSlot(endingAtMidNightSlot, branch)) {
                        if (dateFlag) {

                            // search any time slot starting from midnight and compare it with now
                            DateTimeSlot midNightSlot = getDateTimeSlotStartingFromMidnight(tomorrowDateOpeningTime);
                            if (midNightSlot != null) {
                                return compareTomorrowDateTimeSlotWithNow(midNightSlot, interval, timeZoneId);
                            }
                        } else if (dayFlag) {

                            // search any time slot starting from midnight and compare it with now
                            DayTimeSlot midNightSlot = getDayTimeSlotStartingFromMidnight(tomorrowDayOpeningTime);
                            if (midNightSlot != null) {
                                return compareTomorrowDayTimeSlotWithNow(midNightSlot, interval, timeZoneId);
                            }
                        }
                    }
                }
                return false;
            }
            return true;
        }

        // No entry of either kind for today means closed, whatever tomorrow holds.
        return false;
    }


    // Quick checks if a time is in range
    public boolean isInRangeDayTimeSlot(TimeHolder timeHolder, DayTimeSlot dayTimeSlot, String timeZoneId) {
        // Places the holder's hour and minute and the slot's boundaries on today's date in the
        // zone. It passes when the start is not later than the time and the time is not later than
        // the close. A close of 24:00 rolls to 00:00 of the next day, so 23:59 qualifies.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        Calendar currentCalendar = Calendar.getInstance(timeZone);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar startCalendar = Calendar.getInstance(timeZone);
        Calendar closeCalendar = Calendar.getInstance(timeZone);
        Calendar nowCalendar = Calendar.getInstance(timeZone);

        // Only the current year, month and day are taken from the clock; the holder's time stands
        // in for now, so the result does not depend on the current hour.
        startCalendar.set(currentYear, currentMonth, currentDate, dayTimeSlot.getStartHour(), dayTimeSlot.getStartMinute());
        closeCalendar.set(currentYear, currentMonth, currentDate, dayTimeSlot.getClosingHour(), dayTimeSlot.getClosingMinute());
        nowCalendar.set(currentYear, currentMonth, currentDate, timeHolder.getHour(), timeHolder.getMinutes());

        // A compareTo result of 1 is read as "later than", so each test means "not later than".
        return startCalendar.compareTo(nowCalendar) != 1 && nowCalendar.compareTo(closeCalendar) != 1;
    }


    // Quick checks if a time is in range, ending minsBeforeClose minutes before close
    public boolean isInRangeDayTimeSlotWithMinsBeforeClose(TimeHolder timeHolder, DayTimeSlot dayTimeSlot, String timeZoneId, int minsBeforeClose) {
        // Same test as isInRangeDayTimeSlot, but the close is pulled earlier by minsBeforeClose.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        Calendar currentCalendar = Calendar.getInstance(timeZone);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar startCalendar = Calendar.getInstance(timeZone);
        Calendar closeCalendar = Calendar.getInstance(timeZone);
        Calendar nowCalendar = Calendar.getInstance(timeZone);

        startCalendar.set(currentYear, currentMonth, currentDate, dayTimeSlot.getStartHour(), dayTimeSlot.getStartMinute());
        // A negative minute rolls back into the previous hour. For example, a close of 22:00 with
        // 15 gives 21:45, and 24:00 with 30 gives 23:30. A negative minsBeforeClose moves the
        // close later.
        closeCalendar.set(currentYear, currentMonth, currentDate, dayTimeSlot.getClosingHour(), (dayTimeSlot.getClosingMinute() - minsBeforeClose));
        nowCalendar.set(currentYear, currentMonth, currentDate, timeHolder.getHour(), timeHolder.getMinutes());

        return startCalendar.compareTo(nowCalendar) != 1 && nowCalendar.compareTo(closeCalendar) != 1;
    }


    // Quick checks if a time is in range
    public boolean isInRangeDateTimeSlot(TimeHolder timeHolder, DateTimeSlot dateTimeSlot, String timeZoneId) {
        // Same test as isInRangeDayTimeSlot, applied to a date-specific slot.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        Calendar currentCalendar = Calendar.getInstance(timeZone);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar startCalendar = Calendar.getInstance(timeZone);
        Calendar closeCalendar = Calendar.getInstance(timeZone);
        Calendar nowCalendar = Calendar.getInstance(timeZone);

        startCalendar.set(currentYear, currentMonth, currentDate, dateTimeSlot.getStartHour(), dateTimeSlot.getStartMinute());
        closeCalendar.set(currentYear, currentMonth, currentDate, dateTimeSlot.getClosingHour(), dateTimeSlot.getClosingMinute());
        nowCalendar.set(currentYear, currentMonth, currentDate, timeHolder.getHour(), timeHolder.getMinutes());

        return startCalendar.compareTo(nowCalendar) != 1 && nowCalendar.compareTo(closeCalendar) != 1;
    }


    // Quick checks if a time is in range, ending minsBeforeClose minutes before close
    public boolean isInRangeDateTimeSlotWithMinsBeforeClose(TimeHolder timeHolder, DateTimeSlot dateTimeSlot, String timeZoneId, int minsBeforeClose) {
        // Date-slot form of the shortened close; 22:00 with minsBeforeClose 10 gives 21:50 through
        // lenient minute rollover.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        Calendar currentCalendar = Calendar.getInstance(timeZone);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar startCalendar = Calendar.getInstance(timeZone);
        Calendar closeCalendar = Calendar.getInstance(timeZone);
        Calendar nowCalendar = Calendar.getInstance(timeZone);

        startCalendar.set(currentYear, currentMonth, currentDate, dateTimeSlot.getStartHour(), dateTimeSlot.getStartMinute());
        closeCalendar.set(currentYear, currentMonth, currentDate, dateTimeSlot.getClosingHour(), (dateTimeSlot.getClosingMinute() - minsBeforeClose));
        nowCalendar.set(currentYear, currentMonth, currentDate, timeHolder.getHour(), timeHolder.getMinutes());

        return startCalendar.compareTo(nowCalendar) != 1 && nowCalendar.compareTo(closeCalendar) != 1;
    }


    // Checks that now plus interval is not after timeHolder today
    public boolean compareTimeHolderWithNow(TimeHolder timeHolder, int interval, String timeZoneId) {
        // Example: now is 10:50 with an interval of 20. Minute 70 rolls to 11:10, which is later
        // than a holder of 11:00, so the result is false; a holder of 11:10 or later gives true.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        Calendar currentCalendar = Calendar.getInstance(timeZone);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentCalendar.get(Calendar.MINUTE);

        Calendar timeHolderCalendar = Calendar.getInstance(timeZone);
        Calendar nowCalendar = Calendar.getInstance(timeZone);

        timeHolderCalendar.set(currentYear, currentMonth, currentDate, timeHolder.getHour(), timeHolder.getMinutes());
        // The seconds and milliseconds stay as getInstance captured them; only the fields passed
        // to set change.
        nowCalendar.set(currentYear, currentMonth, currentDate, currentHour, currentMinute + interval);

        return nowCalendar.compareTo(timeHolderCalendar) != 1;
    }


    // Checks that now plus interval is not after timeHolder tomorrow
    public boolean compareTomorrowTimeHolderWithNow(TimeHolder timeHolder, int interval, String timeZoneId) {
        // The holder's time is placed on the next day. Example: now is 23:50 with an interval of
        // 30, giving 00:20 tomorrow; a holder of 01:00 tomorrow is not earlier, so the result is
        // true.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        Calendar currentCalendar = Calendar.getInstance(timeZone);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentCalendar.get(Calendar.MINUTE);

        Calendar tomorrowTimeHolderCalendar = Calendar.getInstance(timeZone);
        Calendar nowCalendar = Calendar.getInstance(timeZone);

        // currentDate + 1 past the month end rolls into the next month, for example the 31st of
        // January to the 1st of February.
        tomorrowTimeHolderCalendar.set(currentYear, currentMonth, (currentDate + 1), timeHolder.getHour(), timeHolder.getMinutes());
        nowCalendar.set(currentYear, currentMonth, currentDate, currentHour, currentMinute + interval);

        return nowCalendar.compareTo(tomorrowTimeHolderCalendar) != 1;
    }

    // Checks if now is after 6 in the morning
    public boolean afterSixInTheMorning(String timeZoneId) {
        // True only when now is strictly later than 06:00 today in the zone; any time from
        // midnight up to 06:00 gives false.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        Calendar currentCalendar = Calendar.getInstance(timeZone);

        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentCalendar.get(Calendar.MINUTE);

        Calendar sixMorning = Calendar.getInstance(timeZone);
        sixMorning.set(currentYear, currentMonth, currentDate, 6, 0);

        currentCalendar.set(currentYear, currentMonth, currentDate, currentHour, currentMinute);

        return currentCalendar.compareTo(sixMorning) == 1;
    }

    /**
     * DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7 and is matched against getDay. The loop
     * has no break, so the last matching entry wins. An empty collection or a day with no entry
     * returns null.
     */
    public DayOpeningTime getTodayDayOpeningTime(Collection<DayOpeningTime> dayOpeningTimes, String timeZoneId) throws ParseException{
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        int todayInt = Calendar.getInstance(timeZone).get(Calendar.DAY_OF_WEEK);
        DayOpeningTime todayDayOpeningTime = null;
        for (DayOpeningTime thisDayOpeningTime : dayOpeningTimes) {
            if (thisDayOpeningTime.getDay() == todayInt) {
                todayDayOpeningTime = thisDayOpeningTime;
            }
        }
        return todayDayOpeningTime;
    }

    public DayOpeningTime getTomorrowDayOpeningTime(LinkedList<DayOpeningTime> dayOpeningTimes, DayOpeningTime dayOpeningTime){
        DayOpeningTime tomorrowDayOpeningTime = null;
        // The entry is chosen by matching the day value following the given one, with Saturday (7)
        // followed by Sunday (1); null when the list has no entry for that day.
        int tomorrowDay = dayOpeningTime.getDay() % 7 + 1;
        // The break keeps the first entry for that day when the list holds duplicates.
        for (DayOpeningTime thisDayOpeningTime : dayOpeningTimes) {
            if (thisDayOpeningTime.getDay() == tomorrowDay) {
                tomorrowDayOpeningTime = thisDayOpeningTime;
                break;
            }
        }
        return tomorrowDayOpeningTime;
    }

    // gets the first DayTimeSlot starting at midnight 00:00
    public DayTimeSlot getDayTimeSlotStartingFromMidnight (DayOpeningTime dayOpeningTime) {
        // Returns null for a null entry or when no slot starts at 00:00. A slot ending at 24:00
        // does not count as starting at midnight.
        if (dayOpeningTime != null) {
            for(DayTimeSlot thisDayTimeSlot : dayOpeningTime.getDayTimeSlots()) {
                if(thisDayTimeSlot.getStartHour() == 0 && thisDayTimeSlot.getStartMinute() == 0) {
                    return thisDayTimeSlot;
                }
            }
        }
        return null;
    }

    // gets the first DateTimeSlot starting at midnight 00:00
    public DateTimeSlot getDateTimeSlotStartingFromMidnight (DateOpeningTime dateOpeningTime) {
        // Date-specific counterpart: null input or no slot starting at 00:00 gives null; the first
        // match in iteration order wins.
        if (dateOpeningTime != null) {
            for(DateTimeSlot thisDateTimeSlot : dateOpeningTime.getDateTimeSlots()) {
                if(thisDateTimeSlot.getStartHour() == 0 && thisDateTimeSlot.getStartMinute() == 0) {
                    return thisDateTimeSlot;
                }
            }
        }
        return null;
    }

    // attach timeslot starting at 00:00 and the one ending at 24:00 in order to have all the timeslots of the day
    public Collection<DayTimeSlot> attachDayTimeSlotWithMidnightSlot (Collection<DayTimeSlot> dayTimeSlots){
        // Joins the part of a night shift before midnight and the part after it into one slot. For
        // example, 22:00–24:00 and 00:00–02:00 become 22:00–02:00, appended after the untouched
        // slots. If several slots close at 24:00, the last one's start is kept.
        boolean startTimeInit = false;
        boolean closingTimeInit = false;
        Collection<DayTimeSlot> attachedDayTimeSlots = new LinkedList<DayTimeSlot>();
        Collection<DayTimeSlot> returnedDayTimeSlots = attachedDayTimeSlots;
        DayTimeSlot attachedDayTimeSlot = new DayTimeSlot();
        for (DayTimeSlot thisDayTimeSlot : dayTimeSlots) {
            // The 24:00 close is tested first, so a slot running from 00:00 to 24:00 is treated
            // only as the late half.
            if (thisDayTimeSlot.getClosingHour() == 24 && thisDayTimeSlot.getClosingMinute() == 0) {
                startTimeInit = true;
                attachedDayTimeSlot.setStartHour(thisDayTimeSlot.getStartHour());
                attachedDayTimeSlot.setStartMinute(thisDayTimeSlot.getStartMinute());
            } else if (thisDayTimeSlot.getStartHour() == 0 && thisDayTimeSlot.getStartMinute() == 0) {
                closingTimeInit = true;
                attachedDayTimeSlot.setClosingHour(thisDayTimeSlot.getClosingHour());
                attachedDayTimeSlot.setClosingMinute(thisDayTimeSlot.getClosingMinute());
            } else {
                attachedDayTimeSlots.add(thisDayTimeSlot);
            }
        }
        // When only one half exists, the caller's own collection is returned in its original order
        // and the newly built list is discarded.
        if (startTimeInit && closingTimeInit) {
            attachedDayTimeSlots.add(attachedDayTimeSlot);
            returnedDayTimeSlots = attachedDayTimeSlots;
        } else {
            returnedDayTimeSlots = dayTimeSlots;
        }
        return returnedDayTimeSlots;
    }

    // attach timeslot starting at 00:00 and the one ending at 24:00 in order to have all the timeslots of the day
    public Collection<DateTimeSlot> attachDateTimeSlotWithMidnightSlot (Collection<DateTimeSlot> dateTimeSlots){
        // Date-slot form of the midnight join, with the same classification order, the same
        // last-wins rule for duplicates and the same return of the input collection when a half is
        // missing.
        boolean startTimeInit = false;
        boolean closingTimeInit = false;
        Collection<DateTimeSlot> attachedDateTimeSlots = new LinkedList<DateTimeSlot>();
        Collection<DateTimeSlot> returnedDateTimeSlots = attachedDateTimeSlots;
        DateTimeSlot attachedDateTimeSlot = new DateTimeSlot();
        for (DateTimeSlot thisDateTimeSlot : dateTimeSlots) {
            if (thisDateTimeSlot.getClosingHour() == 24 && thisDateTimeSlot.getClosingMinute() == 0) {
                startTimeInit = true;
                attachedDateTimeSlot.setStartHour(thisDateTimeSlot.getStartHour());
                attachedDateTimeSlot.setStartMinute(thisDateTimeSlot.getStartMinute());
            } else if (thisDateTimeSlot.getStartHour() == 0 && thisDateTimeSlot.getStartMinute() == 0) {
                closingTimeInit = true;
                attachedDateTimeSlot.setClosingHour(thisDateTimeSlot.getClosingHour());
                attachedDateTimeSlot.setClosingMinute(thisDateTimeSlot.getClosingMinute());
            } else {
                attachedDateTimeSlots.add(thisDateTimeSlot);
            }
        }
        if (startTimeInit && closingTimeInit) {
            attachedDateTimeSlots.add(attachedDateTimeSlot);
            returnedDateTimeSlots = attachedDateTimeSlots;
        } else {
            returnedDateTimeSlots = dateTimeSlots;
        }
        return returnedDateTimeSlots;
    }

    // retrieve dateOpeningTime for selected orderType
    public Collection<DateOpeningTime> getDateOpeningTimesByOrderType(Branch branch, String orderType) {
        // Keeps the branch's iteration order in a new list. A null orderType argument matches
        // nothing; an entry whose own order type is null throws NullPointerException.
        Collection<DateOpeningTime> dateOpeningTimes = new LinkedList<DateOpeningTime>();
        for (DateOpeningTime thisDateOpeningTime : branch.getDateOpeningTimes()) {
            if(thisDateOpeningTime.getOrderType().equals(orderType)) {
                dateOpeningTimes.add(thisDateOpeningTime);
            }
        }
        return dateOpeningTimes;
    }

    // retrieve current dateOpeningTime
    public DateOpeningTime getTodayDateOpeningTime(Collection<DateOpeningTime> dateOpeningTimes, String timeZoneId) {
        // Passes 0 where the tomorrow lookup passes 1. The first match wins. A ParseException for
        // an entry is printed and that entry is skipped, so the loop continues.
        DateOpeningTime todayDateOpeningTime = null;
        for (DateOpeningTime thisDateOpeningTime : dateOpeningTimes) {
            try {
                if(DateUtil.isSameDayMonthYear(thisDateOpeningTime.getSpecificDate(), 0, timeZoneId)) {
                    todayDateOpeningTime = thisDateOpeningTime;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return todayDateOpeningTime;
    }

    // retrieve tomorrow's dateOpeningTime
    public DateOpeningTime getTomorrowDateOpeningTime(Collection<DateOpeningTime> dateOpeningTimes, String timeZoneId) {
        // Same scan with 1 in place of 0; an unparsable date is printed and skipped, and null
        // means no entry matched.
        DateOpeningTime tomorrowDateOpeningTime = null;
        for (DateOpeningTime thisDateOpeningTime : dateOpeningTimes) {
            try {
                if(DateUtil.isSameDayMonthYear(thisDateOpeningTime.getSpecificDate(), 1, timeZoneId)) {
                    tomorrowDateOpeningTime = thisDateOpeningTime;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return tomorrowDateOpeningTime;
    }

    // retrieve next dateOpeningTime
    public DateOpeningTime getNextDayDateOpeningTime(Collection<DateOpeningTime> dateOpeningTimes, DateOpeningTime dateOpeningTime, String timeZoneId) throws ParseException{
        // Which entry follows the given one is decided by DateUtil. Unlike the two lookups above,
        // a ParseException propagates and stops the scan.
        DateOpeningTime nextDayDateOpeningTime = null;
        for (DateOpeningTime thisDateOpeningTime : dateOpeningTimes) {
            if(DateUtil.isNextDayDateOpeningTime(dateOpeningTime, thisDateOpeningTime,timeZoneId)) {
                nextDayDateOpeningTime = thisDateOpeningTime;
                break;
            }
        }
        return nextDayDateOpeningTime;
    }

    // retrieve dayOpeningTime for selected orderType
    public Collection<DayOpeningTime> getDayOpeningTimesByOrderType(Branch branch, String orderType) {
        // Weekday counterpart of the date filter: the branch's order is kept, and the same null
        // rules apply to orderType.
        Collection<DayOpeningTime> dayOpeningTimes = new LinkedList<DayOpeningTime>();
        for (DayOpeningTime thisDayOpeningTime : branch.getDayOpeningTimes()) {
            if(thisDayOpeningTime.getOrderType().equals(orderType)) {
                dayOpeningTimes.add(thisDayOpeningTime);
            }
        }
        return dayOpeningTimes;
    }

    /**
     * Returns false when the two order types have different entry counts. Otherwise it returns
     * false when any pair sharing a day value has different slots. Entries without a same-day
     * partner are covered only by the count check.
     */
    public boolean equalDayOpeningTimes(Branch branch, String orderType1, String orderType2) {
        boolean result = true;
        Collection<DayOpeningTime> dayOpeningTimes1 = getDayOpeningTimesByOrderType(branch, orderType1);
        Collection<DayOpeningTime> dayOpeningTimes2 = getDayOpeningTimesByOrderType(branch, orderType2);
        if(dayOpeningTimes1.size() != dayOpeningTimes2.size()) {
            result = false;
        } else {
            Iterator<DayOpeningTime> iter1 = dayOpeningTimes1.iterator();
            while(iter1.hasNext()) {
                DayOpeningTime dayOpeningTime1 = iter1.next();
                // The inner iterator restarts for each outer entry; break leaves only the inner
                // loop, and a false result is never set back to true.
                Iterator<DayOpeningTime> iter2 = dayOpeningTimes2.iterator();
                while(iter2.hasNext()) {
                    DayOpeningTime dayOpeningTime2 = iter2.next();
                    if((dayOpeningTime1.getDay() == dayOpeningTime2.getDay()) && (!equalDayTimeSlots(dayOpeningTime1, dayOpeningTime2))) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first entry whose day equals today's DAY_OF_WEEK in the zone, or null when none
     * matches.
     */
    private DayOpeningTime getOpeningDayTimeToCheck(Collection<DayOpeningTime> dayOpeningTimes, String timeZoneId) {
        DayOpeningTime resultDayOpeningTime = null;
        for (DayOpeningTime thisDayOpeningTime : dayOpeningTimes) {
            TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
            Calendar today = Calendar.getInstance(timeZone);
            if(thisDayOpeningTime.getDay() == today.get(Calendar.DAY_OF_WEEK)) {
                resultDayOpeningTime =  thisDayOpeningTime;
                break;
            }
        }
        return resultDayOpeningTime;
    }

    /**
     * True as soon as any slot admits now plus the interval; an entry with no slots gives false.
     */
    private boolean checkDayOpeningTime (DayOpeningTime dayOpeningTime, int interval, Branch branch) {
        boolean result = false;

        for (DayTimeSlot thisDayTimeSlot : dayOpeningTime.getDayTimeSlots()) {
            if (isOpen(thisDayTimeSlot, interval, branch)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Date-slot form: any admitting slot gives true, and an empty slot collection gives false.
     */
    private boolean checkDateOpeningTime (DateOpeningTime dateOpeningTime, int interval, String timeZoneId) {
        boolean result = false;
        for (DateTimeSlot thisDateTimeSlot : dateOpeningTime.getDateTimeSlots()) {
            if (isOpen(thisDateTimeSlot, interval, timeZoneId)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Ignores the interval. It is used after isOpen has failed, to learn whether now still lies
     * inside the slot ending at 24:00, which is the case where only the interval crosses midnight.
     */
    private boolean isNowBetweenDayTimeSlot (DayTimeSlot dayTimeSlot, Branch branch) {

        String timeZoneId = branch.getTimeZone();
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        Calendar currentCalendar = Calendar.getInstance(timeZone);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentCalendar.get(Calendar.MINUTE);

        Calendar startCalendar = Calendar.getInstance(timeZone);
        Calendar closeCalendar = Calendar.getInstance(timeZone);
        Calendar nowCalendar = Calendar.getInstance(timeZone);

        startCalendar.set(currentYear, currentMonth, currentDate, dayTimeSlot.getStartHour(), dayTimeSlot.getStartMinute());
        closeCalendar.set(currentYear, currentMonth, currentDate, dayTimeSlot.getClosingHour(), dayTimeSlot.getClosingMinute());
        nowCalendar.set(currentYear, currentMonth, currentDate, currentHour, currentMinute);

        return startCalendar.compareTo(nowCalendar) != 1 && nowCalendar.compareTo(closeCalendar) != 1;
    }

    /**
     * Date-slot form of the test without an interval, with the current hour and minute as now.
     */
    private boolean isNowBetweenDateTimeSlot (DateTimeSlot dateTimeSlot, Branch branch) {
        String timeZoneId = branch.getTimeZone();
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        Calendar currentCalendar = Calendar.getInstance(timeZone);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentCalendar.get(Calendar.MINUTE);

        Calendar startCalendar = Calendar.getInstance(timeZone);
        Calendar closeCalendar = Calendar.getInstance(timeZone);
        Calendar nowCalendar = Calendar.getInstance(timeZone);

        startCalendar.set(currentYear, currentMonth, currentDate, dateTimeSlot.getStartHour(), dateTimeSlot.getStartMinute());
        closeCalendar.set(currentYear, currentMonth, currentDate, dateTimeSlot.getClosingHour(), dateTimeSlot.getClosingMinute());
        nowCalendar.set(currentYear, currentMonth, currentDate, currentHour, currentMinute);

        return startCalendar.compareTo(nowCalendar) != 1 && nowCalendar.compareTo(closeCalendar) != 1;
    }

    /**
     * Requires the start not to be later than now and now plus the interval not to be later than
     * the close. Example: with a slot of 09:00–17:00, now 16:40 and an interval of 30, the result
     * is 17:10 against 17:00, which is false.
     */
    private boolean isOpen (DayTimeSlot dayTimeSlot, int interval, Branch branch) {
        String timeZoneId = branch.getTimeZone();
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        Calendar currentCalendar = Calendar.getInstance(timeZone);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentCalendar.get(Calendar.MINUTE);

        Calendar startCalendar = Calendar.getInstance(timeZone);
        Calendar closeCalendar = Calendar.getInstance(timeZone);
        Calendar nowCalendar = Calendar.getInstance(timeZone);
        Calendar nowCalendarWithInterval = Calendar.getInstance(timeZone);

        startCalendar.set(currentYear, currentMonth, currentDate, dayTimeSlot.getStartHour(), dayTimeSlot.getStartMinute());
        closeCalendar.set(currentYear, currentMonth, currentDate, dayTimeSlot.getClosingHour(), dayTimeSlot.getClosingMinute());
        nowCalendar.set(currentYear, currentMonth, currentDate, currentHour, currentMinute);
        // An interval crossing midnight rolls into the next day, so it is compared correctly
        // against a close of 24:00 that has itself rolled to the next day's 00:00.
        nowCalendarWithInterval.set(currentYear, currentMonth, currentDate, currentHour, currentMinute + interval);

        return startCalendar.compareTo(nowCalendar) != 1 && nowCalendarWithInterval.compareTo(closeCalendar) != 1;
    }

    /**
     * Date-slot form of isOpen, with the zone id given directly instead of read from the branch.
     */
    private boolean isOpen (DateTimeSlot dateTimeSlot, int interval, String timeZoneId) {
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        Calendar currentCalendar = Calendar.getInstance(timeZone);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentCalendar.get(Calendar.MINUTE);

        Calendar startCalendar = Calendar.getInstance(timeZone);
        Calendar closeCalendar = Calendar.getInstance(timeZone);
        Calendar nowCalendar = Calendar.getInstance(timeZone);
        Calendar nowCalendarWithInterval = Calendar.getInstance(timeZone);

        startCalendar.set(currentYear, currentMonth, currentDate, dateTimeSlot.getStartHour(), dateTimeSlot.getStartMinute());
        closeCalendar.set(currentYear, currentMonth, currentDate, dateTimeSlot.getClosingHour(), dateTimeSlot.getClosingMinute());
        nowCalendar.set(currentYear, currentMonth, currentDate, currentHour, currentMinute);
        nowCalendarWithInterval.set(currentYear, currentMonth, currentDate, currentHour, currentMinute + interval);

        return startCalendar.compareTo(nowCalendar) != 1 && nowCalendarWithInterval.compareTo(closeCalendar) != 1;
    }

    /**
     * Uses only the slot's closing time, placed on tomorrow. The start is not checked because the
     * callers pass only slots that start at 00:00.
     */
    private boolean compareTomorrowDayTimeSlotWithNow (DayTimeSlot dayTimeSlot, int interval, String timeZoneId) {

        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        Calendar currentCalendar = Calendar.getInstance(timeZone);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentCalendar.get(Calendar.MINUTE);

        Calendar tomorrowTimeSlotCalendar = Calendar.getInstance(timeZone);
        Calendar nowCalendar = Calendar.getInstance(timeZone);

        // currentDate + 1 relies on lenient rollover at a month or year end.
        tomorrowTimeSlotCalendar.set(currentYear, currentMonth, (currentDate +1), dayTimeSlot.getClosingHour(), dayTimeSlot.getClosingMinute());
        nowCalendar.set(currentYear, currentMonth, currentDate, currentHour, currentMinute + interval);

        return nowCalendar.compareTo(tomorrowTimeSlotCalendar) != 1;
    }

    /**
     * Date-slot form: now plus the interval must not be later than the slot's close on tomorrow's
     * date.
     */
    private boolean compareTomorrowDateTimeSlotWithNow (DateTimeSlot dateTimeSlot, int interval, String timeZoneId) {

        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        Calendar currentCalendar = Calendar.getInstance(timeZone);

        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentCalendar.get(Calendar.MINUTE);

        Calendar tomorrowTimeSlotCalendar = Calendar.getInstance(timeZone);
        Calendar nowCalendar = Calendar.getInstance(timeZone);

        tomorrowTimeSlotCalendar.set(currentYear, currentMonth, (currentDate +1), dateTimeSlot.getClosingHour(), dateTimeSlot.getClosingMinute());
        nowCalendar.set(currentYear, currentMonth, currentDate, currentHour, currentMinute + interval);

        return nowCalendar.compareTo(tomorrowTimeSlotCalendar) != 1;
    }

    /**
     * Returns the first slot closing exactly at 24:00, or null for a null entry or when there is
     * none.
     */
    private  DayTimeSlot getDayTimeSlotEndingAtMidnight(DayOpeningTime dayOpeningTime) {
        if (dayOpeningTime != null) {
            for(DayTimeSlot thisDayTimeSlot : dayOpeningTime.getDayTimeSlots()) {
                if(thisDayTimeSlot.getClosingHour() == 24 && thisDayTimeSlot.getClosingMinute() == 0) {
                    return thisDayTimeSlot;
                }
            }
        }
        return null;
    }

    /**
     * Date-slot form: the first slot closing at 24:00, or null.
     */
    private  DateTimeSlot getDateTimeSlotEndingAtMidnight(DateOpeningTime dateOpeningTime) {
        if (dateOpeningTime != null) {
            for(DateTimeSlot thisDateTimeSlot : dateOpeningTime.getDateTimeSlots()) {
                if(thisDateTimeSlot.getClosingHour() == 24 && thisDateTimeSlot.getClosingMinute() == 0) {
                    return thisDateTimeSlot;
                }
            }
        }
        return null;
    }

    /**
     * Requires equal slot counts and that every slot of the first entry has a time-identical slot
     * in the second. Duplicates are not paired, so the slots A, A match A, B.
     */
    private boolean equalDayTimeSlots(DayOpeningTime dayOpeningTime1, DayOpeningTime dayOpeningTime2) {
        boolean result = true;
        if(dayOpeningTime1.getDayTimeSlots().size() != dayOpeningTime2.getDayTimeSlots().size()) {
            result = false;
        } else {
            Iterator<DayTimeSlot> iter1 = dayOpeningTime1.getDayTimeSlots().iterator();
            while(iter1.hasNext()) {
                DayTimeSlot dayTimeSlot1 = iter1.next();
                if(!equalDayTimeSlot(dayTimeSlot1, dayOpeningTime2.getDayTimeSlots())) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Membership test by times alone; an empty second collection gives false.
     */
    private boolean equalDayTimeSlot(DayTimeSlot dayTimeSlot1, Collection<DayTimeSlot> dayTimeSlots2) {
        boolean result = false;
        Iterator<DayTimeSlot> iter2 = dayTimeSlots2.iterator();
        while(iter2.hasNext()) {
            DayTimeSlot dayTimeSlot2 = iter2.next();
            if(hasSameHourAndMinute(dayTimeSlot1, dayTimeSlot2)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Compares only the four start and closing fields; any other fields of the slots are ignored.
     */
    private boolean hasSameHourAndMinute(DayTimeSlot dayTimeSlot1, DayTimeSlot dayTimeSlot2) {
        return dayTimeSlot1.getStartHour() == dayTimeSlot2.getStartHour() && dayTimeSlot1.getStartMinute() == dayTimeSlot2.getStartMinute() && dayTimeSlot1.getClosingHour() == dayTimeSlot2.getClosingHour() && dayTimeSlot1.getClosingMinute() == dayTimeSlot2.getClosingMinute();
    }
}
