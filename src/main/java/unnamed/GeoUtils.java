/*
 * Static helpers for map geometry: distance between two locations, converting miles to meters, and
 * scaling meters to pixels on a map view.
 */
package unnamed;

import android.location.Location;

import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

/**
 * Utils to convert between miles, meters, pixels etc
 * 
 */
public class GeoUtils
{

    public static float distanceBetweenMeters(Location currentLoc, Location destLoc)
    {
        float[] results = new float[3];
        // Android writes the distance in meters to results[0].
        Location.distanceBetween(currentLoc.getLatitude(), currentLoc.getLongitude(), destLoc.getLatitude(), destLoc.getLongitude(),
                results);
        return results[0];
    }

    public static float milesToMeters(float mi)
    {
        // For example, 2 mi gives 2 * 1.609344 * 1000 = 3218.688 m.
        return (mi * 1.609344f * 1000);
    }

    public static int metersToPixels(float meters, MapView mv, double latitude)
    {
        Projection projection = mv.getProjection();
        float pixel = projection.metersToEquatorPixels(meters);
        // The equator value is divided by cos(latitude); at 60°, where cos is 0.5, 50 px becomes
        // 100 px. The cast then truncates.
        double pixelOffset = pixel / Math.cos(Math.toRadians(latitude));
        return (int) pixelOffset;
    }

}
