/*
 * Pushes a passcode policy onto a Knox container's ContainerPasswordPolicy through one shared
 * instance. applyPasswordPolicy is the entry point. It either relaxes the rules when no passcode
 * is enforced, or routes each PasscodePolicy2 field through a private setter. It then requests a
 * password change if the active password no longer satisfies the result. Each setter fetches the
 * policy afresh through getContainerPasswordPolicy, which yields null when the application is
 * offline or no container manager exists, and most setters write only when the current value
 * differs. componentName must be set beforehand with setComponentName, because the per-admin
 * policy calls receive it.
 */
package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.sec.enterprise.knox.ContainerPasswordPolicy;
import com.sec.enterprise.knox.EnterpriseContainerManager;

import java.util.List;

public class ContainerPasswordManager {

    private static final String TAG = ContainerPasswordManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused afterwards, so the componentName stored on
     * it is shared by every caller.
     */
    private static ContainerPasswordManager instance;

    /**
     * Passed to every policy getter and setter that takes a ComponentName. It holds whatever
     * setComponentName last stored, or null if that was never called.
     */
    ComponentName componentName;

    /**
     * Return Singleton instance of ContainerPasswordManager
     */

    public static ContainerPasswordManager getInstance() {
        if (instance == null) {
            instance = new ContainerPasswordManager();
        }
        return instance;
    }

