/*
 * MediaRecorder error callback for the screen recorder that only logs: server-died and unknown
 * errors each log their numeric code with the constant's name, while any other code, and the extra
 * value, is ignored.
 */
package unnamed;

import android.media.MediaRecorder;

class ErrorListener implements MediaRecorder.OnErrorListener {
	ErrorListener(ScreenRecorder screenRecorderObject) {
		this.screenRecorder = screenRecorderObject;
	}

	final ScreenRecorder screenRecorder;

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
			Logger3.info(ScreenRecorder.TAG, new String[] { "Error msg = " + what + "  MEDIA_ERROR_SERVER_DIED" });
		} else if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
			Logger3.info(ScreenRecorder.TAG, new String[] { "Error msg = " + what + "  MEDIA_RECORDER_ERROR_UNKNOWN" });
		}
	}

}
