/*
 * When the projection stops, clears the recorder's reference first so stop's reset does not stop
 * it again, then stops the recorder.
 */
package unnamed;

import android.media.projection.MediaProjection;

class ProjectionCallback extends MediaProjection.Callback {
	ProjectionCallback(ScreenRecorder screenRecorderObject) {
		this.screenRecorder = screenRecorderObject;
	}

	final ScreenRecorder screenRecorder;

	@Override
	public void onStop() {
			this.screenRecorder.mediaProjection = null;
			this.screenRecorder.stop();

	}
}
