/*
 * Content provider that shares one clipboard text between apps, kept in the account preference
 * store under CLIP_BOARD_DATA_TEXT. query returns a one-row cursor with a clipText column, and
 * update overwrites the stored text with the clipText value. Both are gated by isCallingAppValid.
 * getType, insert and delete throw UnsupportedOperationException.
 */
package com.zalrenex.maas360.android.control.ipc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.List;

import unnamed.Logger3;

public class MaaS360SharedClipboardProvider extends ContentProvider {

	private static ControlApplication application;
    private static final String LOG_TAG = MaaS360SharedClipboardProvider.class.getSimpleName();
    
    static{
        application = ControlApplication.getInstance();
    }
	
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Stays null for a rejected caller, so such callers get a null cursor instead of an empty
		// one.
		MatrixCursor matrixCursor = null;
		if(isCallingAppValid()){
			String clipData = application.getAccountService().getPreferenceStore()
					.getString("CLIP_BOARD_DATA_TEXT");
			// Nothing stored yet gives a row holding an empty string.
			if(clipData == null){
				clipData = "";
			}
			matrixCursor = new MatrixCursor(new String[] {"clipText"});
			Logger3.info(LOG_TAG,"Query to clipboard. Returning Data");
			matrixCursor.addRow(new String[] {clipData});   
		}
		else{
			Logger3.error(LOG_TAG,"Query to clipboard. Returning Null");
		}
		return matrixCursor;
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
	    throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
	    int returnValue = 0;
	    if(isCallingAppValid()){
            // The new text replaces the previous clip outright. Any accepted caller gets 1 back.
            String newText = values.getAsString("clipText");
            application.getAccountService().getPreferenceStore()
            		.updateString("CLIP_BOARD_DATA_TEXT", newText);
            Logger3.info(LOG_TAG,"Updating clipboard. Success");
	    	returnValue = 1;
	    }
	    else{
	    	Logger3.error(LOG_TAG,"Updating clipboard. Failed");
	    }
	    return returnValue;
	}

	/**
	 * Examples: this app's own package gives true without looking at the list. Another package
	 * gives false when the SDK valid-app list is null or empty, false when the package is not in
	 * it, and true when it is.
	 */
	private boolean isCallingAppValid() {
		boolean isValid = true;
		String callingPackage = MaaS360AppUtils.getCallingPackageName(application);
		//if calling app is not this app then check if it is a valid app
		if (!application.getPackageName().equals(callingPackage)) {
		    List<String> validApps = application.getAccountService().getSdkAppStore().getValidApps();
			if (validApps != null && validApps.size() > 0) {
				if (!validApps.contains(callingPackage)) {
					Logger3.error(LOG_TAG,"Calling app not valid");
					isValid = false;
				}
            } else {
                Logger3.error(LOG_TAG,"No apps valid from SDK");
				isValid = false;
            }
        }
        return isValid;
    }
}
