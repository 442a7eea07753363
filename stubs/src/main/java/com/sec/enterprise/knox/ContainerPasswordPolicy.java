/*
 * Every getter ignores any admin argument it takes and returns a fixed value: 0 for each limit,
 * true for password visibility and false for isActivePasswordSufficient. Every setter, along with
 * enforcePwdChange and resetPassword, throws the SecurityException built by Licence.refused, so
 * none of them returns normally.
 */
package com.sec.enterprise.knox;

import android.content.ComponentName;
import java.util.List;

/**
 * Stand-in for the vendor Knox SDK's ContainerPasswordPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated Knox licence: no container exists,
 * reads give the defaults, and every change that needs the licence throws SecurityException.
 * No container exists, so no password rule is set and none is met.
 */
public class ContainerPasswordPolicy {
    public int getMaximumFailedPasswordsForDeviceDisable(ComponentName admin) {
        return 0;
    }

    public boolean setMaximumFailedPasswordsForDeviceDisable(ComponentName admin, int value) {
        throw Licence.refused("setMaximumFailedPasswordsForDeviceDisable");
    }

    public int getMaximumTimeToLock(ComponentName admin) {
        return 0;
    }

    public boolean setMaximumTimeToLock(ComponentName admin, int value) {
        throw Licence.refused("setMaximumTimeToLock");
    }

    public int getMinPasswordComplexChars(ComponentName admin) {
        return 0;
    }

    public boolean setMinPasswordComplexChars(ComponentName admin, int value) {
        throw Licence.refused("setMinPasswordComplexChars");
    }

    public int getPasswordExpires(ComponentName admin) {
        return 0;
    }

    public boolean setPasswordExpires(ComponentName admin, int value) {
        throw Licence.refused("setPasswordExpires");
    }

    public int getPasswordHistory(ComponentName admin) {
        return 0;
    }

    public boolean setPasswordHistory(ComponentName admin, int value) {
        throw Licence.refused("setPasswordHistory");
    }

    public int getPasswordMinimumLength(ComponentName admin) {
        return 0;
    }

    public boolean setPasswordMinimumLength(ComponentName admin, int value) {
        throw Licence.refused("setPasswordMinimumLength");
    }

    public int getPasswordQuality(ComponentName admin) {
        return 0;
    }

    public boolean setPasswordQuality(ComponentName admin, int value) {
        throw Licence.refused("setPasswordQuality");
    }

    public int getMaximumCharacterOccurences() {
        return 0;
    }

    public boolean setMaximumCharacterOccurrences(int value) {
        throw Licence.refused("setMaximumCharacterOccurrences");
    }

    public int getMaximumCharacterSequenceLength() {
        return 0;
    }

    public boolean setMaximumCharacterSequenceLength(int value) {
        throw Licence.refused("setMaximumCharacterSequenceLength");
    }

    public int getMaximumNumericSequenceLength() {
        return 0;
    }

    public boolean setMaximumNumericSequenceLength(int value) {
        throw Licence.refused("setMaximumNumericSequenceLength");
    }

    public int getMinimumCharacterChangeLength() {
        return 0;
    }

    public boolean setMinimumCharacterChangeLength(int value) {
        throw Licence.refused("setMinimumCharacterChangeLength");
    }

    public boolean isPasswordVisibilityEnabled() {
        return true;
    }

    public boolean setPasswordVisibilityEnabled(boolean visible) {
        throw Licence.refused("setPasswordVisibilityEnabled");
    }

    public boolean isActivePasswordSufficient() {
        return false;
    }

    public boolean setForbiddenStrings(List<String> strings) {
        throw Licence.refused("setForbiddenStrings");
    }

    public boolean enforcePwdChange() {
        throw Licence.refused("enforcePwdChange");
    }

    public boolean resetPassword() {
        throw Licence.refused("resetPassword");
    }
}
