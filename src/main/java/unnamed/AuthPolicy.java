package unnamed;

import android.os.Build;

/**
 * Holds passcode rules from the "authSettings" payload. Any field the payload omits or sends with
 * the wrong type keeps its reset() default, and several of those defaults come from the subclass
 * hooks below.
 */
public abstract class AuthPolicy implements AuthPolicyView {
    private static final String TAG = AuthPolicy.class.getSimpleName();
    private boolean enforcePassword;
    private boolean enforceCorporateCredentialAuth;
    private int minLength;
    private int idleTimeEnterpriseDlp;
    private boolean allowSimple;
    private boolean requireAlphanumeric;
    private int history;
    private int maxPinAgeInDays;
    private int minComplexChars;
    private int maxFailedAttempts;
    private boolean usePasscodeForEncryption;
    private int passcodeEncryptionCacheExpiry;
    private boolean disablePinSetting;
    private boolean useAdPasscodeAuth;
    private int allowedTimeForOfflineAuth;

    @Override
    public boolean isEnforcePassword() {
        return this.enforcePassword;
    }

    @Override
    public int getMinLength() {
        return this.minLength;
    }

    @Override
    public int getMaxLength() {
        return this.idleTimeEnterpriseDlp;
    }

    public boolean isAllowSimple() {
        return this.allowSimple;
    }

    @Override
    public boolean isRequireAlphanumeric() {
        return this.requireAlphanumeric;
    }

    @Override
    public int getHistoryCount() {
        return this.history;
    }

    @Override
    public int getMaxAge() {
        return this.maxPinAgeInDays;
    }

    @Override
    public int getMinComplex() {
        return this.minComplexChars;
    }

    @Override
    public int getMaxFailures() {
        return this.maxFailedAttempts;
    }

    @Override
    public boolean isDisablePinSetting() {
        return this.disablePinSetting;
    }

    @Override
    public int getLockTimeout() {
        return this.passcodeEncryptionCacheExpiry;
    }

    @Override
    public boolean isUsePasscodeForEncryption() {
        // Below API level 19 this is always false, whatever the payload says.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && this.usePasscodeForEncryption;
    }

    @Override
    public boolean isUseAdPasscodeAuth() {
        // Same API level 19 gate as isUsePasscodeForEncryption().
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && this.useAdPasscodeAuth;
    }

    @Override
    public int getGracePeriod() {
        return this.allowedTimeForOfflineAuth;
    }

    @Override
    public boolean applyPolicy(ConfigValue policy) {
        ConfigDictionary root = (ConfigDictionary)policy;
        ConfigArray policyData = (ConfigArray)root.get("PolicyData");
        ConfigValue[] payloads = policyData.getValues();
        int count = payloads.length;

        for(int index = 0; index < count; ++index) {
            ConfigValue payload = payloads[index];
            ConfigDictionary payloadSettings = (ConfigDictionary)payload;
            ConfigString identifier = (ConfigString)payloadSettings.get("PayloadIdentifier");
            if (identifier != null && "authSettings".equals(identifier.getContent())) {
                log(3, TAG, identifier.getContent() + " payload found.");
                this.readSettings(payloadSettings);
                return true;
            }
        }

        log(3, TAG, this.toString());
        return true;
    }

