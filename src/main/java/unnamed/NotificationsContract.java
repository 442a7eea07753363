package unnamed;

import android.net.Uri;

/**
 * Interface to query for the container notifications
 * 
 */
public interface NotificationsContract {
	/**
	 * The authority must match the one the provider declares, or resolving the URI fails.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.zalrenex.maas360.container.notifications/notifications");
}
