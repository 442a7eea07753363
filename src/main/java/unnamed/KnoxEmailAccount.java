/*
 * Holds one container email account built by KnoxEmailPolicy.load, plus a reference back to that
 * policy. Equality and hashing use only hostName, acceptCert and useSSL, so accounts with
 * different users or addresses still compare equal; removeOldEmailConfiguration checks address,
 * username and domain itself and uses equals to spot a server change.
 */
package unnamed;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class KnoxEmailAccount {
    final KnoxEmailPolicy policy;
    // Server information
    public String hostName;

    public String serverUrl;

    public String serverSuffix;

    // Account Information
    public String username;

    /**
     * Never set by load; configureEmail and removeOldEmailConfiguration fill it from stored
     * preferences right before use.
     */
    public String password;

    public String domain;

    public String emailAddress;

    public String emailAlias;

    public String certificateAlias;

    // Optional Information
    public String displayName;

    public boolean useSSL = false;

    public boolean setDefault = false;

    public boolean acceptCert = false;

    public KnoxEmailAccount(KnoxEmailPolicy knoxEmailPolicy) {
        policy = knoxEmailPolicy;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equals = true;
        if(obj instanceof KnoxEmailAccount)
        {
            KnoxEmailAccount account = (KnoxEmailAccount) obj;
            // this policy is same if hostname, acceptCert and useSSL matches
            equals &= (DeviceUtils.equalsNullSafe(account.hostName, this.hostName));
            equals &= (account.acceptCert == this.acceptCert);
            equals &= (account.useSSL == this.useSSL);

            return equals;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);
        builder.append(hostName).append(acceptCert).append(useSSL);
        return builder.toHashCode();
    }
}