    private void readSettings(ConfigDictionary settings) {
        // Keys are matched exactly as written here, so each string must match the payload spelling
        // character for character.
        if (settings != null) {
            if (settings.get("enforcePassword") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("enforcePassword");
                if (value != null && value.isBoolean()) {
                    this.enforcePassword = value.boolValue();
                }
            }

            if (settings.get("enforeceAuthenticationUsingCorporateCredential") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("enforeceAuthenticationUsingCorporateCredential");
                if (value != null && value.isBoolean()) {
                    this.enforceCorporateCredentialAuth = value.boolValue();
                }
            }

            if (settings.get("allowIdleTimeEnterpriseDLP") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("allowIdleTimeEnterpriseDLP");
                // Integer fields accept only integer scalars. A boolean or string value leaves the
                // previous number in place.
                if (value != null && value.isInteger()) {
                    this.idleTimeEnterpriseDlp = value.intValue();
                }
            }

            if (settings.get("allowSimple") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("allowSimple");
                if (value != null && value.isBoolean()) {
                    this.allowSimple = value.boolValue();
                }
            }

            if (settings.get("requireAlphanumeric") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("requireAlphanumeric");
                if (value != null && value.isBoolean()) {
                    this.requireAlphanumeric = value.boolValue();
                }
            }

            if (settings.get("minComplexChars") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("minComplexChars");
                if (value != null && value.isInteger()) {
                    this.minComplexChars = value.intValue();
                }
            }

            if (settings.get("maxPINAgeInDays") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("maxPINAgeInDays");
                if (value != null && value.isInteger()) {
                    this.maxPinAgeInDays = value.intValue();
                }
            }

            if (settings.get("history") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("history");
                if (value != null && value.isInteger()) {
                    this.history = value.intValue();
                }
            }

            if (settings.get("maxFailedAttempts") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("maxFailedAttempts");
                if (value != null && value.isInteger()) {
                    this.maxFailedAttempts = value.intValue();
                }
            }

            if (settings.get("minLength") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("minLength");
                if (value != null && value.isInteger()) {
                    this.minLength = value.intValue();
                }
            }

            // The key spelling differs from the field name; the payload must use this exact key.
            if (settings.get("usePasscodeForEncyption") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("usePasscodeForEncyption");
                if (value != null && value.isBoolean()) {
                    this.usePasscodeForEncryption = value.boolValue();
                }
            }

            if (settings.get("passcodeEncryptionCacheExpiry") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("passcodeEncryptionCacheExpiry");
                if (value != null && value.isInteger()) {
                    this.passcodeEncryptionCacheExpiry = value.intValue();
                }
            }

            if (settings.get("useADPasscodeAuth") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("useADPasscodeAuth");
                if (value != null && value.isBoolean()) {
                    this.useAdPasscodeAuth = value.boolValue();
                }
            }

            if (settings.get("allowedTimeForOfflineAuth") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("allowedTimeForOfflineAuth");
                if (value != null && value.isInteger()) {
                    this.allowedTimeForOfflineAuth = value.intValue();
                }
            }

            if (settings.get("disablePinSetting") != null) {
                ConfigScalar value = (ConfigScalar)settings.get("disablePinSetting");
                if (value != null && value.isBoolean()) {
                    this.disablePinSetting = value.boolValue();
                }
            }

        }
    }

    @Override
    public void reset() {
        // Every field is set here, in a fixed order, so a second session cannot inherit values
        // from the first.
        this.enforcePassword = false;
        this.enforceCorporateCredentialAuth = false;
        // These defaults come from the subclass hooks, which reset() calls every time it runs.
        this.minLength = this.getDefaultMinLength();
        this.idleTimeEnterpriseDlp = this.getDefaultIdleTimeEnterpriseDlp();
        this.allowSimple = true;
        this.requireAlphanumeric = false;
        this.minComplexChars = this.getDefaultMinComplexChars();
        this.maxPinAgeInDays = this.getDefaultMaxPinAgeDays();
        this.history = this.getDefaultHistory();
        this.maxFailedAttempts = this.getDefaultMaxFailedAttempts();
        this.usePasscodeForEncryption = false;
        // Unlike the others, this default has no hook. It is fixed at the largest int, so any
        // value from the payload is smaller.
        this.passcodeEncryptionCacheExpiry = Integer.MAX_VALUE;
        this.useAdPasscodeAuth = false;
        this.allowedTimeForOfflineAuth = this.getDefaultOfflineAuthTime();
    }

    /**
     * Hooks that supply the reset() defaults. Each is called on every reset(), not once.
     */
    protected abstract int getDefaultMaxPinAgeDays();

    protected abstract int getDefaultIdleTimeEnterpriseDlp();

    protected abstract int getDefaultMinLength();

    protected abstract int getDefaultMaxFailedAttempts();

    protected abstract int getDefaultMinComplexChars();

    protected abstract int getDefaultHistory();

    protected abstract int getDefaultOfflineAuthTime();
}
