/*
 * Keeps the whole animation in one float, progress from 0 to 1, which a repeating linear animator
 * advances once per 2000 ms. draw maps that value to the arc's start angle and length, and
 * onBoundsChange sets the square box the arc runs in.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate circular progress: an arc of the given colour and stroke width that turns round
 * the centre of the bounds while its length grows and shrinks. start() and stop() run and halt the
 * animation; each frame asks the callback to redraw.
 */
public class IndeterminateProgressDrawable extends Drawable implements Animatable {

    /**
     * One cycle in milliseconds; the start angle covers 720 degrees per cycle, so the arc makes
     * two full turns in it.
     */
    private static final int ROTATION_DURATION = 2000;
    private static final float MIN_SWEEP = 30f;
    private static final float MAX_SWEEP = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float borderWidth;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float progress;

    public IndeterminateProgressDrawable(int color, float borderWidth) {
        this.borderWidth = borderWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(color);

        animator.setDuration(ROTATION_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        // For example, progress 0.25 gives a start of 180 and a sweep of 30 + 240 * 0.5 = 150, and
        // 0.5 gives the peak sweep of 270. At 1 the start is 720, the same position as 0, and the
        // sweep is 30 at both ends, so each repeat joins the last without a jump.
        float startAngle = progress * 720f;
        // The arc grows during the first half of a turn and shrinks during the second.
        float phase = progress < 0.5f ? progress * 2f : (1f - progress) * 2f;
        float sweep = MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * phase;
        canvas.drawArc(arcBounds, startAngle, sweep, false, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Bounds of 100 by 60 with a border of 4 give size 60, left 20, top 0 and inset 2.5, so
        // the arc box runs from 22.5,2.5 to 77.5,57.5. Half the stroke width is inset because the
        // stroke is centred on the arc's path.
        float size = Math.min(bounds.width(), bounds.height());
        float left = bounds.left + (bounds.width() - size) / 2f;
        float top = bounds.top + (bounds.height() - size) / 2f;
        float inset = borderWidth / 2f + 0.5f;
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    public void start() {
        // Skipping an animator that has already started keeps repeated start calls from resetting
        // the arc to progress 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
