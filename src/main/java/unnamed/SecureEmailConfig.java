/*
 * Carries the mail server, identity and certificate settings parsed from a DLP policy, plus a
 * password set later, and defines when two configs count as the same account setup.
 */
package unnamed;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SecureEmailConfig {

    public String hostName;
    public boolean useSsl;
    public String userName;
    public String domainName;
    public String emailAddress;
    public String deviceId;
    public boolean acceptAllCerts;
    public ConsentMode certificatePolicy;
    public String password;

    /**
     * The owning policy, fixed at construction.
     */
    final DlpPolicy policy;

    public SecureEmailConfig(DlpPolicy secureEmailPolicy) {
        policy = secureEmailPolicy;
    }

    @Override
    public boolean equals(Object obj) {
        // Starts true only for another SecureEmailConfig and is cleared by any mismatch among six
        // fields; the device id, acceptAllCerts, password and owning policy are not compared.
        boolean retval = obj instanceof SecureEmailConfig;
        if (obj instanceof SecureEmailConfig) {
            SecureEmailConfig other = (SecureEmailConfig) obj;
            if (!DeviceUtils.equalsNullSafe(other.hostName, hostName)) {
                retval = false;
            }
            if (other.useSsl != useSsl) {
                retval = false;
            }
            if (!DeviceUtils.equalsNullSafe(other.userName, userName)) {
                retval = false;
            }
            if (!DeviceUtils.equalsNullSafe(other.domainName, domainName)) {
                retval = false;
            }
            if (!DeviceUtils.equalsNullSafe(other.emailAddress, emailAddress)) {
                retval = false;
            }
            if (other.certificatePolicy != certificatePolicy) {
                retval = false;
            }
        }
        return retval;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal configs hash equally.
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);
        builder.append(hostName).append(useSsl).append(userName).append(domainName).append(emailAddress)
                .append(certificatePolicy);

        return builder.toHashCode();
    }
}
