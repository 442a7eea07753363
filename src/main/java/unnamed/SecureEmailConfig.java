package unnamed;

public class SecureEmailConfig {

    public String hostName;
    public boolean useSsl;
    public String userName;
    public String domainName;
    public String emailAddress;
    public String deviceId;
    public boolean acceptAllCerts;
    public CertificateMode certificatePolicy;
    public String password;

    final DlpPolicy policy;

    public SecureEmailConfig(DlpPolicy secureEmailPolicy) {
        policy = secureEmailPolicy;
    }

    @Override
    public boolean equals(Object obj) {
        boolean retval = true;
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
        ebo builder = new ebo(17, 31);
        builder.a(hostName).a(useSsl).a(userName).a(domainName).a(emailAddress)
                .a(certificatePolicy);

        return builder.a();
    }
}
