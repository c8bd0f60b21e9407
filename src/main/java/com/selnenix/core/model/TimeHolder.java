/*
 * Both fields are plain ints with no range check, so values such as 24 or 75 are accepted as
 * given; 9:05 is hour 9, minutes 5.
 */
package com.selnenix.core.model;

/**
 * A time of day as hour and minutes.
 */
public class TimeHolder {

    private int hour;
    private int minutes;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
