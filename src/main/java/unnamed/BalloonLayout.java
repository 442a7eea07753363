/*
 * A LinearLayout whose width is limited before normal measuring, while the parent's measure mode
 * and the height spec pass through unchanged.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

class BalloonLayout extends LinearLayout 
{
	final BalloonOverlayView owner;
	final float density = getContext().getResources().getDisplayMetrics().density;
	
	
	public BalloonLayout(BalloonOverlayView owner, Context context) 
	{ 
		super(context); 
		this.owner = owner; 
	}
	
	// Caps the width at 280dp
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int specWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		// Adding 0.5 before the cast rounds to the nearest pixel, so at density 2.0 the cap is 560
		// px.
		specWidth = Math.min(specWidth, (int)(280.0f * density + 0.5f));
		
		int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(specWidth, specMode); 
		super.onMeasure(childWidthMeasureSpec, heightMeasureSpec);
		
	}
}
