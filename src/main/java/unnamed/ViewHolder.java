package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the child views of a grid item for reuse by the adapter
 */
public final class ViewHolder {
    /**
     * Looked up once at inflation; any of these can be null, and getView checks each one.
     */
    ImageView image;
    TextView badge;
    TextView text;
    ImageView warning; // shown when the badge count is negative
}
