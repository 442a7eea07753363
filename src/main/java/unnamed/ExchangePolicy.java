/*
 * Holds an Exchange email account policy read from a configuration tree. applyPolicy searches the
 * "PolicyData" array for the first dictionary whose PayloadIdentifier is "exchange" and hands it
 * to readSettings, which copies each key it recognizes into a private field. The
 * CredentialSettings getters then return those fields unchanged. reset puts every field back to
 * its default and has to run before applyPolicy, because readSettings appends to the string lists
 * and the S/MIME certificate list that reset starts as empty values. A key missing from the
 * payload leaves its field at whatever value it already had.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter class which implements the app setting related to exchange policy.
 */
public abstract class ExchangePolicy implements CredentialSettings {

    /**
     * Tag passed to log and Logger3.error; it is the class's simple name.
     */
    private static final String logTag = ExchangePolicy.class.getSimpleName();

    /**
     * Contains the id of the cert payload for certificate-based authentication
     */
    private String idCertMail;

    /**
     * Determines whether or not to use SSL for the connection
     */
    private boolean ssl;

    /**
     * Exchange server host name
     */
    private String host;

    /**
     * Determines the authentication type.
     */
    private CredentialType2 authType;

    /**
     * User name
     */
    private String userName;

    /**
     * Determines the number of days e-mail may be synchronized
     */
    private TimeRange mailSyncDays;

    /**
     * Determines the default number of days e-mail is synchronized
     */
    private TimeRange defaultMailSyncDays;

    /**
     * Determines the e-mail address.
     */
    private String emailAddress;

    /**
     * Flag to control the usage of personal contacts <true/>
     */
    private boolean personalContact;

    /**
     * Contains the domain to log into the server.
     */
    private String domain;

    /**
     * Will provide a default signature to the user <string>
     */
    private String defaultSignature;

    /**
     * Disables the ability to export contacts.
     */
    private boolean restrictContactExport;

    /**
     * Determines the minimum duration of time between the
     * times the client connects to sync data.
     */
    private SyncInterval syncFrequency;

    /**
     * Flag to control if the user should be allowed to manually
     * sync when the device is in roaming.
     */
    private boolean manualSyncOnRoaming;

    /**
     * Determines the number of days calendar may be synchronized
     */
    private LogRetention calSyncDays;

    /**
     * Flag that controls whether or not to copy contacts with native contacts
     */
    private boolean allowContactsCopy = false;

    /**
     * Flag that controls whether or not to allow widgets.
     */
    private boolean allowWidgets;

    /**
     * Comma separated list of allowed document types
     */
    private String whitelistOfAllowedDocTypes;

    /**
     * Determines what certificate errors to ignore when connecting
     * to a particular exchange server.
     */
    private ConsentMode acceptAllCertificates;

    /**
     * Comma separated list of other allowed domains for email
     */
    private String otherAllowedDomains;

    /**
     * Comma separated list of other allowed domains for attachments
     */
    private String otherAllowedDomainsForAttachments;

    /**
     * Determines whether or not e-mails may be sent to domains outside
     * the domain list noted in the configuration payload.
     */
    private boolean restrictEmailToExternalDomains;

    /**
     * Whether attachments can be forwarded to external email addresses
     */
    private boolean restrictAttachmentForwarding;

    /**
     * Auto approve configuration.
     */
    private PostConfigChoice configureAutoApprove;

    /**
     * Trusted URLs for Android, stored as "url|app" pairs separated by "||"
     */
    private String trustedUrlSettings;

    /**
     * Allows the dynamic addition of headers to the HTTP request for Email
     */
    private JSONObject additionalHeaders;

    /**
     * Should encrypt HTTP header
     */
    private boolean shouldEncryptHeaders;

    /**
     * The HTTP header encryption key
     */
    private String headerEncryptionKey;

    /**
     * Flag to identify if the Exchange policy is using SSO Login with
     * workplace account.
     */
    private boolean ssoEnabledWithWorkplaceAccount;

