package android.app.enterprise;

/**
 * Stand-in for the vendor enterprise SDK's BrowserPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 */
public class BrowserPolicy {
    public boolean getAutoFillSetting() {
        return true;
    }

    public boolean getCookiesSetting() {
        return true;
    }

    public boolean getForceFraudWarningSetting() {
        return false;
    }

    public boolean getJavaScriptSetting() {
        return true;
    }

    public boolean getPopupsSetting() {
        return true;
    }

    public boolean setAutoFillSetting(boolean enable) {
        throw Licence.refused("setAutoFillSetting");
    }

    public boolean setCookiesSetting(boolean enable) {
        throw Licence.refused("setCookiesSetting");
    }

    public boolean setForceFraudWarningSetting(boolean enable) {
        throw Licence.refused("setForceFraudWarningSetting");
    }

    public boolean setJavaScriptSetting(boolean enable) {
        throw Licence.refused("setJavaScriptSetting");
    }

    public boolean setPopupsSetting(boolean enable) {
        throw Licence.refused("setPopupsSetting");
    }

    public boolean setHttpProxy(String proxy) {
        throw Licence.refused("setHttpProxy");
    }

    public boolean clearHttpProxy() {
        throw Licence.refused("clearHttpProxy");
    }

    public String getHttpProxy() {
        return null;
    }
}
