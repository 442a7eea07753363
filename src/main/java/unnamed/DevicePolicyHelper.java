/*
 * Wraps two policy sources behind one object. Browser settings go through the enterprise device
 * manager passed to the constructor. Password and admin figures go through the platform's device
 * policy service, looked up from the application singleton. Both sources are fetched anew on every
 * call, and the instance holds only the manager. The browser methods catch any exception, while
 * the platform methods catch none, so exceptions from the platform methods reach the caller.
 */
package unnamed;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.BrowserPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Context;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for the browser policy of the enterprise device manager, and for the password figures
 * the platform's device policy manager holds. A failed browser read or change answers false; the
 * exception is logged. A null admin reads the figure over all admins.
 */
public class DevicePolicyHelper {

    /**
     * Log tag for every warning written by the browser methods.
     */
    private static final String TAG = DeviceUtils.getSimpleClassName(DevicePolicyHelper.class);

    /**
     * Not null-checked here. If it is null, each browser method throws a NullPointerException
     * inside its try block, and that is caught, logged and answered like any other failure.
     */
    private final EnterpriseDeviceManager enterpriseDeviceManager;

    public DevicePolicyHelper(EnterpriseDeviceManager enterpriseDeviceManager) {
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    /**
     * Called inside each try block, so an error raised while fetching the policy is handled the
     * same way as an error from the setting itself.
     */
    private BrowserPolicy browser() {
        return enterpriseDeviceManager.getBrowserPolicy();
    }

    /**
     * The cast assumes the service is a DevicePolicyManager. Because none of the platform methods
     * wrap this call, any failure of the lookup or the cast surfaces to their callers.
     */
    private static DevicePolicyManager platform() {
        return (DevicePolicyManager) ControlApplication.getInstance()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public boolean getAutoFill() {
        try {
            return browser().getAutoFillSetting();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /**
     * The answer is the policy's own result. A false therefore cannot tell a refused change from a
     * caught exception, and the same holds for every setter below.
     */
    public boolean setAutoFill(boolean enable) {
        try {
            return browser().setAutoFillSetting(enable);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean getCookies() {
        try {
            return browser().getCookiesSetting();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean setCookies(boolean enable) {
        try {
            return browser().setCookiesSetting(enable);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean getFraudWarning() {
        try {
            return browser().getForceFraudWarningSetting();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean setFraudWarning(boolean enable) {
        try {
            return browser().setForceFraudWarningSetting(enable);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean getJavaScript() {
        try {
            return browser().getJavaScriptSetting();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean setJavaScript(boolean enable) {
        try {
            return browser().setJavaScriptSetting(enable);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean getPopUps() {
        try {
            return browser().getPopupsSetting();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean setPopUps(boolean enable) {
        try {
            return browser().setPopupsSetting(enable);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /**
     * On failure this answers null rather than false, so a null result may mean either that no
     * proxy is set or that the read failed.
     */
    public String getProxyString() {
        try {
            return browser().getHttpProxy();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return null;
        }
    }

    public boolean setProxy(String proxy) {
        try {
            return browser().setHttpProxy(proxy);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /**
     * Kept separate from setProxy, so removing the proxy needs no special proxy string.
     */
    public boolean clearProxy() {
        try {
            return browser().clearHttpProxy();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /**
     * A null list from the platform becomes a new empty list, so callers can iterate without a
     * null check. A non-null list is returned as the platform gave it.
     */
    public List<ComponentName> getActiveAdmins() {
        List<ComponentName> admins = platform().getActiveAdmins();
        return admins == null ? new ArrayList<ComponentName>() : admins;
    }

    /**
     * Takes no admin, so the answer covers the current password against whatever requirements the
     * platform holds.
     */
    public boolean isActivePasswordSufficient() {
        return platform().isActivePasswordSufficient();
    }

    /**
     * The admin is passed through unchanged. The result type is int here, but long for the two
     * timing figures below.
     */
    public int getMaximumFailedPasswordsForWipe(ComponentName admin) {
        return platform().getMaximumFailedPasswordsForWipe(admin);
    }

    public long getMaximumTimeToLock(ComponentName admin) {
        return platform().getMaximumTimeToLock(admin);
    }

    public long getPasswordExpirationTimeout(ComponentName admin) {
        return platform().getPasswordExpirationTimeout(admin);
    }

    public int getPasswordHistoryLength(ComponentName admin) {
        return platform().getPasswordHistoryLength(admin);
    }

    public int getPasswordMinimumSymbols(ComponentName admin) {
        return platform().getPasswordMinimumSymbols(admin);
    }

    /** The name is not used: the figure is read over all admins. */
    public long getPasswordExpiration(String adminName) {
        return platform().getPasswordExpiration(null);
    }

    /**
     * adminName is ignored, as in getPasswordExpiration.
     */
    public int getPasswordMinimumLength(String adminName) {
        return platform().getPasswordMinimumLength(null);
    }

    public int getPasswordQuality(String adminName) {
        return platform().getPasswordQuality(null);
    }
}
