package unnamed;

import android.support.v4.app.NotificationCompat;

import android.app.ActivityManager;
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
 * Class for Remote Control Lifecycle Management.
 */
public class RemoteSessionLauncher {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static RemoteSessionLauncher instance = new RemoteSessionLauncher();
    private static final String TAG = RemoteSessionLauncher.class.getSimpleName();
    private static final ControlApplication app = ControlApplication.getInstance();

    /**
     * Hard coded values for android primitive components
     */
    private final String deviceControlServiceName = "com.zalrenex.devicecontrol.DeviceControlService";
    private final String remoteViewerServiceName = "com.zalrenex.devicecontrol.GenericRemoteViewerService";

    public RemoteSessionLauncher() {

    }

    public static RemoteSessionLauncher getInstance() {
        return instance;
    }

    /**
     * Launch remote control client - Samsung rc app if installed and allowed by policy,
     * otherwise post a notification for the user
     *
     * @param action The action leaf to launch remote control
     * @return true/false
     */
    public boolean startRemoteControl(Action action) {
        // A running control service stops the request before any preferences are touched. This
        // leaves an active session's stored URL and token intact.
        if (isServiceRunning(true)) {
            Logger3.error(TAG, "Remote Control session is already active");
            return false;
        }

        Map<String, String> parseData = MdmActionHandler.parseParams(action.getData());
        String serverUrl = parseData.get("RemoteControlServerUrl");
        String accessToken = parseData.get("SessionId");
        String packageName = parseData.get("RemoteControlPackage");
        // Only the URL and token are required. An empty package name still goes on and is handled
        // as the Samsung client below.
        if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(accessToken)) {
            Logger3.error(TAG, "Empty server URL and/or accessToken");
            return false;
        }

        Intent launchIntent = new Intent(app, RemoteControlLaunchActivity.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra("remoteControl", true);

        //update preferences with recieved details
        PreferenceStore2 preferences = app.getAccountService().getPreferences();
        // These are written before the activity starts or the notification is posted, so either
        // path sees this session's values. A null package name is stored as given.
        preferences.updateString("RemoteControlServerUrl", serverUrl);
        preferences.updateString("SessionId", accessToken);
        preferences.updateString("RemoteControlPackage", packageName);

        if (TextUtils.isEmpty(packageName) || packageName.equals("com.zalrenex.maas360.android.samsungRemoteControl")) {

            DeviceStatus deviceAdminPolicy = null;

            DevicePolicies mdmPolicySet = app.getDeviceRegistry().getPrimaryState();
            if (mdmPolicySet != null) {
                deviceAdminPolicy = mdmPolicySet.getDeviceAdminPolicy();
            }
            // A set flag plus an installed Samsung client means the activity opens with no
            // notification. A missing policy set or device admin policy counts as unset, so the
            // user is notified instead.
            boolean promptForInstalledSamsungRc = (deviceAdminPolicy != null) ? deviceAdminPolicy.doNotPromptUserForRemoteControl : false;
            if (promptForInstalledSamsungRc && DeviceUtils.isAppInstalled("com.zalrenex.maas360.android.samsungRemoteControl")) {
                //if samsung rc app installed launch activity directly
                app.startActivity(launchIntent);
            } else {
                postNotification(launchIntent, true);
            }
        } else {
            //else post notification for user to click
            postNotification(launchIntent, true);
        }

        // True means the launch or notification was issued, not that a session is running.
        return true;
    }

    /**
     * Launch remote viewer through the installed remote control app, or post a notification
     *
     * @param action The action leaf to launch rv
     * @return true/false
     */
    public boolean startRemoteView(Action action) {

        // This checks the viewer service, not the control service, so a control session does not
        // block a view request.
        if (isServiceRunning(false)) {
            Logger3.error(TAG, "Remote View session is already active");
            return false;
        }

        Map<String, String> parseData = MdmActionHandler.parseParams(action.getData());
        String serverUrl = parseData.get("RemoteControlServerUrl");
        String accessToken = parseData.get("SessionId");
        String packageName = parseData.get("RemoteControlPackage");

        if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(accessToken)) {
            Logger3.error(TAG, "Empty server URL and/or accessToken");
            return false;
        }

