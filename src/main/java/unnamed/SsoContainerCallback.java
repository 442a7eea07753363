/*
 * Container callback that only keeps the KnoxSSOManager passed to its constructor and overrides no
 * callback methods.
 */
package unnamed;

import com.zalrenex.maas360.android.control.knox.KnoxSSOManager;
import com.sec.enterprise.knox.EnterpriseContainerCallback;

public class SsoContainerCallback extends EnterpriseContainerCallback {

    final KnoxSSOManager manager;

    public SsoContainerCallback(KnoxSSOManager manager) {
        this.manager = manager;
    }


}
