/*
 * Manages a single workplace account for the app through one shared instance, keeping it in a
 * field and saving its name, type and encrypted password to the secure store. getCurrentAccount
 * fills the field from the store on first use, and hasAccounts, addAccount and getAccount all go
 * through it. addAccount stores a new account only when the login check passes and no account
 * exists yet. Writes to the field and the store happen under the same static lock used for
 * creating the instance.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Responsible for handling workplace external account management
 *
 */

public class AppComponents implements WorkplaceAccountManager {

    private static final String logTag = AppComponents.class.getSimpleName();
    private static final Object lock = new Object();
    /**
     * Volatile, so the double-checked creation in getOrCreate hands other threads a fully built
     * instance.
     */
    private static volatile AppComponents instance;

    private final ControlApplication application;
    private WorkplaceAccount account;

    private AppComponents(final ControlApplication application) {
        this.application = application;
    }

    /**
     * Only the application passed on the first call is kept; later arguments are ignored.
     */
    public static AppComponents getOrCreate(final ControlApplication app) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppComponents(app);
                }
            }
        }
        return instance;
    }

    /**
     * Throws until getOrCreate has run at least once.
     */
    public static AppComponents getExistingInstance() {
        if (instance == null)
            throw new IllegalStateException("WPA:WorkplaceAccountService is not initialized. getInstance can't be called before initializing WorkplaceAccountService");
        return instance;
    }

    @Override
    public boolean isLoggedIn() {
        AppSettings settings = application.getProfileProvider();
        // Any one of the four checks being true counts as logged in, and evaluation stops at the
        // first true one.
        return isAllowed(settings) || isAccountCompliant(settings) || hasSettingsPolicy() || isValid(settings);
    }

    /**
     * Checks if the device's Workplace Account is Compliant
     */
    @Override
    public boolean isAccountCompliant( final AppSettings settings) {
        return settings.getComplianceSettings().isWorkplaceComplianceEnabled();
    }

    @Override
    public boolean isAllowed( final AppSettings settings) {
        return settings.getAccessSettings().isWorkplaceAccessAllowed();
    }

    @Override
    public boolean isValid( final AppSettings settings) {
        return settings.getValiditySettings().isValid();
    }

    @Override
    public boolean hasAccounts() {
        // Goes through getCurrentAccount, so this can be true after a restart once the stored
        // entries are loaded.
        return getCurrentAccount() != null;
    }


    @Override
    public WorkplaceAccount addAccount(final WorkplaceAccount newAccount) {
        // When an account already exists, for example one loaded from the store, the new account
        // is not stored but is still returned to the caller.
        if (isLoggedIn() && !hasAccounts()) {
            synchronized (lock) {
                account = newAccount;
                storeAccount(newAccount);
            }
            Logger3.info(logTag, "WPA:New workplace account configured");
        }
        return newAccount;
    }

    private String decryptPassword(final String encPassword) {
        // The password is encrypted and decrypted with the device username, so both directions
        // must see the same username.
        final String username = DeviceUtils.getUsername();
        return DeviceUtils.decryptValue(application, encPassword, username);
    }

    private void storeAccount(final WorkplaceAccount account) {
        // These three keys must match the ones read back in getCurrentAccount.
        final Map<String, String> accountMap = new HashMap<>(3);
        final String encValue = DeviceUtils.encryptValue(application, account.getPassword(), DeviceUtils.getUsername());
        accountMap.put("workplace.account.name", account.getName());
        accountMap.put("workplace.account.type", account.getType());
        accountMap.put("workplace.account.password", encValue);
        getSecureStore().putAll(accountMap);
    }

    @Override
    public WorkplaceAccount getAccount(String password) {
        // hasAccounts loads a stored account if needed, so the field is non-null past this check.
        if (!hasAccounts()) {
            throw new IllegalStateException("WPA: Trying to update account without configuring it");
        }
        synchronized (lock) {
            // Replaces the password of the existing account and saves it again rather than only
            // reading it.
            account.setPassword(password);
            storeAccount(account);
        }
        Logger3.info(logTag, "WPA:Updated workplace account with new password");
        return account;
    }

    public boolean hasSettingsPolicy() {
        return application.getProfileProvider().getSecuritySettings().isWorkplaceAccountPolicySet();
    }

    @Override
    public WorkplaceAccount getCurrentAccount() {
        if (account == null) {
            // get account from device security store
            Logger3.debug(logTag, "WPA:Fetching workplace account from secure db");
            final Map<String, String> prefs = getSecureStore().getStrings("workplace.account.name", "workplace.account.type", "workplace.account.password");
            // Builds the account only when the returned map holds all three entries; otherwise the
            // field stays null.
            if (prefs.size() == 3) {
                final String accountName = prefs.get("workplace.account.name");
                final String authType = prefs.get("workplace.account.type");
                synchronized (lock) {
                    // Another thread may have loaded the account between the unlocked null check
                    // and taking the lock.
                    if (account == null) {  //Make sure there was no previous thread that did this
                        account = new WorkplaceAccount(authType, accountName);
                        final String pwdStr = decryptPassword(prefs.get("workplace.account.password"));
                        account.setPassword(pwdStr);
                    }
                }
                // Logged even when another thread did the loading.
                Logger3.info(logTag, "WPA:Workplace account was already configured");
            }
        }
        return account;
    }

    private PreferenceStorage getSecureStore() {
        return application.getDataStore().getSecureStorage();
    }

    @Override
    public void clearAccounts() {
        synchronized (lock) {
            // Only the cached field is cleared; the stored entries remain, so the next
            // getCurrentAccount call loads them again.
            account = null;
            Logger3.info(logTag, "WPA:Removed workplace account");
        }
    }


}
