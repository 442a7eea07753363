/*
 * Lazily created singleton that records the screen to an MP4 through MediaProjection in two steps.
 * start stores the fragment, size and limits, then asks the system for capture consent with
 * request code 1. onActivityResult with that code builds and prepares the MediaRecorder and
 * obtains the projection. It mirrors the projection onto a virtual display that draws into the
 * recorder's surface, starts recording and launches the stop-button service. stop and reset
 * release the recorder, display and projection and clear all session fields; InfoListener,
 * ErrorListener and ProjectionCallback are given this instance.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zalrenex.maas360.android.control.ui.recorder.ScreenRecorderStopButtonService;

import java.io.File;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder {

    static final String TAG = ScreenRecorder.class.getSimpleName();
    private final int mode = 1;
    private static ScreenRecorder instance;

    private boolean recording;
    private Fragment fragment;
    private Intent resultIntent;
    private String outputFile;
    private Context context;
    private MediaRecorder mediaRecorder;
    private MediaProjectionManager projectionManager;
    private ProjectionCallback projectionCallback;
    MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private int densityDpi;
    private int width;
    private int height;
    private int maxDuration;


    public static ScreenRecorder getInstance() {
        if (instance == null) {
            instance = new ScreenRecorder();
        }
        return instance;
    }


    /**
     * stop can throw when recording never began, so errors are caught and the finally block still
     * releases the recorder, virtual display and projection. Clearing context and
     * projectionManager means onActivityResult needs a fresh start before it can succeed.
     */
    private void reset() {
        Logger3.debug(TAG, new String[] { "resetting recorder" });
        this.recording = false;
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.reset();
            }
        } catch (Exception ex) {
            Logger3.error(TAG, ex, "ScreenRecorder error.");
        } finally {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
        }
        this.fragment = null;
        this.projectionManager = null;
        this.projectionCallback = null;
        this.resultIntent = null;
        this.outputFile = null;
        this.context = null;
    }

    /**
     * Failures are logged and the session is reset, which leaves mediaRecorder null for
     * onActivityResult to check.
     */
    private void prepareRecorder() {
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Logger3.info(TAG, new String[] { e.getMessage() });
            reset();
        } catch (IOException e) {
            Logger3.info(TAG, new String[] { e.getMessage() });
            reset();
        }
    }

    private VirtualDisplay createVirtualDisplay() {
        return mediaProjection.createVirtualDisplay(fragment.getActivity().getLocalClassName(), width, height, this.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    /**
     * Any previous session is reset first. The size is capped at 1080 wide or 1920 high, keeping
     * the aspect ratio. Example: 1600x2400 has ratio 1.5, and 1.5*1080 = 1620 ≤ 1920, so it
     * becomes 1080x1620. Example: 1000x2000 fails the width test, so height becomes 1920 and width
     * 1920/2.0 = 960. A zero dimension gives 480x640.
     */
    public void start(Fragment fragment, Intent resultIntent, int maxWidth, int maxHeight, String outputFile, int maxDuration) {
        Logger3.debug(TAG, new String[] { "Start recording from : ", fragment.getActivity().getLocalClassName() });
        reset();
        this.fragment = fragment;
        this.resultIntent = resultIntent;
        context = this.fragment.getActivity();
        this.outputFile = outputFile;
        this.maxDuration = maxDuration;

        DisplayMetrics metrics = new DisplayMetrics();
        fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.densityDpi = metrics.densityDpi;

        if( maxWidth != 0 && maxHeight != 0 ){
            if( maxWidth > 1080 && aspectRatio(maxHeight, maxWidth) * 1080 <= 1920 ){
                float ratio = aspectRatio(maxHeight, maxWidth);
                this.width = 1080;
                this.height = (int) (ratio*this.width);
            } else if( maxHeight > 1920 ) {
                float ratio = aspectRatio(maxHeight, maxWidth);
                this.height = 1920;
                this.width = (int) (this.height/ratio);
            } else {
                this.width = maxWidth;
                this.height = maxHeight;
            }
        } else {
            this.width = 480;
            this.height = 640;
        }
        projectionManager = (MediaProjectionManager) context.getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE);
        // Request code 1 is the only one onActivityResult accepts.
        this.fragment.startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
    }

    private float aspectRatio(int height, int width){
        return ((float)height/(float)width);
    }

    /**
     * The result intent is launched before reset, because reset nulls both it and context.
     */
    public void stop() {
        Logger3.debug(TAG, new String[] { "Stop recording" });
        this.recording = false;
        if (this.resultIntent != null) {
            this.context.startActivity(this.resultIntent);
        }
        reset();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request code, or a denied prompt, discards the session.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK) {
            reset();
            return false;
        }

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
        mediaRecorder.setVideoEncodingBitRate(700000);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(width, height);
        // Used when outputFile is null or empty; each such session overwrites the same file.
        String file = this.context.getFilesDir() + File.separator + "record.mp4";
        if (!TextUtils.isEmpty(this.outputFile)) {
            file = this.outputFile;
        }
        mediaRecorder.setOutputFile(file);
        mediaRecorder.setOnInfoListener(new InfoListener(this));
        mediaRecorder.setOnErrorListener(new ErrorListener(this));
        // The value from start is passed unchanged and is read as milliseconds.
        mediaRecorder.setMaxDuration(this.maxDuration);
        // Prepare must come before createVirtualDisplay, since the recorder's surface is valid
        // only after a successful prepare.
        prepareRecorder();
        if (mediaRecorder == null) {
            return false;
        }

        this.mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        this.projectionCallback = new ProjectionCallback(this);
        // new Handler() binds to the calling thread's looper, so projection callbacks arrive on
        // the thread that delivered this result.
        this.mediaProjection.registerCallback(this.projectionCallback, new Handler());
        this.virtualDisplay = createVirtualDisplay();

        mediaRecorder.start();
        this.recording = true;
        Intent stopButtonIntent = new Intent(this.context, ScreenRecorderStopButtonService.class);
        stopButtonIntent.putExtra("FROM_SCREEN_RECORDER", true);
        this.context.startService(stopButtonIntent);
        return true;
    }
    public boolean isRecording(){
        return this.recording;
    }
}
