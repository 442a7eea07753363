/*
 * Holds browser options for one BrowserConfig; every feature defaults to enabled except the HTTP
 * proxy, whose address starts empty and whose port starts at 0.
 */
package unnamed;

public class BrowserSettings {

    final BrowserConfig owner;

    public boolean enableCookies;
    public boolean enablePopUps;
    public boolean enableJavaScript;
    public boolean enableAutoFill;
    public boolean enableForceFraudWarning;
    public boolean enableHttpProxy;
    public String proxyAddress;
    public int proxyPort;

    public BrowserSettings(BrowserConfig owner) {
        this.owner = owner;
        enableCookies = true;
        enablePopUps = true;
        enableJavaScript = true;
        enableAutoFill = true;
        enableForceFraudWarning = true;
        enableHttpProxy = false;
        proxyAddress = "";
    }
}
