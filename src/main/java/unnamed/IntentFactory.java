/*
 * Builds an Android Intent from a UI policy parameter object.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;

public interface IntentFactory {
	public Intent createIntent(UIPolicyParam param);
}
