/*
 * Holds the opening hours for one day, adding to the shared opening-time fields a day number and
 * that day's time slots, with equality by persisted id.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class DayOpeningTime extends AbstractOpeningTime {

    private int day;
    private Collection<DayTimeSlot> dayTimeSlots;

    public int getDay() {
        return day;
    }

    public void setDay( int day ) {
        this.day = day;
    }

    public Collection<DayTimeSlot> getDayTimeSlots() {
        return dayTimeSlots;
    }

    public void setDayTimeSlots(Collection<DayTimeSlot> dayTimeSlots) {
        this.dayTimeSlots = dayTimeSlots;
    }

    /**
     * Equal only when both share a non-null id; the hash mixes class and id, or uses the
     * superclass hash while id is null.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof DayOpeningTime && getId() != null && getId().equals(((DayOpeningTime) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
