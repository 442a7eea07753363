/*
 * Turns a fling on the slider view into a call to hideSlider on the owning AuthViewBase, gated by
 * a distance threshold and a speed threshold.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {
    final AuthViewBase owner;

    SlideGestureListener(AuthViewBase owner) {
        super();
        this.owner = owner;
    }

    // Dismisses the slider on a swipe that is both long and fast enough.
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float x1 = e1.getX();
        float y1 = e1.getY();
        float x2 = e2.getX();
        float y2 = e2.getY();
        float deltaX = Math.abs(x1 - x2);
        float deltaY = Math.abs(y1 - y2);
        // Straight-line distance in pixels between the two events. For example, dx 180 and dy 150
        // give about 234, which passes the 220 check; after that, either axis must exceed 50
        // pixels per second.
        float hypoSquared = (float) Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
        boolean dismissed = false;
        if (hypoSquared > 220) {
            if (Math.abs(velocityX) > 50 || Math.abs(velocityY) > 50) {
                dismissed = true;
                owner.hideSlider();
            }
        }
        return dismissed;
    }
}
