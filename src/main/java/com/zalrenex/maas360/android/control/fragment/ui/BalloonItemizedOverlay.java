package com.zalrenex.maas360.android.control.fragment.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import unnamed.BalloonOverlayView;
import unnamed.GeoUtils;

/**
 * Pins of one geofence: the fence's range as a circle around its center, its markers, and a
 * balloon with the title and snippet of a tapped marker. The balloon's arrow opens the fence's
 * detail screen when enabled.
 */
public class BalloonItemizedOverlay extends ItemizedOverlay<OverlayItem> {

    private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
    private final MapView mapView;
    private final GeoPoint center;
    private final float range;
    private final String locationId;
    private final boolean showRange;
    private final boolean showBalloonOnAdd;
    private final boolean arrowEnabled;
    private final int markerHeight;
    private BalloonOverlayView<OverlayItem> balloonView;

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView, GeoPoint center, float range,
            String locationId, boolean showRange, boolean showBalloonOnAdd, boolean arrowEnabled) {
        super(boundCenterBottom(defaultMarker));
        this.mapView = mapView;
        this.center = center;
        this.range = range;
        this.locationId = locationId;
        this.showRange = showRange;
        this.showBalloonOnAdd = showBalloonOnAdd;
        this.arrowEnabled = arrowEnabled;
        this.markerHeight = defaultMarker.getIntrinsicHeight();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }

    public void addOverlay(OverlayItem item) {
        items.add(item);
        populate();
        if (showBalloonOnAdd && items.size() == 1) {
            showBalloon(0);
        }
    }

    @Override
    protected boolean onTap(int index) {
        showBalloon(index);
        return true;
    }

    private void showBalloon(int index) {
        OverlayItem item = items.get(index);
        if (balloonView == null) {
            balloonView = new BalloonOverlayView<OverlayItem>(mapView.getContext(), locationId, arrowEnabled);
        }
        balloonView.setData(item);
        MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), 0, -markerHeight,
                MapView.LayoutParams.BOTTOM_CENTER);
        if (balloonView.getParent() == null) {
            mapView.addView(balloonView, params);
        } else {
            balloonView.setLayoutParams(params);
        }
    }

    public void bringBalloonToFront() {
        if (balloonView != null) {
            balloonView.bringToFront();
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (showRange && !shadow && range > 0) {
            Point p = mapView.getProjection().toPixels(center, null);
            int radius = GeoUtils.metersToPixels(range, mapView, center.getLatitudeE6() / 1E6);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xFF6666FF);
            paint.setAlpha(70);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(p.x, p.y, radius, paint);
            paint.setColor(0xFF3333CC);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            canvas.drawCircle(p.x, p.y, radius, paint);
        }
        super.draw(canvas, mapView, shadow);
    }
}
