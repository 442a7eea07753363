/*
 * Caches a row's child views so newView looks them up once and bindView reuses them.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadViewHolder {

    ImageView icon;
    TextView title;
    TextView size;
    ProgressBar progressBar;
    ImageView cancelButton;
    ImageView pauseButton;
    View rootView;
}
