/*
 * Builds a browser configuration from a policy bundle: the policy name becomes the URL, and the
 * policy parameters override the defaults of a BrowserSettings that points back to this config.
 */
package unnamed;

public class BrowserConfig {

    private static final String logTag = DeviceUtils.getSimpleClassName(BrowserConfig.class);

    public String url;
    public BrowserSettings settings;

    /**
     * Starts with an empty URL and no settings until parse fills them in.
     */
    public BrowserConfig() {
        super();
        this.url = "";
    }

    /**
     * Each setting changes only when its key is present, so absent keys keep the BrowserSettings
     * defaults. If anything throws, the exception is logged and the config is returned with
     * settings still null, because settings is assigned only at the end.
     */
    static BrowserConfig parse(PolicyBundle policy) {
        final BrowserConfig bC = new BrowserConfig();
        try {
            final ConfigSettings params = policy.getParams();
            ConfigItem2 cfgItem;

            bC.url = policy.getName();
            final BrowserSettings settings = new BrowserSettings(bC);

            cfgItem = params.getItem("enableCookies");
            if (cfgItem != null) {
                settings.enableCookies = cfgItem.toBoolean(true);
            }

            cfgItem = params.getItem("enablePopUps");
            if (cfgItem != null) {
                settings.enablePopUps = cfgItem.toBoolean(true);
            }

            cfgItem = params.getItem("enableJavaScript");
            if (cfgItem != null) {
                settings.enableJavaScript = cfgItem.toBoolean(true);
            }

            cfgItem = params.getItem("enableAutoFill");
            if (cfgItem != null) {
                settings.enableAutoFill = cfgItem.toBoolean(true);
            }

            cfgItem = params.getItem("enableForceFraudWarning");
            if (cfgItem != null) {
                settings.enableForceFraudWarning = cfgItem.toBoolean(true);
            }

            cfgItem = params.getItem("enableHttpProxy");
            if (cfgItem != null) {
                settings.enableHttpProxy = cfgItem.toBoolean(false);
            }

            // Proxy address and port are read only when the proxy is enabled, falling back to the
            // current values: an empty address and port 0.
            if (settings.enableHttpProxy) {
                settings.proxyAddress = params.getString("ipAddressOfProxyServer", settings.proxyAddress);
                settings.proxyPort = params.getInt("portOfProxyServer", settings.proxyPort);
            }
            bC.settings = settings;
        } catch (Exception e) {
            Logger3.debug(logTag, e.getMessage());
        }
        return bC;
    }

}
