package com.galvedor.neptune.utils;

import com.galvedor.neptune.model.Configuration;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Polling period dates, all in UTC: a day is split into periods of PollingPeriodMinutes counted
 * from midnight.
 */
public class PollingDateUtils {

    public static Calendar getUtcNow() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Midnight plus the whole polling periods elapsed today.
     */
    public static Date getCurrentStartDate(Configuration configuration) {
        Calendar start = getUtcNow();
        int minutes = start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE);
        int period = configuration.getPollingPeriodMinutes();

        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, minutes / period * period);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start.getTime();
    }

    public static Date getNextStartDate(Configuration configuration) {
        Calendar next = getUtcNow();
        next.setTime(getCurrentStartDate(configuration));
        next.add(Calendar.MINUTE, configuration.getPollingPeriodMinutes());
        return next.getTime();
    }

    /**
     * Now plus IntermediateTickMinutes, but no later than the next start.
     */
    public static Date getNextIntermediateTick(Configuration configuration) {
        Calendar tick = getUtcNow();
        tick.add(Calendar.MINUTE, configuration.getIntermediateTickMinutes());
        Date nextStart = getNextStartDate(configuration);
        return tick.getTime().after(nextStart) ? nextStart : tick.getTime();
    }
}
