// Stand-in for com.google.android.maps.Projection (Maps API v1, a map renderer that cannot be had
// here): converts between map points and screen pixels of a MapView.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);

    float metersToEquatorPixels(float meters);
}
