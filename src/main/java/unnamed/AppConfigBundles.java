/*
 * Turns account and policy objects into Android Bundle restriction sets for managed apps, and
 * keeps a hash of the last email account seen. buildEmailBundle writes connection, credential and
 * sync keys from a SecureEmailAccount, using either string or integer server type encodings.
 * buildBookmarksBundle turns the list fields of a PackageFilterConfig into JSON array strings
 * through toJsonArray. saveEmailConfigHash and isEmailConfigUnchanged share one preference key, so
 * the hash saved by the first is the one the second compares against.
 */
package unnamed;

import android.afw.app.admin.AfwAppPolicyManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;

import java.util.List;

public class AppConfigBundles {

    /**
     * The flag picks between two encodings. The string form writes server type names and, for
     * certificate login, only the alias taken from displayName. The integer form writes
     * AfwAppPolicyManager constants and embeds the certificate data and password from userCert,
     * which is read only on that path. Both forms fall back to the stored password when the auth
     * type is not ID_CERTIFICATE or displayName is empty.
     */
    public static final Bundle buildEmailBundle(final SecureEmailAccount account, boolean useStringServerType,
            UserCert userCert) {
        final Bundle restrictions = new Bundle();
        restrictions.putString("EmailAddress", account.userName);
        restrictions.putString("Host", account.serverHost);
        if (useStringServerType) {
            restrictions.putString("ServerType", getServerTypeName(account.clientType));
            if (AuthType.ID_CERTIFICATE.equals(account.authType)
                    && !TextUtils.isEmpty(account.displayName)) {
                restrictions.putString("email_login_certificate_alias", account.displayName);
            } else {
                restrictions.putString("Password",
                        DeviceUtils.getStringPreference("dpc.activesync.emailPassword"));
            }
        } else {
            restrictions.putInt("ServerType", getServerTypeFlag(account.clientType));
            if (AuthType.ID_CERTIFICATE.equals(account.authType)
                    && !TextUtils.isEmpty(account.displayName)) {
                restrictions.putString("LoginCertificate",
                        new String(userCert.getCertData().getBytes()));
                restrictions.putString("LoginCertificatePassword", userCert.getPassword());
            } else {
                restrictions.putString("Password",
                        DeviceUtils.getStringPreference("dpc.activesync.emailPassword"));
            }
        }
        final String emailUserName;
        // Notes Traveler accounts use the domain name alone. Other accounts join address and
        // domain with one backslash, so "user" and "CORP" give user\CORP.
        if (account.clientType == MailClientType.NOTES_TRAVELER) {
            emailUserName = account.domainName;
        } else {
            emailUserName = account.emailAddress + "\\" +
                    account.domainName;
        }
        restrictions.putString("Username", emailUserName);
        // Prefixes the stored CSN preference, so a CSN of 1234 gives mdmxx1234.
        final String deviceId = "mdmxx" + DeviceUtils.getStringPreference("CSN");
        restrictions.putString("DeviceIdentifier", deviceId);
        restrictions.putBoolean("RequireSSL", account.useSsl);
        restrictions.putBoolean("TrustAllCertificates", account.acceptAllCerts);
        restrictions.putString("EmailSignatureDefault", account.signature);
        restrictions.putInt("EmailMaxAttachmentSize", account.syncDays);
        restrictions.putBoolean("EnableTasks", account.allowSync);
        return restrictions;
    }

    public static final Bundle emptyEmailBundle() {
        final Bundle restrictions = new Bundle();
        restrictions.putString("EmailAddress", "");
        return restrictions;
    }

    /**
     * Each list is written only when non-null and non-empty, which also keeps toJsonArray from
     * being called with an empty list.
     */
    public static final Bundle buildBookmarksBundle(PackageFilterConfig bookmarkPolicy) {
        Bundle bookmarksBundle = new Bundle();
        if (bookmarkPolicy.allowedFilters != null && bookmarkPolicy.allowedFilters.size() > 0) {
            String bookmarks = toJsonArray(bookmarkPolicy.allowedFilters);
            bookmarksBundle.putString("ManagedBookmarks", bookmarks);
        }
        if (bookmarkPolicy.blockedPackageNames != null && bookmarkPolicy.blockedPackageNames.size() > 0) {
            String bookmarks = toJsonArray(bookmarkPolicy.blockedPackageNames);
            bookmarksBundle.putString("URLWhitelist", bookmarks);
        }
        if (bookmarkPolicy.allowedPackageNames != null && bookmarkPolicy.allowedPackageNames.size() > 0) {
            String bookmarks = toJsonArray(bookmarkPolicy.allowedPackageNames);
            bookmarksBundle.putString("URLBlacklist", bookmarks);
        }
        // These pairs are written last under their raw keys, so a pair whose key matches a key set
        // above replaces that value.
        if (bookmarkPolicy.blockedFilters != null) {
            for (NameValuePair3 blockedFilter : bookmarkPolicy.blockedFilters) {
                bookmarksBundle.putString(blockedFilter.key, blockedFilter.value);
            }
        }
        return bookmarksBundle;
    }

    /**
     * NameValuePair3 entries become objects with url from value and name from key, and other
     * entries are quoted through toString. Every entry ends with a comma and a space, and the
     * delete strips the final two characters, so a list of a and b builds ["a", "b", and then ends
     * as ["a", "b"]. The list must be non-empty, because with no entries the delete start would be
     * negative.
     */
    private static String toJsonArray(List<?> listOfEntries) {
        StringBuffer jsonArray = new StringBuffer();
        jsonArray.append("[");
        for (Object o : listOfEntries) {
            if (o instanceof NameValuePair3) {
                NameValuePair3 namedValue = (NameValuePair3) o;
                jsonArray.append("{\"url\": \"").append(namedValue.value)
                        .append("\", \"name\": \"").append(namedValue.key).append("\"}, ");
            } else {
                jsonArray.append("\"").append(o).append("\", ");
            }
        }
        jsonArray.delete(jsonArray.length() - 2, jsonArray.length());
        return jsonArray.append("]").toString();
    }

    /**
     * Only EXCHANGE and NOTES_TRAVELER have their own mapping, and every other type falls back to
     * Exchange, as getServerTypeName does.
     */
    private static int getServerTypeFlag(MailClientType clientType) {
        switch (clientType) {
            case EXCHANGE:
                return AfwAppPolicyManager.SERVER_TYPE_EXCHANGE;
            case NOTES_TRAVELER:
                return AfwAppPolicyManager.SERVER_TYPE_LOTUS;
        }
        return AfwAppPolicyManager.SERVER_TYPE_EXCHANGE;
    }

    private static String getServerTypeName(MailClientType clientType) {
        switch (clientType) {
            case EXCHANGE:
                return "SERVER_TYPE_EXCHANGE";
            case NOTES_TRAVELER:
                return "SERVER_TYPE_LOTUS";
        }
        return "SERVER_TYPE_EXCHANGE";
    }

    public static void saveEmailConfigHash(SecureEmailAccount account) {
        DeviceUtils.saveIntPreference("dpc.activesync.emailconfigurationDetails", account.hashCode());
    }

    /**
     * True only when the current hashCode equals the int last stored by saveEmailConfigHash, so
     * detecting a change depends on how the account computes hashCode.
     */
    public static boolean isEmailConfigUnchanged(SecureEmailAccount account) {
        int accountHash = account.hashCode();
        int savedHash = DeviceUtils.getIntPreference("dpc.activesync.emailconfigurationDetails");
        return accountHash == savedHash;
    }
}
