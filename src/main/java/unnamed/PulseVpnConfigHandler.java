/*
 * Applies work-profile VPN configurations to a remote profile service through IVpnProfile calls.
 * Adding sends a JSON form of the config to createConnection, then stores a result under the
 * config key, shows a toast and notifies settings and compliance. Removal checks the service's
 * connection list, stops the connection, checks whether its certificate alias is shared, then
 * removes it. Provisioning installs the key pair from PKCS#12 data and queues an add command
 * through the connection manager, so the add runs later on a bound handler.
 */
package unnamed;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.obralix.obralix.vpnprofile.IVpnProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class PulseVpnConfigHandler extends BaseVpnConfigHandler {

	public static final String TAG = PulseVpnConfigHandler.class.getSimpleName();

    /**
     * Remote interface handed in by the connection manager once bound; every call on it can throw
     * RemoteException.
     */
    IVpnProfile pulseService;

	public PulseVpnConfigHandler(IVpnProfile pulseService) {
		super(ControlApplication.getInstance());
		this.pulseService = pulseService;
	}

	@Override
	public void onAddConfiguration(MaaS360VpnConfigForWork work) {
        String configJson = new AddConfigurationJson(work).toJson();
        try {
        int response = pulseService.createConnection(configJson);
        Logger3.debug(TAG, "Response for createConnection: " + response);
        String message ;
        // A result of 0 is success; any other value leads to getErrorString for the profile name.
        if( response == 0) {
            message = settings.getString(StringResources4.pulse_secure_config_success, work.profileName);
            // On success the config object's hash code is stored for its key, while a failure
            // stores 2, as onProvisionCertificate also does.
            configStore.putInt(work.configKey,work.hashCode());
        } else {
            String eString = pulseService.getErrorString(work.profileName);
            message = settings.getString(StringResources4.pulse_secure_config_failure, work.profileName, eString);
            Logger3.error(TAG, "Error response for createConnection: ", eString);
            configStore.putInt(work.configKey, 2);
        }
        DeviceUtils.showShortToast(message);
        DeviceUtils.notifyCorpSettingsHandler();
        PolicyCompliance.sendSecurityComplianceIntent();
        }
        catch (RemoteException e) {
            // On a remote failure no toast is shown, nothing is stored and nobody is notified.
            Logger3.warn(TAG, e, "Exception in createConnection");
        }
	}

	@Override
	public void onRemoveConfiguration(MaaS360VpnConfigForWork work) {
        try {
//          1. List the configurations, if already deleted, cleanup from local store
//          2. Delete the configuration and its certificate if necessary
//          3. Clean up local store
            List<String> connections = pulseService.getAllConnections();
            // A null list leaves the local store unchanged.
            if (connections == null) {
                Logger3.warn(TAG, "List Configurations failed");
                DeviceUtils.notifyCorpSettingsHandler();
                return;
            }

            // A profile the service no longer has is treated as removed: the local key is dropped
            // without a remote delete.
            if (connections.contains(work.profileName ) == false) {
                Logger3.debug(TAG, work.profileName, " already removed from PS, so not attempting to delete");
                configStore.removeKey(work.configKey);
                DeviceUtils.notifyCorpSettingsHandler();
                return;
            }

            // Failures in disconnect are logged and swallowed, so removal continues.
            disconnect(work.profileName);

            if (!TextUtils.isEmpty(work.caCertificate)) {
                Logger3.debug(TAG, "Checking if Cert id: ",
                        work.caCertificate, " is to be deleted");
                // Uses the list fetched before removal, so the profile being removed is still
                // counted when checking whether its alias is shared.
                deleteUnusedCert(work, connections);
            }

            String message;
            if (pulseService.removeConnection(work.profileName) == 0) {
                Logger3.info(TAG, "Successfully deleted PS Vpn profile for ", work.profileName);
                message = settings.getString(StringResources4.pulse_secure_remove_success, work.profileName);
                configStore.removeKey(work.configKey);
            } else {
                String eString = pulseService.getErrorString(work.profileName);
                message = settings.getString(StringResources4.pulse_secure_remove_failure, work.profileName, eString);
                Logger3.error(TAG, "Failed deleting F5 Vpn profile for ", work.profileName, ": ", eString);
            }
            DeviceUtils.showShortToast(message);
        } catch(RemoteException e) {
            Logger3.warn(TAG, e, "Exception in removeConnection");
        }
        // Runs after success, remote failure or a RemoteException; the early returns notify on
        // their own.
        DeviceUtils.notifyCorpSettingsHandler();
	}

    private void disconnect(String connectionName) {
        try {
            pulseService.stopConnection(connectionName);
        }
        catch (RemoteException e) {
            Logger3.warn(TAG, e, "Exception in disconnectVPNConnection");
        }
    }

    /**
     * For every service connection whose name is in either in-use set, its alias is collected, and
     * the removed profile's alias is remembered. Example: connections A and B, both in use, both
     * with alias "x": frequency is 2, so no cleanup. If B's alias is "y", the count is 1 and
     * cleanup runs. If the removed profile is in neither set, the alias stays null and is skipped.
     */
    private void deleteUnusedCert(MaaS360VpnConfigForWork workToBeRemoved,
            List<String> connections) {
        Set<String> currVpnConfigNames = new HashSet<String>();
        Set<String> recentlyAddedConfigNames = new HashSet<String>();
        collectInUseNames(currVpnConfigNames, recentlyAddedConfigNames);

        List<String> currVpnCertNames = new ArrayList<String>();
        String certNameToBeDeleted = null;
        for (String connection : connections) {
            if (currVpnConfigNames.contains(connection)
                    || recentlyAddedConfigNames.contains(connection)) {
                String certAlias = getCertAlias(connection);
                currVpnCertNames.add(certAlias);
                if (workToBeRemoved.profileName.equals(connection)) {
                    certNameToBeDeleted = certAlias;
                }
            }
        }

        int count = Collections.frequency(currVpnCertNames, certNameToBeDeleted);
        // The isEmpty check also covers a null alias, which getCertAlias returns on any error.
        if (count <= 1 && !TextUtils.isEmpty(certNameToBeDeleted)) {
            Logger3.info(TAG, "Deleting cert", workToBeRemoved.certificateName);
            onCertCleanup();
        }
    }

    private void onCertCleanup() {
        // Certificate cleanup is not performed for Pulse Secure.
    }

    /**
     * Reads the connection's JSON and follows MDM_VPN_PARAMETERS, then vendor, then certAlias; any
     * failure is logged and null is returned.
     */
    private String getCertAlias(String currVpnCertName) {
        String certAlias = null;
        try {
            String rawConfig = pulseService.getConnection(currVpnCertName);
            JSONObject configs = new JSONObject(rawConfig).getJSONObject("MDM_VPN_PARAMETERS");
            JSONObject vendors = configs.getJSONObject("vendor");
            certAlias = vendors.getString("certAlias");
        } catch(RemoteException e) {
            Logger3.warn(TAG, e, "RemoteException in getConnection");
        }
        catch (JSONException e) {
            Logger3.warn(TAG, e, "JSONException in getConnection");
        }
        catch (Exception e) {
            Logger3.warn(TAG, e, "Exception in getConnection");
        }
        return certAlias;
    }

    @Override
	public void onProvisionCertificate(MaaS360VpnConfigForWork work) {
        try {
            ByteArrayInputStream cacertInputStream;
            // The certificate data is Base64 text; its decoded bytes are read as PKCS#12 with the
            // config's password, and only the first entry is used.
            cacertInputStream = new ByteArrayInputStream(
                    Base64Codec.decode(work.certificateData.getBytes()));
            final List<Pkcs12Entry> entries = CryptoUtils2
                    .loadPkcs12Entries(cacertInputStream, work.certificatePassword,
                            work.caCertificate);
            cacertInputStream.close();
            final Pkcs12Entry p12Entry = entries.get(0);
            boolean isAdded = settings.getSyncScheduler().installKeyPair(
                    p12Entry.getPrivateKey(), p12Entry.getCertificateChain()[0],
                    p12Entry.getName());
            if (isAdded) {
                // Set on the same work object before queueing, so the queued add command carries
                // the installed entry's name.
                work.clientCertId = p12Entry.getName();
                queueAddConfiguration(work);
            } else {
                // When the install fails, 2 is stored and nothing is queued.
                configStore.putInt(work.configKey, 2);
            }
        }
        catch (IOException e) {
            // On an IOException, 2 is stored and nothing is queued.
            Logger3.warn(TAG, e, "IOException in provision certificate");
            configStore.putInt(work.configKey, 2);
        }
	}

    private void queueAddConfiguration(MaaS360VpnConfigForWork work) {
        // The add goes through the provider's connection manager rather than calling
        // onAddConfiguration directly, so it runs when that manager drains its queue.
        ConnectionManagerFactory.forProvider(VpnType.PULSE_SECURE).enqueue(
                VpnCommandFactory.createCommand(VpnConfigOperation.ADD_CONFIGURATION, work));        
    }
	
}
