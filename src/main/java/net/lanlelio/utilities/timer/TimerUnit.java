/*
 * Converts a count of seconds, minutes or hours to milliseconds by multiplication; for example, 3
 * MINUTES gives 180000.
 */
package net.lanlelio.utilities.timer;

/**
 * Time units
 */
public enum TimerUnit {
    SECONDS(1000),
    MINUTES(60_000),
    HOURS(3_600_000);

    private long msPer = 0;

    TimerUnit(final long msPer) {
        this.msPer = msPer;
    }

    public long getMilliseconds(final long count) {
        return this.msPer * count;
    }

}
