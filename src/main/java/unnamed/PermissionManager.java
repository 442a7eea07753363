package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;

import com.zalrenex.maas360.android.permission.support.AppPermissionActivity;
import com.zalrenex.maas360.android.permission.support.PermissionRationaleActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App permission handler class. This class has utility methods to handle permission
 * operations .
 *
 */
public abstract class PermissionManager {

    public static final String TAG = PermissionManager.class.getSimpleName();
    /**
     * Callbacks are keyed by request code. A second registration under the same code replaces the
     * first. ConcurrentHashMap rejects null keys and values, so a null code or callback throws.
     * Entries leave the map only through unregisterCallback.
     */
    private static Map<Integer, PermissionCallback> callbacks = new ConcurrentHashMap<Integer, PermissionCallback>();
    /**
     * Utility method to check if the given permission is granted
     * @param context the context
     * @param permission the permission to check
     * @return true if permission granted, else false
     */
    @SuppressLint("InlinedApi")
    public static boolean hasPermission(Context context, String permission){
        boolean permissionGranted = true;
        // Before API 23 permissions are granted at install time, so this returns true without
        // asking the system.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED){
                // A granted permission clears its group's request count and blocked flag, so a
                // later revocation starts counting again from zero.
                SharedPreferences dnaPreferences = context.getSharedPreferences("premissionGroup", Context.MODE_PRIVATE);
                resetPermissionRecord(permission, dnaPreferences);
            }else {
                permissionGranted =  false;
            }
        }
        return permissionGranted;
    }

    /**
     * Checks if permission has been granted.
     * @param context the context
     * @param permission The required permission
     * @return {@literal true } if got permission granted, {@literal false} otherwise
     */
    static boolean isPermissionGranted(Activity context, String permission){
        return ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
    }

    /**
     * Checks from any context (a service has no activity) whether the permission is held.
     */
    public static boolean isPermissionGranted(Context context, String permission){
        return hasPermission(context, permission);
    }

    /**
     * Requests the specified permission and notifies the callback
     * @param context The current {@link Context}
     * @param permission The permission to be requested
     * @param requestCode The permission request code
     * @param permissionCallback The callback
     * @param groupByPermission not used
     */
    public static void requestPermissionWithCallback(Context context, String permission, int requestCode, PermissionCallback permissionCallback, boolean groupByPermission){
        // When the permission is already granted, the callback runs and an Activity context is
        // finished at once. Without an Activity, no system dialog can be shown. requestPermission then
        // fires only while the group is not marked blocked, and otherwise nothing is called.
        if(hasPermission(context, permission)){
            permissionCallback.onPermissionGranted(context);
            if(context instanceof Activity){
                ((Activity)context).finish();
            }
        } else {
            if(context instanceof Activity){
                // This method does not register permissionCallback. The result is handled in
                // onRequestPermissionsResult only if some callback is already registered under
                // requestCode.
                requestPermission((Activity)context, permission, requestCode);
            } else {
                if(!isPermissionBlocked(context, permission)){
                    permissionCallback.requestPermission(context);
                }
            }
        }
    }


    /**
     * Records a user has allowed permission.
     * @param context The current {@link Context}
     * @param permissions The required permission
     * @param requestCode the request code
     * @param permissionCallback the callback
     */
    @SuppressLint("NewApi")
    public static void recordGrantedPermissions(Activity context, String[] permissions, int requestCode, PermissionCallback permissionCallback){
        // Each permission that is already granted raises its group's count by one. Only the last
        // such permission in array order reaches the callback, always with false. If none is
        // granted, the whole array is requested again in one dialog.
        SharedPreferences dnaPreferences = context.getApplicationContext().getSharedPreferences(
                "premissionGroup", Context.MODE_PRIVATE);
        String lastPermission = "";
        boolean hasPermissionGranted = false;

        for(String permission : permissions){
            Integer requestCount = getRequestCount(dnaPreferences, permission);
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                hasPermissionGranted = true;
                SharedPreferences.Editor dnaDenialEditor = dnaPreferences.edit();
                String dnaGroup = PermissionGroups.getGroupForPermission(permission);
                requestCount++;
                dnaDenialEditor.putInt(dnaGroup, requestCount);
                dnaDenialEditor.commit();
                lastPermission = permission;
            }
        }

        if(hasPermissionGranted){
            permissionCallback.showPermissionRationale(context, lastPermission, false);
        } else {
            requestPermissions(context, permissions, requestCode);
        }
    }
    /**
     * Utility method to reset the request counts and DNA flag for the permission groups
     * @param permission  the permission group
     * @param dnaPreferences the app preferences
     */
    private static void resetPermissionRecord(String permission, SharedPreferences dnaPreferences){
        // Both keys derive from the permission's group, so this resets every permission sharing
        // that group. The return value of commit is ignored.
        SharedPreferences.Editor prefsEditor = dnaPreferences.edit();
        String permissionGroup = PermissionGroups.getGroupForPermission(permission);
        prefsEditor.putInt(permissionGroup, 0);
        prefsEditor.putBoolean(getPreferenceKey(permission), false);
        prefsEditor.commit();
    }


    /**
     * Method to check if the permission was denied and if DNA was selected during the denial
     * @param context the context
     * @param permission the required DNA permission
     * @return true if DNA was selected during this permission denial, else false
     */
    public static boolean isPermissionBlocked(Context context, String permission){
        SharedPreferences dnaPreferences = context.getSharedPreferences(
                "premissionGroup", Context.MODE_PRIVATE);
        // Reads only the stored flag and never queries the system. It stays true until a grant
        // resets the group, and defaults to false when unset.
        return dnaPreferences.getBoolean(getPreferenceKey(permission), false);
    }
    /**
     * Utility method to request the specified permission
     * @param context the context
     * @param permission the permission
     * @param requestCode the request code
     */
    public static void requestPermission(Activity context, String permission, int requestCode){
        requestPermissions(context, new String[]{permission}, requestCode);
    }
    /**
     * Utility method to request the specified permissions in one request
     * @param context the context
     * @param permissions the permissions
     * @param requestCode the request code
     */
    public static void requestPermissions(Activity context, String[] permissions, int requestCode){
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }

    /**
     * Same counter that recordDenial and recordGrantedPermissions raise and a grant zeroes. It is
     * shared by all permissions of one group.
     */
    static int getDenialCount(Context context, String permission){
        SharedPreferences dnaPreferences = context.getSharedPreferences("premissionGroup",
                Context.MODE_PRIVATE);
        return getRequestCount(dnaPreferences, permission);
    }

    private static int getRequestCount(SharedPreferences prefs, String permission){
        return prefs.getInt(PermissionGroups.getGroupForPermission(permission), 0);
    }

    /**
     * Three outcomes are possible. When all are granted, onGranted runs and every group is reset.
     * When several permissions come back mixed, a per-permission map goes to onPermissionsResult
     * with no bookkeeping. Otherwise only permissions[0] is recorded as denied.
     */
    private static boolean handlePermissionResult(Activity activity, String permissions[], int[] grantResult, PermissionCallback permissionCallback){
        boolean permissionGranted = false;
        if(allValuesEqual(grantResult, PackageManager.PERMISSION_GRANTED)){
            permissionCallback.onPermissionGranted(activity);
            permissionGranted = true;
            // Reset all requests for these 'granted' permissions
            for(String permission : permissions){
                resetPermissionRecord(permission, activity.getSharedPreferences(
                        "premissionGroup", Context.MODE_PRIVATE));
            }
        } else if(permissions.length != 1 && !allValuesEqual(grantResult, PackageManager.PERMISSION_DENIED)){
            Map<String, Boolean> permissionResponse = new HashMap<String, Boolean>(permissions.length);
            for(int i = 0; i < permissions.length; i++){
                // grantResult is read at the same index, so it must be at least as long as
                // permissions.
                permissionResponse.put(permissions[i], grantResult[i] == PackageManager.PERMISSION_GRANTED ? true : false);
            }
            permissionCallback.onPermissionsResult(activity, permissionResponse);
        } else {
            recordDenial(activity, permissions[0]);
        }

        return permissionGranted;
    }
    /**
     * Responsible for making the necessary bookkeeping for permission denial
     * @param activity the activity
     * @param permission the permission
     */
    private static void recordDenial(Activity activity, String permission){
        // A denial marks the group blocked only when an earlier request is already counted and the
        // permission is still not granted. Example: count 0 gives flag false and count 1; the next
        // denial gives flag true and count 2.
        Logger3.debug(TAG, "permission denied for ", permission);
        int dnaRequestCount = getDenialCount(activity, permission);
        SharedPreferences dnaPreferences = activity.getSharedPreferences(
                "premissionGroup", Context.MODE_PRIVATE);
        SharedPreferences.Editor dnaDenialEditor = dnaPreferences.edit();
        if(dnaRequestCount > 0 && !isPermissionGranted(activity, permission)) {
            dnaDenialEditor.putBoolean(getPreferenceKey(permission), true);
        }
        else {
            dnaDenialEditor.putBoolean(getPreferenceKey(permission), false);
        }
        String dnaGroup = PermissionGroups.getGroupForPermission(permission);
        dnaRequestCount++;
        dnaDenialEditor.putInt(dnaGroup, dnaRequestCount);
        dnaDenialEditor.commit();
    }

    private static String getPreferenceKey(String permission){
        // Flags share the preferences file with the counts, and the prefix keeps the two keys
        // apart. Example: CAMERA maps to "Camera" for the count and "DNA_Camera" for the flag.
        return "DNA_" + PermissionGroups.getGroupForPermission(permission);
    }

    /**
     * An empty array yields false, so it matches neither granted nor denied. The loop stops at the
     * first mismatch.
     */
    private static boolean allValuesEqual(int[] array, int value){
        boolean allValuesEqual = false;
        if(array.length >= 1){
            boolean allEqual = true;
            for(int i : array){
                allEqual = (i == value);
                if(!allEqual){
                    break;
                }
            }
            allValuesEqual = allEqual;
        }
        return allValuesEqual ;
    }
    /**
     * Registers the callback
     * @param requestCode the request code
     * @param permissionCallback the callback
     */
    public static void registerCallback(Integer requestCode, PermissionCallback permissionCallback){
        callbacks.put(requestCode, permissionCallback);
    }
    /**
     * Removes a registered callback
     * @param requestCode the request code for the callback
     */
    public static void unregisterCallback(Integer requestCode){
        callbacks.remove(requestCode);
    }
    /**
     * Retrieves a registered permission callback
     * @param requestCode the request code
     * @return the permission callback
     */
    public static PermissionCallback getCallback(Integer requestCode){
        return callbacks.get(requestCode);
    }

    /**
     * Utility method to create an intent to display the app permission UI.
     *
     * @param context The {@link Context}
     * @param uiClass The Class object of the UI to be displayed
     * @param requestCode The request code
     * @param permission The required runtime permission to be requested
     * @param callback The {@code PermissionCallback}
     * @return an {@link Intent} to display the app permission UI.
     */
    public static Intent createRequestIntent(Context context, Class uiClass, Integer requestCode, String permission, PermissionCallback callback){
        Intent intent = new Intent(context, uiClass);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("permission", permission);
        // Registering the callback here, before any UI starts, lets the started screen find it
        // through the "requestCode" extra.
        PermissionManager.registerCallback(requestCode, callback);
        return intent;
    }

    /**
     * Shows a state bar notification to prompt a user to grant permission.
     * @param context The current {@code Context}
     * @param permission The permission to be requested
     * @param requestCode The permission request code
     * @param notificationTag The notification tag
     * @param notificationId The notification id
     * @param callback The {@code PermissionCallback} registered for the request code
     */
    @SuppressLint("NewApi")
    public static void showPermissionNotification(Context context, String permission, int requestCode, String notificationTag, int notificationId, PermissionCallback callback){
        Logger3.info(TAG, "Show notification to prompt for permission ", permission);
        Intent notificationIntent = createRequestIntent(context, AppPermissionActivity.class, requestCode, permission, callback);
        notificationIntent.putExtra("showBackground", true);
        PendingIntent contentIntent = PendingIntentFactory2.getActivity(context, requestCode , notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // The message is null for a permission whose group has no rationale case.
        String message = getRationaleMessage(PermissionGroups.getGroupForPermission(permission), context);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        // The cast requires the large-icon drawable to be a bitmap; any other drawable type throws
        // ClassCastException.
        Bitmap bitmapLargeIcon = ((BitmapDrawable) context.getResources().getDrawable(DrawableResources.maas_notify)).getBitmap();
        Notification n = new NotificationCompat.BigTextStyle(notificationBuilder
                .setContentTitle(context.getString(StringResources.notification_title_for_permission))
                .setContentIntent(contentIntent)
                .setSmallIcon(DrawableResources.maas_notify_small)
                .setLargeIcon(bitmapLargeIcon)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentText(message)
                .setAutoCancel(true)).bigText(message).build();

        // Display the notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationHelper.notify(notificationManager, "MDM", notificationTag, notificationId, n);
    }

    /**
     * Shows the permission rationale dialog
     * @param permission the permission requested
     * @param context the context
     */
    public static void showRationale(String permission, Context context){
        Intent rationaleIntent = new Intent(context,PermissionRationaleActivity.class);
        // Uses the same "permission" extra key as createRequestIntent.
        rationaleIntent.putExtra("permission", permission);
        context.startActivity(rationaleIntent);
    }

    /**
     * Processes the app permission result. This method has to be called from an activity's
     * {@code onRequestPermissionsResult()} method.
     * @param activity The {@code Activity}
     * @param requestCode the request code of the permission request
     * @param permissions The list of permissions that were requested.
     * @param grantResults the grant results for the permissions
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        // permissions must be non-empty, because its first entry is logged and drives the denial
        // count and the dialog. When no callback is registered for requestCode, the result is
        // dropped and the activity stays open.
        Logger3.info(TAG, "Received response for permission ", permissions[0]);
        PermissionCallback permissionCallback = getCallback(requestCode);
        Intent intent = new Intent();
        if(permissionCallback != null){
            boolean permissionGranted = handlePermissionResult(activity, permissions, grantResults, permissionCallback);
            if (permissionGranted) {
                intent.putExtra("permission", true);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (getDenialCount(activity, permissions[0]) == 1) {
                // Denial count is 1: show the permission dialog
                PermissionDialogFragment deviceAdminAccessDialogFragment = new PermissionDialogFragment();
                // recordDenial has already run, so a count of exactly 1 means the first recorded
                // denial. The dialog offers the request again instead of closing, and it finds the
                // callback through the request code.
                Bundle args = new Bundle();
                args.putString("message", null);
                args.putString("prompt_for_permission", permissions[0]);
                args.putInt("callback_request_code", requestCode);
                deviceAdminAccessDialogFragment.setArguments(args);
                deviceAdminAccessDialogFragment.show(activity.getFragmentManager(),
                        "permissionTag");
            } else {
                // Every other non-granted outcome closes with RESULT_OK but without the
                // "permission" extra, so callers must check the extra rather than the result code.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                permissionCallback.onPermissionDenied(activity, true);
            }
        }
    }

    public static String getRationaleMessage(String group, Context context) {
        String rationale = null;
        // The application label must be a string resource; getString throws when labelRes is 0.
        String appName = context.getString(context.getApplicationContext().getApplicationInfo().labelRes);
        // group must be non-null, because a switch on a null String throws NullPointerException.
        // Groups outside these five cases yield null.
        switch(group){
            case PermissionGroups.CAMERA:
                rationale = context.getString(StringResources.camera_permission_rationale, appName);
                break;
            case PermissionGroups.DEVICE_CONTACTS:
                rationale = context.getString(StringResources.contacts_permission_rationale, appName);
                break;
            case PermissionGroups.TELEPHONY:
                rationale = context.getString(StringResources.telephony_permission_rationale, appName);
                break;
            case PermissionGroups.DEVICE_STORAGE:
                rationale = context.getString(StringResources.storage_permission_rationale, appName);
                break;
            case PermissionGroups.LOCATION:
                rationale = context.getString(StringResources.location_permission_rationale, appName);
                break;
        }
        return rationale;
    }

    public static String getBlockingMessage(String group, Context context) {
        String blocked = null;
        String appName = context.getString(context.getApplicationContext().getApplicationInfo().labelRes);
        switch (group) {
            case PermissionGroups.CAMERA:
                // The same rules apply as in getRationaleMessage. The blocking strings receive the
                // app name as both format arguments.
                blocked = context.getString(StringResources.camera_permission_blocking, appName, appName);
                break;
            case PermissionGroups.DEVICE_CONTACTS:
                blocked = context.getString(StringResources.contacts_permission_blocking, appName, appName);
                break;
            case PermissionGroups.TELEPHONY:
                blocked = context.getString(StringResources.telephony_permission_blocking, appName, appName);
                break;
            case PermissionGroups.DEVICE_STORAGE:
                blocked = context.getString(StringResources.storage_permission_blocking, appName, appName);
                break;
            case PermissionGroups.LOCATION:
                blocked = context.getString(StringResources.location_permission_blocking, appName, appName);
                break;
        }
        return blocked;
    }
}
