/*
 * Checks whether the enrolling user has a Google account and routes enrollment from the answer.
 * onCreate registers a handler as the application's tertiary handler and then asks the native
 * service to verify the Google user. The handler takes message 1, carrying a result intent, or
 * message 2 when the web service failed. The result code picks the next activity and the
 * enrollment state string. Every path unregisters the handler and finishes this activity.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCNativeServiceIntentHandler;

import unnamed.ControlBaseActivity;
import unnamed.EnrollmentHelper;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.StringResources4;

/**
 * This class starts Google account enrollment process
 */
public class DPCGoogleUserCheckActivity extends ControlBaseActivity {
    static String TAG = DPCGoogleUserCheckActivity.class.getSimpleName();
    ControlApplication app = ControlApplication.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dpc_google_account_check);

        // The handler is registered before the request is sent, so the reply has a receiver.
        app.setTertiaryHandler(handler);
        
        DPCNativeServiceIntentHandler.sendVerifyGoogleUser();
        
    }

    /**
     * Message types other than 1 and 2 are only logged.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            int msgType = msg.what;
            Logger3.info(TAG,
                    "Received message : " + msgType);

            switch (msgType) {
                case 1:
                    handleVerifyResult((Intent) msg.obj);
                    break;

                // On failure, enrollment state becomes 18 and onAcceptSecondary records a
                // configuration error.
                case 2:
                    Logger3.info(TAG,
                            "Changing enrollment state to 18 as verify Google user web service failed");
                    app.getSyncScheduler().setEnrollmentState(
                            "18");
                    onAcceptSecondary();
                    break;
            }
        }
    };

    private void handleVerifyResult(Intent intent) {
        // Unregistering first keeps later messages from reaching this finishing activity.
        app.setTertiaryHandler(null);

        // A missing status extra yields -1, which matches no branch, so the activity just
        // finishes.
        int verifyCode = intent.getIntExtra(
                "dpc.native.verifyGoogleUserStatusCode", -1);

        Logger3.info(TAG,
                "Proceed to enrollment based on the web-service response code : "
                        + verifyCode);

        // Code 2001 leads to work-profile setup with state 17 while enrollment is pending, and
        // otherwise to the credentials screen with state 19.
        if (verifyCode == 2001) {
        	if(EnrollmentHelper.isEnrollmentPending()) {
				Intent DPCConfigureWorkProfileAct = new Intent(app,
						DPCConfigureWorkProfileActivity.class);
				startActivity(DPCConfigureWorkProfileAct);
				
				Logger3.info(TAG, "Changing enrollment state to 17as Google account exists");
				app.getSyncScheduler().setEnrollmentState(
						"17");
			} else{
				Intent DPCGoogleAccountCredsActivity = new Intent(app,
						DPCGoogleAccountCredsActivity.class);
				startActivity(DPCGoogleAccountCredsActivity);
				Logger3.info(TAG, "Changing enrollment state to 19 as Google account exists for Avenger");
				app.getSyncScheduler().setEnrollmentState(
						"19");				
			}
				

        } else if (verifyCode == 2002
                || verifyCode == 2003) {

            // For codes 2002 and 2003, the first name is copied explicitly, and then every extra
            // of the result intent is copied as well.
            Intent DPCConfigureGoogleAccountAct = new Intent(app,
                    DPCConfigureGoogleAccountActivity.class);

            //Show user first name in DPCConfigureGoogleAccountActivity 
            DPCConfigureGoogleAccountAct
                    .putExtra(
                            "dpc.native.verifyGoogleUserFirstName",
                            intent.getStringExtra("dpc.native.verifyGoogleUserFirstName"));
            DPCConfigureGoogleAccountAct.putExtras(intent);
            startActivity(DPCConfigureGoogleAccountAct);

        }else if(verifyCode == 2004) {
            // Code 2004 sets state 18 and reports the configuration error.
            Logger3.info(TAG, "Changing enrollment state to 18 MaaS360 can't manage Google user account");
            app.getSyncScheduler().setEnrollmentState("18");        
            onAcceptSecondary();
        }
        
        // This runs for every code, including 2004, where onAcceptSecondary has already called
        // finish.
        finish();
    }
    
    /**
     * Records the failure message on the enrollment manager, drops the tertiary handler and closes
     * the screen.
     */
    final void onAcceptSecondary() {
        app.getEnrollmentManager().setConfigurationError(getString(StringResources4.dpc_configure_google_account_failed));
        app.setTertiaryHandler(null);

        finish();
    }
    


}
