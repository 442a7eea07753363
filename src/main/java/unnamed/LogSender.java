/*
 * Collects the app's log archive and hands it to an email client. collectAndSendLogs locks the
 * activity to its present orientation and starts a LogCollectionTask, which is given this sender.
 * The task is kept in the static currentTask so that a later request can cancel it if it has not
 * finished. composeEmail builds an ACTION_SEND intent that carries the zip through a FileProvider
 * content URI. It tries the secure email package first unless skipSecureEmail is set, and
 * otherwise targets the resolving email activities directly or through a chooser. Successful
 * launches, chooser outcomes and thrown exceptions end with notifySendLogsComplete.
 */
package unnamed;

import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.SendLogsActivity;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogSender {

    final String tag = LogSender.class.getSimpleName();

    /**
     * Set only by the one-argument constructor and read in composeEmail to decide whether the
     * secure email package is tried at all.
     */
    private boolean skipSecureEmail = false;
    /**
     * Static, so it is shared by every LogSender; while it is true, collectAndSendLogs only logs
     * and returns. That method reads the flag but never changes it.
     */
    public static boolean inProgress = false;
    /**
     * Static handle on the latest collection task, so a request from any LogSender instance can
     * cancel one that is still running.
     */
    public static LogCollectionTask currentTask;

    public LogSender() {
    }
    
    /**
     * @param isDateCaseSelected when true, the secure email app is not used to send the logs
     */
    public LogSender(boolean isDateCaseSelected) {
        this.skipSecureEmail = isDateCaseSelected ;
    }

    /**
     * Returns true whether or not a task was started. The context must be an Activity, because it
     * is cast to one to lock the orientation; a plain Context throws ClassCastException here.
     */
    public boolean collectAndSendLogs(Context context, final String server, final String customMsg, final String logFileTime) {
        if (!inProgress) {
            // An earlier task that has not FINISHED is cancelled before the new task replaces it,
            // so two collections never run from this field at once.
            cancelExistingTask();

            Activity activity = (Activity) context;
            // Pins the screen to its current orientation so that it does not rotate while logs are
            // collected; an undefined orientation falls back to NOSENSOR.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
            
            currentTask = new LogCollectionTask(this, context, server, customMsg, logFileTime);
            // AsyncTask.execute runs the collection work off the UI thread.
            currentTask.execute();
        } else {
            Logger3.info(tag, "Email collection already in progress");
        }
        return true;
    }

    /**
     * cancel(true) may interrupt the worker thread. The reference is cleared whether the task was
     * finished, unfinished, or cancel threw, so currentTask is null after this returns.
     */
    private void cancelExistingTask() {
        try {
            if (currentTask != null) {
                if (currentTask.getStatus() != AsyncTask.Status.FINISHED) {
                    currentTask.cancel(true);
                    Logger3.debug(tag, "Interuppted existing log collectiont task");
                }

                currentTask = null;
            }
        } catch (Exception e) {
            Logger3.debug(tag, "Error cancelling task ", e.getMessage());
            currentTask = null;
        }
    }

    /**
     * Recipients come from the cached branded list, split on commas: two comma-separated entries
     * give a two-element array. split does not trim, so a space after a comma stays in the next
     * entry.
     */
    public void composeEmail(Activity activity, final String customMsg) {

        try {
            ControlApplication app = ControlApplication.getInstance();
            String brandedAddressesLogs = ContainerItem.lookupCachedString("brandedAndroidLogsEmailAddr");
            String[] addresses = new String[0];

            if (!TextUtils.isEmpty(brandedAddressesLogs)) {
                addresses = brandedAddressesLogs.split(",");
            } else if (!app.getResources().getBoolean(BoolResourceIds.isOnPremCustomer)) {
                    Logger3.info(tag, "No brandable email id and the app is not onPrem, so using default id");
                    brandedAddressesLogs = app.getString(StringRes.logs_email_id);
                    addresses  = new String[] { brandedAddressesLogs };
            }

            String outputFileName = LogCollector.getStorageDir() + LogCollector.logsEmailZipName;
            final File outputFile = new File(outputFileName);
            // File.length reports 0 when the zip does not exist, so this log is a quick check that
            // collection produced output.
            Logger3.debug(tag, "Output file size " + outputFile.length());

            // A content URI that the receiving app is granted to read, so the file stays private.
            Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".logs", outputFile);

            // A null URI only logs a warning; no intent is started and no completion broadcast is
            // sent.
            if (null == uri) {
                Logger3.warn(tag, "Log file not found");
            } else {
                Intent composeEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
                composeEmailIntent.setType("text/zip");
                // The subject is the mail_subject resource formatted with the app name.
                composeEmailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        String.format(app.getResources().getString(StringRes.mail_subject), app.getResources() //$NON-NLS-1$
                                .getString(StringRes.app_name)));
                composeEmailIntent.putExtra(Intent.EXTRA_TEXT, customMsg);
                if (addresses != null && addresses.length > 0) {
                    composeEmailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
                }
                composeEmailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                composeEmailIntent.setAction(Intent.ACTION_SEND);

                boolean isEmailStarted = false;
                // The intent is pinned to the package derived from this app's package name and
                // launched from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
                if (MaaS360AppUtils.isEmailAppAvailable(activity) && !skipSecureEmail) {

                    composeEmailIntent.setPackage(MaaS360AppUtils.getPimPackage(app.getPackageName()));
                    composeEmailIntent.putExtra("from_within_app", true);
                    composeEmailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    try {
                        app.startActivity(composeEmailIntent);
                        isEmailStarted = true;
                        notifySendLogsComplete();
                    } catch (ActivityNotFoundException e) {
                        Logger3.warn(tag, e, "Failed to compose mail using secure email");
                        // Removing the package pin and the extra lets the fallback query below
                        // match every email handler, not just the missing package.
                        composeEmailIntent.setPackage(null);
                        composeEmailIntent.removeExtra("from_within_app");
                    }
                }

                if (!isEmailStarted) {
                    // Fallback path: one explicit intent per resolving activity, each granted read
                    // permission on the content URI so the chosen client can open the zip.
                    PackageManager pm = activity.getPackageManager();
                    List<ResolveInfo> emailApps = pm.queryIntentActivities(composeEmailIntent, 0);
                    final List<Intent> emailIntents = new ArrayList<Intent>();

                    if (emailApps != null && !emailApps.isEmpty()) {

                        String securePimPackage = MaaS360AppUtils.getPimPackage(app.getPackageName());

                        for (ResolveInfo ri : emailApps) {
                            Intent emailIntent = new Intent(composeEmailIntent);
                            emailIntent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The secure email app still gets the from_within_app marker when it
                            // is reached through this list.
                            if (ri.activityInfo.packageName.equals(securePimPackage)) {
                                emailIntent.putExtra("from_within_app", true);
                            }
                            emailIntents.add(emailIntent);
                        }

                        Logger3.info(tag, "Failed to compose email using secure email, prompting user to select the application");

                        // Start directly when only one app can handle it
                        if (emailIntents.size() == 1) {
                            activity.startActivity(emailIntents.get(0));
                            notifySendLogsComplete();
                        } else {
                            // Both a choice and a dismissal send the completion broadcast; onShown
                            // does nothing. A chosen item is started with request code 0.
                            IntentLauncher.showShareChooser(activity, emailIntents, activity.getString(StringRes.send_logs), new ChooserCallback() {

                                @Override
                                public void onShown() {
                                    // Do nothing here
                                }

                                @Override
                                public void onItemChosen(final ChooserItem item) {
                                    // Now that the user has selected an email client from the chooser, we can launch the activity
                                    activity.startActivityForResult(item.intent, 0);
                                    notifySendLogsComplete();
                                }

                                @Override
                                public void onDismissed() {
                                    notifySendLogsComplete();
                                }
                            }, app.getPackageName());
                        }
                    } else {
                        // When no handler exists, only a toast is shown; no completion broadcast
                        // is sent on this path.
                        Logger3.error(tag, "No applications found to send logs");
                        Toast.makeText(activity, activity.getString(StringRes.no_application),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a failure from getUriForFile, is logged and still reported
            // as complete.
            Logger3.error(tag, e, "Exception while starting send email intent : ");
            notifySendLogsComplete();
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process see the
     * logs.sendLogsComplete action.
     */
    final void notifySendLogsComplete() {
        ControlApplication application = ControlApplication.getInstance();
        Intent intent = new Intent("logs.sendLogsComplete");
        intent.setClass(application, SendLogsActivity.class);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

}
