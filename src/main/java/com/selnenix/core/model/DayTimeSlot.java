/*
 * Describes one start and closing time of a day's opening entry, linked to it by a plain id, with
 * identity by the slot's own id.
 */
package com.selnenix.core.model;

/**
 * One opening slot of a day; a closing hour of 24 means midnight.
 */
public class DayTimeSlot extends Persistable {

    /**
     * Boxed, so it may be null; no parent object is held, only its id.
     */
    private Integer dayOpeningTimeId;
    /**
     * Unset ints read as 0 and no range or order check exists; 11:00 to 24:00 covers the rest of
     * the day from eleven, since 24 stands for midnight.
     */
    private int startHour;
    private int startMinute;
    private int closingHour;
    private int closingMinute;

    public Integer getDayOpeningTimeId() {
        return dayOpeningTimeId;
    }

    public void setDayOpeningTimeId(Integer dayOpeningTimeId) {
        this.dayOpeningTimeId = dayOpeningTimeId;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getClosingHour() {
        return closingHour;
    }

    public void setClosingHour(int closingHour) {
        this.closingHour = closingHour;
    }

    public int getClosingMinute() {
        return closingMinute;
    }

    public void setClosingMinute(int closingMinute) {
        this.closingMinute = closingMinute;
    }

    @Override
    public boolean equals(Object other) {
        // Times and dayOpeningTimeId are ignored; only the slot's own id decides, and a null id
        // gives false.
        return other instanceof DayTimeSlot && getId() != null && getId().equals(((DayTimeSlot) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
