package unnamed;

import android.support.v4.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the pinned certificates for MaaS servers, the SSL proxy and gateways,
 * and notifies the user when a request fails due to cert pinning.
 */
public class CertPinningManager implements CertPinningCallback {

    /**
     * Single process-wide instance. It provides the cert groups used for pinning and posts the
     * notification shown when pinning fails.
     */
    private static final String TAG = CertPinningManager.class.getSimpleName();
    private static final ControlApplication app = ControlApplication.getInstance();

    private  boolean sslInspectionEnabled;
    /**
     * This is to remember last time notification was displayed.
     */
    private long lastNotificationTime;

    private static volatile CertPinningManager instance;

    private CertPinningManager() {}

    /**
     * Returns instance.
     */
    public static CertPinningManager getInstance() {
        // The null check is repeated inside the lock so two threads cannot both create an
        // instance.
        if (instance == null) {
            synchronized (CertPinningManager.class) {
                if (instance == null) {
                    instance = new CertPinningManager();
                }
            }
        }
        return instance;
    }


    /**
     * Returns list of all pinning certificate sources.
     */
    @Override
    public synchronized List<CertificateResult> getCertGroups() {
        final List<CertificateResult> certResult = new ArrayList<CertificateResult>();
        populateMaasCerts(certResult);
        populateGatewayCerts(certResult);
        return certResult;
    }

    /**
     * Creates an intent to display error dialog for
     * cert pinning failure.
     *
     * @return an intent to display error dialog for
     * cert pinning failure, or null if no launcher activity is found.
     */
    private Intent createErrorIntent(Context context){
        Logger3.info(TAG, "CP : Creating intent to show cert pinning error message for control agent");
        // The app's own launcher intent is reused with a custom action. The flags start it in a
        // fresh task that is kept out of history.
        Intent errorIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if(null != errorIntent) {
            errorIntent.setAction("com.zalrenex.maas360.MAAS360_SHOW_ERROR_DIALOG_INTENT");
            errorIntent.putExtra("container_key", "CONTAINER_CERT_PINNING_ERROR");
            errorIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            errorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            errorIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }else
            Logger3.error(TAG, "CP : MaaS360 Agent launcher activity not found in control agent.");
        return errorIntent;
    }

