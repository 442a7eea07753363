package android.app.enterprise;

/**
 * Stand-in for the vendor enterprise SDK's EmailAccountPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 * No account can be added without the licence, so no account id is ever found.
 */
public class EmailAccountPolicy {
    public long getAccountId(String domainOrName, String userName, String host) {
        return -1L;
    }

    public void sendAccountsChangedBroadcast() {
    }

    public boolean deleteAccount(long accountId) {
        throw Licence.refused("deleteAccount");
    }

    public boolean setAsDefaultAccount(long accountId) {
        throw Licence.refused("setAsDefaultAccount");
    }

    public boolean setSenderName(String senderName, long accountId) {
        throw Licence.refused("setSenderName");
    }

    public boolean setSignature(String signature, long accountId) {
        throw Licence.refused("setSignature");
    }

    public long addNewAccount(String accountName, String emailAddress, String inServerAddress, int inServerPort, String inServerLogin, String inServerPassword, String inServerProtocol, String outServerAddress, int outServerPort, String outServerLogin, String outServerPassword, boolean inUseSsl, boolean inUseTls, boolean inAcceptAllCerts, boolean outUseSsl, boolean outUseTls, boolean outAcceptAllCerts, String signature, boolean isDefault) {
        throw Licence.refused("addNewAccount");
    }

    public boolean setInComingServerPassword(String password, long accountId) {
        throw Licence.refused("setInComingServerPassword");
    }

    public boolean setOutGoingServerPassword(String password, long accountId) {
        throw Licence.refused("setOutGoingServerPassword");
    }

    public boolean setAccountName(String accountName, long accountId) {
        throw Licence.refused("setAccountName");
    }

    public boolean setAlwaysVibrateOnEmailNotification(boolean vibrate, long accountId) {
        throw Licence.refused("setAlwaysVibrateOnEmailNotification");
    }

    public boolean setSilentVibrateOnEmailNotification(boolean vibrate, long accountId) {
        throw Licence.refused("setSilentVibrateOnEmailNotification");
    }

    public boolean setInComingServerAcceptAllCertificates(boolean accept, long accountId) {
        throw Licence.refused("setInComingServerAcceptAllCertificates");
    }

    public boolean setOutGoingServerAcceptAllCertificates(boolean accept, long accountId) {
        throw Licence.refused("setOutGoingServerAcceptAllCertificates");
    }

    public boolean setInComingServerSSL(boolean useSsl, long accountId) {
        throw Licence.refused("setInComingServerSSL");
    }

    public boolean setOutGoingServerSSL(boolean useSsl, long accountId) {
        throw Licence.refused("setOutGoingServerSSL");
    }
}
