/*
 * Handles messages posted for PromptDeviceNameActivity, keeping the activity from the constructor
 * to reach its application and strings. Each message is logged. Code 22 shows a short toast and
 * any other code is logged as a warning.
 */
package com.zalrenex.maas360.android.control.ui;

import android.os.Message;
import android.widget.Toast;

import unnamed.Logger3;
import unnamed.StringResources4;

public class PromptDeviceNameActivity$PromptDeviceNameUIHandler extends UIHandler {   
 
	final PromptDeviceNameActivity activity9; 

	public PromptDeviceNameActivity$PromptDeviceNameUIHandler(PromptDeviceNameActivity activity) {
		super(PromptDeviceNameActivity$PromptDeviceNameUIHandler.class.getName()); 
		activity9= activity;
	}   

	@Override
	public void processMessage(Message msg) 	{
		int message = msg.what; 
		
		Logger3.info(PromptDeviceNameActivity.logTag10, new String[] { "Message received : " + message }); 
		switch(message){			
		case 22: {
			// The toast uses the activity's application as its context rather than the activity
			// itself.
			Toast.makeText(activity9.application, activity9.getString(StringResources4.cleanup_deviceadmin), Toast.LENGTH_SHORT).show();   
			break; 
		} 
		default:
			Logger3.warn(PromptDeviceNameActivity.logTag10, "Unknown message received: " + message);
		}   
	}    
}
