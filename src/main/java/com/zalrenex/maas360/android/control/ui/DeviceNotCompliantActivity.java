/*
 * Shows why the device was found not compliant, based on the selective wipe reason stored in
 * account preferences. onCreate inflates the layout and wires a send-logs button. On each resume,
 * a DeviceNotCompliantHandler is registered as the application's UI handler, and canFinish fills
 * the text and decides whether OK relaunches home or only finishes. onPause unregisters the
 * handler only if it is still the current one. The handler reacts to message 15 alone, by
 * relaunching home.
 */
package com.zalrenex.maas360.android.control.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;

import unnamed.ContainerContext;
import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.LayoutIds;
import unnamed.PreferenceStore2;
import unnamed.AppSettings;
import unnamed.StatusConstants;
import unnamed.StringResources4;
import unnamed.ViewIds3;

public class DeviceNotCompliantActivity extends ControlBaseActivity {

    private Button okButton;
    private TextView notCompliantText;
    
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addLayout(LayoutIds.device_not_compliant_layout);
		setActionBarVisible(false);
		setHeaderText(getString(StringResources4.device_not_compliant_text));
		notCompliantText = (TextView) findViewById(ViewIds3.not_compliant_text);
		Button sendLogs = (Button) findViewById(ViewIds3.send_logs);
        sendLogs.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                checkEmailSetup(DeviceNotCompliantActivity.this);
            }
        });
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    uiHandler = new DeviceNotCompliantHandler(this);
        // The handler receives the activity through both the constructor and setActivity.
        uiHandler.setActivity(this);
        ControlApplication.getInstance().setUiHandler(uiHandler);
        // canFinish runs on every resume, and its result is captured by the OK listener. With no
        // stored reason it has already called finishAndLaunchHome before the button is wired.
        final boolean finishOnOk = canFinish();
        okButton = (Button) findViewById(ViewIds3.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a WRONG_PIN reason yields false, so in that case OK closes just this
                // screen.
                if(finishOnOk){
                	finishAndLaunchHome();
                }
                else{
                    finish();
                }
                
            }
        });
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        final UIHandler currentHandler = ControlApplication.getInstance().getUiHandler();
        // The equality check keeps this from clearing a handler that another activity has already
        // registered in its own onResume.
        if (uiHandler != null && currentHandler != null && uiHandler.equals(currentHandler)) {
            ControlApplication.getInstance().setUiHandler(null);
            uiHandler = null;
        }
    }
	
	public class DeviceNotCompliantHandler extends UIHandler {
        
		final DeviceNotCompliantActivity activity;
		
        public DeviceNotCompliantHandler(final DeviceNotCompliantActivity activity) {
            super(DeviceNotCompliantHandler.class.getName());
            this.activity = activity;
        }

        @Override
        public void processMessage(Message msg) {
            switch (msg.what) {
            case 15:
            	activity.finishAndLaunchHome();
                break;
            default:
                break;
            }
        }
    }
	
    /**
     * Shows the selective wipe reason, or relaunches the home screen when there is none.
     * 
     * @return True if the OK button should relaunch the home screen, False if it should only finish.
     */
    private boolean canFinish() {
    	// Returns true for every path except WRONG_PIN. The message stays empty when a branch
    	// chooses no text.
    	boolean finish = false;
        String message = "";
        SelectiveWipeReasons reason = null;
        final PreferenceStore2 store = ControlApplication.getInstance().getAccountService().getPreferences();
        final String reasonString = store.getString("SELECTIVE_WIPE_REASON");
        if(DeviceUtils.isNotEmpty(reasonString)){
           // Enum valueOf throws IllegalArgumentException for a stored string that names no
           // SelectiveWipeReasons constant.
           reason = SelectiveWipeReasons.valueOf(reasonString);
        }
        
        if (reason != null) {
            if (reason == SelectiveWipeReasons.ADMIN_ACTION) {
            	message = getString(StringResources4.selective_wipe_reason_admin_action);
            	finish = true;
            } else if (reason == SelectiveWipeReasons.PERSONA_OOC) {
            	// A status value equal to primaryStatusKey, ignoring case, shows the rooted
            	// out-of-compliance message.
            	if(store.getString(PreferenceStore2.STATUS_KEY).equalsIgnoreCase(
                        StatusConstants.primaryStatusKey)){
            		message = getString(StringResources4.selective_wipe_reason_ooc_rooted);
            		finish = true;
            	}
            	else{
            	    // When the device-type flag is not set, no message is chosen, so the text is
            	    // left empty, yet the result is still true.
            	    if (store.getString("compliance.Persona.Device.Type.Not.Supported")
	            			.equalsIgnoreCase("DEVICE_TYPE_NOT_SUPPORTED")) {
            			message = getString(StringResources4.selective_wipe_reason_ooc_device_type_not_supported);
            	        finish = true;
            		}
            		else{
            			finish = true;
            			
            	    }
            	}
            } else if (reason == SelectiveWipeReasons.TIMEBOMB) {
            	// Stays 0 when the container context, status handler or timebomb policy is
            	// missing. Example: 3 remaining days formats the timebomb message with the app
            	// name and 3.
            	int remainingDays = 0;
                	if (ContainerContext.getInstance() != null && 
                			ContainerContext.getInstance().getStatusHandler() != null) {
                		
                		AppSettings statusHandler = ContainerContext.getInstance().getStatusHandler();
                		if (statusHandler.getTimebombPolicy() != null) {
                			remainingDays = statusHandler.getTimebombPolicy().getRemainingDays();
                		}
                	}
                    message = String.format(getString(StringResources4.selective_wipe_reason_timebomb), 
                                             getString(StringResources4.app_name), remainingDays);
                    finish = true;
            } else if (reason == SelectiveWipeReasons.WRONG_PIN) {
                message = getString(StringResources4.selective_wipe_reason_wrong_pin);
            } else {
        		finish = true;
        	}
        	// Set for every non-null reason, including empty text when no message was chosen.
        	notCompliantText.setText(Html.fromHtml(message));
        } else {
            //nothing to show on this screen
        		this.finishAndLaunchHome();
        		finish = true;
        }
        return finish;
    }
    
    /**
     * Clipboard use is not allowed on this screen.
     * @return false
     */
    @Override
    protected boolean canUseClipboard() {
        return false;
    }

}
