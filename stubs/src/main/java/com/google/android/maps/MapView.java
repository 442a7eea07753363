// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves. No map tiles
// are fetched or drawn: the view paints a plain background with a grid of parallels and
// meridians, then its overlays, and lays out child views at their GeoPoint.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new MercatorProjection(this);
    private final Paint gridPaint = new Paint();
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = 1;
    private boolean builtInZoomControls;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 236, 224));
        gridPaint.setColor(Color.rgb(190, 198, 180));
    }

    public MapView(Context context, String apiKey) {
        // The API key is ignored in this stub, as no tiles are fetched; Google Maps v1 needs a
        // valid key for its map tiles to load.
        this(context, null, 0);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getMaxZoomLevel() {
        // The limit is fixed at 21 in this stub, unlike Google Maps v1, which gives the highest
        // zoom level available at the current map center.
        return 21;
    }

    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public int getLatitudeSpan() {
        GeoPoint top = projection.fromPixels(0, 0);
        GeoPoint bottom = projection.fromPixels(0, getHeight());
        return Math.abs(top.getLatitudeE6() - bottom.getLatitudeE6());
    }

    public int getLongitudeSpan() {
        return (int) (getWidth() * 360.0 / (256.0 * Math.pow(2, zoomLevel)) * 1E6);
    }

    int setZoom(int level) {
        zoomLevel = Math.max(1, Math.min(getMaxZoomLevel(), level));
        requestLayout();
        invalidate();
        return zoomLevel;
    }

    void setCenter(GeoPoint point) {
        center = point;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int step = Math.max(32, getWidth() / 6);
        for (int x = 0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        }
        for (int y = 0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dragging never pans the map in this stub, unlike Google Maps v1; only the lifting of a
        // finger is handled, as a tap.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).onTap(point, this)) {
                    invalidate();
                    return true;
                }
            }
            // No zoom buttons are drawn in this stub, unlike Google Maps v1, which shows on-screen
            // zoom controls; instead a tap in the bottom 15% of the view zooms in on its right
            // half and out on its left.
            if (builtInZoomControls && event.getY() > getHeight() * 0.85f) {
                if (event.getX() > getWidth() / 2f) {
                    controller.zoomIn();
                } else {
                    controller.zoomOut();
                }
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams() instanceof LayoutParams
                    ? (LayoutParams) child.getLayoutParams() : null;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = 0;
            int y = 0;
            if (params != null && params.point != null) {
                projection.toPixels(params.point, p);
                x = p.x + params.x;
                y = p.y + params.y;
                if ((params.alignment & LayoutParams.CENTER_HORIZONTAL) != 0) {
                    x -= w / 2;
                }
                if ((params.alignment & LayoutParams.BOTTOM) != 0) {
                    y -= h;
                } else if ((params.alignment & LayoutParams.CENTER_VERTICAL) != 0) {
                    y -= h / 2;
                }
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, center,
                LayoutParams.BOTTOM_CENTER);
    }

    /** Places a child view at a GeoPoint, shifted by x and y pixels. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int LEFT = 3;
        public static final int RIGHT = 5;
        public static final int TOP = 48;
        public static final int BOTTOM = 80;
        public static final int CENTER_HORIZONTAL = 1;
        public static final int CENTER_VERTICAL = 16;
        public static final int CENTER = 17;
        public static final int TOP_LEFT = 51;
        public static final int BOTTOM_CENTER = 81;

        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            this(width, height, point, 0, 0, alignment);
        }

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }
}
