/*
 * Builds authentication request objects for web service calls. Fixed app fields are combined with
 * values read from the account session store: CSN, security key, billing id, refresh token, domain
 * and auth type. build fills a caller's request with a device auth that carries a matching refresh
 * auth. The create methods return new mixed or user auth objects cast to T. Every request gets its
 * auth data storage from the container's report handler. One shared instance is created on the
 * first getInstance call.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.ADAuth;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.DeviceAuth;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.MaaS360UserAuth;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.MixedAuth;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.UserAuth;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.refresh.RefreshDeviceAuth;

public class RequestBuilder<T extends WebServiceRequest> implements AuthProvider<T> {
	private static RequestBuilder<WebServiceRequest> instance;

	public static RequestBuilder<WebServiceRequest> getInstance() {
		if (instance == null) {
			instance = new RequestBuilder<WebServiceRequest>();
		}
		return instance;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T build(T authResource) {

		// Reads the session values once and uses them for both the device auth and its refresh
		// auth, so both requests carry the same identity.
		ControlApplication controlApplication = ControlApplication.getInstance();
		ComponentFactory knoxServiceClient = ContainerContext.getInstance()
				.getReportHandler();
		PreferenceStore2 pStore = controlApplication.getAccountService().getSession();
		String csn = pStore.getString("CSN");
		String agentSecureKey = pStore.getString("SecurityKey");
		String billingId = pStore.getString("BILLING_ID");
		DeviceAuth deviceAuth = new DeviceAuth();
		deviceAuth.setAgentSecKey(agentSecureKey);
		deviceAuth.setAppAccessKey("YOUR_APP_ACCESS_KEY");
		deviceAuth.setAppId("maas360");
		deviceAuth.setAppVersion("1.0");
		deviceAuth.setBillingId(billingId);
		deviceAuth.setCsn(csn);
		deviceAuth.setPlatformID("5");

		String refreshToken = pStore
				.getString("auth.device.refreshToken");

		// Mirrors the device auth fields and adds the stored refresh token, so a refresh can be
		// requested without the security key.
		RefreshDeviceAuth refreshAuth = new RefreshDeviceAuth();
		refreshAuth.setCsn(csn);
		refreshAuth.setBillingId(billingId);
		refreshAuth.setAppAccessKey("YOUR_APP_ACCESS_KEY");
		refreshAuth.setAppId("maas360");
		refreshAuth.setAppVersion("1.0");
		refreshAuth.setPlatformID("5");
		refreshAuth.setRefreshToken(refreshToken);
		deviceAuth.setRefreshAuthResource(refreshAuth);
		refreshAuth.setAuthDataStorageManager(knoxServiceClient.getAuthDataStorage());
		// Both the refresh auth and the outer request get their auth data storage from the report
		// handler. The given request is filled in place and returned.
		authResource.setAuthDataStorageManager(knoxServiceClient.getAuthDataStorage());
		authResource.setAuthResource(deviceAuth);
		return authResource;
	}

	/**
	 * Builds a mixed auth request for the enrolled user and domain.
	 *
	 * @param password the user's password
	 * @return the mixed auth request
	 */
	public T createDefaultMixedAuth(String password) {
		// Uses the username and domain from DeviceUtils; an empty domain falls back to the stored
		// one in createMixedAuth.
		String domain = DeviceUtils.getDomain();
		String userName = DeviceUtils.getUsername();
		return createMixedAuth(userName, domain, password);

	}

	/**
	 * Builds a mixed auth request; the stored domain is used when no domain is given.
	 *
	 * @param password the user's password
	 * @return the mixed auth request
	 */
	public T createMixedAuth(String userName, String domain, String password) {
		PreferenceStore2 pStore = ControlApplication.getInstance().getAccountService().getSession();
		MixedAuth mixedAuth = new MixedAuth();
		String billingId = pStore.getString("BILLING_ID");
		if (TextUtils.isEmpty(domain)) {
			domain = pStore.getString("Domain");
		}
		mixedAuth.setAppAccessKey("YOUR_APP_ACCESS_KEY");
		mixedAuth.setAppId("maas360");
		mixedAuth.setAppVersion("1.0");
		mixedAuth.setBillingId(billingId);
		mixedAuth.setPlatformID("5");
		mixedAuth.setUserName(userName);
		mixedAuth.setPassword(password);
		mixedAuth.setDomain(TextUtils.isEmpty(domain) ? "" : domain);
		ComponentFactory knoxServiceClient = ContainerContext.getInstance()
				.getReportHandler();
		mixedAuth.setAuthDataStorageManager(knoxServiceClient.getAuthDataStorage());
		// An unchecked cast. Because of erasure, a mismatch with T only shows up as a
		// ClassCastException where the caller assigns the result.
		return (T) mixedAuth;

	}

	/**
	 * Builds an AD or MaaS360 user auth request for the enrolled user, depending on the stored auth type.
	 *
	 * @param password the user's password
	 * @return the user auth request, or null if the auth type is unknown
	 */
	public T createUserAuth(String password) {
		ControlApplication controlApplication = ControlApplication.getInstance();
		PreferenceStore2 pStore = controlApplication.getAccountService().getSession();
		String billingId = pStore.getString("BILLING_ID");
		String userName = DeviceUtils.getUsername();
		UserAuth userAuth;
		String authTypeString = pStore.getString("AuthType");
		// Matching ignores case, so "ad" and "Two_Factor" both select the domain-based auth.
		// MAAS_AUTH and REG_CODE select the user auth, which has no domain.
		if (authTypeString.equalsIgnoreCase("AD")
				|| authTypeString
						.equalsIgnoreCase("TWO_FACTOR")) {
			ADAuth adAuth = new ADAuth();
			adAuth.setDomain(DeviceUtils.getDomain());
			userAuth = adAuth;
		} else if (authTypeString
				.equalsIgnoreCase("MAAS_AUTH")
				|| authTypeString
						.equalsIgnoreCase("REG_CODE")) {
			MaaS360UserAuth maas360UserAuth = new MaaS360UserAuth();
			userAuth = maas360UserAuth;
		} else {
			Logger3.error("WebservicesResouceManager",
					"Unable to identify auth type:", authTypeString);
			// Any other auth type returns null, so callers must check before sending the request.
			return null;
		}
		userAuth.setAppAccessKey("YOUR_APP_ACCESS_KEY");
		userAuth.setAppId("maas360");
		userAuth.setAppVersion("1.0");
		userAuth.setBillingId(billingId);
		userAuth.setPlatformID("5");
		// The username goes into setAd and the password into setAs.
		userAuth.setAd(userName);
		userAuth.setAs(password);
		ComponentFactory knoxServiceClient = ContainerContext.getInstance()
				.getReportHandler();
		userAuth.setAuthDataStorageManager(knoxServiceClient.getAuthDataStorage());
		return (T) userAuth;
	}

	/** The user auth request for the enrolled user and this password (see createUserAuth). */
	public T parse(String password) {
		return createUserAuth(password);
	}
}
