/*
 * Applies an account-addition restriction policy to each account type that the device account
 * policy reports as supported. applyPolicy gets that list from getSupportedAccountTypes. For each
 * type it then either clears the blacklist and whitelist and refills them from the config, or only
 * clears them. Each of the four list helpers looks up DeviceAccountPolicy afresh through
 * getDeviceAccountPolicy. Each one reports a null policy, SecurityException or
 * IllegalArgumentException through Logger3.warn and returns false instead of throwing.
 */
package unnamed;

import android.app.enterprise.DeviceAccountPolicy;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.sec.enterprise.knox.EnterpriseContainerManager;

import java.util.List;

/**
 * Keeps no policy state of its own; the lists live behind DeviceAccountPolicy and are re-read on
 * every call.
 */
public class AccountRestrictionManager {

    private static final String TAG = DeviceUtils.class.getSimpleName();
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static AccountRestrictionManager instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static AccountRestrictionManager getInstance() {
        if (instance == null) {
            instance = new AccountRestrictionManager();
        }
        return instance;
    }

    /**
     * config must be non-null. When the supported types come back null, nothing is changed. Helper
     * results are ignored, so a failure on one type does not stop the remaining types from being
     * processed.
     */
    public void applyPolicy(AccountPolicyConfig config) {
        List<String> supportedAccountTypes = getSupportedAccountTypes();

        // The config flag decides between replacing both lists and only emptying them.
        boolean isAdditionRestriction = config.configureKnoxAccounts;

        if (supportedAccountTypes != null) {
            for (String type : supportedAccountTypes) {
                if (isAdditionRestriction) {
                    // Clearing before adding makes the lists match the config instead of growing
                    // across calls: a blacklist of [a] with a config of [b] ends as [b], not [a,
                    // b]. A null account list leaves the cleared list empty, because
                    // addToBlacklist skips a null list.
                    clearBlacklist(type);
                    addToBlacklist(type, config.blacklistedAccounts);
                    clearWhitelist(type);
                    addToWhitelist(type, config.exceptions);
                } else {
                    // With the flag off, both lists for the type are left empty.
                    clearBlacklist(type);
                    clearWhitelist(type);
                }
            }
        }

    }

    /**
     * Returns null when the policy is unavailable or either caught exception occurs, and
     * applyPolicy treats null as nothing to process.
     */
    private List<String> getSupportedAccountTypes() {
        List<String> accountTypes = null;
        try {
            DeviceAccountPolicy devAccountPolicy = getDeviceAccountPolicy();
            if (devAccountPolicy != null) {
                accountTypes = devAccountPolicy.getSupportedAccountTypes();
            } else {
                Logger3.warn(TAG, "DeviceAccountPolicy is NULL");
            }
        } catch (SecurityException e) {
            Logger3.warn(TAG, e, "SecurityException while get supported account types: ");
        } catch (IllegalArgumentException e) {
            Logger3.warn(TAG, e, "IllegalArgumentException while get supported account types: ");
        }
        return accountTypes;
    }

    /**
     * Returns true only when the platform call reports success. A null account list takes the same
     * branch and message as a null policy.
     */
    private boolean addToBlacklist(String type, List<String> accountList) {
        boolean result = false;
        try {
            DeviceAccountPolicy devAccountPolicy = getDeviceAccountPolicy();
            if (devAccountPolicy != null && accountList != null) {
                result = devAccountPolicy.addAccountsToAdditionBlackList(type, accountList);
                if (result) {
                    // The space-joined account names are built only for the success message.
                    String accountsStr = DeviceUtils.joinStrings(accountList, " ");
                    Logger3.debug(TAG,
                            new String[] {"Added ", accountsStr, " to blacklist of type : ", type});
                } else {
                    Logger3.debug(TAG, "Unable to add account to blacklist");
                }
            } else {
                Logger3.warn(TAG, "DeviceAccountPolicy is NULL");
            }
        } catch (SecurityException e) {
            Logger3.warn(TAG, e, "SecurityException while adding accounts to addition blacklist: ");
        } catch (IllegalArgumentException e) {
            Logger3.warn(TAG, e,
                    "IllegalArgumentException while adding accounts to addition blacklist : ");
        }
        return result;
    }

