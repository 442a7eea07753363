/*
 * Builds a flat settings object from a policy bundle's config items. fromPolicy looks up each key
 * and overwrites a field's default only when that key is present. The text goes through one of
 * four private parsers that never throw and fall back to -1, false, UNLIMITED or INVALID. The
 * passcode keys are read only when enforceTouchdownPasscode parses as true, so otherwise those
 * fields keep their defaults. Some values are scaled after parsing: idle lock time is multiplied
 * by 60 and both size limits by 1024, except when the value is -1.
 */
package unnamed;

public class DeviceSecuritySettings {
    /**
     * Gates the reading of the seven passcode fields below; while false they keep these defaults.
     */
    public boolean enforcePasscode = false;
    public PasscodeQuality passcodeQuality = PasscodeQuality.INVALID;
    /**
     * -1 marks a limit that was not given; parseInt also returns -1 for unparsable text, so the
     * two cases look the same.
     */
    public int minPasscodeLength = -1;
    public int minComplexCharLength = -1;
    public int maxPasscodeAge = -1;
    /**
     * Stored as the parsed value times 60, e.g. 5 becomes 300; -1 is left unscaled.
     */
    public int idleAutoLockTime = -1;
    public int passcodeHistory = -1;
    public int maxFailedPasscodeAttempts = -1;

    public boolean encryptEmail = false;
    public boolean encryptAttachments = false;
    public boolean allowBackupEmail = false;
    public boolean disableCopyToPhoneBook = false;
    public boolean disableCopyPaste = false;
    public boolean allowHtmlEmail = false;
    public boolean suppressTouchdownPasscode = false;

    /**
     * Stored as the parsed value times 1024, e.g. 10 becomes 10240; -1 is left unscaled.
     */
    public int maxEmailSize = -1;
    /**
     * UNLIMITED is also what parseAgeLimit returns for empty or unrecognised text, so a missing
     * key and a bad value end the same way.
     */
    public AgeLimit maxEmailAge = AgeLimit.UNLIMITED;
    public AgeLimit maxCalendarAge = AgeLimit.UNLIMITED;
    public boolean allowAttachments = false;
    public int maxAttachmentSize = -1;
    /**
     * Taken as raw text from the setSignature key with no parsing; stays null when that key is
     * absent.
     */
    public String signature = null;
    public boolean allowUserToModifySignature = false;

    public boolean manualSyncWhenRoaming = false;
    public boolean enableTouchDownWidgets = false;
    
