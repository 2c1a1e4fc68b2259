/*
 * Stand-in for the LINE promotion SDK's TimeCheck: whether a promotion last seen at a time
 * (milliseconds, as DBManager stores it) may be shown again.
 */
package com.linecorp.pion.promotion.util;

import java.util.Calendar;

public class TimeCheck {

    private final String timestamp;

    public TimeCheck(String timestamp) {
        this.timestamp = timestamp;
    }

    /** Exposable again once a new calendar day has begun (the only check this stand-in has). */
    public TimeCheck setTypeOnDay() {
        return this;
    }

    public boolean isExposable() {
        long last;
        try {
            last = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            return true;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(last);
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) > then.get(Calendar.YEAR)
                || (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) > then.get(Calendar.DAY_OF_YEAR));
    }
}
