/*
 * Holds the fields of one setting belonging to a profiles owner and tracks which of its username,
 * domain and password fields still carry placeholder text. resolveFlags turns those placeholders
 * into a flag sum, hasFlags reads it, and isApplicable compares it with the device's
 * missing-credential flags. The flags stay zero until resolveFlags runs.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

public class PlaceholderSetting {
    public String passwordField;
    public boolean enabled;
    public Phase2AuthType scope;
    String pattern;
    public String label;
    public String name;
    public String defaultValue;
    public String hint;
    public String value;
    public String usernameField;
    public String domainField;
    String suffix;
    String prefix;
    public EapType category;
    public SecurityType type;

    /**
     * Starts at zero and changes only in resolveFlags; it takes part in equals and hashCode, so
     * resolving can change both.
     */
    private int flags;

    /**
     * The owning profiles object; it is left out of equals and hashCode.
     */
    final WifiProfiles owner;

    public PlaceholderSetting(WifiProfiles profiles) {
        this.owner = profiles;
        this.flags = 0;
    }

    @Override
    public int hashCode() {
        // Mixes the same sixteen fields that equals compares, with each null counting as 0, so
        // equal settings hash alike.
        int result = (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (hint != null ? hint.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (scope != null ? scope.hashCode() : 0);
        result = 31 * result + (usernameField != null ? usernameField.hashCode() : 0);
        result = 31 * result + (passwordField != null ? passwordField.hashCode() : 0);
        result = 31 * result + (domainField != null ? domainField.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + flags;
        result = 31 * result + (prefix != null ? prefix.hashCode() : 0);
        result = 31 * result + (suffix != null ? suffix.hashCode() : 0);
        result = 31 * result + (pattern != null ? pattern.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof PlaceholderSetting) {
            PlaceholderSetting that = (PlaceholderSetting) other;
            // Strings go through a null-safe comparison and enum fields are compared by identity,
            // so two settings whose names are both null still match.
            return DeviceUtils.equalsNullSafe(that.name, name)
                    && that.type == type
                    && that.category == category
                    && DeviceUtils.equalsNullSafe(that.hint, hint)
                    && DeviceUtils.equalsNullSafe(that.label, label)
                    && that.scope == scope
                    && DeviceUtils.equalsNullSafe(that.value, value)
                    && that.enabled == enabled
                    && DeviceUtils.equalsNullSafe(that.prefix, prefix)
                    && DeviceUtils.equalsNullSafe(that.suffix, suffix)
                    && DeviceUtils.equalsNullSafe(that.usernameField, usernameField)
                    && DeviceUtils.equalsNullSafe(that.passwordField, passwordField)
                    && DeviceUtils.equalsNullSafe(that.domainField, domainField)
                    && DeviceUtils.equalsNullSafe(that.defaultValue, defaultValue)
                    && that.flags == flags
                    && DeviceUtils.equalsNullSafe(that.pattern, pattern);
        }
        return false;
    }

    // Records which credential fields hold placeholders that still need a value
    public void resolveFlags() {
        // Recomputed from scratch on each call, so clearing a field and calling again removes its
        // flag; matching ignores case, so "%USERNAME%" counts.
        int f = 0;
        if (DeviceUtils.isNotEmpty(usernameField) && usernameField.equalsIgnoreCase("%username%")) {
            f = 0 + DeviceUtils.MISSING_USER_FLAG;
        }
        if (DeviceUtils.isNotEmpty(domainField) && domainField.equalsIgnoreCase("%domain%")) {
            // Flags are added together, so a setting with all three placeholders holds the sum of
            // the three constants.
            f += DeviceUtils.MISSING_DOMAIN_FLAG;
        }
        if (DeviceUtils.isNotEmpty(passwordField) && passwordField.equalsIgnoreCase("%password%")) {
            f += DeviceUtils.MISSING_PASSWORD_FLAG;
        }
        this.flags = f;
    }

    public boolean hasFlags() {
        return this.flags != 0;
    }

    public boolean isApplicable(ControlApplication app) {
        int missing = DeviceUtils.getMissingCredentialFlags();
        // True only when at least one of this setting's placeholder flags is also among the
        // credentials the device reports missing, tested by bitwise AND.
        return hasFlags() && (missing & this.flags) > 0;
    }
}
