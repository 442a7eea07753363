/*
 * A browser gateway policy whose gateway id and certificate getters return empty strings while the
 * container's app handler is disabled, checked on every call, and otherwise defer to the
 * superclass. log forwards to Logger3.logMessage.
 */
package unnamed;

public class GuardedDeviceInfo extends GatewayBrowserPolicy implements DiagnosticsStore
{
	@Override
	public void log(int level, String tag, String msg) {
		Logger3.logMessage(level, tag, msg);
	}

	@Override
	public String getGatewayId() {
		if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) return "";
		return super.getGatewayId();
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
