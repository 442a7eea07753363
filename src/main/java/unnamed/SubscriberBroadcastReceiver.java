/*
 * Keeps a static map from actions to service classes and turns each broadcast into service starts.
 * For a matching action, the same intent is pointed at each registered class in turn and launched.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SubscriberBroadcastReceiver extends BroadcastReceiver
{

	/**
	 * Static, so every receiver subclass shares it. The CopyOnWriteArrayList values let
	 * dispatchIntent iterate while subscribers are being added or removed.
	 */
	protected static ConcurrentHashMap<String, List<Class>> subscribers = new ConcurrentHashMap<String, List<Class>>();

	private static final String logTag = DeviceUtils
			.getSimpleClassName(SubscriberBroadcastReceiver.class);

	public static List<Class> getSubscribers(final String action)
	{
		return subscribers.get(action);
	}

	public static void addSubscriber(final String action,
			final Class subscriber)
	{
		// A string literal is interned, so addSubscriber and removeSubscriber lock the same
		// object. A class is added at most once per action.
		synchronized ("SubscriberLock")
		{
			List<Class> list = subscribers.get(action);
			if (list == null)
			{
				List<Class> newList = new CopyOnWriteArrayList<Class>();
				newList.add(subscriber);
				subscribers.put(action, newList);
			}
			else if (!list.contains(subscriber))
			{
				list.add(subscriber);
				subscribers.put(action, list);
			}
		}
	}

	public static void removeSubscriber(final String action,
			final Class subscriber)
	{
		synchronized ("SubscriberLock")
		{
			List<Class> list = subscribers.get(action);
			if (list != null)
			{
				// The list stays in the map even when it becomes empty.
				list.remove(subscriber);
				subscribers.put(action, list);
			}
		}
	}

	public void dispatchIntent(final Context context, Intent intent)
	{
		// A broadcast with a null or empty action is dropped.
		if (intent.getAction() != null && intent.getAction().length() > 0)
		{
			List<Class> list = subscribers.get(intent.getAction());
			if (list != null)
			{
				for (Class clazz : list)
				{
					if (intent.getAction().equals("APP_RESET"))
					{
						Logger3.info(logTag, "Subscriber name: ", clazz.getName());
					}
					// The one Intent is changed in place; each launch uses the class set just
					// before it.
					intent.setClass(context, clazz);
					IntentLauncher.startServiceSafely(context, intent);
				}
			}
		}
	}

}
