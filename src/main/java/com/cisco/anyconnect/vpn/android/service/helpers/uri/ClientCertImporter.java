/*
 * Imports a PKCS#12 client certificate on a background thread and reports its start and end
 * through a caller-supplied callback. processImport registers a prompt handler and a certificate
 * listener through the callback, announces the start, runs the AsyncTask and arms a timeout on
 * mHandler. The task fetches the file bytes and hands them to the VPN service. A local failure is
 * reported from onPostExecute using mExitMessage, while an accepted request is only reported once
 * the service calls ImportPKCS12CompleteCB. The timeout, failure, completion and Cancel paths each
 * clear the pending timer.
 */
package com.cisco.anyconnect.vpn.android.service.helpers.uri;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.cisco.anyconnect.vpn.android.localization.UITranslator;
import com.cisco.anyconnect.vpn.android.service.ConnectPromptInfoParcel;
import com.cisco.anyconnect.vpn.android.service.ICertificateListener;
import com.cisco.anyconnect.vpn.android.service.IPromptHandler;
import com.cisco.anyconnect.vpn.android.service.IPromptHandler$Stub;
import com.cisco.anyconnect.vpn.android.service.IVpnCertificateList;
import com.cisco.anyconnect.vpn.android.service.IVpnService;
import com.cisco.anyconnect.vpn.android.service.VpnServiceResult;
import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.util.HashMap;
import java.util.Map;
import unnamed.ImportTypes;

/**
 * This class executes the import of the provided client certificate in an Asychronous manner
 * Only 30 seconds of import time is allowed.
 */
public class ClientCertImporter {

    private static final String ENTITY_NAME = "ClientCertImporter";

    /**
     * Key of the results map that ImportPKCS12CompleteCB passes to ImportEndCB; its value is the
     * byte[] hash sent by the service, and it is set on success and on failure.
     */
    public static final String IMPORT_RESULT_CERT_HASH_KEY = "cert_hash";

    private Context mContext;
    private IVpnService mVpnService;
    IImportOperationCB mCallback;

    /**
     * Written only by the two importPkcs12 methods on the background thread and read in
     * onPostExecute; left null, it makes onPostExecute use a generic failure message.
     */
    String mExitMessage;

    /**
     * Guards registerHandlers so the prompt handler and certificate listener are registered at
     * most once per instance.
     */
    private boolean mRegisteredHandlers;

    // Maximum allowed size for a certificate file is 250KB(binary)
    private final static int MAX_CERT_FILE_SIZE_BYTES = 256000; //250KB

    /**
     * In milliseconds for postDelayed: 30 × 1000 = 30000.
     */
    private final static long IMPORT_TIMEOUT = 30 * 1000; //30 seconds

