/*
 * Wraps a private SharedPreferences file as a lazily created single instance shared by every
 * caller of getInstance. Every write commits at once. A missing key reads back as an empty string
 * or 0.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class MigrationPreferences {

	public SharedPreferences preferences;	
	private final String preferencesName = "datamigrationpreference";
	private SharedPreferences.Editor editor = null;

	private static MigrationPreferences instance = null;

	private MigrationPreferences(Context context) {
		preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		editor = preferences.edit();
    }

    /**
     * The context passed on the first call decides which preferences are opened; later contexts
     * are ignored.
     */
    public static MigrationPreferences getInstance(Context context) {
    	if(instance == null) {
    		instance = new MigrationPreferences(context);
    	}
    	return instance;
    }
    
    public void putString(String key, String value) {
		if(editor != null) {
			editor.putString(key, value);
			editor.commit();
		}
	}
    
    public void putInt(String key, int value) {
		if(editor != null) {
			editor.putInt(key, value);
			editor.commit();
		}
	}
    
    public String getString(String key) {
		if(preferences != null) {
			return preferences.getString(key, "");
		}
		return "";
	}
    
    public int getInt(String key) {
		if(preferences != null) {
			return preferences.getInt(key, 0);
		}
		return 0;
	}
    
    public void remove(String key) {
    	if(editor != null) {
    		editor.remove(key);
    		editor.commit();
    	}
    }
}