    /**
     * Set Component name
     *
     * @param componentName
     */

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }


    /**
     * Returns the container password policy from EnterpriseContainerManager
     */

    private ContainerPasswordPolicy getContainerPasswordPolicy() {
        // Stays null when the application is offline or ContainerManagerHelper has no container
        // manager, and every caller checks for that null before touching the policy.
        ContainerPasswordPolicy policy = null;
        // The policy is looked up again on each call rather than cached, so a connectivity change
        // between two setters in applyPasswordPolicy affects only the later ones.
        if (ControlApplication.getInstance().isOnline()) {
            final EnterpriseContainerManager containerManager = ContainerManagerHelper
                    .getInstance()
                    .getContainerManager();
            if (containerManager != null) {
                policy = containerManager.getPasswordPolicy();
            }
        }
        return policy;
    }

    /**
     * Set minimum password length
     *
     * @param length
     */

    private void setMinPasswordLength(int length) {
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();
            // Reading the current minimum first skips the write when it already matches; for
            // example, asking for 6 while the container already requires 6 makes no set call.
            if (policy != null && policy.getPasswordMinimumLength(componentName) != length) {
                policy.setPasswordMinimumLength(componentName, length);
            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is NULL");
            }

        } catch (SecurityException e) {
            // Both exception types are logged and swallowed, so one rejected setting does not stop
            // the remaining setters that applyPasswordPolicy calls after this one.
            Logger3.error(TAG, e, "SecurityException while getPasswordMinimumLength : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while getPasswordMinimumLength : ");
        }
    }

    /**
     * Set password quality
     * The requested value is compared with the current quality as is,
     * the mapped quality flag is what gets applied
     *
     * @param passwordQuality
     */

    private void setPasswordQuality(int passwordQuality) {
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();
            // The raw request is compared, but the mapped flag is written. For example, a numeric
            // request against a current alphanumeric quality differs, so alphanumeric is written
            // again.
            if (policy != null && policy.getPasswordQuality(componentName) != passwordQuality) {
                policy.setPasswordQuality(componentName, toPasswordQualityFlag(passwordQuality));

            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is null");
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while setPasswordQuality : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while setPasswordQuality : ");

        }
    }

    /**
     * Returns password quality, 0 if it can't be read
     */

    private int getPasswordQuality() {
        // Callers cannot tell an unreadable quality from a stored quality of 0, because both come
        // back as 0.
        int passwordQuality = 0;
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();
            if (policy != null) {
                passwordQuality = policy.getPasswordQuality(componentName);
            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is null");
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while setPasswordQuality : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while setPasswordQuality : ");

        }
        return passwordQuality;
    }

    /**
     * Converts a policy quality value to a PASSWORD_QUALITY_XXXX flag:
     * complex stays complex, anything else becomes alphanumeric
     */

    private int toPasswordQualityFlag(int passwordQuality) {
        int qualityFlag;
        // Only an exact complex value survives. Numeric, something, unspecified or any unknown int
        // all fall to the default and become alphanumeric.
        switch (passwordQuality) {
            case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                qualityFlag = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
                break;
            default:
                qualityFlag = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
                break;
        }
        return qualityFlag;
    }

    /**
     * Set password expiration time
     * If not set (-1111111111), 365 is used
     *
     * @param age
     */

    private void setPasswordExpiration(int age) {
        // A caller passing 90 keeps 90, and only the exact -1111111111 input is rewritten before
        // the comparison with the stored expiry.
        if (age == -1111111111) {
            age = 365;
        }
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();
            if (policy != null && policy.getPasswordExpires(componentName) != age) {
                policy.setPasswordExpires(componentName, age);
            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is NULL");
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while setPasswordExpires : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while setPasswordExpires : ");
        }
    }

    /**
     * Set max failed password
     * If not set (-1111111111), 10 is used
     *
     * @param failedAttempts
     */

    private boolean setMaxFailedPasswordsBeforeDisable
    (int failedAttempts) {
        boolean isSet = false;
        if (failedAttempts == -1111111111) {
            failedAttempts = 10;
        }
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();
            // isSet stays false both when the policy is missing and when the stored count already
            // equals the request, so false does not by itself mean failure.
            if (policy != null && policy.getMaximumFailedPasswordsForDeviceDisable(componentName) != failedAttempts) {
                isSet = policy.setMaximumFailedPasswordsForDeviceDisable(componentName, failedAttempts);
            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is NULL");
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while setMaximumFailedPasswordsForDeviceDisable : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while setMaximumFailedPasswordsForDeviceDisable : ");
        }
        return isSet;
    }

    /**
     * Set maximum idle time before device locks
     * If not set (-1111111111), 600 is used
     * The value is passed on multiplied by 60
     *
     * @param time
     */

    private boolean setMaximumTimeToLock
    (int time) {
        boolean isSet = false;
        if (time == -1111111111) {
            time = 600;
        }
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();
            // The stored value is compared in the scaled unit. With the default of 600, both the
            // comparison and the write use 36000; an input of 5 becomes 300.
            if (policy != null && policy.getMaximumTimeToLock(componentName) != time * 60) {
                isSet = policy.setMaximumTimeToLock(componentName, time * 60);
            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is  NULL");
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while setMaximumTimeToLock : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while setMaximumTimeToLock : ");
        }
        return isSet;
    }

    /**
     * Set password history
     * If not set (-1111111111), 99999 is used
     *
     * @param historyLength
     */

    private void setPasswordHistoryLength(int historyLength) {
        if (historyLength == -1111111111) {
            historyLength = 99999;
        }
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();
            if (policy != null && policy.getPasswordHistory(componentName) != historyLength) {
                policy.setPasswordHistory(componentName, historyLength);

            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is NULL");
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while setPasswordHistory : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while setPasswordHistory : ");
        }
    }

    /**
     * Set minimum password complex characters
     * For complex quality, 1 is used if not set (-1111111111);
     * for alphanumeric quality, 0 is always used
     *
     * @param complexCharacters
     */

    private void setMinPasswordComplexChars
    (int complexCharacters) {
        // The quality is read back from the container, so this depends on setPasswordQuality
        // having run first for the new quality to be seen. If the read fails and returns 0,
        // neither branch below matches.
        int currentQuality = getPasswordQuality();
        // In the complex case, an explicit count such as 3 is kept and only -1111111111 is
        // replaced. A quality that is neither complex nor alphanumeric passes the argument through
        // as given.
        if (currentQuality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX
                && complexCharacters == -1111111111) {
            complexCharacters = 1;

        } else if (currentQuality == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC) {
            complexCharacters = 0;
        }
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();
            if (policy != null && policy.getMinPasswordComplexChars(componentName) != complexCharacters) {
                policy.setMinPasswordComplexChars(componentName, complexCharacters);

            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is null");
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while setMinPasswordComplexChars : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while setMinPasswordComplexChars : ");

        }
    }

    /**
     * Set maximum character occurrences
     * If not set (-1111111111), 0 is used
     *
     * @param occurrences
     */

    private boolean setMaxCharacterOccurrences
    (int occurrences) {
        boolean isSet = false;
        if (occurrences == -1111111111) {
            occurrences = 0;
        }
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();

            // This getter and setter, like the numeric-sequence, character-sequence,
            // character-change and visibility ones, take no componentName, so they act on the
            // container policy without the stored component.
            if (policy != null && policy.getMaximumCharacterOccurences() != occurrences) {
                isSet = policy.setMaximumCharacterOccurrences(occurrences);
            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is null");
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while setMaximumCharacterOccurrences : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while setMaximumCharacterOccurrences : ");

        }
        return isSet;
    }

    /**
     * Set maximum numeric sequence length
     * If not set (-1111111111), 0 is used
     *
     * @param length
     */

    private boolean setMaxNumericSequenceLength
    (int length) {
        boolean isSet = false;
        if (length == -1111111111) {
            length = 0;
        }
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();
            if (policy != null && policy.getMaximumNumericSequenceLength() != length) {
                isSet = policy.setMaximumNumericSequenceLength(length);
            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is null");
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while setMaximumNumericSequenceLength : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while setMaximumNumericSequenceLength : ");

        }
        return isSet;
    }

    /**
     * Set maximum character sequence length
     * If not set (-1111111111), 0 is used
     *
     * @param length
     */

    private boolean setMaxCharacterSequenceLength
    (int length) {
        boolean isSet = false;
        if (length == -1111111111) {
            length = 0;
        }
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();

            if (policy != null && policy.getMaximumCharacterSequenceLength() != length) {
                isSet = policy.setMaximumCharacterSequenceLength(length);

            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is null");
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while setMaximumCharacterSequenceLength : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while setMaximumCharacterSequenceLength : ");
        }
        return isSet;
    }

    /**
     * Set minimum character change length
     * If not set (-1111111111), 0 is used
     *
     * @param length
     */

    private boolean setMinCharacterChangeLength(int length) {
        boolean isSet = false;
        if (length == -1111111111) {
            length = 0;
        }
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();

            if (policy != null && policy.getMinimumCharacterChangeLength() != length) {
                isSet = policy.setMinimumCharacterChangeLength(length);

            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is null");
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while setMinimumCharacterChangeLength : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while setMinimumCharacterChangeLength : ");
        }
        return isSet;
    }

    /**
     * Set password visibility
     *
     * @param visible
     */

    private boolean setPasswordVisibility(boolean visible) {
        boolean isVisibilitySet = false;
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();
            // The write happens only when the current visibility differs, so requesting the
            // visibility that is already in effect returns false.
            if (policy != null && policy.isPasswordVisibilityEnabled() != visible) {
                isVisibilitySet = policy.setPasswordVisibilityEnabled(visible);

            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is null");
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while setPasswordVisibilityEnabled : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while setPasswordVisibilityEnabled : ");
        }
        return isVisibilitySet;
    }

    /**
     * Set forbidden string list
     *
     * @param list
     */

    private boolean setForbiddenStrings(List<String> list) {
        boolean isSet = false;
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();
            // Unlike the other setters, this one does no comparison with the current value, so the
            // list is written on every call, whatever it holds.
            if (policy != null) {
                isSet = policy.setForbiddenStrings(list);
            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is null");
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while setForbiddenStrings : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while setForbiddenStrings : ");
        }
        return isSet;
    }


    /**
     * Enforce password change for the existing policy if current password
     * does not follow the new policy
     */

    private boolean enforcePasswordChange() {

        boolean isPasswordEnforced = false;
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();

            if (policy != null) {
                // Called last by applyPasswordPolicy, so the sufficiency check is made against all
                // settings just applied. A sufficient password leaves isPasswordEnforced false.
                boolean isGoodPassword = policy.isActivePasswordSufficient();
                if (!isGoodPassword) {
                    Logger3.info(TAG, "Existing password is not sufficient, enforcing password change");
                    isPasswordEnforced = policy.enforcePwdChange();
                } else {
                    Logger3.info(TAG, "Existing password is sufficient, so not enforcing password change");
                }
            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is null");
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while enforcePasswordChange : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while enforcePasswordChange : ");
        }
        return isPasswordEnforced;

    }

    /**
     * Reset the container password
     */

    public boolean resetPassword() {
        boolean isPasswordReset = false;
        try {
            ContainerPasswordPolicy policy = getContainerPasswordPolicy();
            if (policy != null) {
                // The boolean from the container is both logged and returned, and it stays false
                // when the policy could not be obtained or an exception was caught.
                isPasswordReset = policy.resetPassword();
                if (isPasswordReset) {
                    Logger3.info(TAG, "Reset password sucessfull");
                } else {
                    Logger3.info(TAG, "Unable to reset passcode");
                }
            } else {
                Logger3.warn(TAG, "ContainerPasswordPolicy is null");
            }

        } catch (SecurityException e) {
            Logger3.error(TAG, e, "SecurityException while resetPassword : ");

        } catch (IllegalArgumentException e) {
            Logger3.error(TAG, e, "IllegalArgumentException while resetPassword : ");
        }
        return isPasswordReset;

    }

    /**
     * Apply password policy on knox container
     *
     * @param passcodePolicy
     */

    public void applyPasswordPolicy(PasscodePolicy2 passcodePolicy) {

        // With no passcode enforced, only five settings are relaxed. Visibility, sequence limits,
        // occurrences, forbidden strings, expiry, change length and failed-attempt limits keep
        // whatever the container already had.
        if (!passcodePolicy.enforcePasscode) {
            setMinPasswordLength(0);
            setPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
            setMinPasswordComplexChars(0);
            // 0 scales to 0 * 60 = 0, so the lock timeout is cleared rather than defaulted; the
            // 600-minute fallback applies only to -1111111111.
            setMaximumTimeToLock(0);
            setPasswordHistoryLength(0);

        } else {
            setMinPasswordLength(passcodePolicy.minimumPasscodeLength);
            setPasswordVisibility(passcodePolicy.showPasscode);
            // Quality must be applied before setMinPasswordComplexChars, which reads the quality
            // back from the container to choose between keeping, defaulting or zeroing the
            // complex-character count.
            setPasswordQuality(passcodePolicy.passcodeQuality);
            setMaxNumericSequenceLength(passcodePolicy.maxNumericLength);
            setMaxCharacterSequenceLength(passcodePolicy.maxCharacterLength);
            setMaxCharacterOccurrences(passcodePolicy.maxOccurenceCharacter);
            setMinPasswordComplexChars(passcodePolicy.minComplexCharacters);
            setForbiddenStrings(passcodePolicy.forbiddenStrings);
            setPasswordExpiration(passcodePolicy.maxPasscodeAge);
            setMinCharacterChangeLength(passcodePolicy.minPasscodeChange);
            setMaximumTimeToLock(passcodePolicy.autoLockIdleTime);
            setPasswordHistoryLength(passcodePolicy.passcodeHistory);
            // The boolean results of this and the other setters are discarded here, so a failed
            // setting only shows up in the log.
            setMaxFailedPasswordsBeforeDisable(passcodePolicy.failedAttempts);
        }
        // Runs in both branches, so relaxing the rules can also trigger a forced change if the
        // container still judges the active password insufficient.
        enforcePasswordChange();
    }

}
