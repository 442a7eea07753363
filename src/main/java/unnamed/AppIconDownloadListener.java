/*
 * Listens on an HTTP download queue for an app icon. When the request whose id equals the media
 * item's mediaId changes state, it shows the downloaded file as the fragment's icon.
 */
package unnamed;

import android.graphics.BitmapFactory;

import com.zalrenex.maas360.android.control.fragment.ui.OldAppDescFragment;
import com.zalrenex.maas360.android.control.fragment.ui.OldAppDescFragment$1;

import java.io.File;

public final class AppIconDownloadListener implements HttpQueueListener {

    final OldAppDescFragment fragment;

	final File file;

	public AppIconDownloadListener(OldAppDescFragment fragment, File file, OldAppDescFragment$1 marker) {
		this(fragment, file);
	}
	
	private AppIconDownloadListener(OldAppDescFragment fragment, File file) {
		super();
		this.fragment = fragment;
		this.file = file;
		return;
	}

	@Override
	public void onStateChanged(int requestId) {
		if (OldAppDescFragment.getMediaItem(fragment).mediaId == requestId) {
			// Posted to the fragment's handler so that decoding and setting the bitmap run on that
			// handler's thread; decodeFile returns null for a file it can't read, and that clears
			// the icon.
			OldAppDescFragment.getHandler(fragment).post(new Runnable() {
				@Override
				public void run() {
					OldAppDescFragment.getAppIcon(fragment).setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
				}
			});
		}
		return;
	}
	
	@Override
	public void onErrorCode(int errorCode) {
		Logger3.warn(OldAppDescFragment.getLogTag(),
				"Error in downloading image for app "
						+ OldAppDescFragment.getMediaItem(fragment).title);
		return;
	}
}
