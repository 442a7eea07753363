/*
 * Binds download rows from a cursor into list items and routes their pause, resume and cancel
 * buttons to the shared DownloadManagerService instance. newView inflates a row and stores a
 * DownloadViewHolder as its tag; bindView reads that tag, turns the current cursor row into a
 * DownloadInfo and sets icon, title, size, progress and buttons by download state. Because rows
 * are recycled, each bind sets button visibility and replaces click listeners, and the listeners
 * capture the DownloadInfo of the row they were bound with. Resuming first checks for a connected
 * network and shows a toast when none is found.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * CursorAdapter for the downloads list.
 */
public class DownloadsAdapter extends CursorAdapter {

    private static final String TAG = DownloadsAdapter.class.getSimpleName();

    DownloadManagerService downloadManager;

    public DownloadsAdapter(Context context, Cursor c) {
        super(context, c, 0);
        downloadManager = DownloadManagerService.getInstance();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached by newView, so this cast relies on every row view coming from
        // that method.
        DownloadViewHolder holder = (DownloadViewHolder) view.getTag();

        final DownloadInfo info = DownloadInfo.fromCursor(cursor);

        int iconRes = info.getResourceIcon();

        // An icon value of 0 means no resource, so a dark gray fill is drawn instead.
        if (iconRes == 0) {
            holder.icon.setImageDrawable(new ColorDrawable(Color.DKGRAY));
        } else {
            holder.icon.setImageResource(iconRes);
        }

        holder.title.setText(TextUtils.isEmpty(info.getDisplayName()) ? "" : info.getDisplayName());


        long size = info.getTotalBytes();
        // A total of 0 or less is shown as the unknown-size string rather than a formatted byte
        // count.
        String textSize = size > 0 ? Formatter.formatFileSize(context, size)
                : context.getString(StringIds.unknown_total_size);

        holder.size.setText(textSize);

        DownloadState state = info.getState();

        if (state == DownloadState.ONGOING) {
            holder.progressBar.setIndeterminate(false);
            // Percent done, guarded against a zero total: 250 of 1000 bytes gives 25.0, which
            // rounds to 25.
            float progressIndicator = info.getTotalBytes() > 0
                    ? (info.getCompletedBytes() * 100f) / info.getTotalBytes() : 0f;
            holder.progressBar.setProgress(Math.round(progressIndicator));

            // Only downloads that support resume get a pause button; otherwise it is hidden so a
            // recycled row cannot show a stale one.
            if (info.isSupportsResume()) {

                holder.pauseButton.setBackgroundResource(ImageResIds.pause);
                holder.pauseButton.setVisibility(View.VISIBLE);
                holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadManager.pause(info.getId());
                    }
                });
            } else {
                holder.pauseButton.setVisibility(View.GONE);
            }

            holder.cancelButton.setBackgroundResource(ImageResIds.cancel);

            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadManager.cancel(info.getId());
                }
            });

        } else if (state == DownloadState.USER_PAUSED) {
            holder.progressBar.setIndeterminate(false);
            float progressIndicator = (info.getCompletedBytes() * 100f) / info.getTotalBytes();
            holder.progressBar.setProgress(Math.round(progressIndicator));
            // In the paused state the same button shows the resume image and its listener resumes
            // instead of pausing.
            holder.pauseButton.setBackgroundResource(ImageResIds.resume);
            holder.pauseButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The resume request is sent only when checkNetworkAvailable finds a connected
                    // network.
                    if (checkNetworkAvailable(context))
                        downloadManager.resume(info.getId());
                }
            });

            holder.cancelButton.setBackgroundResource(ImageResIds.cancel);

            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadManager.cancel(info.getId());
                }
            });

        } else if (state == DownloadState.POST_DOWNLOAD_PROCESSING) {
            // While post-download processing runs, the bar spins indeterminately and both buttons
            // are hidden, so the row offers no actions.
            holder.progressBar.setIndeterminate(true);
            holder.pauseButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
        } else {
            // Any other state keeps the determinate bar and the same pause and cancel controls as
            // an ongoing download, without updating the progress value.
            holder.progressBar.setIndeterminate(false);
            if (info.isSupportsResume()) {

                holder.pauseButton.setBackgroundResource(ImageResIds.pause);
                holder.pauseButton.setVisibility(View.VISIBLE);
                holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadManager.pause(info.getId());
                    }
                });
            } else {
                holder.pauseButton.setVisibility(View.GONE);
            }

            holder.cancelButton.setBackgroundResource(ImageResIds.cancel);

            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadManager.cancel(info.getId());
                }
            });
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Inflated without a parent, so the root element's layout parameters are not applied from
        // the list.
        View v = LayoutInflater.from(context).inflate(LayoutIds.dm_user_info_item, null);

        DownloadViewHolder holder = new DownloadViewHolder();
        holder.pauseButton = (ImageView) v.findViewById(ViewIds.itemAction1);
        holder.cancelButton = (ImageView) v.findViewById(ViewIds.itemAction2);
        holder.title = (TextView) v.findViewById(ViewIds.dm_user_info_item_display_name);
        holder.size = (TextView) v.findViewById(ViewIds.dm_user_info_item_download_size);
        holder.progressBar = (ProgressBar) v.findViewById(ViewIds.dm_user_info_item_download_progress_bar);
        holder.icon = (ImageView) v.findViewById(ViewIds.dm_user_info_item_res_icon);
        holder.rootView = v.findViewById(ViewIds.dm_user_info_item_root_view);
        v.setTag(holder);
        return v;
    }

    /**
     * Walks every network the ConnectivityManager reports and stops at the first connected one,
     * logging its type name; a null or empty array counts as no network. When nothing is connected
     * it shows the no-internet toast before returning false.
     */
    final boolean checkNetworkAvailable(final Context context) {
        boolean networkAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
        if (null != infos && infos.length > 0) {
            for (int i = 0; i < infos.length; i++) {
                NetworkInfo info = infos[i];
                if (info.isConnected()) {
                    Logger3.debug(TAG, new String[]{"Found active network ", info.getTypeName()});
                    networkAvailable = true;
                    break;
                }
            }
        }
        if (!networkAvailable) {
            Toast.makeText(context, StringIds.downloads_no_internet, Toast.LENGTH_SHORT).show();
        }
        return networkAvailable;
    }
}
