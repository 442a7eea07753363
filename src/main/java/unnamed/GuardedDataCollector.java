/*
 * Wraps the gateway app-SDK policy so that each gateway value reads as empty while the container's
 * app handler is disabled, and otherwise comes from the superclass. The handler is checked on
 * every call, so a change of state takes effect at once. log only forwards to Logger3.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class GuardedDataCollector extends GatewayAppSdkPolicy implements OfflineStore
{
    @Override
    public void log(final int logLevel, final String tag, final String msg) {
		Logger3.logMessage(logLevel, tag, msg);
    }

    @Override
    public String getGatewayId() {
        if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) return "";
        return super.getGatewayId();
    }

    @Override
    public Map<String, String> getGatewayAttributes() {
        // Returns a new empty map on each call, so callers may change it without affecting
        // anything shared.
        if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) return new HashMap<String, String>();
        return super.getGatewayAttributes();
    }

    @Override
    public String getGatewayIdCert() {
        if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) return "";
        return super.getGatewayIdCert();
    }

    @Override
    public String getIdCertClient() {
        if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) return "";
        return super.getIdCertClient();
    }
}
