package com.zalrenex.maas360.android.webservices.resources.v10.personapolicy;

/**
 * Where and when a persona policy applies: an ownership bit mask (0 for any ownership), and
 * either locations or time windows.
 */
public class Applicability {

    private int ownership;
    private Locations locations;
    private TimeWindows timeWindows;

    public int getOwnership() {
        return ownership;
    }

    public void setOwnership(int ownership) {
        this.ownership = ownership;
    }

    public Locations getLocations() {
        return locations;
    }

    public void setLocations(Locations locations) {
        this.locations = locations;
    }

    public TimeWindows getTimeWindows() {
        return timeWindows;
    }

    public void setTimeWindows(TimeWindows timeWindows) {
        this.timeWindows = timeWindows;
    }
}
