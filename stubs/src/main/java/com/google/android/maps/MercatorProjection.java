// Part of the Google Maps v1 stand-in (com.google.android.maps): the Projection a MapView hands
// out, converting between points and its screen pixels with the spherical Mercator projection.
package com.google.android.maps;

import android.graphics.Point;

class MercatorProjection implements Projection {

    private static final double EARTH_CIRCUMFERENCE_METERS = 40075016.686;

    private final MapView mapView;

    MercatorProjection(MapView mapView) {
        this.mapView = mapView;
    }

    private double worldSize() {
        return 256.0 * Math.pow(2, mapView.getZoomLevel());
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    @Override
    public Point toPixels(GeoPoint point, Point out) {
        if (out == null) {
            out = new Point();
        }
        GeoPoint center = mapView.getMapCenter();
        double dx = worldX(point.getLongitudeE6() / 1E6) - worldX(center.getLongitudeE6() / 1E6);
        double dy = worldY(point.getLatitudeE6() / 1E6) - worldY(center.getLatitudeE6() / 1E6);
        out.set((int) Math.round(mapView.getWidth() / 2.0 + dx),
                (int) Math.round(mapView.getHeight() / 2.0 + dy));
        return out;
    }

    @Override
    public GeoPoint fromPixels(int x, int y) {
        GeoPoint center = mapView.getMapCenter();
        double wx = worldX(center.getLongitudeE6() / 1E6) + x - mapView.getWidth() / 2.0;
        double wy = worldY(center.getLatitudeE6() / 1E6) + y - mapView.getHeight() / 2.0;
        double longitude = wx / worldSize() * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * wy / worldSize();
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
    }

    @Override
    public float metersToEquatorPixels(float meters) {
        return (float) (meters / (EARTH_CIRCUMFERENCE_METERS / worldSize()));
    }
}