    @Override
    public void onHostChanged(final String hostname)  {
        // Post at most one notification every 10 minutes
        if(System.currentTimeMillis() - lastNotificationTime >= 600000L)
        {
            Logger3.info(TAG, "CP : Show notification for failed request in control agent due to cert pinning for hostname : ", hostname);
            Intent errorIntent = createErrorIntent(app);
            if(null != errorIntent) {
                // Request code 38 matches the notification id. FLAG_CANCEL_CURRENT replaces any
                // earlier pending intent for it.
                PendingIntent pIntent =  PendingIntentFactory2.getActivity(app, 38, errorIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                String message  = String.format(app.getString(StringResources4.notification_message_on_certpinning_error), app.getString(StringResources4.app_name));
                String title    = String.format(app.getString(StringResources4.notification_title_on_certpinning_error), app.getString(StringResources4.app_name));

                Set<String> gatewayHostList = CertPinningHelper.getInstance().getGatewayHosts();

                // Gateway hosts get gateway-specific title and message text, which do not include
                // the app name.
                if (gatewayHostList.contains(hostname)) {

                    message  = app.getString(StringResources4.notification_msg_on_gateway_certpinning_error);
                    title    = app.getString(StringResources4.notification_title_on_gateway_certpinning_error);
                }

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(app);

                BitmapDrawable bitmapDrawable = (BitmapDrawable) app.getResources().getDrawable(DrawableResources2.maas_notify);

                Notification notification = new NotificationCompat.BigTextStyle(notificationBuilder
                        .setContentTitle(title).setContentIntent(pIntent).setSmallIcon(DrawableResources2.maas_notify_small)
                        .setLargeIcon(bitmapDrawable.getBitmap()).setPriority(NotificationCompat.PRIORITY_DEFAULT).setContentText(message)
                        .setAutoCancel(true).setOnlyAlertOnce(true))
                        .bigText(message).build();

                // Tag "MDM" with id 38 means each new notification replaces the previous one
                // instead of stacking.
                NotificationHelper.notify((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE), "MDM", 38, notification);

                lastNotificationTime = System.currentTimeMillis();
            }else {
                Logger3.error(TAG, "CP : Could not create cert pinning error intent");
            }
        }
    }

    /**
     * Adds the proxy and MaaS server pinning certs to the given list when
     * MaaS pinning is enabled in the policy.
     */
    private void populateMaasCerts(List<CertificateResult> certResult) {
        Logger3.info(TAG , "CP : Populating MaaS pinning certs");
        String hostnames = app.getAccountService().getSettings()
                .getString("maasPinningUrls");

        // Without pinning URLs, neither a proxy group nor a MaaS server group is added.
        if(TextUtils.isEmpty(hostnames)){
            Logger3.info(TAG, "CP : Cert Pinning Urls not available");
            return;
        }

        List<String> applicableURLS = CertPinningManager2.splitList(hostnames);
        DeviceStore store = app.getProfileProvider().getDeviceStore();
        boolean isMaaSPinningPolicyEnabled = store.isValidateMaasCertificate();
        boolean isProxyPinningPolicyEnabled = store.isUseSslInspection();

        // MaaS pinning is enabled by the applied policy.
        if (isMaaSPinningPolicyEnabled) {

            // Proxy pinning is only considered when MaaS pinning is also enabled.
            if (isProxyPinningPolicyEnabled) {

                // populate proxy pinning certs
                Logger3.info(TAG , "CP : Populating proxy pinning certs");

                // sslInspectionEnabled is cleared here; loadProxyCerts sets it when all proxy certs load.
                sslInspectionEnabled = false;
                List<X509Certificate> proxyCerts = loadProxyCerts(store);
                // "pcd" records that a proxy cert group has been supplied at least once.
                boolean isProxyPinningInit = app.getAccountService().getSettings().getBoolean("pcd",
                        false);

                // check for ssl inspection is in effect.
                if (sslInspectionEnabled) {

                    Logger3.info(TAG , "CP : Populating " + proxyCerts.size(), " cert(s) for proxy pinning");

                    certResult.add(new CertificateResult(CertSourceType.SSL_PROXY, proxyCerts));

                    if(!isProxyPinningInit){
                        app.getAccountService().getSettings().updateBoolean("pcd", true);
                    }
                } else {

                    // Returning here also skips the MAAS_SERVERS group for this call.
                    if(!isProxyPinningInit){
                        // proxy pinning was never populated, so there is nothing to clear.
                        return;
                    }

                    Logger3.info(TAG , "CP : Populating empty cert list for proxy pinning");
                    // An empty SSL_PROXY list is supplied only after proxy certs were supplied
                    // before.
                    certResult.add(new CertificateResult(CertSourceType.SSL_PROXY, new ArrayList<X509Certificate>()));
                }

            } else {
                Logger3.info(TAG, "CP : SSL inspection not enabled in policy");
                // sslInspectionEnabled is set to true here even though proxy pinning is off in
                // policy.
                sslInspectionEnabled = true;
            }

            Map<String, List<X509Certificate>> certsByURL = loadMaasCertsByUrl(applicableURLS);
            certResult.add(new CertificateResult(CertSourceType.MAAS_SERVERS,certsByURL));

        } else {
            Logger3.info(TAG, "CP : MaaS pinning not enabled in policy");
        }

    }

    /**
     * Loads the encrypted MaaS server pinning certs from internal file storage.
     *
     * @return Map of maas certificates against hostname.
     */
    private Map<String, List<X509Certificate>> loadMaasCertsByUrl(List<String> applicableURLS){

        // The immutable empty map is returned when there is no stored host-to-cert mapping.
        Map<String, List<X509Certificate>> lotCertsForApplicableURL = Collections.emptyMap();

        String hostNameVsCerts = app.getAccountService().getSettings()
                .getString("maasPinningCerts");

        if (TextUtils.isEmpty(hostNameVsCerts)) {
            Logger3.info(TAG, "CP : Cert Pinning Urls to src map not available");
            return lotCertsForApplicableURL;
        }

        lotCertsForApplicableURL = new HashMap<String, List<X509Certificate>>();
        // Maps each hostname to the IDs of its pinned cert files.
        Map<String, List<String>> hostCertMap = CertPinningManager2.decodeParams(hostNameVsCerts);

        for (String hostName : applicableURLS) {
            if (!lotCertsForApplicableURL.containsKey(hostName)) {
                lotCertsForApplicableURL.put(hostName, new ArrayList<X509Certificate>());
            }

            // Every applicable hostname is expected to have an entry in the stored mapping.
            List<String> lotCertIds = hostCertMap.get(hostName);

            for (String certId : lotCertIds) {

                // For example, ID "7" maps to <filesDir>/MPC/MPC_7. The file is decrypted before
                // it is parsed as X.509.
                String certFilePath = app.getFilesDir().getAbsolutePath() + File.separator
                        + "MPC" + File.separator + "MPC_" + certId;

                File certFile = new File(certFilePath);

                if (certFile.exists()) {
                    try {
                        byte certContents[] = StreamUtils2.readFully(new DecryptingInputStream(certFile.getName(), new FileInputStream(certFile), DocumentSource.MAAS_PINNING_CERT));
                        ByteArrayInputStream bis = new ByteArrayInputStream(certContents);
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate x509Certificate = (X509Certificate) cf.generateCertificate(bis);
                        // add the loaded certificate to the corresponding hostname under
                        // the entry of same hostname in the main list..
                        lotCertsForApplicableURL.get(hostName).add(x509Certificate);
                    } catch (Exception e) {
                        Logger3.errorWithMessage(TAG, e, "CP : Exception in decrypting cert file: ");
                    }
                }
            }

            // All or nothing per host: if 2 of 3 listed certs load, the host gets 0 certs instead
            // of 2.
            if (lotCertsForApplicableURL.get(hostName).size() != lotCertIds.size()) {
                Logger3.error(TAG, "CP : Looks like some pinned cert file got deleted");
                lotCertsForApplicableURL.get(hostName).clear();
            }

            Logger3.info(TAG , "CP : Populating " + lotCertsForApplicableURL.get(hostName).size(), " cert(s) for: ", hostName);
        }
        return lotCertsForApplicableURL;
    }

    private List<X509Certificate> loadProxyCerts(DeviceStore deviceStore){
        List<PinnedCertificate> proxyPinnedCertificates = deviceStore.getRootedRules();
        List<String> proxyCertChainBase64List = PinningCertUtils.getPinningCertsBase64(
                proxyPinnedCertificates, SettingType.PROXY_PINNED_CERTIFICATE, DocumentSource.PROXY_PINNING_CERT);
        // Equal sizes mean every proxy pinned certificate was read into base64.
        if (proxyPinnedCertificates.size() == proxyCertChainBase64List.size()) {
            // All proxy pinned certificates were read successfully.
            sslInspectionEnabled = true;
        }
        return SslHelper.parseCertificates(proxyCertChainBase64List);
    }
    /**
     * Loads the encrypted gateway pinning certs from internal file storage
     * and adds them to the given list when gateway pinning is enabled.
     */
    private void populateGatewayCerts(List<CertificateResult> certsGroup) {

        Logger3.info(TAG , "CP : Populating gateway pinning certs");

        // check if gateway pinning is enabled in the corporate policy.
        CorporatePolicyStore corpPolicy = app.getProfileProvider().getCorporatePolicyStore();
        if (corpPolicy.isGatewayPinningEnabled()) {

            final List<X509Certificate> gatewayCerts = SslHelper.parseCertificates(PinningCertUtils.getPinningCertsBase64(corpPolicy.getGatewayPinnedCertificates(),
                                       SettingType.GATEWAY_PINNED_CERTIFICATE, DocumentSource.GATEWAY_PINNING_CERT));

            // Add the certs right away if possible, otherwise rebuild the pinning map once the
            // queued callback runs, as the list returned by now is no longer read.
            if (CryptoUtils.isPrimaryPolicyEnabled()) {

                addGatewayCerts(certsGroup, gatewayCerts);

            } else {
                Intent intent = new Intent();
                BroadcastQueue.getInstance().enqueue(intent, new QueuedAction() {
                    @Override
                    public void execute(Context context) {
                        CertPinningHelper.getInstance().refresh();
                    }
                });
            }
        } else {
            Logger3.info(TAG, "CP : Gateway pinning not enabled in policy");
        }
    }

    /**
     * Based on the gateway host list make entry against each hostname with list for gateway certificate
     *
     * @param gatewayCerts list of gateway certificate
     */
    final void addGatewayCerts(List<CertificateResult> certGrp, List<X509Certificate> gatewayCerts){
        List<GatewayInfo> gatewaylist = app.getDataStore().getGatewayStore().getEntries();
        Map<String, List<X509Certificate>> groupCerts = new HashMap<String, List<X509Certificate>>();

        for (GatewayInfo gatewayInfo : gatewaylist) {
            String host = CharCodeDecoder.extractHost(gatewayInfo.getUrl());

            if (!TextUtils.isEmpty(host) && GatewayMode.DIRECT == gatewayInfo.getGatewayMode()) {

                Logger3.info(TAG , "CP : Populating " + gatewayCerts.size(), " cert(s) for: ", host);
                groupCerts.put(host, gatewayCerts);
            }
        }

        if (!groupCerts.isEmpty()) {
            certGrp.add(new CertificateResult(CertSourceType.GATEWAY, groupCerts));
        }
    }

}
