/*
 * Runs the control application's startup and session steps: core setup creates the app components
 * and registers them as the container's app handler, service setup creates service singletons and
 * registers the key-value store, and the session hooks reset or reinitialize the secure database
 * key.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

public class AppInitializer {
	public static void initializeCore(final ControlApplication application) {
		// Creates the components before the next line reads them back with getExistingInstance.
		AppComponents.getOrCreate(application);
		ContainerContext.getInstance().setAppHandler(AppComponents.getExistingInstance());
	}

	public static void initializeServices(final ControlApplication application){
		AppManifestSyncService.getInstance(application.getHealthMonitor());
		CorporateAppDownloader.getInstance();
		CertManager.getInstance();
		UserCustomAttributesService.getInstance();
		CertsServiceImpl.getInstance();
		DpcAppConfigService.initialize();
		application.getControlService().initialize();
		SecurityInitializer.getInstance();
		ContainerContext.getInstance().setReasonHandler(AppKeyValueStore.getInstance(application));
	}

	public static void stopServices(){
		// Registers the policy listener and then asks for a policy refresh.
		PolicyQueueManager.getInstance().registerPolicyListener();
		ExchangePolicyManager.getInstance().requestPolicyRefresh();
	}

	public static void pauseSession(){
		// Skips silently when no key manager exists yet; the same check guards resumeSession.
		if (SecureDbKeyManager.peekInstance()!=null) SecureDbKeyManager.peekInstance().resetDbKey();
	}

	public static void resumeSession(){
		if (SecureDbKeyManager.peekInstance()!=null) SecureDbKeyManager.peekInstance().reinitializeSecureDb();
	}
}
