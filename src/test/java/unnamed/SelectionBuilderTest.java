/*
 * Exercises the selections the download manager builds, through its enqueue, updateRow, cancelAll
 * and getStatus calls against the real provider table. Enqueueing the same url and path returns
 * the existing row until that row has failed, and then a new row is made. cancelAll cancelled the
 * paused download shown in settings and left the hidden paused one, the not-started one and the
 * failed one as they were.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentValues;

import com.zalrenex.maas360.android.control.ControlApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The selections SelectionBuilder writes for the download manager, run against the downloads
 * provider's table: a known download is found again by url and path, and "cancel all" picks the
 * unfinished downloads shown in settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionBuilderTest {

    /**
     * Every argument is fixed except the url, the path and the show-in-settings flag, which are
     * what the selections tell apart.
     */
    private long enqueue(DownloadManagerService downloads, String url, String path, boolean showInSettings) {
        return downloads.enqueue(url, path, "doc", false, false, false, showInSettings, "TEST", -1,
                new HttpUrlConnectionImpl(), null, false);
    }

    /**
     * Writes STATE as the enum's ordinal, so the column's numbers follow DownloadState's
     * declaration order.
     */
    private void setState(DownloadManagerService downloads, long id, DownloadState state) {
        ContentValues values = new ContentValues();
        values.put("STATE", state.ordinal());
        downloads.updateRow(values, id);
    }

    @Test
    public void selectionsPickTheMatchingDownloads() {
        ControlApplication app = ControlApplication.getInstance();
        DownloadManagerService downloads = app.getDownloadController();
        String url = "http://127.0.0.1:1/doc.pdf";
        long first = enqueue(downloads, url, "/data/a.pdf", true);
        // The same url and path return the same id, so no second row is made.
        assertEquals(first, enqueue(downloads, url, "/data/a.pdf", true));
        long otherPath = enqueue(downloads, url, "/data/b.pdf", true);
        // Only the path differs, and that is enough for a new row.
        assertNotEquals(first, otherPath);
        setState(downloads, first, DownloadState.FAILED);
        // Once the first row is FAILED, the identical enqueue no longer matches it and gets a new
        // id.
        long again = enqueue(downloads, url, "/data/a.pdf", true);
        assertNotEquals(first, again);

        long hidden = enqueue(downloads, "http://127.0.0.1:1/hidden", "/data/c.pdf", false);
        setState(downloads, otherPath, DownloadState.USER_PAUSED);
        setState(downloads, hidden, DownloadState.USER_PAUSED);
        downloads.cancelAll(app);
        assertEquals(DownloadState.USER_CANCELLED, downloads.getStatus(otherPath));
        assertEquals(DownloadState.USER_PAUSED, downloads.getStatus(hidden));
        // Still NOT_STARTED even though it is shown in settings.
        assertEquals(DownloadState.NOT_STARTED, downloads.getStatus(again));
        assertEquals(DownloadState.FAILED, downloads.getStatus(first));
    }
}
