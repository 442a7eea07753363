/*
 * Imports a VPN profile in the background. processImport shows start UI through the callback and
 * hands the location and scheme to a single AsyncTask. Its doInBackground calls importProfile,
 * which fetches the bytes with FileRetriever under a 256,000-byte cap and passes them, with a name
 * taken from the location, to the VPN service. onPostExecute then reports the outcome and a
 * translated message through ImportEndCB on the UI thread. mExitMessage is shared state:
 * importProfile sets it on the background thread for specific failures, and onPostExecute fills it
 * in only if it is still null.
 */
package com.cisco.anyconnect.vpn.android.service.helpers.uri;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.cisco.anyconnect.vpn.android.localization.UITranslator;
import com.cisco.anyconnect.vpn.android.service.IVpnService;
import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.util.HashMap;

public class ProfileImporter {
	private static final String ENTITY_NAME = "ProfileImporter";
	
	/**
	 * All three arguments are required. The task is created once here, and since an AsyncTask can
	 * execute only once, each ProfileImporter supports a single processImport call.
	 */
	public ProfileImporter(IImportOperationCB importCB, Context ctx, IVpnService service) {
		mCallback = importCB;
		mContext = ctx;
		mVpnService = service;

		if ((mCallback == null) ||(mContext == null) ||(mVpnService == null)) {

			throw new IllegalArgumentException("Null arg(s) passed to ProfileImporter");
		}
		mProcessImportTask = new ProcessImportAsynchTask(this);
	}

	/**
	 * Returns true as soon as the task is queued, not when the import succeeds; the actual result
	 * arrives later through ImportEndCB. The enum's toString gives its lowercase name, e.g. https.
	 */
	public boolean processImport(String location, FileRetriever.SupportedURISchemes scheme) {
		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "processImport");
		boolean retVal = false;

		if (null == location) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "null location parameter.");
			return retVal;
		}
		/* Display UI while we asynchronously process the request */
		/* q can this be done without translations &
		 * 		support for xlat w/info parm?
		 */
		mCallback.ImportStartCB(UITranslator.getString(2131427600));

		// Import the profile in the background.
		mProcessImportTask.execute(location,scheme.toString());
        
		retVal = true;
		return retVal;
	}

	/**
	 * Runs on the background thread and returns true only when the service accepts the profile.
	 */
	final boolean importProfile(String location, String scheme) {
		boolean retVal = false;
		byte[] profBuffer = null;

		try {
			profBuffer = FileRetriever.
					getFile(location, scheme, mContext, mCallback, MAX_PROFILE_SIZE);

		} catch (FileRetriever.FileRetrieverException fre) {
			// Only these three codes set a message; failure_generic leaves mExitMessage null, so
			// onPostExecute substitutes its generic failure text.
			if(FileRetriever.FileResultCode.failure_file_not_found == fre.getResult()) {
				mExitMessage = UITranslator.
						getString(2131427738);
			} else if(FileRetriever.FileResultCode.failure_file_too_big == fre.getResult()) {
				mExitMessage = UITranslator.
						getString(2131427739);
			} else if(FileRetriever.FileResultCode.failure_invalid_uri == fre.getResult()) {
				mExitMessage = UITranslator.
						getString(2131427694);
			}

			return retVal;
		}

		if(null == profBuffer) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "failed to get profile bytes");
		} else {
			// Bytes are decoded with the platform default charset.
			String profString = new String(profBuffer);
			String fileName = FileRetriever.getFileNameFromUrl(location, scheme);


			// The import still goes ahead with a null name; only a log entry records it.
			if(null == fileName) {
				AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "unable to get profile name");
			}

			try {
				retVal = mVpnService.ImportProfile(fileName, profString);
			} catch (RemoteException e) {
				AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "RemoteException thrown in " +
						"ImportProfile", e);
			}
		}

		return retVal;
	}

	/**
	 * With false, a running doInBackground is allowed to finish. AsyncTask then calls onCancelled
	 * instead of onPostExecute, so ImportEndCB is not invoked for a cancelled import.
	 */
	public void Cancel() {
		mProcessImportTask.cancel(false); // will not interrupt
	}

	// Our asynchronous task
	class ProcessImportAsynchTask extends AsyncTask<String, Void, Boolean> {
		ProcessImportAsynchTask(ProfileImporter importer) {
			super();
			this.importer = importer;
		}

		final ProfileImporter importer;

		@Override
		protected Boolean doInBackground(String... params) {
			AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "doInBackground()");
			Boolean retVal = null;
			String location = null;
			String scheme = null;

			// Expects exactly location then scheme, as passed by processImport. Every branch sets
			// retVal, so a non-null Boolean always reaches onPostExecute.
			if (2 != params.length) {

				AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Invalid number of arguments.");
				retVal = false;

			} else {
				location = params[0];
				if(null == location) {
					AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "location parameter was null");
					retVal = false;
				} else if (null == params[1]) {
					AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "scheme parameter was null");
					retVal = false;
				} else {
					scheme = params[1];

					if (!importer.importProfile(location,scheme.toLowerCase())) {
						AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Failed to import profile.");
						retVal = false;
					} else 
						retVal = true;

				}
			}

			return retVal;
		}

		@Override
		protected void onPostExecute(Boolean ret) {
			// A message already set by importProfile takes precedence over the generic success or
			// failure text.
			if (importer.mExitMessage == null) {

				if (ret == false) {
					importer.mExitMessage = UITranslator.getString(2131427605);
				} else {
					importer.mExitMessage = UITranslator.getString(2131427604);
				}
			}
			importer.mCallback.ImportEndCB(ret, importer.mExitMessage, new HashMap<String, String[]>());

		}
	}

	IImportOperationCB mCallback;

	String mExitMessage;

	private final ProcessImportAsynchTask mProcessImportTask; 
	private Context mContext;
	private IVpnService mVpnService;
	/**
	 * 256 times 1000 gives 256,000 bytes, not 256 KiB (262,144).
	 */
	private static final int MAX_PROFILE_SIZE = (256 * 1000);
}
