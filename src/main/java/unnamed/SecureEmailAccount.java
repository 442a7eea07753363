/*
 * Plain record of a mail account's settings, whose equality and hash cover only the identity and
 * connection fields.
 */
package unnamed;

public class SecureEmailAccount {

    public MailClientType clientType;

    public boolean allowSync;
    public int syncDays;

    public String emailAddress;

    public String serverHost;
    public boolean useSsl;
    public String userName;
    public String displayName;
    public String domainName;
    public boolean acceptAllCerts;

    public AuthType authType;

    public String signature;


    @Override
    public int hashCode() {
        // Adds the field hashes to 31, plus 3 for SSL and 5 for accepting all certificates. With
        // every field null and both flags false the hash is 31, and turning on SSL makes it 34.
        return 31 + (userName == null ? 0 : userName.hashCode()) +
                (domainName == null ? 0 : domainName.hashCode()) +
                (emailAddress == null ? 0 : emailAddress.hashCode()) +
                (serverHost == null ? 0 : serverHost.hashCode()) +
                (clientType == null ? 0 : clientType.hashCode()) +
                (useSsl ? 3 : 0) + (acceptAllCerts ? 5 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the same seven fields the hash uses, so equal accounts hash alike; the sync,
        // display name, auth type and signature fields are ignored. The negated XOR holds when
        // both acceptAllCerts flags match.
        boolean retval = false;
        if (obj instanceof SecureEmailAccount) {
            SecureEmailAccount other = (SecureEmailAccount) obj;
            retval = DeviceUtils.equalsNullSafe(other.userName, userName) &&
                    DeviceUtils.equalsNullSafe(other.domainName, domainName) &&
                    DeviceUtils.equalsNullSafe(other.emailAddress, emailAddress) &&
                    DeviceUtils.equalsNullSafe(other.serverHost, serverHost)
                    && (other.clientType == null ? clientType == null : other.clientType.equals(clientType))
                    && !(other.acceptAllCerts ^ acceptAllCerts)
                    && other.useSsl == useSsl;
        }
        return retval;
    }
}
