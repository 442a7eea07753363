/*
 * Saves a workplace account to the app components at once when the primary policy is on and the
 * app is in status two, otherwise queues the save for BroadcastQueue's next flush.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

public class AccountSync{
	public static void addAccount(final WorkplaceAccount workplaceAccount) {
		if (CryptoUtils.isPrimaryPolicyEnabled() && ControlApplication.getInstance().isStatusTwo()) {
			saveAccount(workplaceAccount);
		} else {
			final Intent i = new Intent();
			BroadcastQueue.getInstance().enqueue(i, new QueuedAction() {
				public void execute(final Context context) {
					saveAccount(workplaceAccount);
				}
			});
		}
	}

	static void saveAccount(final WorkplaceAccount workplaceAccount) {
		AppComponents.getExistingInstance().addAccount(workplaceAccount);
	}
}
