package unnamed;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper class to help send and cancel notification.
 * Provides a central location for managing notifications and avoid cancelling notifications
 * by other modules.
 */
public class NotificationHelper {
    /**
     * Keys of the notifications posted through this class, grouped by type, so cancelAll(mgr,
     * type) cancels only that type. Notifications posted straight on the manager are not tracked.
     */
    private static final HashMap<String, Set<NotificationKey>> notificationsByType = new HashMap<String, Set<NotificationKey>>();
    private static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * Adds a new notification and display it. A null tag value is used
     * for this purpose
     * @param mgr
     * @param type
     * @param id
     * @param notification
     */
    public static void notify(NotificationManager mgr, String type, int id, Notification notification){
        notify(mgr, type, null, id, notification);
    }

    /**
     * Add a new notification and display it. Any notification with same type, tag and id
     * will be overwritten
     * @param mgr
     * @param type
     * @param tag
     * @param id
     * @param notification
     */
    public static void notify(NotificationManager mgr, String type, String tag, int id, Notification notification){
        Logger3.info(TAG, "notify type=", type, " tag=", tag, " id="+id);
        // The platform tag is the type, or "type:tag" when a tag is given, and cancel and
        // cancelAllByType must build the same string. For example, type "sync", tag "a", id 3
        // posts under "sync:a" with id 3.
        mgr.notify(type + (tag != null ? ":" + tag : ""), id, notification);
        addNotification(type, tag, id);

    }

    /** Cancels every notification of the type. */
    public static void cancel(NotificationManager mgr, String type){
        cancelAll(mgr, type);
    }

    /** The messages screen is being shown: the notification of that type and id is taken down. */
    public static void updateNotifications(NotificationManager mgr, String type, int id){
        cancel(mgr, type, id);
    }

    public static void cancel(NotificationManager mgr, String type, int id){
        cancel(mgr, type, null, id);
    }


    public static void cancel(NotificationManager mgr, String type, String tag, int id){
        Logger3.info(TAG, "cancel type=", type, " tag=", tag, " id="+id);
        mgr.cancel(type + (tag != null ? ":" + tag : ""), id);
        removeNotification(type, tag, id);

    }

    /**
     * Cancels before posting, so the notification is posted afresh instead of updated in place.
     */
    public static void cancelAndNotify(NotificationManager mgr, String type, String tag, int id, Notification notification){
        cancel(mgr, type, tag, id);
        notify(mgr, type, tag, id, notification);
    }

    /**
     * cancel all notification
     * @param mgr
     */
    public static void cancelAll(NotificationManager mgr){
        Logger3.info(TAG, "cancelAll");
        // A null type clears all tracking and calls the manager's cancelAll, which also removes
        // notifications not posted through this class.
        cancelAll(mgr, null);

    }

    public static void cancelAll(NotificationManager mgr, String type){
        Logger3.info(TAG, "cancelAll type=", type);
        cancelAllByType(mgr, type);
    }


    private static synchronized void addNotification(String type,String tag, int id){
        Set<NotificationKey> notificationKeys = notificationsByType.get(type);
        // Sets are created on first use per type, and a null type is a valid key in this HashMap.
        if(notificationKeys == null) {
            notificationKeys = new HashSet<NotificationKey>();
        }

        notificationKeys.add(new NotificationKey(tag, id));
        notificationsByType.put(type, notificationKeys);
    }

    private static synchronized void removeNotification(String type,String tag, int id){
        Set<NotificationKey> notificationKeys = notificationsByType.get(type);
        if(notificationKeys != null) {
            NotificationKey key = new NotificationKey(tag, id);
            notificationKeys.remove(key);
            notificationsByType.put(type, notificationKeys);

        }

    }

    /**
     * Synchronized with add and remove, so a set is not changed while it is iterated here.
     */
    private static synchronized void cancelAllByType(NotificationManager mgr, String type){
        if(type == null) {
            notificationsByType.clear();
            mgr.cancelAll();
        }else {
            Set<NotificationKey> notificationKeys = notificationsByType.get(type);

            if (notificationKeys != null) {
                for (NotificationKey key : notificationKeys) {

                    if (key.tag != null) {
                        mgr.cancel(type + ":" + key.tag, key.id);
                    } else {
                        mgr.cancel(type, key.id);
                    }

                }

                //clearing all keys
                notificationsByType.remove(type);
            }
        }
    }
}
