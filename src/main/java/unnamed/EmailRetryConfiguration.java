/*
 * Holds the state of one email configuration retry schedule: when it started, which attempt it is
 * on and when the next attempt falls. initialize must run first; it stamps the start time, sets
 * the first trigger and records the config name. Callers then move the schedule number and trigger
 * time forward through the setters until isScheduleExpired reports that the 24-hour window has
 * passed.
 */
package unnamed;

import java.util.Locale;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Wrapper to store information required for tracking an
 * email configuration retry schedule
 */
public class EmailRetryConfiguration {

    /**
     * 15 minutes in milliseconds (900000), the gap between the start and the first trigger.
     */
    private static final long RETRY_PERIOD = 15 * 60 * 1000L;
    /**
     * 24 hours in milliseconds (86400000), measured from scheduleStartTime.
     */
    private static final long TOTAL_RETRY_PERIOD = 24 * 60 * 60 * 1000L;
    public static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("MM-dd-yyyy HH:mm:ss.SSS", Locale.US);

    private long scheduleStartTime;
    private long scheduleNumber;
    private long nextTriggerTime;
    private String configName;

    public long getScheduleStartTime() {
        return scheduleStartTime;
    }

    public long getScheduleNumber() {
        return scheduleNumber;
    }

    public void setScheduleNumber(long scheduleNumber) {
        this.scheduleNumber = scheduleNumber;
    }

    public long getNextTriggerTime() {
        return nextTriggerTime;
    }

    public void setNextTriggerTime(long nextTriggerTime) {
        this.nextTriggerTime = nextTriggerTime;
    }

    public String getConfigName() {
        return configName;
    }

    public boolean isScheduleExpired() {
        // Before initialize the start time is 0, so the difference is the full epoch time and this
        // returns true.
        if ((System.currentTimeMillis() - this.scheduleStartTime) >= TOTAL_RETRY_PERIOD) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "EmailRetryConfiguration [scheduleStartTime="
                + DATE_FORMAT.format(scheduleStartTime) + ", scheduleNumber="
                + scheduleNumber + ", nextTriggerTime="
                + DATE_FORMAT.format(nextTriggerTime) + "]";
    }

    public void initialize(String configName) {
        scheduleStartTime = System.currentTimeMillis();
        // Started at time T, the first trigger lands at T + 900000 and the schedule expires once
        // the clock reaches T + 86400000.
        nextTriggerTime = scheduleStartTime + RETRY_PERIOD;
        scheduleNumber = 1;
        this.configName = configName;
    }
}
