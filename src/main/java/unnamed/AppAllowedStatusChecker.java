/*
 * Sends the agent's own package and each package from the policy store's installed list to a web
 * service, then applies the reply: it saves the next check time, syncs app status through
 * ForceUpgradeManager and, on managed Samsung devices, stores a global allowed-domain list. Three
 * preference values decide whether a request goes out at all: the last check time, the interval
 * and the last failure time. The request is submitted as a ticket, and its outcome is handled
 * later by a subscriber on the ticket event bus, so the preferences change only once that ticket
 * finishes. startStatusCheckService only sends an action intent to ActionIntentHandler.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.apps.MaaSSupportInfoDetail;
import com.zalrenex.maas360.android.webservices.resources.v10.apps.MaaSSupportInfoDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppAllowedStatusChecker {
    static String TAG = AppAllowedStatusChecker.class.getSimpleName();

    /**
     * Returns as soon as the request is submitted; success or failure is recorded later, inside
     * the ticket subscriber, and not by this call.
     */
    public static void checkAppAllowedStatus() {
        final ControlApplication controlApplication = ControlApplication.getInstance();

        final PreferenceStore2 preferenceStore = controlApplication.getAccountService().getPreferenceStore();


        long lastCheckTime = preferenceStore.getLong("LAST_APP_ALLOWED_STATUS_CHECK_TIME");
        long nextCheckInterval = preferenceStore.getInt("NEXT_APP_ALLOWED_STATUS_INTERVAL");
        long lastFailureTime = preferenceStore.getLong("SUPPORT_INFO_LAST_FAILURE_TIME_IN_MILLIS");

        // A request is skipped when no failure is stored and the interval since the last check has
        // not passed, or when the last failure is under 15 minutes old. Example: no failure, last
        // check 2 hours ago, one-day interval gives no request. A failure 10 minutes ago gives no
        // request. A failure 20 minutes ago gives a request, because any stored failure time
        // bypasses the interval test. With the failure time at 0, now minus 0 is far above 900000,
        // so the retry test never blocks.
        boolean makeWebServiceRequest = !((lastFailureTime <= 0
                && System.currentTimeMillis() - lastCheckTime <= nextCheckInterval)
                || System.currentTimeMillis() - lastFailureTime <= getRetryIntervalMillis());
        Logger3.info(TAG, "Should make webservice request for MaaSSupportInfo : " + makeWebServiceRequest);

        if (makeWebServiceRequest) {
            // Kept final because the anonymous subscriber below uses it again to fetch the ticket
            // result.
            final ComponentFactory componentFactory = ContainerContext.getInstance().getReportHandler();

            final List<MaaSSupportInfoDetail> maaSSupportInfoDetails = new ArrayList<>();
            // This first detail object stands for the agent app itself; the loop below reassigns
            // the variable to fresh objects, so this one is never overwritten.
            MaaSSupportInfoDetail maaSSupportInfoDetail = new MaaSSupportInfoDetail();
            try {
                //add the agent app itself as first item in the list
                PackageInfo packageInfo = controlApplication.getAccountProvider().requirePackageInfo(controlApplication.getPackageName());
                // A null PackageInfo leaves the agent out of the list, but the installed packages
                // are still collected.
                if (packageInfo != null) {
                    maaSSupportInfoDetail.setBundleId(packageInfo.packageName);
                    maaSSupportInfoDetail.setVersionCode(String
                            .valueOf(packageInfo.versionCode));
                    maaSSupportInfoDetails.add(maaSSupportInfoDetail);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger3.error(TAG, controlApplication.getPackageName(),
                        " not found on device");
                // Leaves without sending anything and without storing a failure time, so the next
                // call runs the same time checks again.
                return;
            }

            //add allowed apps reportable app to the list
            List<PackageInfo> packageInfoList = controlApplication.getPolicyStore().getInstalledPackages();
            // A null or empty list adds nothing; otherwise each package gets its own entry with
            // its name and versionCode, after the agent entry.
            if (packageInfoList != null && !packageInfoList.isEmpty()) {
                for (PackageInfo packageInfo : packageInfoList) {
                    maaSSupportInfoDetail = new MaaSSupportInfoDetail();
                    maaSSupportInfoDetail
                            .setBundleId(packageInfo.packageName);
                    maaSSupportInfoDetail.setVersionCode(String
                            .valueOf(packageInfo.versionCode));

                    maaSSupportInfoDetails.add(maaSSupportInfoDetail);
                }
            }

            // The list can only be empty when the agent's PackageInfo was null and no installed
            // packages were returned; then no request is made.
            if (!maaSSupportInfoDetails.isEmpty()) {
                MaaSSupportInfoDetails supportInfoDetail = new MaaSSupportInfoDetails();
                supportInfoDetail.setAppList(maaSSupportInfoDetails);
                // The billing id is read from preferences at send time and is sent along with the
                // app list.
                final String billingId = preferenceStore.getString("BILLING_ID");
                supportInfoDetail.setBillingId(billingId);
                MaaSSupportInfoDetails details = new RequestBuilder<MaaSSupportInfoDetails>().build(supportInfoDetail);
                final Ticket ticket = componentFactory.getRequestService().submit(details);

                // The anonymous object's annotated method is the callback for this ticket; it
                // captures preferenceStore and componentFactory from the enclosing call.
                componentFactory.getTicketEventBus().subscribe(ticket, new Object() {
                    @SubscribeForTicketEvents
                    public void subscribeForTicketEvent(final Ticket ticket, final TicketStatus ticketStatus) {
                        // Every status other than FINISHED is ignored, so only a finished ticket
                        // changes the preferences.
                        if (TicketStatus.FINISHED == ticketStatus) {
                            TicketResult ticketResult = componentFactory.getTicketResultStore().getResult(ticket);
                            if (ticketResult != null) {
                                MaaSSupportInfoDetails maaSSupportInfoDetails1 = (MaaSSupportInfoDetails) ticketResult.getResource();
                                // On success, the failure time is removed so the interval test in
                                // the time check applies again. The check time becomes now, and
                                // the interval becomes one day from
                                // ForceUpgradeManager.getOneDayMillis.
                                if (maaSSupportInfoDetails1 != null && maaSSupportInfoDetails1.isRequestSuccessful()) {
                                    preferenceStore.removeKey("SUPPORT_INFO_LAST_FAILURE_TIME_IN_MILLIS");
                                    preferenceStore.updateString("LAST_APP_ALLOWED_STATUS_CHECK_TIME", String.valueOf(System.currentTimeMillis()));
                                    List<MaaSSupportInfoDetail> appList = maaSSupportInfoDetails1.getAppList();
                                    long supportInfoInterval = ForceUpgradeManager.getOneDayMillis();
                                    preferenceStore.updateString("NEXT_APP_ALLOWED_STATUS_INTERVAL", String.valueOf(supportInfoInterval));
                                    // A null app list skips the status sync and its broadcast, but
                                    // the domain rules below are still applied.
                                    if (appList != null) {
                                        ForceUpgradeManager.syncAppStatus(appList);
                                        ForceUpgradeManager.sendUpdateBroadcast();
                                    }

                                    applyDomainRules(maaSSupportInfoDetails1);
                                } else {
                                    // A null resource or an unsuccessful reply both store the
                                    // current time as the failure time, which blocks new requests
                                    // for the next 15 minutes.
                                    final long reportLastFailureTime = System.currentTimeMillis();
                                    preferenceStore.putLong("SUPPORT_INFO_LAST_FAILURE_TIME_IN_MILLIS", reportLastFailureTime);
                                    Logger3.error(TAG, "Request for app allowed status check did not succeed");
                                    if (maaSSupportInfoDetails1 != null) {
                                        Logger3.error(TAG, "HttpStatus:" + maaSSupportInfoDetails1.getHttpStatusCode());
                                        Logger3.error(TAG, "ErrorCode:" + maaSSupportInfoDetails1.getErrorCode());
                                        Logger3.error(TAG, "Error Description:", maaSSupportInfoDetails1.getErrorDescription());
                                    }
                                }
                            } else {
                                // No result at all stores neither a failure time nor a check time,
                                // so the next call decides only from the values already saved.
                                Logger3.error(TAG, "app allowed status check webservice returned an empty result");
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Acts only on a managed Samsung device whose SDK version passes isSamsungSdkSupported. A null
     * domain list from the server clears the stored message. A list that differs, ignoring case,
     * replaces the stored one, and a list that matches, ignoring case, leaves it unchanged.
     */
    public static void applyDomainRules(MaaSSupportInfoDetails supportInfoDetails) {
        if (VendorSdkDetector.isSamsungDeviceManaged()
                && isSamsungSdkSupported()) {
            PolicyChecker policyChecker = ControlApplication.getInstance().getAccountService().getPolicyChecker();

            if (null == supportInfoDetails.getGlobalAllowedDomains()) {
                if (null != policyChecker.getMessage()) {
                    policyChecker.clearMessage();
                }
            } else {

                String oldGlobalAllowedDomains = policyChecker.getMessage();
                String newGlobalAllowedDomains = supportInfoDetails.getGlobalAllowedDomains();

                Logger3.debug(TAG, "Old Domain rules ", oldGlobalAllowedDomains);
                Logger3.debug(TAG, "New Domain rules ", newGlobalAllowedDomains);

                // The old value is whatever saveGlobalDomains last stored through the policy
                // checker's message.
                if (null != oldGlobalAllowedDomains
                        && !oldGlobalAllowedDomains
                            .equalsIgnoreCase(newGlobalAllowedDomains)) {
                    policyChecker.clearMessage();
                    saveGlobalDomains(newGlobalAllowedDomains);
                }

                // Default policy not applied apply here
                if (oldGlobalAllowedDomains == null) {
                    // When nothing was stored yet, the new list is saved as it is.
                    saveGlobalDomains(newGlobalAllowedDomains);
                }

            }
        }
    }

    /**
     * Splits on commas and removes every double quote from each piece, keeping any spaces.
     * Example: "\"a.com\",\"b.com\"" gives [a.com, b.com], and an empty string gives a list
     * holding one empty string. A null input throws NullPointerException. The result from
     * Arrays.asList is fixed-size, so add and remove throw UnsupportedOperationException.
     */
    public static List<String> parseDomainList(String domainList) {
        List<String> domains = null;

        String[] list = domainList.split(",");
        for (int index = 0; index < list.length; index++) {
            list[index] = list[index].replace("\"", "");
        }

        domains = Arrays.asList(list);

        return domains;
    }

    /**
     * Returns true unless compareVersions gives a negative result for the device SDK version
     * against ENTERPRISE_SDK_VERSION_2.
     */
    private static boolean isSamsungSdkSupported() {
        boolean isSupported = true;
        String samsungSdkVersion = ControlApplication.getInstance().getSdkVersion().getVersionString();
        String minSdkForDomainRules = EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version;
        if (DeviceUtils.compareVersions(samsungSdkVersion, minSdkForDomainRules) < 0) {
            // minimum Samsung API 2 is needed, which is not found on device
            isSupported = false;
            Logger3.debug(TAG,
                    "Samsung Device SDK version needs to be atleast of 2.0,"
                            + "which is not found on this device.");
        }
        return isSupported;
    }

    /**
     * The stored message is what applyDomainRules reads back as the old domain list on its next
     * call.
     */
    private static void saveGlobalDomains(String globalDomains) {

        PolicyChecker policyChecker = ControlApplication.getInstance()
                .getAccountService().getPolicyChecker();
        policyChecker.setMessage(globalDomains);
    }

    /**
     * Only starts ActionIntentHandler with the action string; no time checks happen here.
     */
    public static void startStatusCheckService() {
        ControlApplication c = ControlApplication.getInstance();
        final Intent intent = new Intent(c, ActionIntentHandler.class);
        intent.setAction("ACTION_CHECK_FOR_SUPPORT_INFO_STATUS");
        c.startService(intent);
    }

    /**
     * Read only by checkAppAllowedStatus: a failure stored less than this many milliseconds ago
     * blocks any new request.
     */
    private static long getRetryIntervalMillis() {
        // 15 minutes
        return 900000L;
    }
}
