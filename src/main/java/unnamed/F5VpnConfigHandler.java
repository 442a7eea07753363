/*
 * Applies work VPN profiles to the bound IMDMControl service by sending each request as XML
 * through executeCommand and reading back an F5Response. Adding records the outcome in the shared
 * preference store and tells the user. Removal lists what the service holds, stops the active
 * connection, deletes the client certificate when no other in-use profile shares it, and then
 * removes the profile. Provisioning reuses or adds a certificate and then queues an add through
 * the connection manager.
 */
package unnamed;

import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.f5.edge.client.service.IMDMControl;
import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class F5VpnConfigHandler extends BaseVpnConfigHandler {

    private static final String TAG = F5VpnConfigHandler.class.getSimpleName();

    private IMDMControl f5Service = null;

    public F5VpnConfigHandler(IMDMControl f5Service) {
        super(ControlApplication.getInstance());
        this.f5Service = f5Service;
    }

    /**
     * On a "Successful" code the store keeps work.hashCode() under configKey; otherwise it keeps
     * 2. A failed remote call also takes the else branch, because executeCommand then returns an
     * empty response whose code is null.
     */
    @Override
    public void onAddConfiguration(MaaS360VpnConfigForWork work) {
        AddConfigurationCommand addCommand = new AddConfigurationCommand(work);
        F5Response response = executeCommand(addCommand);

        String message;
        if ("Successful".equals(response.getCode())) {
            message = String.format(settings.getString(StringResources4.f5_config_success), work.profileName);
            configStore.putInt(work.configKey, work.hashCode());
        } else {
            Logger3.error(TAG, "Error when configuring VPN", response.getErrorMessage());
            message = String.format(settings.getString(StringResources4.f5_config_failed), work.profileName);
            configStore.putInt(work.configKey, 2);
        }
        // The toast, the settings notification and the compliance broadcast follow either outcome.
        DeviceUtils.showShortToast(message);
        DeviceUtils.notifyCorpSettingsHandler();
        PolicyCompliance.sendSecurityComplianceIntent();
    }

    @Override
    public void onRemoveConfiguration(MaaS360VpnConfigForWork work) {
        //1. List the configurations, if already deleted, cleanup from local store
        //2. Delete the configuration and its certificate if necessary
        //3. Clean up local store
        F5Response listResponse = executeCommand(new ListConfigurationsCommand());
        // Without a successful listing nothing is removed and the local key is kept.
        if (!"Successful".equals(listResponse.getCode())) {
            Logger3.warn(TAG, "List Configurations failed: ", listResponse.getErrorMessage());
            DeviceUtils.notifyCorpSettingsHandler();
            return;
        }

        // Matched by profile name, because the listing keys configurations by their name.
        F5VpnConfiguration configuration = listResponse.getConfigurations().get(work.profileName);
        // Not listed means already gone from the service, so only the local key is dropped.
        if (configuration == null) {
            Logger3.debug(TAG, work.profileName, " already removed from F5, so not attempting to delete");
            configStore.removeKey(work.configKey);
            DeviceUtils.notifyCorpSettingsHandler();
            return;
        }

        // The active connection is stopped before its certificate and profile are deleted; a
        // failed stop is only logged.
        stopActiveConnection();

        // Certificate cleanup is considered only when the config carries a CA certificate.
        if (!TextUtils.isEmpty(work.caCertificate)) {
            Logger3.debug(TAG, "Checking if Cert id: ", work.caCertificate, " is to be deleted");
            deleteUnusedCert(work, listResponse.getConfigurations().values());
        }

        F5Response removeResponse = executeCommand(new RemoveConfigurationCommand(work));
        // The local key is dropped only on success; on failure it stays in the store.
        if ("Successful".equals(removeResponse.getCode())) {
            Logger3.info(TAG, "Successfully deleted F5 Vpn profile for ", work.profileName);
            configStore.removeKey(work.configKey);
        } else {
            Logger3.warn(TAG, "Failed deleting F5 Vpn profile for ", work.profileName,
                    ": ", removeResponse.getErrorMessage());
        }
        DeviceUtils.notifyCorpSettingsHandler();
    }

    /**
     * A certificate already listed under work.certificateName is reused by its id; otherwise one
     * is added and the returned id is used. The add is then sent through the connection manager's
     * queue rather than being called directly.
     */
    @Override
    public void onProvisionCertificate(MaaS360VpnConfigForWork work) {
        F5Response listResponse = executeCommand(new ListCertificatesCommand());
        Map<String, F5Certificate> certs = listResponse.getCertificates();
        F5Certificate existingCert = certs.get(work.certificateName);
        if (existingCert != null) {
            Logger3.info(TAG, "Cert ", work.certificateName, " already configured for F5, so not configuring again");
            work.clientCertId = existingCert.getId();
            queueAddConfiguration(work);
        } else {
            AddCertificateCommand addCertCommand = new AddCertificateCommand(work);
            F5Response addCertResponse = executeCommand(addCertCommand);
            if ("Successful".equals(addCertResponse.getCode())) {
                work.clientCertId = addCertResponse.getId();
                queueAddConfiguration(work);
            } else {
                // If adding the certificate fails, no add is queued and 2 is stored under
                // configKey.
                configStore.putInt(work.configKey, 2);
            }
        }
        // Shows the certificate listing as JSON indented by one space in a short toast;
        // toString(1) can throw JSONException, which is only logged.
        try {
            Toast.makeText(ControlApplication.getInstance(), listResponse.toJson().toString(1),
                    Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            Logger3.warn(TAG, e, "JSONException when accessing the json");
        }
    }

    /**
     * Never returns null. A RemoteException, any other exception during the call or the parse, or
     * a null parse result all yield an empty F5Response whose null code fails every "Successful"
     * check.
     */
    private F5Response executeCommand(MdmCommand command) {
        F5Response response = null;
        String xml = command.toXml();
        Logger3.debug(TAG, "F5 XML: ", xml);
        try {
            String responseXml = f5Service.doCommand(xml);
            response = command.parseResponse(responseXml);
        } catch (RemoteException e) {
            Logger3.warn(TAG, e, "RemoteException when executing the command");
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Catching any runtime exception");
        } finally {
            if (response == null) {
                response = new F5Response();
            }
        }
        return response;
    }

    private void queueAddConfiguration(MaaS360VpnConfigForWork work) {
        ConnectionManagerFactory.forProvider(VpnType.F5_EDGE_CLIENT).enqueue(
                VpnCommandFactory.createCommand(VpnConfigOperation.ADD_CONFIGURATION, work));        
    }

    private void stopActiveConnection() {
        F5Response response = executeCommand(new StopVpnCommand());
        if ("Successful".equals(response.getCode())) {
            Logger3.info(TAG, "Successfully Stopped active F5 VPN connection.");
        } else {
            Logger3.warn(TAG, "Failed stopping active F5 VPN connection.", response.getErrorMessage());
        }
    }
    
    /**
     * Gathers the client certificate ids of listed configurations whose names appear in the policy
     * name sets, and notes the id used by the profile being removed. That certificate is deleted
     * only when its id occurs at most once. Example: if A and B both use c1 and A is removed, c1
     * counts 2 and is kept; if only A uses c1, the count is 1 and c1 is deleted.
     */
    private void deleteUnusedCert(MaaS360VpnConfigForWork workToBeRemoved,
                                  Collection<F5VpnConfiguration> vpnConfigs) {
        Set<String> currVpnConfigNames = new HashSet<String>();
        Set<String> recentlyAddedVpnNames = new HashSet<String>();
        collectInUseNames(currVpnConfigNames, recentlyAddedVpnNames);
        
        List<String> currVpnCertIds = new ArrayList<String>();
        String certIdToBeDeleted = null;
        for (F5VpnConfiguration configuration : vpnConfigs) {
            String currF5ConfigName = configuration.getName();
            if (currVpnConfigNames.contains(currF5ConfigName)
                    || recentlyAddedVpnNames.contains(currF5ConfigName)) {
                currVpnCertIds.add(configuration.getClientCertId());
                if (workToBeRemoved.profileName.equals(currF5ConfigName)) {
                    certIdToBeDeleted = configuration.getClientCertId();
                }
            }
        }

        // frequency also counts nulls. If the removed profile is not among the policy names, the
        // id stays null and the empty check stops the delete.
        int count = Collections.frequency(currVpnCertIds, certIdToBeDeleted);
        if (count <= 1 && !TextUtils.isEmpty(certIdToBeDeleted)) {
            Logger3.info(TAG, "Deleting cert", workToBeRemoved.certificateName);
            deleteCert(certIdToBeDeleted);
        }
    }

    /**
     * The outcome is only logged.
     */
    private void deleteCert(String certId) {
        F5Response response = executeCommand(new RemoveCertificateCommand(certId));
        if ("Successful".equals(response.getCode())) {
            Logger3.info(TAG, "Successfully deleted F5 Vpn Cert with id ", certId);
        } else {
            Logger3.warn(TAG, "Failed deleting F5 Vpn Certs: ", response.getErrorMessage());
        }
    }
}
