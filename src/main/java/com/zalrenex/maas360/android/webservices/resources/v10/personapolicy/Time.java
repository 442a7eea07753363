package com.zalrenex.maas360.android.webservices.resources.v10.personapolicy;

/**
 * One time window: the day's name and the start and end times on it.
 */
public class Time {

    private String day;
    private String startTime;
    private String endTime;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
