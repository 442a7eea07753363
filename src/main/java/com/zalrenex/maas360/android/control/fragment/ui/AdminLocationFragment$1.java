/*
 * Orders geo zones by straight-line distance from an origin zone, or by name when no origin is
 * given. Each zone's distance comes from Location.distanceBetween on its latitude and longitude
 * against the origin's. Zones at equal distance are ordered by id. Any exception inside the
 * comparison, for example from a null name or id, is swallowed, and the pair then counts as equal.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.location.Location;

import java.util.Comparator;

import unnamed.GeoZone;

public class AdminLocationFragment$1 implements Comparator {
    final AdminLocationFragment fragment;
    final GeoZone origin;

    AdminLocationFragment$1(AdminLocationFragment fragment, GeoZone origin) {
        this.fragment = fragment;
        this.origin = origin;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // These casts are outside the try block, so a non-GeoZone element throws
        // ClassCastException to the caller.
        return compareByDistance((GeoZone) o1, (GeoZone) o2);
    }

    public int compareByDistance(GeoZone z1, GeoZone z2) {
        int distanceComp = 0;
        try {
            if (origin == null) {
                distanceComp = z1.getName().compareTo(z2.getName());
            } else {
                float z1Distance = distanceTo(z1.getLatitude(), z1.getLongitude(), origin);
                float z2Distance = distanceTo(z2.getLatitude(), z2.getLongitude(), origin);
                // Distances are compared as floats, so differences under a metre also
                // affect the order; zones at the same distance are ordered by id.
                distanceComp = Float.compare(z1Distance, z2Distance);
                if (distanceComp == 0) {
                    distanceComp = z1.getId().compareTo(z2.getId());
                }
            }
        } catch (Exception e) {}
        return distanceComp;
    }

    private float distanceTo(double lat, double lon, GeoZone other) {
        // distanceBetween writes the distance in metres to results[0] and, with three slots, the
        // initial and final bearings to results[1] and results[2].
        float[] results = new float[3];
        float distance;
        // compareByDistance only calls this with a non-null origin, but a null one would give a
        // distance of 0.
        if (other == null) {
            distance = 0.0F;
        } else {
            Location.distanceBetween(lat, lon, other.getLatitude(), other.getLongitude(), results);
            distance = results[0];
        }
        return distance;
    }
}
