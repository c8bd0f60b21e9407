/*
 * Pairs one calendar date with its opening slots, extending AbstractOpeningTime, and compares by
 * id only.
 */
package com.selnenix.core.model;

import java.util.Collection;

/**
 * Opening times for one specific date (yyyy-MM-dd), split into time slots.
 */
public class DateOpeningTime extends AbstractOpeningTime {

    /**
     * Held as text; nothing checks that it matches yyyy-MM-dd, so a malformed date is stored as
     * given.
     */
    private String specificDate;
    /**
     * Stored by reference as given, and may be null or empty.
     */
    private Collection<DateTimeSlot> dateTimeSlots;

    public String getSpecificDate() {
        return specificDate;
    }

    public void setSpecificDate(String specificDate) {
        this.specificDate = specificDate;
    }

    public Collection<DateTimeSlot> getDateTimeSlots() {
        return dateTimeSlots;
    }

    public void setDateTimeSlots(Collection<DateTimeSlot> dateTimeSlots) {
        this.dateTimeSlots = dateTimeSlots;
    }

    @Override
    public boolean equals(Object other) {
        // Equal by id alone; the date and slots are ignored.
        return other instanceof DateOpeningTime && getId() != null && getId().equals(((DateOpeningTime) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
