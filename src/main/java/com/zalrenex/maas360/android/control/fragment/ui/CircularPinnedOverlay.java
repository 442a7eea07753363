/*
 * Map overlay that shades a circle of a given radius in metres around a fixed geographic point and
 * also shows tappable marker items. The radius is converted to pixels on every draw using the
 * point's latitude, so the circle follows the map's zoom. Items added with addOverlay reach the
 * base class through populate. Tapping an item whose title is not empty shows its snippet in a
 * short toast. The circle is painted before the base class draws the markers, so the markers sit
 * on top of it.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;

import unnamed.DeviceUtils;
import unnamed.GeoUtils;

public class CircularPinnedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;
	private GeoPoint mGeoPoint;
	private int mRadius;

	public CircularPinnedOverlay(Drawable defaultMarker, Context context,
			GeoPoint geoPoint, int radius) {
		super(boundCenterBottom(defaultMarker));
		mContext = context;
		mGeoPoint = geoPoint;
		mRadius = radius;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		this.populate();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = mOverlays.get(index);
		// The title is what gets checked, and the snippet is what gets shown.
		if (item != null && DeviceUtils.isNotEmpty(item.getTitle())) {
			Toast.makeText(mContext, item.getSnippet(), Toast.LENGTH_SHORT)
					.show();
		}
		// Returning true marks every tap as handled, including taps that show no toast.
		return true;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		Point mapPoint = new Point();
		projection.toPixels(mGeoPoint, mapPoint);

		// getLatitudeE6 gives microdegrees, so dividing by 1E6 gives degrees; for example,
		// 51500000 becomes 51.5.
		final int radius = GeoUtils.metersToPixels(mRadius,
				mapView, ((double) mGeoPoint.getLatitudeE6() / 1E6));

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		paint.setColor(0xFF6666FF);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Calling setAlpha after setColor replaces the colour's own alpha, which leaves a
		// translucent fill of 70 out of 255.
		paint.setAlpha(70);
		// The fill is drawn only in the non-shadow pass, while the white outline below is drawn in
		// both passes.
		if (!shadow) {
			canvas.drawCircle(mapPoint.x, mapPoint.y, radius, paint);
		}

		paint.setColor(0xFFFFFFFF);
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		canvas.drawCircle(mapPoint.x, mapPoint.y, radius, paint);

		super.draw(canvas, mapView, shadow);
	}

}
