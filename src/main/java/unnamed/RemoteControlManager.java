/*
 * Starts remote control sessions from server actions and reports on them.
 * handleRemoteControlAction rejects an action while the viewer service is running. Otherwise it
 * reads the server URL, session id and package from the action data and, for the supported
 * package, stores them in preferences and posts a notification that opens
 * RemoteControlLaunchActivity when tapped. isRemoteViewActive scans the running services for the
 * viewer class, and getLogFilePath derives the companion app's log path from this app's files
 * directory.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;
import com.zalrenex.maas360.android.control.ui.RemoteControlLaunchActivity;

import java.io.File;
import java.util.Map;

/**
 * @category This class is used to control the Remote View session. Instance of
 *           this acts as a singleton.
 */
public class RemoteControlManager {
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static RemoteControlManager instance = new RemoteControlManager();

    private static final String TAG = RemoteControlManager.class.getSimpleName();

    /**
     * Taken when the class loads, so the application must already be created when this class is
     * first touched.
     */
    private static final ControlApplication appContext = ControlApplication.getInstance();

    public static RemoteControlManager getInstance() {
        return instance;
    }

    /**
     * Handles the remote Control action to initiate a remote session.
     * 
     * @param action
     * @return boolean representing whether the operation is succesfull or not
     */
    public boolean handleRemoteControlAction(Action action) {
        // The result starts as true and only the rejection branches clear it, so a package that
        // matches neither name below still returns true without posting anything.
        boolean isOperationSuccessful = true;
        if (isRemoteViewActive()) {
            Logger3.warn(TAG, "Remote View session is already active");
            isOperationSuccessful = false;
        } else {
            Map<String, String> params = MdmActionHandler.parseParams(action.getData());
            String serverUrl = params.get("RemoteControlServerUrl");
            String accessToken = params.get("SessionId");
            String remotePackage = params.get("RemoteControlPackage");

            // The server URL and the session id are both required; for example, an action without
            // SessionId logs a warning and returns false.
            if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(accessToken)) {
                // An empty package or the other remote control package named here is rejected.
                if (TextUtils.isEmpty(remotePackage)
                        || remotePackage
                                .equals("com.zalrenex.maas360.android.samsungRemoteControl")) {
                    Logger3.warn(TAG, "Incorrect remotePackage received " + remotePackage);
                    isOperationSuccessful = false;
                } else if (remotePackage.equals("com.zalrenex.maas360.android.remoteControl")) {
                    Intent intent = new Intent(appContext, RemoteControlLaunchActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("remoteControl", false);

                    // The values are stored before the notification is posted, so they are already
                    // in preferences by the time the notification can be tapped.
                    PreferenceStore2 pref = appContext.getAccountService().getPreferenceStore();
                    pref.updateString(
                            "RemoteControlServerUrl", serverUrl);
                    pref.updateString(
                            "SessionId", accessToken);
                    pref.updateString(
                            "RemoteControlPackage", remotePackage);
                    Logger3.info(TAG, "Posting notification for Remote Control");
                    Bitmap largeIcon = ((BitmapDrawable) appContext.getResources()
                            .getDrawable(DrawableResources2.rc_icon)).getBitmap();
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                            appContext)
                            .setSmallIcon(DrawableResources2.rc_icon_small)
                            .setLargeIcon(largeIcon)
                            .setTicker(
                                    appContext
                                            .getString(StringResources4.rv_notification_ticker))
                            .setContentTitle(
                                    appContext.getString(StringResources4.rv_notification_title))
                            .setContentText(
                                    appContext
                                            .getString(StringResources4.rv_notification_content))
                            .setAutoCancel(true);
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending
                    // intent, so repeated actions with request code 0 carry fresh extras.
                    PendingIntent pendingIntent = PendingIntentFactory2.getActivity(appContext, 0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(pendingIntent);
                    Notification notification = notificationBuilder.build();
                    NotificationManager mNM = (NotificationManager) appContext
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationHelper.notify(mNM,
                            "MDM", 9876, notification);
                }
            } else {
                Logger3.warn(TAG, "Empty server URL and/or accessToken");
                isOperationSuccessful = false;
            }
        }
        return isOperationSuccessful;
    }

    /**
     * Used to check if the remote view session is already in progress.
     * 
     * @return boolean
     */
    public boolean isRemoteViewActive() {
        ActivityManager manager = (ActivityManager) ControlApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        boolean serviceRunning = false;
        // Integer.MAX_VALUE places no count limit on the returned list; the loop stops at the
        // first service whose class name matches.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if ("com.zalrenex.devicecontrol.GenericRemoteViewerService".equals(
                    service.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }
        return serviceRunning;
    }
    
    /**
     * Used to get the log file path of RemoteControl app
     * @return log file path of RemoteControlApp
     */
    public String getLogFilePath() {
        String logFilePath;
        Context context = ControlApplication.getInstance();
        // For example, with a files directory of /data/data/<this package>/files, the result is
        // that path with the fixed log file name appended and every occurrence of this package
        // name replaced by the remote control package.
        logFilePath = context.getFilesDir().getAbsolutePath() + File.separator
                + "MaaS360RemoteControl.txt";
        logFilePath = logFilePath.replace(context.getPackageName(), "com.zalrenex.maas360.android.remoteControl");
        Logger3.info(TAG, "RC app log file path: " , logFilePath);
        return logFilePath;
    }
}
