/*
 * Collects the logs off the main thread and hands them to LogSender for emailing. onPreExecute
 * shows a cancelable progress dialog, doInBackground builds a zip of the agent, upgrade, data,
 * database and crash logs plus a fixed system path, and onPostExecute passes the archive to the
 * owning LogSender to compose an email. It shares the static inProgress and currentTask fields
 * with LogSender, so only one collection runs at a time. The Context is held only weakly, so a
 * screen that is gone turns the task into a no-op. The cancelled flag covers both a missing
 * context and the user backing out of the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

class LogCollectionTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Held weakly so the task does not keep the activity alive; onPreExecute and handleResult both
     * check get() for null before using it.
     */
    private WeakReference<Context> contextRef;
    final LogSender owner;
    private String prefix;
    private String text;
    private String suffix;
    /**
     * Set when the context was gone before start or the user cancelled the dialog; handleResult
     * then skips composing. It is written and read only in main-thread callbacks.
     */
    boolean cancelled = false;
    private ProgressDialog progressDialog = null;

    public LogCollectionTask(LogSender logSender, Context context, String prefix, String text, String suffix) {
        this.owner = logSender;
        this.contextRef = new WeakReference<Context>(context);         
        this.prefix = prefix;
        this.text = text;
        this.suffix = suffix;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    /**
     * Composes only when the task was not cancelled, the context still exists and the archive
     * build returned true. It first releases the orientation lock that collectAndSendLogs placed
     * on the activity. The early-return branch only clears inProgress.
     */
    protected void handleResult(Boolean result) {
        super.onPostExecute(result);


        Context context = contextRef.get();

        // The cast assumes an Activity was passed in; a null context casts to null and is caught
        // by the check below.
        Activity activity = (Activity) context;
        try {
            if (!cancelled && context != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                // result is a boxed Boolean, so the null check guards the unboxing.
                if (result != null && result) {
                    owner.composeEmail(activity, text);
                } else {
                    Logger3.debug(owner.tag, "exiting Async log task");
                }
            } else {
                LogSender.inProgress = false;
                return;
            }
        } catch (Exception e) {
            Logger3.error(owner.tag, e);
        }
        LogSender.inProgress = false;
        dismissProgress();
        LogSender.currentTask = null;


    }

    @Override
    protected void onPreExecute() {
        // Raised on the main thread before any background work, so a second collectAndSendLogs
        // call is turned away while this one runs.
        LogSender.inProgress = true;
        super.onPreExecute();
        Context context = contextRef.get();

        // With no context there is nowhere to show the dialog, so the task cancels itself;
        // doInBackground then returns false and onCancelled runs instead of onPostExecute.
        if (context == null) {
            LogSender.inProgress = false;
            cancelled = true;
            cancel(true);
        } else {
            String label = context.getResources().getString(StringRes.collecting_logs);
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(label);
            progressDialog.setIndeterminate(true);
            // The user may back out; the listener marks the task cancelled and sends the
            // completion broadcast, while the background work runs on and its result is ignored.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    owner.notifySendLogsComplete();
                }
            });
            progressDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (isCancelled()) {
            return false;
        }
        boolean result = false;
        try {
            String zipFile = LogCollector.getStorageDir() + LogCollector.logsEmailZipName;
            String attachmentFileName = LogCollector.getStorageDir() + LogCollector.systemLogsEmailFileName;


            // zipFile is the same path composeEmail later attaches, so the two must stay in step;
            // the boolean result decides whether an email is composed at all.
            result = LogCollector.instance.createLogArchive(zipFile, attachmentFileName,
                    LogCollector.logDirPath      + LogCollector.agentLogFileName         ,
                    LogCollector.logDirPath      + LogCollector.agentXLogFileName        ,
                    "/data/anr/traces.txt"                                               ,
                    LogCollector.logDirPath      + LogCollector.upgradeLogFileName       ,
                    LogCollector.logDirPath      + LogCollector.dataLogFileName          ,
                    LogCollector.logDirPath      + LogCollector.enterpriseDbFileName     ,
                    LogCollector.logDirPath      + LogCollector.crashStackTracesFileName ,
                    prefix + suffix
                    );
            // The intermediate system-log file is removed after the archive call returns, whatever
            // its result.
            File attachmentFile = new File(attachmentFileName);
            if(attachmentFile.exists()) attachmentFile.delete();
        } catch (Exception e) {
            Logger3.debug(owner.tag, e);
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        // onPostExecute is not called after cancellation, so the dialog has to be dismissed here.
        dismissProgress();
        super.onCancelled();
    }

    /**
     * Guarded by isShowing and a catch, because dismissing a dialog whose window is already gone
     * throws.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger3.error(owner.tag, e);
        }

    }

}