    /**
     * Flag to enable S/MIME in the client <boolean>
     */
    private boolean enableSmime;

    /**
     * the one who provides the certificates used for enabling S/MIME.
     */
    private ProviderType smimeCertificateSource;

    /**
     * Signature certificate alias used for S/MIME <string>
     */
    private String smimeSigningCert;

    /**
     * Encryption certificate alias used for S/MIME <string>
     */
    private String smimeEncCertId;

    /**
     * List of S/MIME certificates which are trusted.
     */
    private List<PinnedCertificate> smimeTrustedCertificates;

    /**
     * Flag to always sign outgoing mails <boolean>
     */
    private boolean alwaysSignOutgoingMails;

    /**
     * Domains for which S/MIME should not be applied <string>
     */
    private String disallowedDomainsForUnencryptedMessage;

    /**
     * apply triple wrapping of S/MIME <boolean>
     */
    private boolean applyTripleWrapping;

    /**
     * Flag for S/MIME Controls on Per Message Basis <boolean> <true/>
     */
    private boolean allowSmimeControlsCustomizationPerMessage;

    @Override
    public boolean isPersonalContact() {
        return personalContact;
    }

    @Override
    public boolean isAllowContactsCopy() {
        return allowContactsCopy;
    }

    @Override
    public boolean isAllowWidgets() {
        return allowWidgets;
    }

    /**
     * Holds the trusted URL pairs built in readSettings, for example "u1|a1||u2| ", or "" after
     * reset when no list was configured.
     */
    @Override
    public String getTrustedUrlSettings() {
        return trustedUrlSettings;
    }

    @Override
    public String getHost() {
        return host;
    }

    /**
     * The device name is the account's email address; it returns the same field as
     * getEmailAddress.
     */
    @Override
    public String getDeviceName() {
        return emailAddress;
    }

    @Override
    public boolean isSsl() {
        return ssl;
    }

