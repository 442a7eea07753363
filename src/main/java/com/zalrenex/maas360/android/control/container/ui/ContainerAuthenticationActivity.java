/*
 * Shows the container unlock screen with its panel disabled and handles the forgot-PIN path. When
 * the network is up and the PIN can be recovered, it runs an AuthTypeTask on the thread pool and
 * shows a cancelable progress dialog. The fetched auth type decides which ForgetPinActivity UI is
 * launched, and then this activity finishes. The dialogShowing flag is saved with the instance
 * state, so a recreated activity restores the dialog and starts a fresh task, because onDestroy
 * cancels the old one. Cancelling the dialog cancels the task through loadEmailCount.
 */
package com.zalrenex.maas360.android.control.container.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import unnamed.AuthTypeCallback;
import unnamed.AuthTypeTask;
import unnamed.ContainerAuthActivity;
import unnamed.ContainerPrefKeys;
import unnamed.ContainerContext;
import unnamed.DeviceUtils;
import unnamed.EnrollmentHelper;
import unnamed.LaunchMode;
import unnamed.Logger3;
import unnamed.StringResources;

public class ContainerAuthenticationActivity extends ContainerAuthActivity implements AuthTypeCallback {
    private static final String TAG5 = ContainerAuthenticationActivity.class.getSimpleName();
    /**
     * Created lazily by the first registerEmailObserver call and reused after that; stays null
     * until then.
     */
    private ProgressDialog progressDialog2;
    /**
     * Replaced on each forgot-PIN request and set to null when cancelled in onDestroy or
     * loadEmailCount.
     */
    private AuthTypeTask authTypeTask;
    /**
     * True from registerEmailObserver until resumeAuthFlow; onSaveInstanceState stores it under
     * "DIALOG_SHOWING".
     */
    private boolean dialogShowing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restarts the task only if the previous instance had the dialog up. onDestroy cancelled
        // that instance's task, so a new one is needed.
        if (savedInstanceState != null && savedInstanceState.getBoolean("DIALOG_SHOWING")) {
            registerEmailObserver();
            authTypeTask = new AuthTypeTask(this);
            authTypeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroy() {
        if (authTypeTask != null) {
            authTypeTask.cancel(true);
            authTypeTask = null;
        }
        // Dismisses the dialog before the activity goes away. The flag was already written by
        // onSaveInstanceState, so clearing it here does not change what is restored.
        resumeAuthFlow();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        setupAuthFragment(ContainerContext.getInstance().getAuthHandler().getString( 
                ContainerPrefKeys.passcodeMetaEncoding));
        authFragment.setPanelEnabled(false);
        super.onResume();
        Logger3.info(TAG5, "Displaying Container Authentication");
    }
    /*
     * Saves whether the progress dialog is showing so it can be shown again after the
     * activity is recreated, e.g. on rotation while waiting for the auth type.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putBoolean("DIALOG_SHOWING", dialogShowing);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onForgotPassword() {
        //check for network connection
        if(!EnrollmentHelper.hasActiveNetwork()){
            Toast.makeText(this, StringResources.no_network_connectivity, Toast.LENGTH_LONG).show();
        }else{
            if(!ContainerContext.getInstance().getMailHandler().isPinRecoverable(true)){
                showErrorDialog(getString(StringResources.pin_not_recoverable));
                Logger3.warn(TAG5, "Not possible to recover pin during forget pin");
            }else {
                authTypeTask = new AuthTypeTask(this);
                // Runs on the thread pool rather than AsyncTask's default serial executor.
                authTypeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Called from the dialog's cancel listener. An unfinished task is cancelled with interruption,
     * the reference is cleared and the dialog is dismissed. If no task is held, nothing happens.
     * On an exception the reference is still cleared, but the dialog is not dismissed here.
     */
    final void loadEmailCount() {
        try{
            if (authTypeTask != null) {
                if (authTypeTask.getStatus() != AsyncTask.Status.FINISHED) {
                    authTypeTask.cancel(true);
                    Logger3.debug(TAG5, "Interrupted existing get auth type task");
                }
                authTypeTask = null;
                resumeAuthFlow();
            }
        }catch(Exception e){
            Logger3.debug(TAG5,e,"Error cancelling task ");
            authTypeTask = null;
        }
    }

    @Override
    public boolean isLockRequired() {
         return false;
    }
    
    @Override
    public void onAuthTypeReceived(final String authType) {
        // Dismisses the dialog before starting the next activity.
        resumeAuthFlow();
        Intent intent = new Intent(ContainerAuthenticationActivity.this, ForgetPinActivity.class);
        intent.putExtra("LAUNCHED_FROM_SETTING",getLaunchedFromSetting());
        // TextUtils.isEmpty also covers null. So null, "", "LOCAL" and "UNKNOWN" all select the
        // local-user UI, and any other string does not.
        if (TextUtils.isEmpty(authType) || "LOCAL".equals(authType) || "UNKNOWN".equals(authType)) {
            intent.putExtra("SHOW_LOCAL_USER_UI", true);
        } else {
            intent.putExtra("SHOW_LOCAL_USER_UI", false);
        }
        LaunchMode launchMode = getLaunchMode();
        // Target extras are added only when a launch mode exists; the mode is passed as its
        // toString.
        if (launchMode != null) {
            intent.putExtra("targetIntent", getTargetIntent());
            intent.putExtra("targetLaunchMode", launchMode.toString());
        }
        startActivity(intent);
        // Finishing removes this screen, so going back from ForgetPinActivity does not return to
        // it.
        finish();
    }

    /**
     * Shows a progress dialog while the auth type is being fetched.
     */
    @Override
    public void showLoading() {
        registerEmailObserver();
    }

    private void registerEmailObserver() {
        dialogShowing = true;
        if (progressDialog2 == null) {
            // The dialog is built only once; later calls re-show the same instance if it is
            // hidden.
            progressDialog2 = ProgressDialog.show(ContainerAuthenticationActivity.this,
                    getString(StringResources.processing),
                    getString(StringResources.please_wait));
            // Being cancelable lets the back key dismiss it, which fires the listener and cancels
            // the task.
            progressDialog2.setCancelable(true);
            progressDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    loadEmailCount();
                }
            });
        } else if (!progressDialog2.isShowing()) {
            progressDialog2.show();
        }
    }

    private void resumeAuthFlow() {
        try {
            if (progressDialog2 != null && progressDialog2.isShowing()) {
                progressDialog2.dismiss();
            }
        } catch (Exception ex) {
            Logger3.error(TAG5, ex);
        }
        dialogShowing = false;
    }

}
