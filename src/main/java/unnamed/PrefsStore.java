package unnamed;

import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.webservices.async.Ticket;

/**
 * Interface for a local key-value store
 */
public interface PrefsStore {
    public void init(Context context);
    public String getUserId();
    public String getDeviceId();
    public String getString(String key);
    public int getInt(String key);
    public long getLong(String key);
    public void putString(String key,String value);
    public void putInt(String key,int intValue);
    public void putLong(String key, long value);
    public void putBoolean(String key,boolean value);
    public boolean contains(String key);
    public void remove(String key);
    public boolean isReady();
    public Intent buildIntent(Context ctx);
    public Ticket fetchTicket(String key);
    public Ticket createTicket(String ticketType,String key,String content);
    public Ticket createTicket();
    public boolean isSet();
    public String getSessionId();
    public String getToken();

    public default String getValue(String key) {
        return getString(key);
    }

    /** True once the user has enrolled. */
    public default boolean isEnrolled() {
        return isReady();
    }

    /** The account's billing id (see getToken). */
    public default String getBillingId() {
        return getToken();
    }

    public default void putValue(String key, String value) {
        putString(key, value);
    }

    /** The user's email address (see getDeviceId). */
    public default String getUserEmail() {
        return getDeviceId();
    }

    /** The user's name, shown with the reviews the user writes (see getSessionId). */
    public default String getShareUrl() {
        return getSessionId();
    }

    /** The PIN prompt that initializes the app once the PIN is set (see buildIntent). */
    public default Intent buildPinIntent(Context context) {
        return buildIntent(context);
    }

    /** True for AD authentication (see isSet). */
    public default boolean isSupported() {
        return isSet();
    }
}
