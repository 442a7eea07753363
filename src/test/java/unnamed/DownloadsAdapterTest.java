package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.FrameLayout;

import com.zalrenex.maas360.android.control.ControlApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The downloads list reuses row views: a paused row bound to a view that last showed a
 * non-resumable download still shows its resume button, and a tap on it resumes the download.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsAdapterTest {

    private long download(DownloadManagerService downloads, String name, DownloadState state, boolean supportsResume) {
        long id = downloads.enqueue("http://127.0.0.1:1/" + name, "/data/" + name, name, false, false, false, true,
                "TEST", -1, new HttpUrlConnectionImpl(), null, false);
        ContentValues values = new ContentValues();
        values.put("STATE", state.ordinal());
        values.put("SUPPORTS_RESUME", supportsResume ? 1 : 0);
        values.put("TOTAL_BYTES", 100);
        downloads.updateRow(values, id);
        return id;
    }

    private void bind(DownloadsAdapter adapter, View view, long id) {
        ControlApplication app = ControlApplication.getInstance();
        try (Cursor row = app.getContentResolver().query(DownloadManagerService.CONTENT_URI, DownloadsColumns.COLUMNS,
                "_id = ?", new String[] {String.valueOf(id)}, null)) {
            row.moveToFirst();
            adapter.bindView(view, app, row);
        }
    }

    @Test
    public void pausedRowOnARecycledViewShowsResume() {
        ControlApplication app = ControlApplication.getInstance();
        DownloadManagerService downloads = app.getDownloadController();
        DownloadsAdapter adapter = new DownloadsAdapter(app, null);
        View view = adapter.newView(app, null, new FrameLayout(app));
        DownloadViewHolder holder = (DownloadViewHolder) view.getTag();

        bind(adapter, view, download(downloads, "a.pdf", DownloadState.ONGOING, false));
        long paused = download(downloads, "b.pdf", DownloadState.USER_PAUSED, true);
        bind(adapter, view, paused);
        assertEquals(View.VISIBLE, holder.pauseButton.getVisibility());
        holder.pauseButton.performClick();
        assertEquals(DownloadState.WAITING, downloads.getStatus(paused));
    }
}