    /**
     * policy and its params must not be null, since params.getItem is called on them without a
     * check; each absent key leaves that field's default in place.
     */
    static DeviceSecuritySettings fromPolicy(PolicyBundle policy) {
        DeviceSecuritySettings ds = new DeviceSecuritySettings();
        ConfigSettings params = policy.params;

        ConfigItem2 enforceTouchdownPasscode = params.getItem("enforceTouchdownPasscode");
        if (enforceTouchdownPasscode != null) {
            ds.enforcePasscode = parseBoolean(enforceTouchdownPasscode.value);
        }

        // Passcode keys are skipped unless enforcement is on, so a policy with passcode limits but
        // no true enforcement flag yields all -1 and INVALID.
        if (ds.enforcePasscode) {
            ConfigItem2 passcodeQuality = params.getItem("passcodeQuality");
            if (passcodeQuality != null) {
                ds.passcodeQuality = parseQuality(passcodeQuality.value);
            }

            ConfigItem2 minPassCodeLength = params.getItem("minPassCodeLength");
            if (minPassCodeLength != null) {
                ds.minPasscodeLength = parseInt(minPassCodeLength.value);
            }

            ConfigItem2 minComplexCharLength = params.getItem("minComplexCharLength");
            if (minComplexCharLength != null) {
                ds.minComplexCharLength = parseInt(minComplexCharLength.value);
            }

            ConfigItem2 maxPasscodeAge = params.getItem("maxPasscodeAge");
            if (maxPasscodeAge != null) {
                ds.maxPasscodeAge = parseInt(maxPasscodeAge.value);
            }

            ConfigItem2 idleAutoLockTime = params.getItem("idleAutoLockTime");
            if (idleAutoLockTime != null) {
                ds.idleAutoLockTime = parseInt(idleAutoLockTime.value);
                // -1 is excluded so the unset marker survives; any other value, 0 and negatives
                // included, is multiplied in int arithmetic, so inputs above 35,791,394 wrap
                // around.
                if (ds.idleAutoLockTime != -1) {
                    ds.idleAutoLockTime = ds.idleAutoLockTime * 60;
                }
            }

            ConfigItem2 passcodeHistory = params.getItem("passcodeHistory");
            if (passcodeHistory != null) {
                ds.passcodeHistory = parseInt(passcodeHistory.value);
            }

            ConfigItem2 maxFailedPasscodeAttempts = params.getItem("maxFailedPasscodeAttempts");
            if (maxFailedPasscodeAttempts != null) {
                ds.maxFailedPasscodeAttempts = parseInt(maxFailedPasscodeAttempts.value);
            }
        }

        // The key is looked up exactly as spelled here, so a policy must use this spelling to set
        // encryptEmail.
        ConfigItem2 encrpytEmail = params.getItem("encrpytEmail");
        if (encrpytEmail != null) {
            ds.encryptEmail = parseBoolean(encrpytEmail.value);
        }

        ConfigItem2 encryptAttachments = params.getItem("encryptAttachments");
        if (encryptAttachments != null) {
            ds.encryptAttachments = parseBoolean(encryptAttachments.value);
        }

        ConfigItem2 allowBackupEmail = params.getItem("allowBackupEmail");
        if (allowBackupEmail != null) {
            ds.allowBackupEmail = parseBoolean(allowBackupEmail.value);
        }

        ConfigItem2 disableCopyToPhoneBook = params.getItem("disableCopyToPhoneBook");
        if (disableCopyToPhoneBook != null) {
            ds.disableCopyToPhoneBook = parseBoolean(disableCopyToPhoneBook.value);
        }

        ConfigItem2 disableCopyPaste = params.getItem("disableCopyPaste");
        if (disableCopyPaste != null) {
            ds.disableCopyPaste = parseBoolean(disableCopyPaste.value);
        }

        ConfigItem2 allowHtmlEmail = params.getItem("allowHtmlEmail");
        if (allowHtmlEmail != null) {
            ds.allowHtmlEmail = parseBoolean(allowHtmlEmail.value);
        }

        ConfigItem2 maxEmailSize = params.getItem("maxEmailSize");
        if (maxEmailSize != null) {
            ds.maxEmailSize = parseInt(maxEmailSize.value);
            // Only -1 skips scaling; the multiply is in int arithmetic, so inputs above 2,097,151
            // wrap around.
            if (ds.maxEmailSize != -1) {
                ds.maxEmailSize = ds.maxEmailSize * 1024;
            }
        }

        ConfigItem2 maxEmailAge = params.getItem("maxEmailAge");
        if (maxEmailAge != null) {
            ds.maxEmailAge = parseAgeLimit(maxEmailAge.value);
        }

        ConfigItem2 maxCalendarAge = params.getItem("maxCalendarAge");
        if (maxCalendarAge != null) {
            ds.maxCalendarAge = parseAgeLimit(maxCalendarAge.value);
        }

        ConfigItem2 allowAttachments = params.getItem("allowAttachments");
        if (allowAttachments != null) {
            ds.allowAttachments = parseBoolean(allowAttachments.value);
        }

        ConfigItem2 maxAttachmentSize = params.getItem("maxAttachmentSize");
        if (maxAttachmentSize != null) {
            ds.maxAttachmentSize = parseInt(maxAttachmentSize.value);
            // Same scaling as maxEmailSize: times 1024 unless -1, e.g. 512 becomes 524288.
            if (ds.maxAttachmentSize != -1) {
                ds.maxAttachmentSize = ds.maxAttachmentSize * 1024;
            }
        }

        ConfigItem2 setSignature = params.getItem("setSignature");
        if (setSignature != null) {
            // The value is stored as given; an item present with a null value still leaves
            // signature null.
            ds.signature = setSignature.value;
        }

        ConfigItem2 allowUserToModifySignature = params.getItem("allowUserToModifySignature");
        if (allowUserToModifySignature != null) {
            ds.allowUserToModifySignature = parseBoolean(allowUserToModifySignature.value);
        }

        ConfigItem2 manualSyncWhenRoaming = params.getItem("manualSyncWhenRoaming");
        if (manualSyncWhenRoaming != null) {
            ds.manualSyncWhenRoaming = parseBoolean(manualSyncWhenRoaming.value);
        }

        ConfigItem2 enableTouchDownWidgets = params.getItem("enableTouchDownWidgets");
        if (enableTouchDownWidgets != null) {
            ds.enableTouchDownWidgets = parseBoolean(enableTouchDownWidgets.value);
        }

        ConfigItem2 suppressTouchdownPasscode = params.getItem("suppressTouchdownPasscode");
        if (suppressTouchdownPasscode != null) {
            ds.suppressTouchdownPasscode = parseBoolean(suppressTouchdownPasscode.value);
        }

        return ds;
    }

