/*
 * A corporate network policy gated on the container's app handler. While the handler is disabled,
 * credential caching and corporate-network detection read false, the certificate getters return
 * empty strings and the server list is empty. Otherwise each value comes from the superclass, and
 * log forwards to Logger3.logWithLevel.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class GuardedPolicyList extends CorporateNetworkPolicy implements CorporatePolicyStore
{
    @Override
    public void log(int level, String tag, String msg) {
        Logger3.logWithLevel(level, tag, msg);
    }

    @Override
    public boolean isCacheCorporateCredentials() {
        if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) return false;
        return super.isCacheCorporateCredentials();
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

    @Override
    public boolean isDetectCorporateNetwork() {
        if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) return false;
        return super.isDetectCorporateNetwork();
    }

    @Override
    public List<String> getCorporateServers() {
        // Returns a fresh empty list rather than null, so a size check on it sees zero servers.
        if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) return new ArrayList<String>();
        return super.getCorporateServers();
    }
}
