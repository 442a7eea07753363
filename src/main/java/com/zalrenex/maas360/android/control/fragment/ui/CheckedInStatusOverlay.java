/*
 * Map overlay that keeps a list of items, shows each with the default marker anchored at its
 * bottom centre, and draws a label box with fixed text above every item. addOverlay appends an
 * item and calls populate, after which the base class reads items through size and createItem. In
 * draw, the base class first paints the markers. The text is then measured once to size a single
 * box, and a copy of that box is shifted to each item's projected pixel position.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class CheckedInStatusOverlay<Item extends OverlayItem> extends
		ItemizedOverlay<Item> {
	
	private static boolean isInflating = false;

	private ArrayList<Item> m_overlays = new ArrayList<Item>();

    public CheckedInStatusOverlay(Drawable defaultMarker) {
        super(boundCenterBottom(defaultMarker));
    }
    
    @Override
	protected Item createItem(int i) {
    	return m_overlays.get(i);
	}
 
	public int size() {
		return m_overlays.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		
	    TextPaint textPaint = new TextPaint();
		int textPadding = 0;
		Paint paint = new Paint();
		Rect shape = new Rect(0, 0, 33, 44);

		textPaint.setTextSize(14);
		// getTextBounds overwrites the starting 33 by 44 rectangle with the measured bounds of the
		// text at size 14.
		textPaint.getTextBounds("Sample", 0, "Sample".length(), shape);
		shape.inset(textPadding, textPadding);
		// This centres the box horizontally on x = 0 and sets its bottom to y = -34, because top
		// is -34 - h and bottom is top + h, so the box sits above the marker.
		shape.offsetTo(0 - (shape.width() / 2), -34 - (shape.height()));

        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text is drawn at size 12 but was measured at 14, so the box is a little larger than the
        // drawn text.
        textPaint.setTextSize(12.0f);
        textPaint.setARGB(255, 255, 255, 255);
        paint.setARGB(255, 148, 0, 211);
        paint.setTextAlign(Paint.Align.CENTER);
        Point anchor = new Point();
        for (Item item : m_overlays) {
            // One Point is reused; toPixels writes each item's screen position into it.
            mapView.getProjection().toPixels(item.getPoint(), anchor);
            Rect box = new Rect(shape);
            box.offset(anchor.x, anchor.y);
            RectF rect0 = new RectF(box);
            canvas.drawRoundRect(rect0, 0, 29, paint);
            // x is the box's horizontal centre, which matches the CENTER alignment; with zero
            // padding the baseline lies on the box's bottom edge.
            canvas.drawText("Sample", box.left + box.width() / 2, box.bottom + textPadding, textPaint);
        }
	}
	
	public void addOverlay(Item overlay) {
        m_overlays.add(overlay);
        populate();
    }
	 
	protected void onBalloonOpen(int i) {
	}

    public static boolean isInflating() {
		return isInflating;
	}
}
