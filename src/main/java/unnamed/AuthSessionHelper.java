package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ClipboardManager.OnPrimaryClipChangedListener;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;

import java.util.Iterator;
import java.util.List;

/**
 * Utility to support auth session. 
 * 
 *
 */
public class AuthSessionHelper {
    /**
     * The currently active {@link Activity}
     */
    private static Activity currentActivity;
    
    /**
     * The string tag for logging 
     */
    private static final String TAG = AuthSessionHelper.class.getSimpleName();
    
    /**
     * On session start
     * @param activity, the currently active {@link Activity}
     * @param listener, the {@link OnPrimaryClipChangedListener}
     * @param clipboardReceiver, the reference {@link BroadcastReceiver} to register
     * @param clipboardManager, the clipboard manager
     */
    public static void onSessionStart(Activity activity, 
            OnPrimaryClipChangedListener listener, BroadcastReceiver clipboardReceiver,
            ClipboardManager clipboardManager) {
        /* Reset the online auth invalid flag */
        ContainerAuthManager.onlineAuthInvalid = false;
        
        // The secure window and settings check run before listeners and receivers are attached.
        EnrollmentHelper.enableSecureWindow(activity);
        if(activity.getApplication() instanceof ControlApplication){            
            ((ControlApplication)activity.getApplication()).checkSettingsChanged();
        }
        // Adds the listener only once per process, guarded by EnabledHolder.
        addClipListener(listener, clipboardManager);

        // One receiver is registered for both launch and shutdown; onSessionStop unregisters it
        // with a single call.
        BroadcastHelper.getInstance(activity.getApplicationContext()).
                registerReceiver(clipboardReceiver,
                  new IntentFilter("com.zalrenex.maas360.MAAS360_LAUNCH_INTENT"));
        /* Checking for shutdown received for the duration of the session */
        BroadcastHelper.getInstance(activity.getApplicationContext()).
                registerReceiver(clipboardReceiver,
                  new IntentFilter("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT"));
    }
    
