/*
 * Holds one mail account's settings as public fields, tied to the ExchangeConfig passed in at
 * construction. equals and hashCode use the same four fields, so they stay consistent in
 * hash-based collections. isEmailConfigured checks the account service's stored credentials
 * against the exchange server setting.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.Map;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MailAccountProfile {

    public String password;
    final ExchangeConfig exchangeConfig;

        public int revision;
        public String username;
        public String signature;
        public String description;
        public String category;
        public String serverAddress;
        public String displayName;
        public String domain;
        public String emailAddress;
        public int priority;
        public boolean active;
        public String server;
        public String label;
        public CredentialsMode policy;
        public Map<String, String> attributes;
        public boolean enabled;
        public String profileKey;
        public String token;
        public int retryCount;
        public String type;
        public String mode;

        public MailAccountProfile(ExchangeConfig exchangeConfig) {
            this.exchangeConfig = exchangeConfig;
        }

        /**
         * Equality uses only profileKey, priority, revision and policy. Profiles that
         * differ in any other field still compare equal.
         */
        @Override
        public boolean equals(Object other) {
            if (other instanceof MailAccountProfile) {
                MailAccountProfile profile = (MailAccountProfile)other;
                // Starts from the null-safe key comparison, and any difference in priority,
                // revision or policy clears the result. Policy is compared with != by reference,
                // not with equals.
                boolean same = DeviceUtils.equalsNullSafe(profile.profileKey, this.profileKey);
                if (profile.priority != this.priority) {
                    same = false;
                }

                if (profile.revision != this.revision) {
                    same = false;
                }

                if (profile.policy != this.policy) {
                    same = false;
                }

                return same;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // HashCodeBuilder takes two odd seed numbers and mixes the four fields that equals
            // compares, so equal profiles hash alike.
            HashCodeBuilder calculator = new HashCodeBuilder(17, 31);
            calculator.append(this.profileKey).append(this.priority).append(this.revision).append(this.policy);
            return calculator.toHashCode();
        }

        /**
         * Returns true when something is missing. A blank stored username adds the user flag, and
         * a blank server together with a blank stored password adds the password flag. The result
         * is whether the flag sum exceeds zero.
         */
        public boolean isEmailConfigured(ControlApplication application) {
            int missingFlags = 0;
            PreferenceStore2 preferences = application.getAccountService().getPreferenceStore();
            String emailUsername = preferences.getString("email_username");
            String emailPassword = preferences.getString("email_password");
            if (DeviceUtils.isNullOrEmpty(emailUsername)) {
                missingFlags = 0 + DeviceUtils.MISSING_USER_FLAG;
            }

            // A server set on the exchange config suppresses the password flag even when no
            // password is stored.
            if (DeviceUtils.isNullOrEmpty(this.exchangeConfig.emailConfig.server) && DeviceUtils.isNullOrEmpty(emailPassword)) {
                missingFlags += DeviceUtils.MISSING_PASSWORD_FLAG;
            }

            return missingFlags > 0;
        }
    }