    /**
     * Created once per importer; an AsyncTask instance can be executed only once.
     */
    private final ProcessImportAsynchTask mProcessImportTask;
    /**
     * Bound to the Looper of the thread that builds this object; handleMessage is empty because
     * the handler is only used to post mImportTaskTimeout.
     */
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        }
    };

    public ClientCertImporter(IImportOperationCB callback, Context context, IVpnService vpnService) {
        AppLog.logDebugBuildFunctionEntry(ENTITY_NAME,"CertImporter()");
        // Rejecting nulls here lets every later method dereference these fields without checks.
        if(callback == null || context == null || vpnService == null) {
            throw new IllegalArgumentException("Null argument(s) passed to CertImporter()");
        }
        mCallback = callback;
        mContext = context;
        mVpnService = vpnService;
        mProcessImportTask = new ProcessImportAsynchTask();
    }

    /**
     * Returns true only when a pkcs12 task was started, not when the import succeeded; the outcome
     * arrives later through ImportEndCB.
     */
    public boolean processImport(ImportTypes importType, FileRetriever.SupportedURISchemes scheme,
        String location) {
        boolean result = false;
        try {
            // Runs before anything else so a registration failure throws into the catch below;
            // registerHandlers has already sent ImportEndCB by then.
            registerHandlers();
            if(location == null) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                    "null location parameter.");
            } else {
                switch(importType) {
                case pkcs12:
                    String msg = UITranslator
                            .getString(2131427599);
                    // The start notice goes out before execute, so the callback sees the start
                    // before any end report.
                    mCallback.ImportStartCB(msg);
                    // Enum values travel as strings; doInBackground parses them back and rejects
                    // anything that is not three non-null values.
                    mProcessImportTask.execute(importType.toString(), scheme.name().toString(),
                        location);
                    // The timeout is measured from here, after the task is queued.
                    startImportTimer();
                    result = true;
                    break;
                default:
                    AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                        "Invalid import type.");
                    break;
                }
            }
        } catch (VpnServiceException e) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                "processImport failed due to exception.", e);
        }
        return result;
    }

    private void startImportTimer() {
        // Removing first makes a repeated call restart the 30000 ms wait instead of queuing a
        // second timeout.
        mHandler.removeCallbacks(mImportTaskTimeout);
        mHandler.postDelayed(mImportTaskTimeout, IMPORT_TIMEOUT);
    }

    /**
     * This is called when the import takes more than IMPORT_TIMEOUT to complete.
     */
    private Runnable mImportTaskTimeout = new Runnable(){
         @Override
        public void run() {
            cancelImportTask();
        }
    };

    final void cancelImportTask() {
        // cancel(true) may interrupt the background thread, and AsyncTask then skips
        // onPostExecute, so the failure must be reported here.
        if(mProcessImportTask != null) {
            mProcessImportTask.cancel(true);
            String msg = UITranslator.getString(2131427735);
            mCallback.ImportEndCB(false, msg, new HashMap<String, Object>());
        }
    }

    final void cancelImportTimer() {
        mHandler.removeCallbacks(mImportTaskTimeout);
    }

    /**
     * The prompt handler is registered before the certificate listener; either failure sends the
     * same end message and throws.
     */
    private void registerHandlers() throws VpnServiceException {
        if(!mRegisteredHandlers) {
            if(!mCallback.RegisterPromptHandler(mPromptHandler)){
                mCallback.ImportEndCB(false,
                    UITranslator.getString(2131427537),
                    new HashMap<String, Object>());
                throw new VpnServiceException("RegisterPromptHandler failed.");
            }
            if(!mCallback.RegisterCertificateListener(mCertificateListener)){
                mCallback.ImportEndCB(false,
                    UITranslator.getString(2131427537),
                    new HashMap<String, Object>());
                throw new VpnServiceException("RegisterCertificateListener failed.");
            }
            mRegisteredHandlers = true;
        }
    }

    /**
     * This runs on the background thread. Only file-not-found, too-big, invalid-uri, invalid
     * state and import in progress set mExitMessage. Any other failure leaves it null, and
     * onPostExecute then falls back to a
     * generic message.
     */
    final boolean importPkcs12(String location, String scheme) {
        AppLog.logDebugBuildFunctionEntry(ENTITY_NAME,"importPkcs12(String Enum)");
        byte[] certBytes = null;
        try {
            // The size limit is passed to FileRetriever; a null return without an exception leaves
            // mExitMessage unchanged.
            certBytes = FileRetriever.getFile(location, scheme, mContext,
                    mCallback, MAX_CERT_FILE_SIZE_BYTES);
            if(certBytes == null) {
                return false;
            }
        } catch(FileRetriever.FileRetrieverException frEx) {
            // Setting mExitMessage so that the ProcessImportAsynchTask
            // can handle the reason for failure. 
            if(FileRetriever.FileResultCode.failure_file_not_found.equals(frEx.getResult())) {
                mExitMessage = UITranslator
                        .getString(2131427738);
            } else if(FileRetriever.FileResultCode.failure_file_too_big.equals(frEx.getResult())) {
                mExitMessage = UITranslator
                        .getString(2131427739);
            } else if (FileRetriever.FileResultCode.failure_invalid_uri.equals(frEx.getResult())) {
                mExitMessage = UITranslator
                        .getString(2131427699);
            }
            // Other result codes leave mExitMessage as it was, so the generic message is likely.
            return false;
        }
        return importPkcs12(certBytes);
    }

    /**
     * Hands the bytes to the service and returns true only for SUCCESS; the invalid-state and
     * in-progress results set specific messages.
     */
    private boolean importPkcs12(byte[] pkcs12) {
        AppLog.logDebugBuildFunctionEntry(ENTITY_NAME,"importPkcs12(byte[])");
        boolean result = false;
        if(pkcs12 == null) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                "null certificate bytes passed");
        } else {
            try {
                VpnServiceResult importResult = mVpnService.RequestImportPKCS12(pkcs12);
                // SUCCESS only ends the task quietly; the real outcome is reported later from
                // ImportPKCS12CompleteCB.
                if(importResult.equals(VpnServiceResult.SUCCESS)) {
                    result = true;
                } else if (importResult.equals(VpnServiceResult.CERT_IMPORT_INVALID_STATE)) {
                    mExitMessage = UITranslator.getString(2131427606);
                } else if (importResult.equals(VpnServiceResult.CERT_IMPORT_IN_PROGRESS)) {
                    mExitMessage = UITranslator.getString(2131427607);
                }
            } catch (RemoteException e) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                    "RequestImportPKCS12 failed.");
            }
        }
        return result;
    }

    /**
     * Takes import type, scheme and location as strings and returns whether the import request was
     * accepted.
     */
    private class ProcessImportAsynchTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            AppLog.logDebugBuildFunctionEntry(ENTITY_NAME,"doInBackground()");
            if(3 == params.length) {
                for(String arg : params){
                    if(arg == null) {
                        AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                            "null paramaters passed to doInBackground");
                        return false;
                    }
                }
                ImportTypes importType;
                try {
                    // Lower-casing lets for example "PKCS12" become "pkcs12", matching the
                    // constant; an unknown string throws IllegalArgumentException and ends the
                    // task.
                    importType = ImportTypes.valueOf(params[0].toLowerCase());
                } catch (IllegalArgumentException e) {
                    AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                        "Invalid import type: " + params[0]);
                    return false;
                }

                String location = params[2];
                switch(importType) {
                case pkcs12:
                    // The scheme name is lower-cased before it reaches FileRetriever.
                    if(!importPkcs12(location, params[1].toLowerCase())) {
                        AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                            "Failed to import pkcs12.");
                        return false;
                    } else {
                        return true;
                    }
                default:
                    AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                        "Invalid import type.");
                    return false;
                }
            }else{
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                    "Invalid number of arguments.");
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A true result reports nothing here; the timer keeps running until
            // ImportPKCS12CompleteCB or the timeout.
            if (!result) {
                if (mExitMessage == null)
                {
                    mExitMessage = UITranslator.getString(2131427603);
                }
                // The timer is stopped before reporting so the timeout cannot send a second
                // failure.
                cancelImportTimer();
                mCallback.ImportEndCB(false, mExitMessage, new HashMap<String, Object>());
            }
        }
    }

    /**
     * Unlike cancelImportTask, this uses cancel(false), which lets doInBackground finish without
     * interruption, and sends no ImportEndCB itself; onPostExecute is skipped once the task is
     * cancelled.
     */
    public void Cancel() {
        cancelImportTimer();
        if (mProcessImportTask != null) {
            mProcessImportTask.cancel(false);
        }
    }

    /**
     * Only UserPromptCB acts; the other callbacks log or return fixed values.
     */
    private IPromptHandler mPromptHandler = new IPromptHandler$Stub() {
        @Override
        public void UserPromptCB(ConnectPromptInfoParcel parcel) {
            AppLog.logDebugBuildFunctionEntry(ENTITY_NAME,"UserPromptCB");
            // Stopping the timer means time spent on the prompt is not counted, and from here the
            // import has no timeout.
            cancelImportTimer();
            // The prompt parcel travels to the authentication screen as a Bundle extra under the
            // key below.
            Intent intent = new Intent("com.cisco.anyconnect.vpn.android.AUTHENTICATION_SHOW_INTENT");
            Bundle extra = new Bundle();
            extra.putParcelable("com.cisco.anyconnect.vpn.android.AUTHENTICATION_SHOW_KEY_USER_PROMPTS", parcel);
            intent.putExtras(extra);
            mCallback.LaunchActivityOrService(intent, false);
        }

        // Logs and returns false for every intent.
        public boolean StartActivity(Intent intent) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                "encountered unexpected StartActivity");
            return false;
        }

        @Override
        public void BannerCB(String banner) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                "encountered unexpected BannerCB");
        }

        @Override
        public void CertBannerCB(String banner,
                                 byte[] certificate,
                                 String[] possibleMatchCertificates,
                                 boolean userNameModified) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                "encountered unexpected CertBannerCB");
        }

        @Override
        public Intent GetStartIntent() {
            // Always returns null.
            return null;
        }
    };

    /**
     * Only ImportPKCS12CompleteCB does any work; the other callbacks are empty.
     */
    ICertificateListener mCertificateListener = new ICertificateListener.Stub() {
        @Override
        public void ClientCertificateCB(IVpnCertificateList certificateList) {
        }

        @Override
        public void SCEPEnrollStartCB() {
        }

        @Override
        public void SCEPEnrollExitCB() {
        }

        @Override
        public void ImportPKCS12CompleteCB(byte[] hashCode, String failureMessage) {
            // The timer is stopped and the listener unregistered before the result is reported.
            cancelImportTimer();
            mCallback.UnregisterCertificateListener(mCertificateListener);
            Map<String, Object> results = new HashMap<String, Object>();
            results.put(IMPORT_RESULT_CERT_HASH_KEY, hashCode);
            // A non-empty hash counts as success; an empty array, for example new byte[0], reports
            // failure with the service's failureMessage.
            if (hashCode.length > 0) {
                mCallback.ImportEndCB(true,
                        UITranslator.getString(2131427602), results);
            } else {
                mCallback.ImportEndCB(false, failureMessage, results);
            }
        }
    };

    /**
     * Checked exception thrown only by registerHandlers to abort processImport, which catches it
     * and returns false.
     */
    static class VpnServiceException extends Exception {

        public VpnServiceException(String message) {
            super(message);
        }

        private static final long serialVersionUID = 1L;
    }

}
