/*
 * Receives the splash screen's handler messages and turns each numeric code into an action on the
 * owning SplashActivity. The code is stored on the activity before branching. Code 15 closes the
 * progress dialog and finishes the activity, and 100 re-runs the app-state check. Every other
 * code, 101 included, goes to routeToScreen.
 */
package com.zalrenex.maas360.android.control.ui;

import android.os.Message;

import unnamed.Logger3;

public class SplashActivity$SplashActivityHandler extends UIHandler
{
    final SplashActivity activity;
    
    public SplashActivity$SplashActivityHandler(SplashActivity activity) {
        super(SplashActivity.class.getName());
        this.activity = activity;
    }
    
    @Override
    public void processMessage(final Message message) {
        Logger3.debug(SplashActivity.LOG_TAG, "Message: " + ((message == null) ? null : Integer.valueOf(message.what)));
        // Stored first so that SplashActivity.onPause can later see code 4 and close the splash.
        this.activity.messageWhat = message.what;
        if (message.what == 15) {
            try {
                if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                    // dismissDialog throws IllegalArgumentException when no dialog with id 15 was
                    // created through showDialog. That case is only logged, and finish still runs
                    // afterwards.
                    this.activity.dismissDialog(15);
                }
            }
            catch (IllegalArgumentException ex2) {
                Logger3.debug(SplashActivity.LOG_TAG, "Dialog box with Id:15 not valid");
            }
            catch (Exception ex) {
                Logger3.error(SplashActivity.LOG_TAG, ex);
            }
            this.activity.finish();
        }
        else if (message.what == 100) {
            this.activity.checkAppState();
        }
        else if (message.what == 101) {
            this.activity.routeToScreen(101);
        }
        else {
            this.activity.routeToScreen(this.activity.messageWhat);
        }
    }
}
