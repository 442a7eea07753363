package unnamed;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Creates pending intents. If the pending intent object handed out by the framework was created
 * by another uid than the application's, the pending intent is cancelled with
 * <code>android.app.PendingIntent.cancel()</code> and the intent is created again.
 */
public class PendingIntentFactory2 {

    private final static String TAG = PendingIntentFactory2.class.getSimpleName();

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static PendingIntent getPendingIntent(PendingIntentType type, Context context,
                                                  int requestCode,  Intent intent, int flags,
                                                  Bundle options){
        PendingIntent pendingIntent = createPendingIntent(type,context,requestCode,intent,flags,options);

        // getCreatorUid exists only from API 17. If the framework hands back an existing
        // PendingIntent created under another uid, it is cancelled so the second call creates one
        // under this app's uid. A null result is returned unchanged.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                pendingIntent != null && context.getApplicationInfo().uid != pendingIntent.getCreatorUid()){
            Logger3.info(TAG, "Received a pending intent from older uid, cancel and creating a new one");
            pendingIntent.cancel();
            // Recreated with the same request code, intent and flags.
            pendingIntent = createPendingIntent(type,context,requestCode,intent,flags,options);
        }

        return pendingIntent;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static PendingIntent createPendingIntent(PendingIntentType type, Context context,
                                                     int requestCode,  Intent intent, int flags,
                                                     Bundle options){
        PendingIntent pendingIntent;
        switch (type){
            case GET_ACTIVITY:
                // Only getActivity takes an options Bundle, and only from API 16, so below that
                // the options are dropped. The public factories always pass null.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    pendingIntent = PendingIntent.getActivity(context,requestCode,intent,flags,options);
                }else{
                    pendingIntent = PendingIntent.getActivity(context,requestCode,intent,flags);
                }
                break;

            case GET_SERVICE:
                pendingIntent = PendingIntent.getService(context,requestCode,intent,flags);
                break;

            case GET_BROADCAST:
                pendingIntent = PendingIntent.getBroadcast(context,requestCode,intent,flags);
                break;

            // Reached only if a constant is added to PendingIntentType without a case here.
            default:
                throw new UnsupportedOperationException("Unknown operation requested: " + type);
        }
        return pendingIntent;
    }

    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags){
       return getPendingIntent(PendingIntentType.GET_ACTIVITY, context, requestCode, intent, flags, null);
    }

    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent,
                                             int flags) {
        return getPendingIntent(PendingIntentType.GET_BROADCAST, context, requestCode, intent, flags, null);
    }

    public static PendingIntent getService(Context context, int requestCode, Intent intent,
                                           int flags) {
        return getPendingIntent(PendingIntentType.GET_SERVICE, context, requestCode, intent, flags, null);
    }

    /**
     * Builds the pending intent for the kind of component the intent reaches: a service when the
     * package manager resolves one for it, otherwise an activity.
     */
    public static PendingIntent create(Context context, int requestCode, Intent intent, int flags) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && packageManager.resolveService(intent, 0) != null) {
            return getService(context, requestCode, intent, flags);
        }
        return getActivity(context, requestCode, intent, flags);
    }

    public static PendingIntent createPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return create(context, requestCode, intent, flags);
    }

    /** The pending intent that IntentLauncher schedules (see create). */
    public static PendingIntent createForSchedule(Context context, int requestCode, Intent intent, int flags) {
        return create(context, requestCode, intent, flags);
    }

    public static PendingIntent createForReschedule(Context context, int requestCode, Intent intent, int flags) {
        return create(context, requestCode, intent, flags);
    }
}