    /**
     * checks persona policy
     * @param activity, the currently active {@link Activity}
     */
    public static void checkPersonaPolicy(Activity activity) {
        // Set even in MDM mode; getFragmentManager depends on it until onSessionStop clears it.
        currentActivity = activity;
        
        /* send the foreground broadcast depending on the activity stack of the top task */
        if(!EnrollmentHelper.isMdmMode()) {
            ActivityManager mActivityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE); 
            
            // At most 10 tasks are requested, but only the first, top task is examined.
            List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(10); 
            
            if(taskInfo != null) {
                Iterator <ActivityManager.RunningTaskInfo> it = taskInfo.iterator();
                if(it.hasNext()) {
                    ActivityManager.RunningTaskInfo info = it.next();
                    int numActs = info.numActivities;
                    
                    String parts[] = activity.getClass().toString().split(" ");
                    // Class.toString gives "class pkg.Name", so element 1 after splitting on the
                    // space is the fully qualified name.
                    String activityClassName = parts[1];

                    // The broadcast is sent in three cases: the launcher resumes over a
                    // splash-based task; the launcher resumes alone in its task; or another
                    // activity resumes as the second in a launcher-based task.
                    if (activityClassName.equals("com.zalrenex.maas360.android.control.fragment.ui.MaaSLauncherActivity")) {
                        if (info.baseActivity.getClassName().equals("com.zalrenex.maas360.android.control.ui.SplashActivity")) {
                            Logger3.debug(TAG, "Do a PersonaPolicyCheck");
                            sendForegroundBroadcast(activity);
                        } else if (numActs == 1) {
                            Logger3.debug(TAG, "Do a PersonaPolicyCheck");
                            sendForegroundBroadcast(activity);
                        }
                    } else if ((info.baseActivity.getClassName().equals("com.zalrenex.maas360.android.control.fragment.ui.MaaSLauncherActivity")
                            && numActs == 2)) {
                        Logger3.debug(TAG, "Do a PersonaPolicyCheck");
                        sendForegroundBroadcast(activity);
                    }
                }
            } else {
                Logger3.warn(TAG, "onResume() getRunningTasks was null");
            }
            
        }
    }
    
    /**
     * Removes primary clip changed listener 
     * @param listener, the {@link OnPrimaryClipChangedListener}
     * @param clipboardManager, the {@link ClipboardManager} from the currently active {@link Activity}
     */
    public static void removeClipListener(OnPrimaryClipChangedListener listener, ClipboardManager clipboardManager) {
      //Remove the primary clip listener. 
        clipboardManager.removePrimaryClipChangedListener(listener);
     }
    
    /**
     * On session stop
     * @param activity, the currently active {@link Activity}
     * @param clipboardReceiver, the reference {@link BroadcastReceiver} to unregister
     */
    public static void onSessionStop(Activity activity, BroadcastReceiver clipboardReceiver) {
        // After this, getFragmentManager returns null.
        currentActivity = null;
       BroadcastHelper.getInstance(activity.getApplicationContext()).unregisterReceiver(clipboardReceiver);
    }
    
    /**
     * Prompt for auth if needed
     * @param isClipboardGuarded, whether the clipboard guarded method is supported
     */
    public static void promptAuthIfNeeded(boolean isClipboardGuarded) {
        if(isClipboardGuarded) {
            //If the user is enrolled
            if (ContainerContext.getInstance().getAuthHandler().isEnrolled())
            {
                //And if Online Auth is valid
                if (!ContainerAuthManager.onlineAuthInvalid) {
                    //If the auth session is no longer valid, launch the 
                    //auth screen
                    String exceededPinAttempt = ContainerContext.getInstance().getAuthHandler().getValue(
                            "SELECTIVE_WIPE_REASON");
                    // A non-empty wipe reason must be a SelectiveWipeReasons constant name, since
                    // valueOf throws for any other string. Auth launches only when the user is
                    // enrolled, online auth is valid, the reason is not WRONG_PIN and the session
                    // is invalid.
                    if (TextUtils.isEmpty(exceededPinAttempt)
                            || (SelectiveWipeReasons.valueOf(exceededPinAttempt) != SelectiveWipeReasons.WRONG_PIN)) {
                        if (!ContainerAuthManager.isSessionValid()) {
                            ContainerAuthManager.launchAuthActivity();
                        }
                    } else {
                        Logger3.info(TAG,
                                "Not prompting for pin, as user exceeded number of failed attempts");
                    }                
                }   
            }        
            else{
                Logger3.info(TAG, "User/Device not enrolled, cannot proceed further auth feature");
            }
        }

        
    }

    /**
     *Sends the foreground broadcast
     * @param activity, the currently active {@link Activity}
     */
    private static void sendForegroundBroadcast(Activity activity) {

        Intent fgIntent = new Intent(
                "com.zalrenex.maas360.APP_BROUGHT_TO_FOREGROUND");
        activity.getApplication().sendBroadcast(fgIntent);
    }
    
    /**
     * Adds primary clip listener
     * @param listener, the {@link OnPrimaryClipChangedListener} to add
     * @param clipboardManager, the {@link ClipboardManager} in the currently active {@link Activity}
     */
    private static void addClipListener(OnPrimaryClipChangedListener listener, ClipboardManager clipboardManager) {
        /* Let's set the currently enabled status */
         
        if(!EnabledHolder.instance.getEnabled()) {
            // The flag is set before adding, so later calls add nothing, even with another
            // activity's listener.
            EnabledHolder.instance.setEnabled(true);
            /* And only add the listener if it was not previously added. */         
            if(clipboardManager != null) {
                clipboardManager.addPrimaryClipChangedListener(listener);
            }
        }
       
    }
    
    /**
     * Gets the {@link FragmentManager} from the currently active {@link Activity}
     * @return the {@link FragmentManager}, else <code>null</code>
     */
    public static FragmentManager getFragmentManager() {
    		if(currentActivity != null)
    			return currentActivity.getFragmentManager();
		else 
    			return null;
    }
    
    /**
     * Checks whether the clipboard guard feature is supported or not
     * 
     * @return <code>true</code> if supported, else <code>false</code>
     */
    public static boolean isClipboardGuardRequired() {
        // A guard is required only when "policy.marker" is non-empty and the device is not shared
        // without a user.
        boolean isClipboardGuarded = !EnrollmentHelper.isSharedDeviceWithoutUser() 
                && !TextUtils.isEmpty(ContainerContext.getInstance().getAuthHandler().getValue("policy.marker"));

        return isClipboardGuarded;                
    }
    
    /**
     * Retores clipboard
     * @param activity, the currently active {@link Activity}
     * @param clipboardManager, the clip board manager
     */
    public static void restoreClipboard(Activity activity, ClipboardManager clipboardManager) {
        /*
         * Put the saved clip back if the activity's clipboard now holds
         * something else.
         */
        try {
            if (clipboardManager != null) {
                ClipData saveClip = clipboardManager.getPrimaryClip();

                // From ClipboardGuardActivity this resolves through the overridden
                // getSystemService, so saveClip and changeClip can come from different managers.
                ClipboardManager cmd =
                        (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData changeClip = cmd.getPrimaryClip();

                // A null changed clip is left alone; a null saved clip clears the changed
                // clipboard. When the changed first item has text, the saved clip is put back if
                // its text differs or is absent, e.g. saved "abc" and changed "xyz" restores
                // "abc".
                if (null != changeClip) {
                    if (null == saveClip) {
                        cmd.setPrimaryClip(null);
                    } else {
                        if (changeClip.getItemAt(0) != null && changeClip.getItemAt(0).getText() != null) {
                            if (saveClip.getItemAt(0) != null && saveClip.getItemAt(0).getText() != null) {
                                if (!changeClip.getItemAt(0).getText().equals(saveClip.getItemAt(0).getText())) {
                                    cmd.setPrimaryClip(saveClip);
                                }
                            } else {
                                cmd.setPrimaryClip(saveClip);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and the clipboard stays as it was.
            Logger3.error(TAG, e, "Error with ", activity.toString(), "#onPrimaryClipChanged");
        }
    
    }
}
