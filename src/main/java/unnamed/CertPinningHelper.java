package unnamed;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The purpose of this class is to collect callbacks from certificate loaders (Cert Sources)
 * then combine the source certs into one mapping of certs by host.
 */
public class CertPinningHelper {

    private static final String TAG = CertPinningHelper.class.getSimpleName();

    /**
     * Guards singleton creation.
     */
    private static final Object instanceLock = new Object();
    private static volatile CertPinningHelper instance;

    /**
     * Null means not yet built. ensureLoaded() builds it on first use, and clearCache() puts it
     * back to null together with emptying the per-source collections.
     */
    private volatile Map<String, List<X509Certificate>> certsByHost;
    private Map<String, List<X509Certificate>> maas360Certs = new HashMap<String, List<X509Certificate>>();
    private Map<String, List<X509Certificate>> gatewayCerts = new HashMap<String, List<X509Certificate>>();
    private Map<String, List<X509Certificate>> workplaceAppsCerts = new HashMap<String, List<X509Certificate>>();

    private List<X509Certificate> sslProxyCerts = new ArrayList<X509Certificate>();
    private List<X509Certificate> allCerts = new ArrayList<X509Certificate>();

    private List<CertPinningCallback> callbacks = new ArrayList<CertPinningCallback>();

    private CertPinningHelper() {
        // hide the constructor
    }

    /**
     * Retrieve the certificate pinning helper's instance
     */
    public static CertPinningHelper getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    Logger3.info(TAG, "CP : Initializing cert pinning helper");
                    instance = new CertPinningHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Adds a cert source to our callbacks, if not already present.
     *
     * Call refresh to put the cached pinning maps on the updated data.
     */
    public synchronized void addCallback(CertPinningCallback certCallback) {
        if (!callbacks.contains(certCallback)) {
            Logger3.info(TAG, "CP : Adding cert pinning helper callback: ", certCallback.toString());
            callbacks.add(certCallback);
        }
    }

    /**
     * Clear our cache and ensure the pinning data is loaded.
     *
     * This method assumes the user has added all desired cert pinning callbacks.
     */
    public synchronized void refresh() {
        Logger3.info(TAG, "CP : Refreshing cert pinning map");
        // Clearing first nulls certsByHost, so ensureLoaded() rebuilds instead of keeping the old
        // map.
        clearCache();
        ensureLoaded();
    }

    /**
     * Notify all our callback sources of a new prez URL.
     */
    public synchronized void notifyCallbacks(String prezUrl) {
        for (CertPinningCallback pinningCallback : callbacks) {
            pinningCallback.onHostChanged(prezUrl);
        }
    }

    /**
     * Rebuilds our map of certs by host and collects all certs into a single list.
     */
    private void rebuildCertMap() {
        // Built in a local map and published at the end. When two groups name the same host, the
        // later list replaces the earlier one: h->[c1], then h->[c2], gives h->[c2].
        Map<String, List<X509Certificate>> worker = new HashMap<String, List<X509Certificate>>();
        for (CertPinningCallback pinningCallback : callbacks) {
            for (CertificateResult certGroup : pinningCallback.getCertGroups()) {
                worker.putAll(certGroup.getCertsByHost());
                switch (certGroup.getSource()) {
                    case MAAS_SERVERS:
                        maas360Certs.putAll(certGroup.getCertsByHost());
                        break;
                    case GATEWAY:
                        gatewayCerts.putAll(certGroup.getCertsByHost());
                        break;
                    case SSL_PROXY:
                        // SSL proxy certs come from the group's flat list, not its host map. OTHER
                        // groups reach only the combined host map.
                        sslProxyCerts.addAll(certGroup.getCertificates());
                        break;
                    case WORKPLACE_APPS:
                        workplaceAppsCerts.putAll(certGroup.getCertsByHost());
                        break;
                    default:
                        break;
                }
            }
        }
        collectAllCerts(worker);
        certsByHost = worker;
    }

    /**
     * Goes through the certsByHost values and adds all the certs to the list of all certs.
     *
     * @param worker The certsByHost map
     */
    private void collectAllCerts(Map<String, List<X509Certificate>> worker) {
        for (List<X509Certificate> certs : worker.values()) {
            allCerts.addAll(certs);
        }
    }

    /**
     * Returns the certs for the given hostname, if available.
     *
     * @return A list of the certificates trusted for the given host, or an empty list
     */
    public List<X509Certificate> getPinnedCerts(String hostname) {
        return getCertsForHost(hostname);
    }

    public synchronized List<X509Certificate> getCertsForHost(String hostname) {
        if (hasCertsForHost(hostname)) {
            // Returns the stored list itself. An unknown host gets an immutable empty list.
            return certsByHost.get(hostname);
        }
        return Collections.<X509Certificate>emptyList();
    }

    /**
     * Returns a list of all the certs we have.  This includes certs from all sources, so do
     * NOT use this for certificate pinning.  Use getCertsForHost instead.
     *
     * @return A list of every certificate from every source
     */
    public List<X509Certificate> getAllCerts() {
        ensureLoaded();
        return allCerts;
    }

    /** The SSL proxy certs (see getSslProxyCerts). */
    public List<X509Certificate> getProxyCerts() {
        return getSslProxyCerts();
    }

    /**
     * Returns a list of all SSL Proxy certs we have.
     *
     * @return A list of every certificate from SSL Proxy
     */
    public List<X509Certificate> getSslProxyCerts() {
        ensureLoaded();
        return sslProxyCerts;
    }

    /**
     * Returns all hosts we have certs for from gateway pinning.
     *
     * @return A set of all hosts with pinned certs from gateway.  If there are none, this method will return an empty set.
     */
    public Set<String> getGatewayHosts() {
        // Loads on first use like the other getters.
        // The set is a live key view and empties on refresh().
        ensureLoaded();
        return gatewayCerts.keySet();
    }

    /**
     * Tests whether we have pinned certificates for a given hostname.
     *
     * @return true if we have certificates for the given host, false otherwise
     */
    public synchronized boolean hasCertsForHost(String hostname) {
        ensureLoaded();
        return certsByHost.containsKey(hostname);
    }

    /**
     * If we haven't loaded the cert source certs, do so.
     */
    private void ensureLoaded() {
        // The build runs under the helper's monitor, the same lock that refresh(), addCallback()
        // and clearCache() callers hold.
        if (certsByHost == null) {
            synchronized (this) {
                if (certsByHost == null) {
                    rebuildCertMap();
                }
            }
        }
    }

    /**
     * Clear the certsByHost map and null the reference.
     */
    private void clearCache() {
        // A null map means nothing was built, so the other collections are left as they are.
        if (certsByHost != null) {
            certsByHost.clear();
            allCerts.clear();

            gatewayCerts.clear();
            maas360Certs.clear();
            workplaceAppsCerts.clear();

            sslProxyCerts.clear();
            certsByHost = null;
        }
    }
}
