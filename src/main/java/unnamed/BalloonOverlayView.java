/*
 * Builds a map balloon that shows an overlay item's title and snippet, with an optional arrow that
 * opens the location detail screen for the balloon's location id. The constructor creates a
 * BalloonLayout container and inflates the balloon layout into it. It then adds that container to
 * this frame. After that, setData can be called for each item to refill the title and snippet
 * views. The arrow's click behaviour is fixed at construction by the arrowEnabled flag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ui.IndividualLocationInfoActivity;
import com.google.android.maps.OverlayItem;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {


	String locationId;
	private ImageView arrowView;
	private boolean arrowEnabled;

    /**
     * linear layout for balloon
     */
    private LinearLayout container;
    /**
     * use to show title on ballon
     */
    private TextView titleView;

    /**
     * use to show snippet on balloon
     */
    private TextView snippetView;
   

    
    public BalloonOverlayView(Context context, String locationId, boolean arrowEnabled) {
        super(context);

        setPadding(10, 0, 10, 0);
        container = new BalloonLayout(this, context);
        container.setVisibility(VISIBLE);

        // Must be set before initLayout, which reads it to decide whether to hide the arrow or
        // attach its click listener.
        this.arrowEnabled = arrowEnabled;
        initLayout(context, container);

        final LayoutParams containerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        // Assigned after initLayout, yet the arrow listener still sees it, because the listener
        // reads the field when clicked, not when it is created.
        this.locationId = locationId;
        
        containerLp.gravity = Gravity.NO_GRAVITY;
        addView(container, containerLp);
    }

    
    
    protected void initLayout(final Context context, final ViewGroup viewGroup) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to the container and returns that
        // root, so the lookups below search inside the container.
        final View view = inflater.inflate(LayoutIds.balloon_overlay, viewGroup);

        titleView = (TextView) view.findViewById(ViewIds3.balloon_item_title);
        arrowView = (ImageView)view.findViewById(ViewIds3.arrow_right_small);
        snippetView = (TextView) view.findViewById(ViewIds3.balloon_item_snippet);
        
        if(!this.arrowEnabled){
        	arrowView.setVisibility(View.GONE);
        }
        else{
        	arrowView.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(final View v) {
        			final Intent intent =  new Intent (context.getApplicationContext(), IndividualLocationInfoActivity.class);
        			intent.putExtra("Id", locationId);
        			// Unlike list rows, the balloon always sends a false checked-in flag and an
        			// empty SSID.
        			intent.putExtra("type", false); 
        			intent.putExtra("SSID", "");
        			context.startActivity(intent);
        		}
        	});
        }
    }


    /**
     * 
     * @param item overlay item to show
     */
    public void setData(Item item) {
        // Visibility is forced back on so a hidden container shows again once new data arrives.
        container.setVisibility(VISIBLE);
        fillContent(item, container);
    }
    /**
     * 
     * @param overlayItem Item
     * @param layout Viewgroup
     */
    protected void fillContent(Item overlayItem, ViewGroup layout) {
    	

        // A null title clears the text as well as hiding the view, so a reused balloon never keeps
        // the previous item's title; the snippet below follows the same rule.
        if (overlayItem.getTitle() != null) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(overlayItem.getTitle());
        } else {
            titleView.setText("");
            titleView.setVisibility(GONE);
        }

        if (overlayItem.getSnippet() != null) {
            snippetView.setVisibility(VISIBLE);
            snippetView.setText(overlayItem.getSnippet());
        } else {
            snippetView.setText("");
            snippetView.setVisibility(GONE);
        }
        
    }

 
}
