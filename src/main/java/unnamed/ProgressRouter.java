/*
 * Forwards app change notifications to at most one registered listener, which is tagged with an
 * int type. A notification reaches it when the types match, when the notification type is 0, or
 * when the routes table lists the listener's type for that notification type.
 */
package unnamed;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ProgressRouter {
    private static final String TAG = ProgressRouter.class.getSimpleName();

    private static ProgressRouter instance = null;
    /**
     * Maps a notification type to the listener types that also receive it. Type 5 reaches
     * listeners of types 10, 7 and 5, and type 6 reaches 10 and 6.
     */
    private static Map<Integer, ArrayList<Integer>> routes = null;

    private Pair<Integer, AppListListener> listener;

    /**
     * The routes table is built only when the instance is first created.
     */
    public static ProgressRouter getInstance() {
        if (instance == null) {
            instance = new ProgressRouter();

            // Listener types that also receive notifications of the given type
            routes = new HashMap<>();
            routes.put(5,
                    new ArrayList<>(Arrays.asList(10, 7, 5)));
            routes.put(6, new ArrayList<>(Arrays.asList(10, 6)));
        }
        return instance;
    }

    /**
     * Replaces any earlier listener.
     */
    public synchronized void setListener(int type, AppListListener appListListener) {
        listener = new Pair<>(type, appListListener);
    }

    public synchronized void clearListener() {
        this.listener = null;
    }

    /**
     * For example, a listener of type 10 is called for type 5 through the routes table, but not
     * for type 7, which has no entry.
     */
    public synchronized void notifyListener(String appId, int type) {
        if (listener == null) {
            Logger3.info(TAG, "No listener registered.");
            return;
        }

        int listenerType = listener.first;
        if (type == listenerType) {
            listener.second.onAppChanged(appId);
        } else if (type == 0) {
            listener.second.onAppChanged(appId);
        } else if (routes.get(type) != null && routes.get(type).contains(listenerType)) {
            listener.second.onAppChanged(appId);
        }
    }

}
