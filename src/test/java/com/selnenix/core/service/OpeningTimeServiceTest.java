/*
 * Checks the open or closed answer of OpeningTimeService.isBranchOpenLocal against branches built
 * in memory, asking whether a branch stays open for the next 15, 30 or 45 minutes. Each test puts
 * weekly slots on today or tomorrow, or gives today or tomorrow a dated entry, and checks the
 * answer. zoneAt, dayIndex, week and date all read the calendar in the same zone, so "today" in
 * the fixtures is the branch's today and not the JVM's.
 */
package com.selnenix.core.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.DateOpeningTime;
import com.selnenix.core.model.DateTimeSlot;
import com.selnenix.core.model.DayOpeningTime;
import com.selnenix.core.model.DayTimeSlot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

/**
 * isBranchOpenLocal reads the clock in the branch's time zone, so each test gives the branch a
 * fixed-offset zone in which the clock shows the time the test needs.
 */
public class OpeningTimeServiceTest {

    /**
     * One value serves as the order type of every day and date entry and as the order type of
     * every query, so the entries and the question always agree.
     */
    private static final String DELIVERY = "DELIVERY";

    private final OpeningTimeService service = new OpeningTimeService();

    @Test
    public void openOnlyInsideOneOfTodaysSlots() {
        // With the clock at 12:00, the slot 11:00–14:00 still covers 12:15.
        String zone = zoneAt(12, 0);
        assertTrue(isOpen(zone, 15, week(zone, 0, daySlot(11, 0, 14, 0))));

        // Today's only slot starts at 14:00 and the covering 11:00–14:00 slot is on tomorrow's
        // weekday, so a slot on another day must not count.
        List<DayOpeningTime> days = week(zone, 0, daySlot(14, 0, 18, 0));
        days.get(dayIndex(zone, 1)).getDayTimeSlots().add(daySlot(11, 0, 14, 0));
        assertFalse(isOpen(zone, 15, days));
    }

    @Test
    public void closedWhenTheIntervalRunsPastClosing() {
        String zone = zoneAt(12, 0);
        // The slot closes at 12:20; 12:00 + 15 = 12:15 fits and 12:00 + 30 = 12:30 does not, so
        // the whole interval must fit before closing.
        assertTrue(isOpen(zone, 15, week(zone, 0, daySlot(9, 0, 12, 20))));
        assertFalse(isOpen(zone, 30, week(zone, 0, daySlot(9, 0, 12, 20))));
    }

    @Test
    public void slotClosingAt24RunsUntilMidnight() {
        // These times leave several minutes of slack, so the minute ticking between zoneAt and the
        // query cannot flip the result.
        String zone = zoneAt(23, 30);
        // A closing time of 24:00 covers 23:30 + 15 = 23:45, but 23:30 + 45 = 00:15 falls on the
        // next day, where the week holds nothing.
        assertTrue(isOpen(zone, 15, week(zone, 0, daySlot(18, 0, 24, 0))));
        assertFalse(isOpen(zone, 45, week(zone, 0, daySlot(18, 0, 24, 0))));

        // ... and on into tomorrow's slot that starts at midnight
        List<DayOpeningTime> days = week(zone, 0, daySlot(18, 0, 24, 0));
        // Tomorrow's 00:00–02:00 slot covers the 00:15 end, so the two slots are read as one
        // continuous opening.
        days.get(dayIndex(zone, 1)).getDayTimeSlots().add(daySlot(0, 0, 2, 0));
        assertTrue(isOpen(zone, 45, days));
    }

    @Test
    public void todaysDateOpeningTimeOverridesTheDay() {
        String zone = zoneAt(12, 0);
        Branch branch = branch(zone, week(zone, 0, daySlot(11, 0, 14, 0)));
        // A dated entry for today with 15:00–18:00 wins over the weekday's 11:00–14:00 slot, so
        // 12:00 is closed even though the weekday covers it.
        branch.setDateOpeningTimes(Arrays.asList(date(zone, 0, dateSlot(15, 0, 18, 0))));
        assertFalse(service.isBranchOpenLocal(branch, 15, DELIVERY));

        // The same entry dated tomorrow leaves today to its weekday slot, which is open at 12:00.
        branch.setDateOpeningTimes(Arrays.asList(date(zone, 1, dateSlot(15, 0, 18, 0))));
        assertTrue(service.isBranchOpenLocal(branch, 15, DELIVERY));
    }