        // Only the non-Samsung remote control package launches anything. Any other non-empty
        // package skips the preference update and the launch but still reaches the true return
        // below.
        if (!TextUtils.isEmpty(packageName) && !packageName.equals("com.zalrenex.maas360.android.samsungRemoteControl")) {
            //check if existing rc app as viewer is present and use it to launch
            if (packageName.equals("com.zalrenex.maas360.android.remoteControl")) {

                Intent launchIntent = new Intent(app, RemoteControlLaunchActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.putExtra("remoteControl", false);

                //update preferences with recieved details
                PreferenceStore2 preferences = app.getAccountService().getPreferences();
                preferences.updateString("RemoteControlServerUrl", serverUrl);
                preferences.updateString("SessionId", accessToken);
                preferences.updateString("RemoteControlPackage", packageName);

                if (DeviceUtils.isAppInstalled("com.zalrenex.maas360.android.remoteControl")) {
                    app.startActivity(launchIntent);
                } else {
                    postNotification(launchIntent, false);
                }

            }
        } else {
            // Samsung Rc package or none. Log incorrect package name
            Logger3.error(TAG, "Incorrect Package name received for Viewer " + packageName);
            return false;
        }
        // This is not reached after the package name is rejected and logged.
        return true;
    }

    /**
     * Checks whether the remote control or the remote viewer service is running
     *
     * @param isRemoteControlService boolean
     */
    public boolean isServiceRunning(boolean isRemoteControlService) {
            final String serviceName = isRemoteControlService ? deviceControlServiceName : remoteViewerServiceName;
            ActivityManager manager = (ActivityManager) ControlApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE lifts the cap on how many entries are returned. Only the class
            // name is compared, not the package.
            for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceName.equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        return false;
    }

    /**
     * Return the log file path for the Rdc App.
     *
     * @return the log file path, or null if no rc app is installed
     */
    public String getLogFilePath() {
        final ControlApplication controlApplication = ControlApplication.getInstance();
        // This builds the path as if the log lived in this app's files directory, for example
        // <files dir of own package>/MaaS360SamsungRemoteControl.txt. The package name is then
        // swapped below.
        String ownLogPath = controlApplication.getFilesDir().getAbsolutePath()
                + File.separator
                + "MaaS360SamsungRemoteControl.txt";
        String logPath = null;
        // The Samsung client wins when both apps are installed. Both keep the same file name; only
        // the package segment of the path changes.
        if (DeviceUtils.isAppInstalled("com.zalrenex.maas360.android.samsungRemoteControl")) {
            // String.replace swaps every occurrence of this app's package name in the path, not
            // just the directory segment.
            logPath = ownLogPath.replace(controlApplication.getPackageName(), "com.zalrenex.maas360.android.samsungRemoteControl");
        } else if (DeviceUtils.isAppInstalled("com.zalrenex.maas360.android.remoteControl")) {
            logPath = ownLogPath.replace(controlApplication.getPackageName(), "com.zalrenex.maas360.android.remoteControl");
        }
        Logger3.debug(TAG, "RDC app log file path: ", logPath);
        return logPath;
    }

    /**
     * Post notification on phone to start the launch activity
     */
    private void postNotification(Intent launchIntent, boolean isControl) {

        Logger3.info(TAG, "Posting notification for Remote Action. Is control = " + isControl);

        // The cast requires rc_icon to resolve to a bitmap drawable. Any other drawable type
        // throws ClassCastException here.
        Bitmap large_icon = ((BitmapDrawable) app.getResources().getDrawable(DrawableResources2.rc_icon)).getBitmap();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
                .setSmallIcon(DrawableResources2.rc_icon_small)
                .setLargeIcon(large_icon)
                .setAutoCancel(true);

        if (isControl) {
            builder.setContentTitle(app.getString(StringResources4.rdc_notification_title))
                    .setContentText(app.getString(StringResources4.rdc_notification_content))
                    .setTicker(app.getString(StringResources4.rdc_notification_ticker));
        } else {
            builder.setContentTitle(app.getString(StringResources4.rv_notification_title))
                    .setContentText(app.getString(StringResources4.rv_notification_content))
                    .setTicker(app.getString(StringResources4.rv_notification_ticker));
        }

        // Control and view both use request code 0 with FLAG_UPDATE_CURRENT, so a later post
        // overwrites the extras of an earlier pending intent. Tapping always opens the most recent
        // request.
        builder.setContentIntent(PendingIntentFactory2.create(app, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        // The fixed tag and id make each post replace the previous remote session notification
        // instead of adding another.
        NotificationHelper.notify((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE),
                "MDM", 9876, builder.build());

    }
}
