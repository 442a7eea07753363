/*
 * Holds weak references to a settings row's icon, header and description views;
 * SettingsListAdapter stores it as the row's tag.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class ViewHolder2 {
    WeakReference<ImageView> imageRef;
    WeakReference<TextView> headerRef;
    WeakReference<TextView> descriptionRef;
}
