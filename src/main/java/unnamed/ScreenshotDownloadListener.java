/*
 * Listens for a screenshot download. When the request whose id equals this listener's index
 * changes state, it shows the file in the matching snapshot view, but only if the file is smaller
 * than maxSize.
 */
package unnamed;

import android.graphics.BitmapFactory;

import com.zalrenex.maas360.android.control.fragment.ui.OldAppDescFragment;
import com.zalrenex.maas360.android.control.fragment.ui.OldAppDescFragment$1;

import java.io.File;

public final class ScreenshotDownloadListener implements HttpQueueListener {

    final OldAppDescFragment fragment;

	final int index;
	final File file;
    final int maxSize;

	public ScreenshotDownloadListener(OldAppDescFragment fragment, int index, File file, int maxSize, OldAppDescFragment$1 marker) {
		this(fragment, index, file, maxSize);
	}
	
	private ScreenshotDownloadListener(OldAppDescFragment fragment, int index, File file, int maxSize) {
		super();
		this.fragment = fragment;
		this.index = index;
		this.file = file;
        this.maxSize = maxSize;
		return;
	}
	
	@Override
	public void onStateChanged(int requestId) {
		// The request id is matched against index, the same value that picks the snapshot slot.
		if (index == requestId) {
			OldAppDescFragment.getHandler(fragment).post(new Runnable() {
				@Override
				public void run() {
					try {
                        // File.length counts bytes and is 0 for a missing file. With maxSize
                        // 1048576, a 2000000-byte file is skipped with a warning, while a missing
                        // file passes the check and decodes to null.
                        if(file.length() < maxSize)
						    OldAppDescFragment.getSnapshots(fragment)[index].setImageBitmap(BitmapFactory.decodeFile(file
								.getAbsolutePath()));
                        else
                            Logger3.warn(OldAppDescFragment.getLogTag(),
                                    "Image size too large for screenshot for app");
					} catch(Exception e) {
						// Any failure, such as an index beyond the snapshot array, is logged and
						// leaves the view unchanged.
						Logger3.error(OldAppDescFragment.getLogTag(), e);
					}
				}
			});
		}
		return;
	}

	@Override
	public void onErrorCode(int errorCode) {
		// Only the app title is logged, not the error code.
		Logger3.warn(OldAppDescFragment.getLogTag(),
				"Error in downloading screen shots for app name "
						+ OldAppDescFragment.getMediaItem(fragment).title);
		return;
	}
}