    /**
     * Empties the addition blacklist for one type and returns the platform result, or false on a
     * null policy or a caught exception.
     */
    private boolean clearBlacklist(String type) {
        boolean result = false;
        try {
            DeviceAccountPolicy devAccountPolicy = getDeviceAccountPolicy();
            if (devAccountPolicy != null) {
                result = devAccountPolicy.clearAccountsFromAdditionBlackList(type);
                if (result) {
                    Logger3.debug(TAG,
                            new String[] {"Cleared accounts from addition blacklist ", type});
                } else {
                    Logger3.debug(TAG, "Unable clear accounts from addition blacklist ");
                }
            } else {
                Logger3.warn(TAG, "DeviceAccountPolicy is NULL");
            }
        } catch (SecurityException e) {
            Logger3.warn(TAG, e,
                    "SecurityException while clearing accounts from addition blacklist: ");
        } catch (IllegalArgumentException e) {
            Logger3.warn(TAG, e,
                    "IllegalArgumentException while clearing accounts from addition blacklist : ");
        }
        return result;
    }

    /**
     * Mirrors addToBlacklist against the addition whitelist; applyPolicy passes the config's
     * exceptions here.
     */
    private boolean addToWhitelist(String type, List<String> accountList) {
        boolean result = false;
        try {
            DeviceAccountPolicy devAccountPolicy = getDeviceAccountPolicy();
            if (devAccountPolicy != null && accountList != null) {
                result = devAccountPolicy.addAccountsToAdditionWhiteList(type, accountList);
                if (result) {
                    String accountsStr = DeviceUtils.joinStrings(accountList, " ");
                    Logger3.debug(TAG,
                            new String[] {"Added ", accountsStr, " to addition whitelist of type : ", type});
                } else {
                    Logger3.debug(TAG, "Unable to add account to addition whitelist");
                }
            } else {
                Logger3.warn(TAG, "DeviceAccountPolicy is NULL");
            }
        } catch (SecurityException e) {
            Logger3.warn(TAG, e, "SecurityException while adding accounts to addition whitelist: ");
        } catch (IllegalArgumentException e) {
            Logger3.warn(TAG, e, "IllegalArgumentException while adding accounts to addition whitelist : ");
        }
        return result;
    }

    /**
     * Empties the addition whitelist for one type, with the same null and exception handling as
     * clearBlacklist.
     */
    private boolean clearWhitelist(String type) {
        boolean result = false;
        try {
            DeviceAccountPolicy devAccountPolicy = getDeviceAccountPolicy();
            if (devAccountPolicy != null) {
                result = devAccountPolicy.clearAccountsFromAdditionWhiteList(type);
                if (result) {
                    Logger3.debug(TAG,
                            new String[] {"Cleared accounts from addition whiteList ", type});
                } else {
                    Logger3.debug(TAG, "Unable clear accounts from addition whiteList ");
                }
            } else {
                Logger3.warn(TAG, "DeviceAccountPolicy is NULL");
            }
        } catch (SecurityException e) {
            Logger3.warn(TAG, e,
                    "SecurityException while clearing accounts from addition blacklist: ");
        } catch (IllegalArgumentException e) {
            Logger3.warn(TAG, e,
                    "IllegalArgumentException while clearing accounts from addition blacklist : ");
        }
        return result;
    }

    /**
     * Checks ControlApplication.isOnline first, so it returns null when offline or when no
     * container manager is available. Nothing is cached, so each helper call repeats this lookup.
     */
    private DeviceAccountPolicy getDeviceAccountPolicy() {
        DeviceAccountPolicy devAccountPolicy = null;
        if (ControlApplication.getInstance().isOnline()) {
            EnterpriseContainerManager ecm =
                    ContainerManagerHelper.getInstance().getContainerManager();
            if (null != ecm) {
                devAccountPolicy = ecm.getDeviceAccountPolicy();
            }
        }
        return devAccountPolicy;
    }
}