    /** The account's email address (see getDeviceName). */
    public String getEmailAddress() {
        return emailAddress;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public boolean isAttachmentForwardingRestricted() {
        return restrictAttachmentForwarding;
    }

    /**
     * Reads a field declared further down the class; it defaults to false through reset and is set
     * only from a boolean "allowOwnDomain" key.
     */
    @Override
    public boolean isAllowOwnDomain() {
        return allowOwnDomain;
    }

    @Override
    public String getOtherAllowedDomainsForAttachments() {
        return otherAllowedDomainsForAttachments;
    }

    /**
     * Returns the configured domains joined with ", ", for example "a.com, b.com", or "" when the
     * payload has none.
     */
    @Override
    public String getOtherAllowedDomains() {
        return otherAllowedDomains;
    }

    @Override
    public PostConfigChoice getPostConfigChoice() {
        return configureAutoApprove;
    }

    @Override
    public String getWhitelistOfAllowedDocTypes() {
        return whitelistOfAllowedDocTypes;
    }

    @Override
    public boolean isRestrictEmailToExternalDomains() {
        return restrictEmailToExternalDomains;
    }

    /**
     * Holds DEFAULT_RETENTION after reset until a "mailSyncDays" key is read.
     */
    @Override
    public TimeRange getMailSyncDays() {
        return mailSyncDays;
    }

    @Override
    public TimeRange getDefaultMailSyncDays() {
        return defaultMailSyncDays;
    }

    @Override
    public LogRetention getCalSyncDays() {
        return calSyncDays;
    }

    @Override
    public boolean isRestrictContactExport() {
        return restrictContactExport;
    }

    @Override
    public SyncInterval getSyncFrequency() {
        return syncFrequency;
    }

    /**
     * After a readSettings call this holds {"shouldEncryptHeaders":bool}, plus "encryptionKey" and
     * "headers" when those are configured; reset never sets it, so it is null until the first
     * payload is read.
     */
    @Override
    public JSONObject getAdditionalHeaders() {
        return additionalHeaders;
    }

    @Override
    public boolean isManualSyncOnRoaming() {
        return manualSyncOnRoaming;
    }

    /**
     * Holds ACCEPT_ALL after reset, and also for any configured integer that matches neither
     * PROMPT nor REJECT_ALL.
     */
    @Override
    public ConsentMode getAcceptAllCertificates() {
        return acceptAllCertificates;
    }

    @Override
    public String getDefaultSignature() {
        return defaultSignature;
    }

    @Override
    public CredentialType2 getCredentialType() {
        return authType;
    }

    @Override
    public String getIdCertMail() {
        return idCertMail;
    }

    @Override
    public boolean isSsoEnabledWithWorkplaceAccount() {
        return ssoEnabledWithWorkplaceAccount;
    }

    @Override
    public boolean isEnableSmime() {
        return enableSmime;
    }

    @Override
    public ProviderType getSmimeCertificateSource() {
        return smimeCertificateSource;
    }

    @Override
    public String getSmimeSigningCert() {
        return smimeSigningCert;
    }

    @Override
    public String getSmimeEncCertId() {
        return smimeEncCertId;
    }

    @Override
    public List<PinnedCertificate> getSmimeTrustedCertificates() {
        // Returns the list object itself, so a caller's changes to it change this policy's state.
        return smimeTrustedCertificates;
    }

    @Override
    public boolean isAlwaysSignOutgoingMails() {
        return alwaysSignOutgoingMails;
    }

    @Override
    public String getDisallowedDomainsForUnencryptedMessage() {
        return disallowedDomainsForUnencryptedMessage;
    }

    @Override
    public boolean isApplyTripleWrapping() {
        return applyTripleWrapping;
    }

    @Override
    public boolean isAllowSmimeControlsCustomizationPerMessage() {
        return allowSmimeControlsCustomizationPerMessage;
    }

    /**
     * Determines whether we should validate the certificate on the email exchange server.
     */
    private boolean validateEmailServerCertificate;

    @Override
    public boolean isValidateEmailServerCertificate() {
        return validateEmailServerCertificate;
    }

    /**
     * Determines the list of trusted certificate for email server.
     */
    private List<PinnedCertificate> emailPinnedCertificates;

    /**
     * This list is replaced by a new one each time a payload contains "emailPinnedCertificate", so
     * earlier entries do not carry over.
     */
    @Override
    public List<PinnedCertificate> getEmailPinnedCertificates() {
        return emailPinnedCertificates;
    }

    /**
     * Flag to treat the user's own domain as allowed
     */
    private boolean allowOwnDomain;



    /**
     * Expects data to be a ConfigDictionary whose "PolicyData" value is an array of dictionaries;
     * any other shape fails at the casts. It returns true whether or not an Exchange payload was
     * found.
     */
    @Override
    public boolean applyPolicy(ConfigValue data) {
        ConfigValue[] items = ((ConfigArray) ((ConfigDictionary) data)
                .get("PolicyData")).getValues();
        for (ConfigValue item : items) {
            ConfigDictionary profile = (ConfigDictionary) item;
            ConfigString pid = (ConfigString) profile.get("PayloadIdentifier");
            // Only the first payload whose identifier equals "exchange" exactly (case-sensitive)
            // is read, because the method returns right after readSettings; payloads without an
            // identifier are skipped.
            if (pid != null && "exchange".equals(pid.getString())) {
                log(3, logTag, pid.getString()
                        + " payload found.");
                readSettings(profile);
                return true;
            }
        }
        // No Exchange payload was found, so the current state is logged and the fields keep their
        // earlier values, which are the reset defaults if reset ran first.
        log(3, logTag, toString());
        return true;
    }

    /**
     * Set up the object based on configuration payload content
     * 
     * @param dict payload dictionary
     */
    private void readSettings(ConfigDictionary dict) {
        // A null dictionary changes nothing. Each block below first checks that its key is
        // present, so a key absent from the payload leaves its field as it was.
        if (dict != null) {
            // read the properties

            if (dict.get("Host") != null) {
                ConfigString item = (ConfigString) dict.get("Host");
                if (item != null) {
                    host = item.getString();
                }
            }

            if (dict.get("EmailAddress") != null) {
                ConfigString item = (ConfigString) dict.get("EmailAddress");
                if (item != null) {
                    emailAddress = item.getString();
                }
            }

            // Boolean keys are applied only when the value really is a boolean; any other scalar
            // leaves the field as it was.
            if (dict.get("SSL") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("SSL");
                if (item != null && item.isBoolean()) {
                    ssl = item.getBoolean();
                }
            }

            if (dict.get("UserName") != null) {
                ConfigString item = (ConfigString) dict.get("UserName");
                if (item != null) {
                    userName = item.getString();
                }
            }

            if (dict.get("domain") != null) {
                ConfigString item = (ConfigString) dict.get("domain");
                if (item != null) {
                    domain = item.getString();
                }
            }

            if (dict.get("restrictAttachmentForwarding") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("restrictAttachmentForwarding");
                if (item != null && item.isBoolean()) {
                    restrictAttachmentForwarding = item.getBoolean();
                }
            }

            if (dict.get("allowOwnDomain") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("allowOwnDomain");
                if (item != null && item.isBoolean()) {
                    allowOwnDomain = item.getBoolean();
                }
            }

            // The field must already hold "" (reset sets it), because values are appended with a
            // ", " separator. For example, "" then "x.com" then "y.com" builds ", x.com, y.com",
            // and the next step strips the leading ", " to give "x.com, y.com". Reading a second
            // payload without a reset first appends to the old text.
            if (dict.get("otherAllowedDomainsForAttachments") != null) {
                ConfigArray item = (ConfigArray) dict.get("otherAllowedDomainsForAttachments");
                if (item != null) {
                    for (ConfigValue value : item.getValues()) {
                        otherAllowedDomainsForAttachments += ", "
                                + ((ConfigString) value).getString();
                    }
                    // Removes only the separator added before the first value; an empty array
                    // leaves the field as it was.
                    if (otherAllowedDomainsForAttachments.startsWith(", ")) {
                        otherAllowedDomainsForAttachments = otherAllowedDomainsForAttachments
                                .substring(2);
                    }
                }
            }

            // Built the same way as the attachment domains: values are appended with ", " and the
            // leading separator is then removed.
            if (dict.get("otherAllowedDomains") != null) {
                ConfigArray item = (ConfigArray) dict.get("otherAllowedDomains");
                if (item != null) {
                    for (ConfigValue value : item.getValues()) {
                        otherAllowedDomains += ", " + ((ConfigString) value).getString();
                    }
                    if (otherAllowedDomains.startsWith(", ")) {
                        otherAllowedDomains = otherAllowedDomains.substring(2);
                    }
                }
            }

            // The label string is turned into a PostConfigChoice by PostConfigChoice.fromLabel;
            // reset's default is NO.
            if (dict.get("ConfigureAutoApprove") != null) {
                ConfigString item = (ConfigString) dict.get("ConfigureAutoApprove");
                if (item != null) {
                    configureAutoApprove = PostConfigChoice.fromLabel(item.getString());
                }
            }

            // Each document type is appended with ", " to the "" that reset set, and the leading
            // separator is then removed, so "pdf" and "doc" give "pdf, doc".
            if (dict.get("whitelistOfAllowedDocTypes") != null) {
                ConfigArray item = (ConfigArray) dict.get("whitelistOfAllowedDocTypes");
                if (item != null) {
                    for (ConfigValue value : item.getValues()) {
                        whitelistOfAllowedDocTypes += ", "
                                + ((ConfigString) value).getString();
                    }
                    if (whitelistOfAllowedDocTypes.startsWith(", ")) {
                        whitelistOfAllowedDocTypes = whitelistOfAllowedDocTypes
                                .substring(2);
                    }
                }
            }

            if (dict.get("restrictEmailToExternalDomains") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("restrictEmailToExternalDomains");
                if (item != null && item.isBoolean()) {
                    restrictEmailToExternalDomains = item.getBoolean();
                }
            }

            // The integer is read without an isInteger check, turned into a decimal string and
            // passed with DEFAULT_RETENTION, which is also the default reset gives this field.
            if (dict.get("mailSyncDays") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("mailSyncDays");
                if (item != null) {
                    mailSyncDays = TimeRange.fromDays(Integer.toString(item.getInteger()),
                            CredentialSettings.DEFAULT_RETENTION);
                }
            }

            // Works like mailSyncDays, but passes DEFAULT_SYNC_INTERVAL, the same constant reset
            // assigns to this field.
            if (dict.get("defaultMailSyncDays") != null) {
                ConfigScalar item = (ConfigScalar) dict
                        .get("defaultMailSyncDays");
                if (item != null) {
                    defaultMailSyncDays = TimeRange.fromDays(Integer.toString(item.getInteger()),
                            CredentialSettings.DEFAULT_SYNC_INTERVAL);
                }
            }

            if (dict.get("calSyncDays") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("calSyncDays");
                if (item != null) {
                    // Unlike the two mail ranges, no default is passed to LogRetention.fromDays;
                    // reset's default is DEFAULT_LOG_RETENTION.
                    calSyncDays = LogRetention.fromDays(Integer.toString(item.getInteger()));
                }
            }

            if (dict.get("syncFreq") != null) {
                ConfigString item = (ConfigString) dict.get("syncFreq");
                if (item != null) {
                    // The string is mapped to a SyncInterval by SyncInterval.fromString; reset's
                    // default is PUSH.
                    syncFrequency = SyncInterval.fromString(item.getString());
                }
            }

            try {
                // The header object is rebuilt on every readSettings call, even when the payload
                // has no header keys, so headers from an earlier payload never carry over.
                additionalHeaders = new JSONObject();
                ConfigScalar cfgShouldEncryptHeaders = (ConfigScalar) dict
                        .get("shouldEncryptHeaders");
                // A missing key means false; a value that is present is read with getBoolean and
                // is not checked with isBoolean first.
                shouldEncryptHeaders = cfgShouldEncryptHeaders != null ? cfgShouldEncryptHeaders
                        .getBoolean() : false;
                additionalHeaders.put("shouldEncryptHeaders",
                        shouldEncryptHeaders);

                // When encryption is on, "headerEncryptionKey" must be present as a string. It is
                // read without a null check, and the catch below handles only JSONException.
                if (shouldEncryptHeaders) {
                    headerEncryptionKey = ((ConfigString) dict
                            .get("headerEncryptionKey")).getString();
                    additionalHeaders.put("encryptionKey", headerEncryptionKey);
                }

                // The header list is read only when this key is present, boolean and true. A false
                // flag leaves only "shouldEncryptHeaders" and maybe "encryptionKey" in the object.
                if (dict.get("configuredAdditionalActiveSyncHttpHeaders") != null) {
                    ConfigScalar cfgConfigureAdditionalHeaders = (ConfigScalar) dict
                            .get("configuredAdditionalActiveSyncHttpHeaders");
                    if (cfgConfigureAdditionalHeaders != null
                            && cfgConfigureAdditionalHeaders.isBoolean()
                            && cfgConfigureAdditionalHeaders.getBoolean()) {
                        // Once the flag is true, "configuredActiveSyncHTTPHeader" must exist, and
                        // each entry needs both httpHeaderName and httpHeaderValue.
                        ConfigArray cfgHeaders = (ConfigArray) dict
                                .get("configuredActiveSyncHTTPHeader");
                        JSONArray headersArray = new JSONArray();
                        for (ConfigValue value : cfgHeaders.getValues()) {
                            ConfigDictionary singleHeader = (ConfigDictionary) value;
                            ConfigString headerNameVal = (ConfigString) singleHeader
                                    .get("httpHeaderName");
                            ConfigString headerValue = (ConfigString) singleHeader
                                    .get("httpHeaderValue");
                            // Each header becomes its own one-key object. For example, X-A=1 and
                            // X-B=2 produce "headers":[{"X-A":"1"},{"X-B":"2"}].
                            JSONObject object = new JSONObject().put(
                                    headerNameVal.getString(), headerValue.getString());
                            headersArray.put(object);
                        }
                        additionalHeaders.put("headers", headersArray);
                    }
                }
            } catch (JSONException e) {
                // A JSON error is only logged. additionalHeaders keeps whatever was put into it
                // before the failure, and parsing goes on with the remaining keys.
                Logger3.error(logTag, e, "Error parsing additional HTTP request headers");
            }

            if (dict.get("manualSyncOnRoaming") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("manualSyncOnRoaming");
                if (item != null && item.isBoolean()) {
                    manualSyncOnRoaming = item.getBoolean();
                }
            }

            if (dict.get("restrictContactExport") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("restrictContactExport");
                if (item != null && item.isBoolean()) {
                    restrictContactExport = item.getBoolean();
                }
            }

            // Only integer values are used, and anything that is not an integer leaves the field
            // as it was. A value equal to PROMPT's value selects PROMPT, one equal to REJECT_ALL's
            // value selects REJECT_ALL, and every other integer selects ACCEPT_ALL.
            if (dict.get("acceptAllCertificates") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("acceptAllCertificates");
                if (item != null && item.isInteger()) {
                    if (item.getInteger() == ConsentMode.PROMPT.getValue()) {
                        acceptAllCertificates = ConsentMode.PROMPT;
                    } else if (item.getInteger() == ConsentMode.REJECT_ALL.getValue()) {
                        acceptAllCertificates = ConsentMode.REJECT_ALL;
                    } else {
                        acceptAllCertificates = ConsentMode.ACCEPT_ALL;
                    }
                }
            }

            if (dict.get("defaultSignature") != null) {
                ConfigString item = (ConfigString) dict.get("defaultSignature");
                if (item != null) {
                    defaultSignature = item.getString();
                }
            }

            if (dict.get("authType") != null) {
                ConfigString item = (ConfigString) dict.get("authType");
                if (item != null) {
                    // The string is converted by CredentialType2.parseCredentialType; reset's
                    // default is DEFAULT_CREDENTIAL.
                    authType = CredentialType2.parseCredentialType(item.getString());
                }
            }

            if (dict.get("idCertMail") != null) {
                ConfigString item = (ConfigString) dict.get("idCertMail");
                if (item != null) {
                    idCertMail = item.getString();
                }
            }

            if (dict.get("personalContact") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("personalContact");
                if (item != null && item.isBoolean()) {
                    personalContact = item.getBoolean();
                }
            }

            if (dict.get("allowContactsCopy") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("allowContactsCopy");
                if (item != null && item.isBoolean()) {
                    allowContactsCopy = item.getBoolean();
                }
            }

            if (dict.get("allowWidgets") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("allowWidgets");
                if (item != null && item.isBoolean()) {
                    allowWidgets = item.getBoolean();
                }
            }

            if (dict.get("ssoEnabledWithWorkplaceAccount") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("ssoEnabledWithWorkplaceAccount");
                if (item != null && item.isBoolean()) {
                    ssoEnabledWithWorkplaceAccount = item.getBoolean();
                }
            }

            if (dict.get("enableSmime") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("enableSmime");
                if (item != null && item.isBoolean()) {
                    enableSmime = item.getBoolean();
                }
            }

            if (dict.get("smimeCertificateSource") != null) {
                ConfigString item = (ConfigString) dict.get("smimeCertificateSource");
                if (item != null) {
                    // The source string is mapped by ProviderType.fromString; reset's default is
                    // DEFAULT_ENGINE.
                    smimeCertificateSource = ProviderType.fromString(item.getString());
                }
            }

            if (dict.get("smimeSigningCert") != null) {
                ConfigString item = (ConfigString) dict.get("smimeSigningCert");
                if (item != null) {
                    smimeSigningCert = item.getString();
                }
            }

            if (dict.get("smimeEncCertId") != null) {
                ConfigString item = (ConfigString) dict
                        .get("smimeEncCertId");
                if (item != null) {
                    smimeEncCertId = item.getString();
                }
            }

            // Certificates are added to the list that reset created, so reset must run first, and
            // reading again without a reset appends duplicates. Each entry must hold all three
            // keys, because they are read without null checks.
            if (dict.get("smimeTrustedCertificate") != null) {
                ConfigArray rootItem = (ConfigArray) dict
                        .get("smimeTrustedCertificate");
                for (ConfigValue value : rootItem.getValues()) {
                    ConfigDictionary dictionary = (ConfigDictionary) value;
                    String url = ((ConfigString) dictionary
                            .get("smimeTrustedCertificateURL")).getString();
                    String key = ((ConfigString) dictionary
                            .get("smimeTrustedCertificateEncryptionKey")).getString();
                    String crc = ((ConfigString) dictionary
                            .get("smimeTrustedCertificateCrc")).getString();
                    PinnedCertificate certificate = new PinnedCertificate(url, key, crc);
                    smimeTrustedCertificates.add(certificate);
                }
            }

            if (dict.get("alwaysSignOutgoingMails") != null) {
                ConfigScalar item = (ConfigScalar) dict
                        .get("alwaysSignOutgoingMails");
                if (item != null && item.isBoolean()) {
                    alwaysSignOutgoingMails = item.getBoolean();
                }
            }

            if (dict.get("disallowedDomainsForUnencryptedMessage") != null) {
                ConfigString item = (ConfigString) dict.get("disallowedDomainsForUnencryptedMessage");
                if (item != null) {
                    disallowedDomainsForUnencryptedMessage = item.getString();
                }
            }

            if (dict.get("applyTripleWrappingOfMessage") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("applyTripleWrappingOfMessage");
                if (item != null && item.isBoolean()) {
                    applyTripleWrapping = item.getBoolean();
                }
            }

            if (dict.get("allowSmimeControlsCustomizationPerMessage") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("allowSmimeControlsCustomizationPerMessage");
                if (item != null && item.isBoolean()) {
                    allowSmimeControlsCustomizationPerMessage = item.getBoolean();
                }
            }

            // Trusted URLs are rebuilt only when this flag is boolean true and
            // "TrustedURLSettings" is present; otherwise trustedUrlSettings keeps its earlier
            // value.
            if (dict.get("configureTrustedURLsForAndroid") != null) {
                ConfigScalar item = (ConfigScalar) dict
                        .get("configureTrustedURLsForAndroid");
                if (item != null && item.isBoolean()) {
                    if (item.getBoolean()
                            && dict.get("TrustedURLSettings") != null) {
                        ConfigArray data = (ConfigArray) dict
                                .get("TrustedURLSettings");
                        // Builds "url|app" pairs joined by "||". For example, (u1, a1) and (u2, no
                        // app) give "u1|a1||u2| ".
                        StringBuffer trustedBuffer = new StringBuffer();
                        if (data != null) {
                            for (ConfigValue value : data.getValues()) {
                                ConfigDictionary dictionary = (ConfigDictionary) value;
                                ConfigString trustedURL = (ConfigString) dictionary
                                        .get("TrustedURL");
                                ConfigString appId = (ConfigString) dictionary
                                        .get("AppForOpeningTheURL");

                                // Entries without a TrustedURL are skipped completely, even when
                                // they name an app.
                                if (trustedURL != null) {
                                    // The "||" separator goes only between pairs, so there is none
                                    // before the first pair or after the last.
                                    if (trustedBuffer.length() > 0) {
                                        trustedBuffer.append("||");
                                    }
                                    // The ConfigString object itself is appended, so the text
                                    // comes from its toString rather than getString.
                                    trustedBuffer.append(trustedURL);
                                    trustedBuffer.append("|");
                                    // When the app is missing or its text is empty, a single space
                                    // is appended instead, so every pair still has a part after
                                    // the "|".
                                    if (appId != null && appId.toString().length() > 0) {
                                        trustedBuffer.append(appId);
                                    } else {
                                        trustedBuffer.append(" ");
                                    }
                                }
                            }
                            // Assigned only when the array was read; an empty array or one with no
                            // URL entries gives "".
                            trustedUrlSettings = trustedBuffer.toString();
                        }
                    }
                }
            }
            

            if (dict.get("validateEmailServerCertificate") != null) {
                ConfigScalar item = (ConfigScalar) dict.get("validateEmailServerCertificate");
                if (item != null && item.isBoolean()) {
                    validateEmailServerCertificate = item.getBoolean();
                }
            }

            // A new list is made each time this key appears, so this list is replaced rather than
            // appended to, unlike the S/MIME certificate list.
            if (dict.get("emailPinnedCertificate") != null) {
                ConfigArray array = (ConfigArray) dict.get("emailPinnedCertificate");
                if (array != null) {
                    emailPinnedCertificates = new ArrayList<PinnedCertificate>();
                    for (ConfigValue value: array.getValues()) {
                        ConfigDictionary certDictionary = (ConfigDictionary) value;
                        ConfigString certUrl = (ConfigString) certDictionary.get("emailPinnedCertURL");
                        ConfigString certEncKey = (ConfigString) certDictionary.get("emailPinnedCertEncryptionKey");
                        ConfigString certCrc = (ConfigString) certDictionary.get("emailPinnedCertCrc");
                        // An entry is kept only when it has all three of URL, key and checksum;
                        // other entries are skipped without any log message. The values are taken
                        // from each ConfigString's toString.
                        if (certUrl != null && certEncKey != null && certCrc != null) {
                            emailPinnedCertificates.add(new PinnedCertificate(certUrl.toString(), certEncKey.toString(), certCrc.toString()));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void reset() {
        // Puts every field that readSettings can set back to its default; the header fields
        // (additionalHeaders, shouldEncryptHeaders, headerEncryptionKey) are left as they are.
        host = null;
        emailAddress = null;
        ssl = false;
        userName = null;
        domain = null;
        restrictAttachmentForwarding = false;
        allowOwnDomain = false;
        // These string lists start as "" so that readSettings can append to them with ", " and
        // then strip the leading separator.
        otherAllowedDomainsForAttachments = "";
        otherAllowedDomains = "";
        configureAutoApprove = PostConfigChoice.NO;
        whitelistOfAllowedDocTypes = "";
        restrictEmailToExternalDomains = false;
        mailSyncDays = CredentialSettings.DEFAULT_RETENTION;
        defaultMailSyncDays = CredentialSettings.DEFAULT_SYNC_INTERVAL;
        calSyncDays = CredentialSettings.DEFAULT_LOG_RETENTION;
        restrictContactExport = false;
        syncFrequency = SyncInterval.PUSH;
        manualSyncOnRoaming = false;
        // Accepting all certificates is the default until a payload sets another integer mode.
        acceptAllCertificates = ConsentMode.ACCEPT_ALL;
        defaultSignature = "";
        authType = CredentialSettings.DEFAULT_CREDENTIAL;
        idCertMail = "";
        // Personal contacts, widgets and per-message S/MIME controls default to enabled; most
        // other flags default to false.
        personalContact = true;
        allowContactsCopy = false;
        allowWidgets = true;
        trustedUrlSettings = "";
        ssoEnabledWithWorkplaceAccount = false;
        enableSmime = false;
        smimeCertificateSource = CredentialSettings.DEFAULT_ENGINE;
        smimeSigningCert = "";
        smimeEncCertId = "";
        // A new empty list each time, which readSettings appends S/MIME trusted certificates to;
        // replacing it drops certificates from earlier payloads.
        smimeTrustedCertificates = new ArrayList<PinnedCertificate>();
        alwaysSignOutgoingMails = false;
        disallowedDomainsForUnencryptedMessage = "";
        applyTripleWrapping = false;
        allowSmimeControlsCustomizationPerMessage = true;
        validateEmailServerCertificate = false;
        // Starts empty so that getEmailPinnedCertificates returns an empty list, not null, when
        // the payload has no pinned certificates.
        emailPinnedCertificates = new ArrayList<PinnedCertificate>();
    }
}