    private boolean isOpen(String zone, int interval, Collection<DayOpeningTime> days) {
        return service.isBranchOpenLocal(branch(zone, days), interval, DELIVERY);
    }

    /** A fixed-offset zone whose clock shows hour:minute now. */
    private static String zoneAt(int hour, int minute) {
        // Minutes since UTC midnight, 0 to 1439, taken from the epoch millisecond count.
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        // The offset is wanted minutes minus UTC minutes, wrapped into -720..719 so it is within
        // twelve hours. Example: wanted 12:00 (720) at UTC 23:00 (1380) gives floorMod(60, 1440) -
        // 720 = -660, i.e. GMT-11:00, and 23:00 - 11h = 12:00.
        long offset = Math.floorMod(hour * 60 + minute - utcMinute + 720, 1440) - 720;
        // Formats as a custom GMT id such as GMT+02:30; the sign is written separately because the
        // hours and minutes come from the absolute value.
        return String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
    }

    private static Branch branch(String zone, Collection<DayOpeningTime> days) {
        Branch branch = new Branch();
        branch.setTimeZone(zone);
        branch.setDayOpeningTimes(days);
        // An empty dated list means no date overrides, so only the weekly slots decide unless a
        // test sets its own list.
        branch.setDateOpeningTimes(new ArrayList<DateOpeningTime>());
        return branch;
    }

    /** Position of the weekday daysAhead from today in a week listed Sunday first. */
    private static int dayIndex(String zone, int daysAhead) {
        // Read in the branch zone so that "today" matches the service's view near midnight.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
        calendar.add(Calendar.DAY_OF_MONTH, daysAhead);
        // Calendar numbers Sunday 1 to Saturday 7, so subtracting 1 gives the list position 0 to
        // 6.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** Seven days, Sunday first, with the slots on the day daysAhead from today. */
    private static List<DayOpeningTime> week(String zone, int daysAhead, DayTimeSlot... slots) {
        List<DayOpeningTime> days = new ArrayList<DayOpeningTime>();
        for (int i = 0; i < 7; i++) {
            DayOpeningTime day = new DayOpeningTime();
            // The day numbers 1 to 7 follow Calendar's Sunday-first numbering, so a day's number
            // is its list index plus one.
            day.setDay(i + 1);
            day.setOrderType(DELIVERY);
            // A LinkedList rather than a fixed-size list, so tests can later add slots to any day.
            day.setDayTimeSlots(new LinkedList<DayTimeSlot>());
            days.add(day);
        }
        // Copied into the mutable list with addAll; slots from Arrays.asList alone could not be
        // added to later.
        days.get(dayIndex(zone, daysAhead)).getDayTimeSlots().addAll(Arrays.asList(slots));
        return days;
    }

    private static DateOpeningTime date(String zone, int daysAhead, DateTimeSlot... slots) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
        calendar.add(Calendar.DAY_OF_MONTH, daysAhead);
        // The formatter gets the same zone as the calendar; in the JVM default zone the string
        // could name another date near midnight.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone(zone));
        DateOpeningTime date = new DateOpeningTime();
        date.setSpecificDate(format.format(calendar.getTime()));
        date.setOrderType(DELIVERY);
        date.setDateTimeSlots(Arrays.asList(slots));
        return date;
    }

    private static DayTimeSlot daySlot(int startHour, int startMinute, int closingHour, int closingMinute) {
        DayTimeSlot slot = new DayTimeSlot();
        slot.setStartHour(startHour);
        slot.setStartMinute(startMinute);
        slot.setClosingHour(closingHour);
        slot.setClosingMinute(closingMinute);
        return slot;
    }

    private static DateTimeSlot dateSlot(int startHour, int startMinute, int closingHour, int closingMinute) {
        DateTimeSlot slot = new DateTimeSlot();
        slot.setStartHour(startHour);
        slot.setStartMinute(startMinute);
        slot.setClosingHour(closingHour);
        slot.setClosingMinute(closingMinute);
        return slot;
    }
}
