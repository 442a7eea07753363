/*
 * Shows a floating stop button while a screen recording runs. Each start places an ImageView as
 * the floating view and listens for a local STOP_SERVICE_ACTION broadcast. Either a click on the
 * button or that broadcast calls stopRecording, which stops the ScreenRecorder singleton and then
 * this service. A start without the FROM_SCREEN_RECORDER extra requests stopSelf.
 */
package com.zalrenex.maas360.android.control.ui.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.ImageView;

import unnamed.FloatingViewService;
import unnamed.Logger3;
import unnamed.ResourceIds;
import unnamed.ScreenRecorder;
import android.support.v4.content.LocalBroadcastManager;

public class ScreenRecorderStopButtonService extends FloatingViewService {

    private static final String TAG = ScreenRecorderStopButtonService.class
            .getSimpleName();
    private ImageView stopButton = null;
    private BroadcastReceiver stopReceiver;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent or a missing extra both count as a start that did not come from the
        // recorder.
        if (intent == null
                || !intent.getBooleanExtra("FROM_SCREEN_RECORDER",
                false)) {
            // Check if the service is started manually from somewhere else
            // Kill the service if someone started it like that
            Logger3.info(TAG,"Service not called from recoder.");
            stopSelf();
        }

        // Each start builds a new receiver, so the previous one is unregistered first. Otherwise
        // repeated starts would leave several receivers registered, and one broadcast would call
        // stopRecording once for each of them.
        if (stopReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                    stopReceiver);
        }
        stopReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if ("STOP_SERVICE_ACTION".equals(action)) {
                        stopRecording();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("STOP_SERVICE_ACTION");
        // Registered on the application context and unregistered in onDestroy through the same
        // local broadcast manager.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                stopReceiver, filter);

        stopButton = new ImageView(this);
        stopButton.setImageResource(ResourceIds.screen_recording_stop_button);
        setFloatingView(stopButton);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(
                getApplicationContext()).unregisterReceiver(stopReceiver);
    }

    /**
     * Shared by the click path and the broadcast path; it stops the recorder first, then the
     * service.
     */
    final void stopRecording() {
        ScreenRecorder.getInstance().stop();
        stopSelf();
    }

    @Override
    public void onViewClicked() {
        Logger3.debug(TAG,"Floating button clicked");
        stopRecording();
    }

}
