/*
 * Plain View that draws an IndeterminateProgressDrawable over its own content, sized to the whole
 * view. The animation runs only while the view is visible. The drawable's colour and its second
 * constructor argument are fixed here and have no setter.
 */
package com.zalrenex.maas360.android.appcatalog.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.IndeterminateProgressDrawable;

public class MaterialProgressBar extends View {

    private IndeterminateProgressDrawable progressDrawable;

    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        progressDrawable = new IndeterminateProgressDrawable(Color.parseColor("#1E88E5"), 4);
        // Registering this view as callback, together with verifyDrawable accepting the drawable,
        // lets the drawable's invalidations redraw this view.
        progressDrawable.setCallback(this);
        if(getVisibility() == VISIBLE)
            progressDrawable.start();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        progressDrawable.draw(canvas);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int newVisibility) {
        super.onVisibilityChanged(changedView, newVisibility);

        // Any state other than VISIBLE, whether INVISIBLE or GONE, stops the animation.
        if(progressDrawable != null)
            if(newVisibility == VISIBLE)
                progressDrawable.start();
            else
                progressDrawable.stop();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds follow every size change so the drawable always spans the full view.
        progressDrawable.setBounds(0, 0, w, h);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == progressDrawable || super.verifyDrawable(who);
    }
}
