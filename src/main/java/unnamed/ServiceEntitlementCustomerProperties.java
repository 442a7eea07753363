/*
 * Holds a set of boolean service entitlements taken from the "authEntitlements" string in the
 * account settings, and answers feature queries by combining those flags with device, resource,
 * container and superclass checks. refreshEntitlements is the only method that loads the flags
 * from the settings: it resets them, decodes the string with JsonSetCodec into ServiceEntry items,
 * builds a namespace-to-enabled map and copies each known namespace into its field. Most getters
 * first return false when EnrollmentHelper.isSharedDeviceWithoutUser() is true. Many then return
 * their own flag alone when the container status is not enabled, and AND it with the superclass
 * answer otherwise. Some queries skip the cached flags and read the settings store directly on
 * every call.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ServiceEntitlementCustomerProperties extends EntitlementPolicy implements AccountPolicy {

    private static final String TAG = ServiceEntitlementCustomerProperties.class.getSimpleName();

    private boolean mdmEnabled2;

    private boolean appManagementEnabled2;

    private boolean appSecurityEnabled2;

    private boolean browserEnabled2;

    private boolean browserUrlFilteringEnabled2;

    private boolean browserGatewayEnabled2;

    private boolean docsEnabled2;

    private boolean corporateDocsEnabled2;

    private boolean docsSharepointEnabled2;

    private boolean docsSharepointGatewayEnabled2;

    private boolean docsUserSyncEnabled2;

    private boolean secureViewerEnabled2;

    private boolean secureEditorEnabled2;

    private boolean docPublicCloudEnabled;

    private boolean docsIbmconnEnabled;

    private boolean docsCmisEnabled;

    private boolean secureMailEnabled;

    private boolean talratiaEnabled;

    private boolean talratiaAntiMalwareEnabled;

    private boolean elmEnabled;

    private boolean knoxEnabled;

    private boolean windowsFileShareEnabled;

    private boolean workplaceSdkEnabled2;

    private boolean remoteControlEnabled;

    private boolean maas360GatewayEnabled2;

    private boolean maas360GatewayIntranetEnabled;

    private boolean maas360GatewaySdkEnabled;

    private boolean maas360GatewayWfsEnabled;

    private boolean maas360GatewayIspEnabled;

    private boolean maas360GatewayCmisEnabled;

    private boolean maas360GatewayIbmConnEnabled;

    private boolean mdmWorkplaceEnabled;

    private boolean lenovoAdvancedManagementEnabled;

    private boolean customAttributesEnabled;

    private boolean analyticsEnabled;

    private boolean piiEnabled;

    private boolean secureChatEnabled2;

    /**
     * Holds an entitlement string for refreshEntitlements to compare case-insensitively against
     * the incoming one, so that an unchanged string returns before any reset or parsing.
     */
    private String lastEntitlements;

    private boolean newAppCatalogGaEnabled;

    private boolean newAppCatalogBetaEnabled;

    private boolean redirectSamsungToCoreEnabled;

    private boolean migrateSamsungToStandardEnabled;

    /**
     * Turns the raw entitlement string into a HashSet of ServiceEntry items; both
     * refreshEntitlements and getEnabledNamespaces decode through it.
     */
    private JsonSetCodec parser;

    /**
     * Forwards to Logger3 without filtering or changing level, tag or message.
     */
    @Override
    public void log(int level, String tag, String message) {
        Logger3.log(level, tag, message);
    }

    /**
     * The parser is created before the reset so that it exists before any refresh. Every flag
     * starts false, so the field-backed getters report false until refreshEntitlements runs.
     */
    public ServiceEntitlementCustomerProperties() {
        parser = new JsonSetCodec();
        setAllEntitlements(false);
    }


    /**
     * The checks run in a fixed order. A shared device without a user always gets false. When the
     * container status is not enabled, only the entitlement flag counts, so apps=true gives true
     * whatever the superclass says. Otherwise both the superclass and the flag must be true.
     */
    @Override
    public boolean isAppManagementEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        if (!ContainerContext.getInstance().getStatusHandler().getStatus().isEnabled()) {
            return appManagementEnabled2;
        }
        return super.isAppManagementEnabled() && appManagementEnabled2;
    }

    /**
     * Adds two gates to the usual pattern. The isSecureBrowserApplicable resource must be true.
     * With the container status off, the policy handler's isBrowserAllowed must also agree.
     * setAllEntitlements always clears browserEnabled2, even when called with true, so without an
     * "sb" entry this returns false.
     */
    @Override
    public boolean isBrowserEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        if (!ControlApplication.getInstance().getResources()
                .getBoolean(BoolResourceIds.isSecureBrowserApplicable)) {
            return false;
        }
        if (!ContainerContext.getInstance().getStatusHandler().getStatus().isEnabled()) {
            return ContainerContext.getInstance().getPolicyHandler().isBrowserAllowed()
                    && browserEnabled2;
        } else {
            return super.isBrowserEnabled() && browserEnabled2;
        }
    }

    /**
     * Unlike the container-aware getters, this consults neither the container status nor the
     * superclass; the shared-device check and the docs flag are the whole answer.
     */
    @Override
    public boolean isDocsEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        return docsEnabled2;
    }

    @Override
    public boolean isCorporateDocsEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        return corporateDocsEnabled2;
    }

    @Override
    public boolean isDocsSharepointEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        return docsSharepointEnabled2;
    }

    /**
     * Devices below API level GINGERBREAD also get false. The superclass result is always ANDed
     * in, whatever the container status.
     */
    @Override
    public boolean isDocsUserSyncEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        return super.isDocsUserSyncEnabled() && docsUserSyncEnabled2;
    }

    /**
     * Follows the same gates as isBrowserEnabled, with the isSecureViewerApplicable resource and
     * the policy handler's isSecureViewerAllowed check in place of the browser ones.
     */
    @Override
    public boolean isSecureViewerEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        if (!ControlApplication.getInstance().getResources()
                .getBoolean(BoolResourceIds.isSecureViewerApplicable)) {
            return false;
        }
        if (!ContainerContext.getInstance().getStatusHandler().getStatus().isEnabled()) {
            return ContainerContext.getInstance().getPolicyHandler().isSecureViewerAllowed()
                    && secureViewerEnabled2;
        } else {
            return super.isSecureViewerEnabled() && secureViewerEnabled2;
        }
    }

    @Override
    public boolean isSecureEditorEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        if (!ContainerContext.getInstance().getStatusHandler().getStatus().isEnabled()) {
            return secureEditorEnabled2;
        }
        return super.isSecureEditorEnabled() && secureEditorEnabled2;
    }

    /**
     * Combines the API-level floor used by isDocsUserSyncEnabled with the container branch: with
     * the container status off, the docs.public.cloud flag alone decides.
     */
    @Override
    public boolean isDocsPublicCloudEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        if (!ContainerContext.getInstance().getStatusHandler().getStatus().isEnabled()) {
            return docPublicCloudEnabled;
        }
        return super.isDocsPublicCloudEnabled() && docPublicCloudEnabled;
    }

    @Override
    public boolean isDocsContentIbmconnEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        if (!ContainerContext.getInstance().getStatusHandler().getStatus().isEnabled()) {
            return docsIbmconnEnabled;
        }
        return super.isDocsContentIbmconnEnabled() && docsIbmconnEnabled;
    }

    @Override
    public boolean isDocsContentCmisEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        if (!ContainerContext.getInstance().getStatusHandler().getStatus().isEnabled()) {
            return docsCmisEnabled;
        }
        return super.isDocsContentCmisEnabled() && docsCmisEnabled;
    }

    /**
     * Needs no superclass or container agreement: past the shared-device and API-level checks, the
     * docs.wfs flag alone decides.
     */
    @Override
    public boolean isWindowsFileShareEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        return windowsFileShareEnabled;
    }

    /**
     * Uses the isSecureEmailApplicable resource and the policy handler's isSecureEmailAllowed
     * check. isSecureChatEnabled calls this method, so every gate here also applies to secure
     * chat.
     */
    @Override
    public boolean isSecureEmailEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        if (!ControlApplication.getInstance().getResources()
                .getBoolean(BoolResourceIds.isSecureEmailApplicable)) {
            return false;
        }
        if (!ContainerContext.getInstance().getStatusHandler().getStatus().isEnabled()) {
            return ContainerContext.getInstance().getPolicyHandler().isSecureEmailAllowed()
                    && secureMailEnabled;
        } else {
            return super.isSecureEmailEnabled() && secureMailEnabled;
        }
    }


    /**
     * Traces four outcomes. No app settings or an empty host gives false. A credential type that
     * is neither CERTIFICATE nor PASSWORD_AND_CERTIFICATE gives true, because no certificate is
     * needed. A certificate type with an empty getIdCertMail value gives false. Otherwise the
     * answer is whether the account certificate store holds an entry under that value.
     */
    @Override
    public boolean hasSecureEmailCertificate() {
        SettingsExtension settings = ContainerContext.getInstance().getStatusHandler().getAppSettings();
        if (settings != null && !TextUtils.isEmpty(settings.getHost())) {
            if (settings.getCredentialType().equals(CredentialType2.CERTIFICATE)
                    || settings.getCredentialType().equals(CredentialType2.PASSWORD_AND_CERTIFICATE)) {
                // The value from getIdCertMail, not the server host, is the key for the
                // certificate store lookup below.
                String host = settings.getIdCertMail();
                if (!TextUtils.isEmpty(host)) {
                    boolean hasCert = ControlApplication.getInstance().getAccountService().getCertificateStore()
                            .hasCertificate(host);
                    if (!hasCert) {
                        Logger3.info(TAG, "Cert not found in DB for secure email.");
                    }
                    return hasCert;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * This getter and the plain ones below return the stored flag with no shared-device, container
     * or superclass check.
     */
    @Override
    public boolean isElmEnabled() {
        return elmEnabled;
    }

    @Override
    public boolean isKnoxEnabled() {
        return knoxEnabled;
    }

    @Override
    public boolean isTalratiaEnabled() {
        return talratiaEnabled;
    }

    @Override
    public boolean isTalratiaAntiMalwareEnabled() {
        return talratiaAntiMalwareEnabled;
    }

    @Override
    public boolean isPiiEnabled() {
        return piiEnabled;
    }

    @Override
    public boolean isWorkplaceSdkEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        if (!ContainerContext.getInstance().getStatusHandler().getStatus().isEnabled()) {
            return workplaceSdkEnabled2;
        }
        return super.isWorkplaceSdkEnabled() && workplaceSdkEnabled2;
    }

    /**
     * Has no container-status branch: the superclass must always agree with the maas360entgateway
     * flag.
     */
    @Override
    public boolean isMaaS360GatewayEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        return super.isMaaS360GatewayEnabled() && maas360GatewayEnabled2;
    }

    @Override
    public boolean isMaaS360GatewayForIntranetAccessEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        return super.isMaaS360GatewayForIntranetAccessEnabled() && maas360GatewayIntranetEnabled;
    }

    @Override
    public boolean isMaaS360GatewayForAppSdkEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        return super.isMaaS360GatewayForAppSdkEnabled() && maas360GatewaySdkEnabled;
    }

    /**
     * Unlike isMaaS360GatewayEnabled, this one lets the flag decide alone when the container
     * status is off.
     */
    @Override
    public boolean isMaaS360GatewayForWfsEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        if (!ContainerContext.getInstance().getStatusHandler().getStatus().isEnabled()) {
            return maas360GatewayWfsEnabled;
        } else {
            return super.isMaaS360GatewayForWfsEnabled() && maas360GatewayWfsEnabled;
        }
    }

    @Override
    public boolean isMaaS360GatewayForIspEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        if (!ContainerContext.getInstance().getStatusHandler().getStatus().isEnabled()) {
            return maas360GatewayIspEnabled;
        }
        return super.isMaaS360GatewayForIspEnabled() && maas360GatewayIspEnabled;
    }

    @Override
    public boolean isMaaS360GatewayForCmisEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        if (!ContainerContext.getInstance().getStatusHandler().getStatus().isEnabled()) {
            return maas360GatewayCmisEnabled;
        }
        return super.isMaaS360GatewayForCmisEnabled() && maas360GatewayCmisEnabled;
    }

    @Override
    public boolean isMaaS360GatewayForIbmConnEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        if (!ContainerContext.getInstance().getStatusHandler().getStatus().isEnabled()) {
            return maas360GatewayIbmConnEnabled;
        }
        return super.isMaaS360GatewayForIbmConnEnabled() && maas360GatewayIbmConnEnabled;
    }

    /**
     * Short-circuits at the first true per-service gateway check. isMaaS360GatewayEnabled is not
     * part of this OR, so the umbrella maas360entgateway flag does not change the result here.
     */
    @Override
    public boolean isAnyGatewayEnabled() {
        return isMaaS360GatewayForAppSdkEnabled() || isMaaS360GatewayForIntranetAccessEnabled()
                || isMaaS360GatewayForIspEnabled() || isMaaS360GatewayForWfsEnabled()
                || isMaaS360GatewayForIbmConnEnabled() || isMaaS360GatewayForCmisEnabled();
    }


    @Override
    public boolean isMdmWorkplaceEnabled() {
        return mdmWorkplaceEnabled;
    }

    @Override
    public boolean isLenovoAdvancedManagementEnabled() {
        return lenovoAdvancedManagementEnabled;
    }

    @Override
    public boolean isCustomAttributesEnabled() {
        return customAttributesEnabled;
    }

    /**
     * Needs all of isSecureEmailEnabled, the superclass and the maas360securechat flag. For
     * example, pim=false gives false even when maas360securechat=true.
     */
    @Override
    public boolean isSecureChatEnabled() {
        if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
            return false;
        }
        return isSecureEmailEnabled() && super.isSecureChatEnabled() && secureChatEnabled2;
    }

    @Override
    public boolean isNewAppCatalogBetaEnabled() {
        return newAppCatalogBetaEnabled;
    }

    /**
     * A GA entitlement turns the catalog on for every device. A beta-only entitlement does so only
     * when the settings flag isTestDevice is true. With GA false and beta true but isTestDevice
     * absent, the property read defaults to false and this returns false.
     */
    @Override
    public boolean isNewAppCatalogEnabled() {
        return newAppCatalogGaEnabled
                || (newAppCatalogBetaEnabled && readBooleanProperty("isTestDevice"));
    }

    @Override
    public boolean isRedirectSamsungToCoreEnabled() {
        return redirectSamsungToCoreEnabled;
    }

    @Override
    public boolean isMigrateSamsungToStandardEnabled() {
        return migrateSamsungToStandardEnabled;
    }

    /**
     * Reads the account settings store on every call, with no caching; a missing key yields false.
     */
    private boolean readBooleanProperty(final String key) {
        return ControlApplication.getInstance().getAccountService().getSettings().getBoolean(key, false);
    }

    /**
     * A null input means the namespace was absent from the decoded map, so the field keeps its
     * current value. Inside refreshEntitlements that value is the false just set by the reset.
     */
    private static boolean valueOrDefault(Boolean input, boolean defaultValue) {
        if (input != null) {
            return input;
        } else {
            return defaultValue;
        }
    }

    /**
     * Uses one of three paths: an empty string enables the default subset and returns, an
     * unchanged string returns untouched, and any other string resets every flag and applies the
     * decoded namespaces. The order of reset, decode and assignment matters: because every flag is
     * cleared first, a namespace missing from a new string turns its feature off instead of
     * keeping an old value.
     */
    @Override
    public void refreshEntitlements() {
        PreferenceStore2 properties = ControlApplication.getInstance().getAccountService().getSettings();

        String entitlements = properties.getString("authEntitlements");
        // A missing or empty string calls setAllEntitlements(true), which turns on only its
        // initialState subset (mdm, apps, docs, viewer, editor, pim, WFS and related ones);
        // browser, gateway, catalog and other flags stay false.
        if (TextUtils.isEmpty(entitlements)) {
            Logger3.debug(TAG, new String[] {"Customer entitlements not found."});
            setAllEntitlements(true);
            return;
        }

        // equalsIgnoreCase returns false for a null argument, so while lastEntitlements is null
        // this branch never applies.
        if (entitlements.equalsIgnoreCase(lastEntitlements)) {
            lastEntitlements = entitlements;
            // Redundant property, ignore
            Logger3.info(TAG, "Ignoring redundant service entitlement: ", entitlements);
            return;
        }

        // Reset everything before applying the parsed values
        setAllEntitlements(false);
        Logger3.info(TAG, "Service Entitlements customer property set to ", entitlements);

        // Decoding happens after the reset, so all flags stay cleared while the string is parsed.
        HashSet<ServiceEntry> entitlementSet = parser.decodeEntitlements(entitlements);

        // Each namespace maps to the enabled value of its entry. If two entries share a namespace,
        // the entry iterated last wins, and HashSet iteration order is not defined.
        Map<String, Boolean> serviceNsMap = new HashMap<String, Boolean>();
        for (ServiceEntry s : entitlementSet) {
            serviceNsMap.put(s.getNs(), s.isEnabled());
        }

        // Each assignment below reads one namespace key. A present key sets the field to that
        // entry's enabled value; an absent key leaves the false from the reset. For example,
        // decoding only docs=true and pim=false gives docsEnabled2 true, secureMailEnabled false
        // and every other flag false.
        mdmEnabled2 = valueOrDefault(serviceNsMap.get("mdm"),
                mdmEnabled2);
        appManagementEnabled2 = valueOrDefault(
                serviceNsMap.get("apps"),
                appManagementEnabled2);
        appSecurityEnabled2 = valueOrDefault(
                serviceNsMap.get("apps.wrapping"),
                appSecurityEnabled2);
        browserEnabled2 = valueOrDefault(
                serviceNsMap.get("sb"), browserEnabled2);
        browserUrlFilteringEnabled2 = valueOrDefault(
                serviceNsMap.get("sb.urlfiltering"),
                browserUrlFilteringEnabled2);
        browserGatewayEnabled2 = valueOrDefault(
                serviceNsMap.get("sb.intranetAccess"),
                browserGatewayEnabled2);

        docsEnabled2 = valueOrDefault(serviceNsMap.get("docs"),
                docsEnabled2);
        corporateDocsEnabled2 = valueOrDefault(
                serviceNsMap.get("docs.corporate"),
                corporateDocsEnabled2);
        docsSharepointEnabled2 = valueOrDefault(
                serviceNsMap.get("docs.sharepoint"),
                docsSharepointEnabled2);
        docsSharepointGatewayEnabled2 = valueOrDefault(
                serviceNsMap.get("docs.sharepoint.internalSharepoint"),
                docsSharepointGatewayEnabled2);
        docsUserSyncEnabled2 = valueOrDefault(
                serviceNsMap.get("docs.usersync"),
                docsUserSyncEnabled2);
        docPublicCloudEnabled = valueOrDefault(serviceNsMap
                .get("docs.public.cloud"), docPublicCloudEnabled);
        docsIbmconnEnabled = valueOrDefault(
                serviceNsMap.get("docs.content.ibmconn"),
                docsIbmconnEnabled);
        docsCmisEnabled = valueOrDefault(
                serviceNsMap.get("docs.content.cmis"), docsCmisEnabled);

        secureMailEnabled = valueOrDefault(serviceNsMap.get("pim"),
                secureMailEnabled);
        secureViewerEnabled2 = valueOrDefault(
                serviceNsMap.get("docs.viewer"),
                secureViewerEnabled2);

        talratiaEnabled = valueOrDefault(serviceNsMap.get("talratia"),
                talratiaEnabled);
        talratiaAntiMalwareEnabled = valueOrDefault(
                serviceNsMap.get("talratia.malware"),
                talratiaAntiMalwareEnabled);
        secureEditorEnabled2 = valueOrDefault(
                serviceNsMap.get("docs.editor"),
                secureEditorEnabled2);
        elmEnabled = valueOrDefault(serviceNsMap.get("elm"),
                elmEnabled);
        knoxEnabled = valueOrDefault(serviceNsMap.get("knox"),
                knoxEnabled);
        piiEnabled = valueOrDefault(serviceNsMap.get("pii"),
                piiEnabled);
        workplaceSdkEnabled2 = valueOrDefault(
                serviceNsMap.get("sdk"), workplaceSdkEnabled2);
        remoteControlEnabled = valueOrDefault(
                serviceNsMap.get("remote.control"),
                remoteControlEnabled);
        windowsFileShareEnabled = valueOrDefault(serviceNsMap.get("docs.wfs"),
                windowsFileShareEnabled);

        // These keys only fill flags; the matching getters still AND most of them with the
        // superclass result before a gateway counts as enabled.
        maas360GatewayEnabled2 = valueOrDefault(
                serviceNsMap.get("maas360entgateway"),
                maas360GatewayEnabled2);
        maas360GatewayIntranetEnabled = valueOrDefault(serviceNsMap
                .get("sb.intranet.maas360entgateway"),
                maas360GatewayIntranetEnabled);
        maas360GatewaySdkEnabled = valueOrDefault(serviceNsMap
                .get("sdk.maas360entgateway"),
                maas360GatewaySdkEnabled);
        maas360GatewayCmisEnabled = valueOrDefault(serviceNsMap
                .get("docs.content.cmis.maas360entgateway"),
                maas360GatewayCmisEnabled);
        maas360GatewayIbmConnEnabled = valueOrDefault(serviceNsMap
                .get("docs.content.ibmconn.maas360entgateway"),
                maas360GatewayIbmConnEnabled);
        maas360GatewayIspEnabled = valueOrDefault(serviceNsMap
                .get("docs.sharepoint.maas360entgateway"),
                maas360GatewayIspEnabled);
        maas360GatewayWfsEnabled = valueOrDefault(serviceNsMap
                .get("docs.wfs.maas360entgateway"),
                maas360GatewayWfsEnabled);
        mdmWorkplaceEnabled = valueOrDefault(
                serviceNsMap.get("mdm.workplace"),
                mdmWorkplaceEnabled);
        lenovoAdvancedManagementEnabled = valueOrDefault(
                serviceNsMap.get("lenovoAdvancedMgmt"),
                lenovoAdvancedManagementEnabled);
        analyticsEnabled = valueOrDefault(serviceNsMap.get("analytics"),
                analyticsEnabled);
        customAttributesEnabled = valueOrDefault(
                serviceNsMap.get("attributes"),
                customAttributesEnabled);

        secureChatEnabled2 = valueOrDefault(
                serviceNsMap.get("maas360securechat"), secureChatEnabled2);

        // Two separate keys feed isNewAppCatalogEnabled, which ORs the GA flag with the beta flag
        // gated by the test-device setting.
        newAppCatalogGaEnabled = valueOrDefault(
                serviceNsMap.get("apps.android.catalog"),
                newAppCatalogGaEnabled);
        newAppCatalogBetaEnabled = valueOrDefault(
                serviceNsMap.get("apps.android.catalog.beta"),
                newAppCatalogBetaEnabled);

        redirectSamsungToCoreEnabled = valueOrDefault(
                serviceNsMap.get("redirectToCoreAppOnSamsungDevices"),
                redirectSamsungToCoreEnabled);

        migrateSamsungToStandardEnabled = valueOrDefault(
                serviceNsMap.get("migrate.safeapp.ga"),
                migrateSamsungToStandardEnabled);


        // Logs only the two catalog flags; toString gives the full set.
        Logger3.info(TAG, new String[] {"NewAppCatalog GA Mode " + newAppCatalogGaEnabled + " Beta Mode "
                + newAppCatalogBetaEnabled});
    }

    /**
     * Ignores every entitlement field. If the profile provider's policy is not enabled the answer
     * is true; otherwise the profile settings' isEnabled value decides.
     */
    @Override
    public boolean isCoreServiceEnabled() {
        AppSettings profilePolicyHandler = ControlApplication.instance.getProfileProvider();
        if (!profilePolicyHandler.getPolicy().isEnabled())
            return true;
        else
            return profilePolicyHandler.getSettings().isEnabled();

    }

    @Override
    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * Only some fields follow initialState: mdm, apps, apps.wrapping, the docs family, viewer,
     * editor, public cloud, ibmconn, cmis, pim and WFS. Every other flag is forced to false, so
     * passing true never turns on browser, gateway, catalog or similar features. lastEntitlements
     * and the parser are left unchanged.
     */
    private void setAllEntitlements(boolean initialState) {
        Logger3.debug(TAG, new String[] {"Initializing all customer property to " + initialState});
        mdmEnabled2 = initialState;
        appManagementEnabled2 = initialState;
        appSecurityEnabled2 = initialState;
        // The three browser flags are written as false regardless of initialState, unlike the docs
        // flags around them.
        browserEnabled2 = false;
        browserUrlFilteringEnabled2 = false;
        browserGatewayEnabled2 = false;
        docsEnabled2 = initialState;
        corporateDocsEnabled2 = initialState;
        docsSharepointEnabled2 = initialState;
        docsSharepointGatewayEnabled2 = initialState;
        docsUserSyncEnabled2 = initialState;
        secureViewerEnabled2 = initialState;
        secureEditorEnabled2 = initialState;

        docPublicCloudEnabled = initialState;
        docsIbmconnEnabled = initialState;
        docsCmisEnabled = initialState;
        secureMailEnabled = initialState;
        talratiaEnabled = false;
        talratiaAntiMalwareEnabled = false;
        elmEnabled = false;
        knoxEnabled = false;
        piiEnabled = false;
        windowsFileShareEnabled = initialState;
        workplaceSdkEnabled2 = false;
        remoteControlEnabled = false;
        maas360GatewayEnabled2 = false;
        maas360GatewayIntranetEnabled = false;
        maas360GatewaySdkEnabled = false;
        maas360GatewayWfsEnabled = false;
        maas360GatewayIspEnabled = false;
        maas360GatewayCmisEnabled = false;
        maas360GatewayIbmConnEnabled = false;
        mdmWorkplaceEnabled = false;
        lenovoAdvancedManagementEnabled = false;
        customAttributesEnabled = false;
        analyticsEnabled = false;
        secureChatEnabled2 = false;
        newAppCatalogGaEnabled = false;
        newAppCatalogBetaEnabled = false;
        redirectSamsungToCoreEnabled = false;
        migrateSamsungToStandardEnabled = false;
    }

    /**
     * Prints the raw fields, not the getter results, so the shared-device, resource, container and
     * superclass checks are not reflected in this text.
     */
    @Override
    public String toString() {
        StringBuilder entitlementsString = new StringBuilder();
        entitlementsString.append("[ServiceEntitlementCustomerProperties: ");
        entitlementsString.append("(isServiceEntitlementMDMCustomerProperty: ").append(mdmEnabled2);
        entitlementsString.append(", isServiceEntitlementAppManagementCustomerProperty: ")
                .append(appManagementEnabled2);
        entitlementsString.append(", isServiceEntitlementAppSecurityCustomerProperty: ")
                .append(appSecurityEnabled2);
        entitlementsString.append(", isServiceEntitlementBrowserCustomerProperty: ")
                .append(browserEnabled2);
        entitlementsString.append(", isServiceEntitlementBrowserUrlFilteringCustomerProperty: ")
                .append(browserUrlFilteringEnabled2);
        entitlementsString.append(", isServiceEntitlementBrowserGatewayCustomerProperty: ")
                .append(browserGatewayEnabled2);
        entitlementsString.append(", isServiceEntitlementDocsCustomerProperty: ").append(docsEnabled2);
        entitlementsString.append(", isServiceEntitlementCorporateDocsCustomerProperty: ")
                .append(corporateDocsEnabled2);
        entitlementsString.append(", isServiceEntitlementDocsSharepointCustomerProperty: ")
                .append(docsSharepointEnabled2);
        entitlementsString.append(", isServiceEntitlementDocSharepointGatewayCustomerProperty: ")
                .append(docsSharepointGatewayEnabled2);
        entitlementsString.append(", isServiceEntitlementDocsUserSyncCustomerProperty: ")
                .append(docsUserSyncEnabled2);
        entitlementsString.append(", isServiceEntitlementSecureViewerCustomerProperty: ")
                .append(secureViewerEnabled2);
        entitlementsString.append(", isServiceEntitlementSecureEditorCustomerProperty: ")
                .append(secureEditorEnabled2);
        entitlementsString.append(", isServiceEntitlementDocPublicCloudCustomerProperty: ")
                .append(docPublicCloudEnabled);
        entitlementsString.append(", isServiceEntitlementDocsContentIbmconnCustomerProperty: ")
                .append(docsIbmconnEnabled);
        entitlementsString.append(", isServiceEntitlementDocsContentCmisCustomerProperty: ")
                .append(docsCmisEnabled);
        entitlementsString.append(", isServiceEntitlementSecureMailCustomerProperty: ")
                .append(secureMailEnabled);
        entitlementsString.append(", isServiceEntitlementTalratiaCustomerProperty: ")
                .append(talratiaEnabled);
        entitlementsString.append(", isServiceEntitlementTalratiaAntiMalwareCustomerProperty: ").append(talratiaAntiMalwareEnabled);
        entitlementsString.append(", isServiceEntitlementELMCustomerProperty: ").append(elmEnabled);
        entitlementsString.append(", isServiceEntitlementKnoxCustomerProperty: ").append(knoxEnabled);
        entitlementsString.append(", isServiceEntitlementPIICustomerProperty: ").append(piiEnabled);

        entitlementsString.append(", isServiceEntitlementWindowsFileShareCustomerProperty: ")
                .append(windowsFileShareEnabled);
        entitlementsString.append(", isServiceEntitlementWorkplaceSDKIntegrationCustomerProperty: ")
                .append(workplaceSdkEnabled2);

        entitlementsString.append(", ")
                .append("isServiceEntitlementRemoteControlCustomerProperty:")
                .append(remoteControlEnabled);
        entitlementsString.append(", isServiceEntitlementMaaS360GatewayCustomerProperty: ")
                .append(maas360GatewayEnabled2);
        entitlementsString
                .append(", isServiceEntitlementMaaS360GatewayForIntranetAccessCustomerProperty: ")
                .append(maas360GatewayIntranetEnabled);
        entitlementsString.append(", isServiceEntitlementMaaS360GatewayForAppSdkCustomerProperty: ")
                .append(maas360GatewaySdkEnabled);
        entitlementsString.append(", isServiceEntitlementMaaS360GatewayForWfsCustomerProperty: ")
                .append(maas360GatewayWfsEnabled);
        entitlementsString.append(", isServiceEntitlementMaaS360GatewayForIspCustomerProperty: ")
                .append(maas360GatewayIspEnabled);
        entitlementsString.append(", isServiceEntitlementMaaS360GatewayForCmisCustomerProperty: ")
                .append(maas360GatewayCmisEnabled);
        entitlementsString.append(", isServiceEntitlementMaaS360GatewayForIbmConnCustomerProperty: ")
                .append(maas360GatewayIbmConnEnabled);
        entitlementsString.append(", isServiceEntitlementMDMWorkplaceCustomerProperty: ")
                .append(mdmWorkplaceEnabled);
        entitlementsString.append(", isServiceEntitlementAdvancedLenovoManagementCustomerProperty: ")
                .append(lenovoAdvancedManagementEnabled);
        entitlementsString.append(", isServiceEntitlementUserCustomAttributeCustomerProperty: ")
                .append(customAttributesEnabled);
        entitlementsString.append(", isServiceEntitlementSecureChatCustomerProperty: ")
                .append(secureChatEnabled2);
        entitlementsString.append(", isServiceEntitlementGANewAppCatalogCustomerProperty: ")
                .append(newAppCatalogGaEnabled);
        entitlementsString.append(", isServiceEntitlementBetaNewAppCatalogCustomerProperty: ")
                .append(newAppCatalogBetaEnabled);
        entitlementsString.append(", isServiceEntitlementRedirectSamsungToCoreProperty: ")
                .append(redirectSamsungToCoreEnabled);
        entitlementsString.append(", isServiceEntitlementMigrateSamsungToStandardProperty: ")
                .append(migrateSamsungToStandardEnabled);
        entitlementsString.append(")]");
        return entitlementsString.toString();
    }

    /**
     * Re-reads and re-decodes the stored string on every call, independent of the cached fields
     * and of the redundancy check in refreshEntitlements. It includes any enabled namespace, even
     * ones with no field here. When no string is stored it returns an empty list, whereas
     * refreshEntitlements turns on its default subset in that case.
     */
    @Override
    public List<String> getEnabledNamespaces() {
        List<String> nsList = new ArrayList<String>();
        PreferenceStore2 properties = ControlApplication.getInstance().getAccountService().getSettings();
        String entitlements = properties.getString("authEntitlements");
        if (TextUtils.isEmpty(entitlements)) {
            Logger3.debug(TAG, new String[] {"Customer entitlements not found."});
        } else {
            HashSet<ServiceEntry> entitlementSet = parser.decodeEntitlements(entitlements);
            for (ServiceEntry s : entitlementSet) {
                if (s.isEnabled()) {
                    nsList.add(s.getNs());
                }
            }
        }
        return nsList;
    }

    /** The catalog is on with app management. */
    @Override
    public boolean isEnabled() {
        // Delegates to isAppManagementEnabled, so the shared-device and container checks also
        // apply here.
        return isAppManagementEnabled();
    }

    @Override
    public boolean isNewCatalogEnabled() {
        // Answers exactly as isNewAppCatalogEnabled, including the test-device rule for beta.
        return isNewAppCatalogEnabled();
    }

    @Override
    public boolean isCachingAllowed() {
        // This setting and the ones below come from the account settings store, not from the
        // entitlement string, so refreshEntitlements does not change them and an absent key reads
        // as false.
        return readBooleanProperty("apps.gateway.cacheCredentials");
    }

    @Override
    public boolean isOfflineAccessAllowed() {
        return readBooleanProperty("apps.gateway.offlineAccess");
    }

    @Override
    public boolean isDocsUpdateEnabled() {
        // Each docs update query reads its own key on every call, so the four answers are
        // independent of one another.
        return readBooleanProperty("docs.update.enabled");
    }

    @Override
    public boolean isDocsUpdateAllowed() {
        return readBooleanProperty("docs.update.allowed");
    }

    @Override
    public boolean isDocsUpdateRequired() {
        return readBooleanProperty("docs.update.required");
    }

    @Override
    public boolean isDocsUpdateForced() {
        return readBooleanProperty("docs.update.forced");
    }

    @Override
    public boolean isBrowserUpdateEnabled() {
        // Like the docs update queries, this reads the settings store live and gets false when the
        // key is missing.
        return readBooleanProperty("browser.update.enabled");
    }
}
