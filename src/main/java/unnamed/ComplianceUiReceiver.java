/*
 * Receives broadcasts for OutOfComplianceFragment and calls its reload only when the action is
 * "UPDATE_COMPLIANCE_UI"; a null or empty action returns early, so equals is never called on null.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ComplianceUiReceiver extends BroadcastReceiver {
	final OutOfComplianceFragment fragment;
	
	ComplianceUiReceiver(OutOfComplianceFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (DeviceUtils.isNullOrEmpty(action)) {
			return;
		}
		if (action.equals("UPDATE_COMPLIANCE_UI")) {
		    fragment.reload();
		}
	}
}