    /**
     * Returns -1 for null, empty or any text Integer.parseInt rejects, such as "12.5" or " 7"; a
     * literal "-1" also gives -1.
     */
    private static int parseInt(String val) {
        int res = -1;
        if (val == null || val.equals("")) {
            return res;
        }
        try {
            res = Integer.parseInt(val);
        } catch (Exception ignore) { }

        return res;
    }

    /**
     * Case-insensitive: "TRUE" or "True" give true, while any other text, such as "yes" or "1",
     * gives false.
     */
    private static boolean parseBoolean(String val) {
        if (val == null || val.equals("")) {
            return false;
        }

        return val.toLowerCase().equals("true");
    }

    /**
     * Matches enum names exactly and case-sensitively, so "ONE_WEEK" works but "one_week" does
     * not; empty text, unknown text and the name INVALID all give UNLIMITED.
     */
    private static AgeLimit parseAgeLimit(String val) {
        if (val == null || val.equals("")) {
            return AgeLimit.UNLIMITED;
        }

        if (val.equals(AgeLimit.UNLIMITED.name())) {
            return AgeLimit.UNLIMITED;
        } else if (val.equals(AgeLimit.ONE_DAY.name())) {
            return AgeLimit.ONE_DAY;
        } else if (val.equals(AgeLimit.THREE_DAYS.name())) {
            return AgeLimit.THREE_DAYS;
        } else if (val.equals(AgeLimit.ONE_WEEK.name())) {
            return AgeLimit.ONE_WEEK;
        } else if (val.equals(AgeLimit.TWO_WEEKS.name())) {
            return AgeLimit.TWO_WEEKS;
        } else if (val.equals(AgeLimit.ONE_MONTH.name())) {
            return AgeLimit.ONE_MONTH;
        } else if (val.equals(AgeLimit.THREE_MONTHS.name())) {
            return AgeLimit.THREE_MONTHS;
        } else if (val.equals(AgeLimit.SIX_MONTHS.name())) {
            return AgeLimit.SIX_MONTHS;
        }

        return AgeLimit.UNLIMITED;
    }

    /**
     * Exact, case-sensitive name match, so "numeric" in lower case falls through to INVALID, as do
     * null and empty text.
     */
    private static PasscodeQuality parseQuality(String val) {
        if (val == null || val.equals("")) {
            return PasscodeQuality.INVALID;
        }

        if (val.equals(PasscodeQuality.ALPHANUMERIC.name())) {
            return PasscodeQuality.ALPHANUMERIC;
        } else if (val.equals(PasscodeQuality.NUMERIC.name())) {
            return PasscodeQuality.NUMERIC;
        } else if (val.equals(PasscodeQuality.COMPLEX.name())) {
            return PasscodeQuality.COMPLEX;
        }

        return PasscodeQuality.INVALID;
    }
}
