/*
 * Lazily creates one shared string key-value store whose reads and writes go through the
 * application's data store. It looks up the preference storage again on every put and get rather
 * than holding on to it.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

public class AppKeyValueStore implements KeyValueStore2 {
	/**
	 * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
	 * constructed instance.
	 */
	private static volatile AppKeyValueStore instance;
	private static final Object lock = new Object();
	private final ControlApplication application;

	/**
	 * Only the first call's application is used; every later call returns the existing store and
	 * ignores its argument.
	 */
	public static AppKeyValueStore getInstance(final ControlApplication application){
		if (instance==null){
			synchronized(lock){
				if (instance==null){
					instance = new AppKeyValueStore(application);
				}
			}
		}
		return instance;
	}
	private AppKeyValueStore(ControlApplication application){
		this.application = application;
	}

	@Override
	public void put(String key, String value) {
		getStore().putString(key, value);
	}

	@Override
	public String get(String key) {
		return getStore().getString(key);
	}

	private PreferenceStorage getStore(){
		return application.getDataStore().getKeyValueStore();
	}
}
