/*
 * Runs a draggable overlay view drawn above other apps through the window manager, anchored to the
 * bottom-end corner. A subclass must call setFloatingView before the service starts. Each start
 * command rebuilds the layout params and either adds the view or, if it is already attached, moves
 * it back to the default spot. Short taps are reported through onViewClicked, and the view is
 * removed when the service is destroyed.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public abstract class FloatingViewService extends Service {

	WindowManager windowManager;
	View floatingView;
	LayoutParams layoutParams;
	static final String TAG = FloatingViewService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	public void setFloatingView(View view) {
		this.floatingView = view;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// FLAG_NOT_FOCUSABLE keeps key input going to the window underneath instead of the
		// overlay.
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// With BOTTOM|END gravity, x and y are offsets from the end and bottom edges, so y = 100
		// places the view 100 px above the bottom.
		layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
		layoutParams.x = 0;
		layoutParams.y = 100;

		if (floatingView == null) {
			throw new RuntimeException("Floating view not set.");
		}
		floatingView.setOnTouchListener(new OnTouchListener() {

			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					initialX = layoutParams.x;
					initialY = layoutParams.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					return true;
				case MotionEvent.ACTION_UP:
					// A release within 10 px of the press on both axes counts as a tap; for
					// example, a 6 px and 3 px drift is a tap, while 12 px on either axis is only
					// a drag.
					if (Math.abs(initialTouchX - event.getRawX()) < 10
							&& Math.abs(initialTouchY - event.getRawY()) < 10) {
						Logger3.debug(TAG, "Floating view clicked");
						onViewClicked(); // A click event happened
					}
					return true;
				case MotionEvent.ACTION_MOVE:
					// Offsets grow away from the bottom-end corner, so finger movement is
					// subtracted: dragging 30 px right from x = 0 gives x = -30, moving the view
					// right.
					layoutParams.x = initialX - (int) (event.getRawX() - initialTouchX);
					layoutParams.y = initialY - (int) (event.getRawY() - initialTouchY);
					windowManager.updateViewLayout(floatingView, layoutParams);
					return true;
				}
				return false;
			}
		});

		if (floatingView.getParent() == null) {
			windowManager.addView(floatingView, layoutParams);
		} else {
			windowManager.updateViewLayout(floatingView, layoutParams);
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// windowManager is assigned only in onStartCommand.
		if (floatingView != null) {
			windowManager.removeView(floatingView);
		}
		super.onDestroy();
	}

	public abstract void onViewClicked();
}
