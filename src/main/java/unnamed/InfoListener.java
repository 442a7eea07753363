/*
 * MediaRecorder info callback for the screen recorder. Only the maximum-duration event acts: it
 * builds a STOP_SERVICE_ACTION intent aimed at the stop-button service class and sends it through
 * the broadcast helper, leaving the stop to whatever handles that broadcast; other events are
 * ignored.
 */
package unnamed;

import android.content.Intent;
import android.media.MediaRecorder;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.recorder.ScreenRecorderStopButtonService;

class InfoListener implements android.media.MediaRecorder.OnInfoListener {
	InfoListener(ScreenRecorder screenRecorderObject) {
		this.screenRecorder = screenRecorderObject;
	}

	final ScreenRecorder screenRecorder;

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {

		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			ControlApplication application = ControlApplication.getInstance();
			Intent intent = new Intent("STOP_SERVICE_ACTION");
			intent.setClass(application, ScreenRecorderStopButtonService.class);
			BroadcastHelper.getInstance(application).sendBroadcast(intent);
		}
	}
}
