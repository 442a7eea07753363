package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IntentLauncher {
    private static final String TAG = IntentLauncher.class.getSimpleName();
    private static final DateFormat dateFormat = new SimpleDateFormat("");

    public static final Set<String> GALLERY_PACKAGES = new GalleryPackages();
	static int highlightedIndex = -1;

    /**
     * Schedule a repeating alarm that will execute an Intent for the specified
     * Activity with the supplied action.
     * 
     * @param context
     *            the current application context (i.e. "this", or
     *            getApplicationContext()).
     * @param offset
     *            the start time of the first alarm.
     * @param interval
     *            the desired number of milliseconds between alarms.
     * @param action
     *            the Action identifier that should be fired by the Intent
     * @param activity
     *            the Activity class targeted by the Intent.
     * @return the PendingIntent that will be launched at the desired interval.
     */
    public static PendingIntent scheduleAction(Context context, long offset,
            long interval, String action, Class activity) {
        Intent intent = new Intent(context, activity);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntentFactory2.create(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null) {
            AlarmScheduler.setRepeating(TAG, context, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    offset, interval, pendingIntent);
        }
        return pendingIntent;
    }

    public static PendingIntent scheduleServiceAction(Context context,
            long offset, long interval, String action,
            Class<? extends IntentService> activity) {
        Intent intent = new Intent(context, activity);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntentFactory2.create(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null) {
            AlarmScheduler.setRepeating(TAG, context, AlarmManager.RTC_WAKEUP, offset, interval,
                    pendingIntent);
        }
        return pendingIntent;
    }

    /**
     * Schedule a one-shot alarm that will execute an Intent for the specified
     * class with the supplied action.
     * 
     * @param offset
     *            the number of milliseconds from now to delay the start
     * @param action
     *            the desired Action identifier that should be fired by the
     *            Intent
     * @return the scheduled PendingIntent.
     */
    public static PendingIntent scheduleOneShot(Context context, long offset,
            String action, Class activity) {
        Intent intent = new Intent(context, activity);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntentFactory2.create(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long expTime = SystemClock.elapsedRealtime() + offset;
        AlarmScheduler.set(TAG, context, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                expTime, pendingIntent);
        return pendingIntent;
    }

    /**
     * Schedule a PendingIntent
     */
    public static PendingIntent scheduleIntent(Context context, long offset,
            Intent intent, int alarmType) {
        PendingIntent pendingIntent = PendingIntentFactory2.createForSchedule(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmScheduler.schedule(TAG, context, alarmType, offset, pendingIntent);
        return pendingIntent;
    }

    /**
     * Schedule a PendingIntent
     */
    public static PendingIntent rescheduleIntent(Context context, long offset,
            Intent intent, int alarmType) {
        PendingIntent pendingIntent = PendingIntentFactory2.createForReschedule(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmScheduler.reschedule(TAG, context, alarmType, offset, pendingIntent);
        return pendingIntent;
    }

    /**
     * Update a previously scheduled PendingIntent by overriding the attached
     * extras
     */
    public static PendingIntent scheduleIntentUpdate(Context context,
            long offset, Intent intent, int alarmType) {
        PendingIntent pendingIntent = PendingIntentFactory2.create(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmScheduler.reschedule(TAG, context, alarmType, offset, pendingIntent);
        return pendingIntent;
    }

    /**
     * Convenience method to schedule an action which will not add any params to
     * the {@link Intent}
     * 
     * @see {@link #scheduleActionAt(Context, long, String, Class, Map)}
     */
    public static PendingIntent scheduleActionWithoutExtras(Context context,
            long offset, String action, Class<? extends IntentService> activity) {
        return scheduleDelayedAction(context, offset, action, activity, null);
    }

    /**
     * Convenience method to schedule an Intent relative to the current time.
     * 
     * @see {@link #scheduleActionAt(Context, long, String, Class, Map)}
     */
    public static PendingIntent scheduleDelayedAction(Context context,
            long offset, String action, Class activity, Map<String, String> params) {
        return scheduleActionAt(context, (System.currentTimeMillis() + offset),
                action, activity, params);
    }

    /**
     * Schedule an {@link Intent} at the provided timestamp, with the params
     * added as extras
     */
    public static PendingIntent scheduleActionAt(Context context, long atTime,
            String action, Class activity, Map<String, String> params) {
        Intent intent = new Intent(context, activity);
        intent.setAction(action);
        return scheduleIntentWithExtras(context, atTime, intent, params);
    }

    /**
     * Schedule an {@link Intent} at a provided future timestamp
     */
    public static PendingIntent scheduleIntentWithExtras(Context context,
            long atTime, Intent intent, Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                intent.putExtra(param.getKey(), param.getValue());
            }
        }
        PendingIntent pendingIntent = PendingIntentFactory2.create(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null) {
            AlarmScheduler.set(TAG, context, AlarmManager.RTC_WAKEUP, atTime,
                    pendingIntent);
        }
        return pendingIntent;
    }

    public static void cancelIntent(Context context,
            PendingIntent cancelContent) {
        AlarmScheduler.cancel(TAG, context, cancelContent);
    }

    /**
     * Display a chooser dialog box listing the apps that can handle the
     * provided intents.
     * 
     * @param activity
     *            the current activity
     * @param intentList
     *            the intents to offer
     * @param title
     *            the title of the dialog
     * @return an AlertDialog instance
     */
    public static AlertDialog showShareChooser(Activity activity,
            List<Intent> intentList, String title, ChooserCallback callback,
            String appPackage) {
        PackageManager pm = activity.getPackageManager();

        List<ChooserItem> items = new ArrayList<ChooserItem>();
        final List<ChooserItem> preferredItems = new ArrayList<ChooserItem>();
        final List<ChooserItem> undesirableItems = new ArrayList<ChooserItem>();
        for (Intent intent : intentList) {
            if (intent instanceof LabeledIntent) {
                LabeledIntent li = (LabeledIntent) intent;
                preferredItems.add(new ChooserItem(li.loadLabel(pm).toString(),
                        intent));
            } else {
                List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
                for (ResolveInfo resInfo : resInfos) {
                    String label = resInfo.loadLabel(pm).toString();
                    if (TextUtils.isEmpty(label)) {
                        try {
                            ApplicationInfo appInfo = pm.getApplicationInfo(
                                    resInfo.activityInfo.packageName, 0);
                            label = pm.getApplicationLabel(appInfo).toString();
                        } catch (Exception e) {
                            Logger3.info(TAG, e, "Not able to fetch display name");
                            label = "";
                        }
                    }
                    Intent target = new Intent(intent).setComponent(new ComponentName(
                            resInfo.activityInfo.packageName, resInfo.activityInfo.name));
                    if (MaaS360AppUtils.isManagedPackage(
                                    resInfo.activityInfo.packageName, appPackage)) {
                        preferredItems.add(new ChooserItem(label, target));
                    } else {
                        undesirableItems.add(new ChooserItem(label, target));
                    }
                }
            }
        }
        items.addAll(preferredItems);
        if (!preferredItems.isEmpty() && !undesirableItems.isEmpty()) {
            items.add(new ChooserItem());
        }
        items.addAll(undesirableItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);


        builder.setAdapter(new ChooserAdapter(items, activity),
                new ChooserClickListener(items, callback));
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new ChooserDismissListener(callback));
        dialog.setOnShowListener(new ChooserShowListener(callback));
        dialog.show();
        return dialog;
    }
    
	public static boolean bindServiceSafely(Context context, Intent intent,
			ServiceConnection connection, int flags) {
		// service calls should be explicit, so resolve the component first
		if (resolveExplicitIntent(context, intent)) {
			return context.bindService(intent, connection, flags);
		} else {
			// abort
			return false;
		}
	}

	public static ComponentName startServiceSafely(Context context,
			Intent intent) {
		// service calls should be explicit, so resolve the component first
		if (resolveExplicitIntent(context, intent)) {
			return context.startService(intent);
		} else {
			// abort
			return null;
		}
	}

	@TargetApi(android.os.Build.VERSION_CODES.KITKAT)
	private static boolean resolveExplicitIntent(Context context, Intent intent) {
		// Check if the intent already has a component defined
		if (intent.getComponent() == null) {
			// No component defined, try to resolve the service
			ResolveInfo info = context.getPackageManager().resolveService(
					intent, 0);
			// Check if the service was resolved
			if (info != null) {
				ComponentInfo componentInfo = null;
				if (info.activityInfo != null) {
					componentInfo = info.activityInfo;
				} else if (info.serviceInfo != null) {
					componentInfo = info.serviceInfo;
				} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					if (info.providerInfo != null) {
						componentInfo = info.providerInfo;
					}
				}
				// If the service was resolved, update the intent with the
				// component name
				intent.setComponent(new ComponentName(
						componentInfo.applicationInfo.packageName,
						componentInfo.name));
				// Resolved
				return true;
			} else {
				// Service not found, abort!!
				Logger3.warn(TAG,
						"Unable to resolve service info for implicit intent "
								+ intent);
				return false;
			}
		} else {
			// component already resolved
			return true;
		}
	}    
    
}
