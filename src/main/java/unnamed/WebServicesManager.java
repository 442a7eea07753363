package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * Singleton that hold all the references to different clients. This class helps
 * in maintaining a single ticket manager instance.
 * 
 */
public class WebServicesManager implements ComponentFactory {
	/**
	 * Read once when the class loads; a null version adds nothing to the user agent.
	 */
	private static String appVersion = DeviceUtils.getAppVersionName();
	private static final String userAgent = DeviceUtils.getUserAgent()
			+ (appVersion == null ? "" : appVersion);
	private static WebServicesManager instance;
	private static final Object instanceLock = new Object();
	private WebServiceClient2 webServicesClient;
	private ResourcesClient resourcesClient;
	private TicketEventBus ticketManager;
	private AuthDataStorageImpl ticketService;
	private TicketResultStore datastore = null;

	private AuthProvider<WebServiceRequest> converter;

	/**
	 * The constructor is public, so instances besides the singleton can be created, and each
	 * builds its own clients.
	 */
	public WebServicesManager() {
		initializeClients();
	}

	/**
	 * Singleton method
	 *
	 * @return the singleton instance, created on first use
	 */
	public final static WebServicesManager getInstance() {
		// Takes the lock on every call, with no unlocked check first.
		synchronized (instanceLock) {
			if (instance == null) {
				instance = new WebServicesManager();
			}
		}
		return instance;
	}

	/**
	 * Method to initialize client resources
	 *
	 */
	private synchronized void initializeClients() {

		// Builds only when one of the three clients is null and the account service exists. It
		// needs a stored root id and billing id; until both are present every getter returns null,
		// and each later call retries. CSN may be empty.
		if ((webServicesClient == null || ticketManager == null || resourcesClient == null)
				&& ControlApplication.getInstance().getAccountService() != null) {
			PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService()
					.getSession();
			if (preferenceStore != null) {
				String maasRootId = preferenceStore
						.getString("MaasRootId");
				String billingId = preferenceStore
						.getString("BILLING_ID");
				String csn = preferenceStore.getString("CSN");
				if (!TextUtils.isEmpty(maasRootId)
						&& !TextUtils.isEmpty(billingId)) {
					String maasServers = DeviceUtils
							.getMaasServers(maasRootId);
					ClientConfigBuilder clientConfigBuilder = new ClientConfigBuilder();
					clientConfigBuilder.setServerUrl(maasServers);
					RequestAuditContext requestAuditContext = new RequestAuditContext(
							csn, billingId, userAgent);
					clientConfigBuilder.setAuditContext(requestAuditContext);
					WebServiceClient webServiceClient = clientConfigBuilder
							.build();
					ticketManager = TicketEventBus.getInstance();
					ticketService = new AuthDataStorageImpl();
					datastore = new InMemoryTicketResultStore();
					// TicketManager is obtained through getInstance, so setting the new result
					// store replaces the store used by every holder of that manager.
					ticketManager.setTicketResultDatastore(datastore);
					webServicesClient = new WebServiceClient2(webServiceClient,
							ticketManager, datastore);
					resourcesClient = new ResourcesClient(webServiceClient);
					converter = RequestBuilder.getInstance();
				}
			}
		}

	}

	/** {@inheritDoc} */
	@Override
	public WebServiceClient2 getWebServicesClient() {
		initializeClients();
		return webServicesClient;
	}

	@Override
	public AuthSession getAuthDataStorage() {
		return getTicketService();
	}

	/**
	 * return TicketService
	 *
	 * @return the ticket service
	 */
	public AuthDataStorageImpl getTicketService() {
		initializeClients();
		return ticketService;
	}

	/** {@inheritDoc} */
	@Override
	public TicketEventBus getTicketManager() {
		initializeClients();
		return ticketManager;
	}

	/** {@inheritDoc} */
	@Override
	public TicketResultStore getDatastore() {
		initializeClients();
		return datastore;
	}

	/** The ticket manager, under the name ComponentFactory gives it. */
	@Override
	public TicketEventBus getTicketEventBus() {
		return getTicketManager();
	}

	/** The result store, under the name ComponentFactory gives it. */
	@Override
	public TicketResultStore getTicketResultDatastore() {
		return getDatastore();
	}

	/**
	 * Clears the web services client and the ticket manager and initializes the clients again.
	 *
	 */
	@Override
	public synchronized void reset() {
		// Only these two fields are cleared; the others keep their values unless the rebuild below
		// succeeds and reassigns them.
		webServicesClient = null;
		ticketManager = null;
		initializeClients();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return the converter
	 */
	@Override
	public AuthProvider<WebServiceRequest> createConverter() {
		initializeClients();
		return converter;
	}

	/** {@inheritDoc} */
	@Override
	public ResourcesClient getResourcesClient() {
		initializeClients();
		return resourcesClient;
	}


	@Override
	public void notifyActivityStarted() {
		initializeClients();
	}
}
