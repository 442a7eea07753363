package android.app.enterprise;

/**
 * Stand-in for the vendor enterprise SDK's ExchangeAccountPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 * No account can be added without the licence, so no account id or details are ever found.
 */
public class ExchangeAccountPolicy {
    public long getAccountId(String domainOrName, String userName, String host) {
        return -1L;
    }

    /**
     * Has an empty body here, so no broadcast is sent, while the SDK's version tells the Exchange
     * application that its accounts have changed.
     */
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

    public long addNewAccount(String emailAddress, String userName, String domain, String host, String password) {
        throw Licence.refused("addNewAccount");
    }

    public Account getAccountDetails(long accountId) {
        return null;
    }

    /**
     * Always null here, while the SDK's version gives the device ID that the Exchange client
     * reports for this device.
     */
    public String getDeviceId() {
        return null;
    }

    public void removePendingAccount(String domain, String userName, String host, String emailAddress) {
        throw Licence.refused("removePendingAccount");
    }

    public boolean setAcceptAllCertificates(boolean accept, long accountId) {
        throw Licence.refused("setAcceptAllCertificates");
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

    public boolean setDataSyncs(boolean syncCalendar, boolean syncContacts, boolean syncTasks, boolean syncNotes, long accountId) {
        throw Licence.refused("setDataSyncs");
    }

    public int setForceSMIMECertificate(long accountId, String alias, String password) {
        throw Licence.refused("setForceSMIMECertificate");
    }

    public void setReleaseSMIMECertificate(long accountId) {
        throw Licence.refused("setReleaseSMIMECertificate");
    }

    public void setRequireEncryptedSMIMEMessages(long accountId, boolean require) {
        throw Licence.refused("setRequireEncryptedSMIMEMessages");
    }

    public void setRequireSignedSMIMEMessages(long accountId, boolean require) {
        throw Licence.refused("setRequireSignedSMIMEMessages");
    }

    public boolean setPassword(String password, long accountId) {
        throw Licence.refused("setPassword");
    }

    public boolean setPastDaysToSync(int pastDays, long accountId) {
        throw Licence.refused("setPastDaysToSync");
    }

    public boolean setSSL(boolean useSsl, long accountId) {
        throw Licence.refused("setSSL");
    }

    public boolean setSyncSchedules(int peakInterval, int offPeakInterval, int roamingInterval, long accountId) {
        throw Licence.refused("setSyncSchedules");
    }

    public long addNewAccount(String displayName, String emailAddress, String userName, String domain,
            int syncLookback, int syncInterval, boolean isDefault, String senderName, String protocolVersion,
            String signature, boolean vibrateAlways, boolean vibrateWhenSilent, String serverAddress,
            boolean acceptAllCertificates, boolean useTls, boolean useSsl, String clientCertAlias,
            String serverPathPrefix, int peakStartMinute, int peakEndMinute, int peakDays, int offPeakSyncSchedule,
            int roamingSyncSchedule, int syncCertificate, int calendarAge, int emailAge, boolean pushEnabled,
            int syncContacts, int syncCalendar, byte[] certificateData, String certificatePassword) {
        throw Licence.refused("addNewAccount");
    }

    public void setClientAuthCert(byte[] certificateData, String password, long accountId) {
        throw Licence.refused("setClientAuthCert");
    }
}
