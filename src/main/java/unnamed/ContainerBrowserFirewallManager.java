/*
 * Pushes a browser and URL-firewall policy into the Knox container. applyBrowserFirewallPolicy is
 * the single entry point: when the policy asks for browser configuration, it calls each private
 * setter in a fixed sequence. Each setter fetches a fresh ContainerFirewallPolicy or BrowserPolicy
 * through ContainerManagerHelper. It gets null when the control application is offline or no own
 * container exists, and in that case it logs and returns false. Most setters read the current
 * setting and write only when it differs, so passing an unchanged value also returns false.
 * applyBrowserFirewallPolicy ignores every setter's result, so failures and swallowed
 * SecurityExceptions appear only in the log.
 */
package unnamed;

import android.app.enterprise.BrowserPolicy;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.sec.enterprise.knox.ContainerFirewallPolicy;
import com.sec.enterprise.knox.EnterpriseContainerManager;

import java.util.List;

/**
 * Knox container browser and firewall policy manager. Responsible for applying
 * firewall and browser policies to the knox container
 * 
 * 
 */
public class ContainerBrowserFirewallManager {
	/**
	 * Lazily created shared instance; the class keeps no other state, so each call queries the
	 * Knox SDK again.
	 */
	private static ContainerBrowserFirewallManager instance;
	private static final String TAG = ContainerRestrictionManager.class
			.getSimpleName();

	public static ContainerBrowserFirewallManager getInstance() {
		if (instance == null) {
			instance = new ContainerBrowserFirewallManager();

		}
		return instance;

	}

	/**
	 * Applies the browser firewall policies
	 * 
	 * @param knoxBrowserPolicy
	 */
	public void applyBrowserFirewallPolicy(KnoxBrowserPolicy knoxBrowserPolicy) {
		// When configureBrowser is false nothing is written, so settings from an earlier push stay
		// as they are. The policy is dereferenced without a check, so callers must pass a non-null
		// object.
		if (knoxBrowserPolicy.configureBrowser) {
			setUrlFilteringEnabled(knoxBrowserPolicy.urlFilteringEnabled);
			setUrlBlacklist(knoxBrowserPolicy.blacklistedUrls);
			// The proxy is set only when it is enabled and both host and port are non-empty; for
			// example, serverIP "h" and serverPort "8080" are sent as "h:8080". Any other
			// combination takes the else branch and clears the proxy.
			if (knoxBrowserPolicy.httpProxyEnabled
					&& !TextUtils.isEmpty(knoxBrowserPolicy.serverIP)
					&& !TextUtils.isEmpty(knoxBrowserPolicy.serverPort)) {
				setHttpProxy(knoxBrowserPolicy.serverIP + ":"
						+ knoxBrowserPolicy.serverPort);
			} else {
				// when the http proxy is set using the mdm agent, if the
				// admin disables proxy on next knox policy push,
				// clear it
				clearHttpProxy();
			}
			// The remaining toggles are applied one after another and independently; a false
			// result or caught exception in one does not stop the next.
			setAutoFillEnabled(knoxBrowserPolicy.autoFillEnabled);
			setPopupsAllowed(knoxBrowserPolicy.popUpsEnabled);
			setJavaScriptEnabled(knoxBrowserPolicy.javaScriptEnabled);
			setCookiesEnabled(knoxBrowserPolicy.cookiesEnabled);
			setFraudWarningEnabled(knoxBrowserPolicy.fraudWarningEnabled);
		}
	}

	/**
	 * Enabes/Disables the url filtering based on the enabled flag.
	 * 
	 * @param enabled
	 * @return
	 */
	private boolean setUrlFilteringEnabled(boolean enabled) {
		boolean result = false;
		try {
			ContainerFirewallPolicy firewallPolicy = getContainerFirewallPolicy();
			if (firewallPolicy != null) {
				// Read-before-write: when the container already has the requested value, no SDK
				// write happens and the method returns false even though the state is correct.
				if (firewallPolicy.getURLFilterEnabled() != enabled) {
					result = firewallPolicy.setURLFilterEnabled(enabled);
					if (result) {
						Logger3.info(TAG, "Enabled/Disabled URL filtering : "
								+ enabled);
					} else {
						Logger3.info(TAG,
								"Failed to enable/disable URL filtering : "
										+ enabled);
					}
				}
			} else {
				Logger3.warn(TAG, "ContainerFirewallPolicy is NULL");
				result = false;
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e, "SecurityException while setURLFilterEnabled : ");
		}
		return result;
	}

	/**
	 * Sets the urls which needs to be blocked and prevent them from loading
	 * 
	 * @param urlList
	 * @return
	 */
	private boolean setUrlBlacklist(List<String> urlList) {
		boolean result = false;
		try {
			ContainerFirewallPolicy firewallPolicy = getContainerFirewallPolicy();
			// A null urlList is handled like a missing policy: nothing is written and false is
			// returned. An empty list is still passed to setURLFilterList.
			if (firewallPolicy != null && urlList != null) {
				// Unlike the boolean toggles, this writes on every push without comparing against
				// the list the container currently holds.
				result = firewallPolicy.setURLFilterList(urlList);
				if (result) {
					// The URLs are joined with spaces only to build the log message.
					String urls = DeviceUtils.joinStrings(urlList, " ");
					Logger3.debug(TAG, "Added ", urls, " to blacklist");
				} else {
					Logger3.debug(TAG, "Unable to block the url");
				}
			} else {
				Logger3.warn(TAG, "ContainerFirewallPolicy is NULL");
				result = false;
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e, "SecurityException while setUrlFilterList : ");
		}
		return result;
	}

	/**
	 * Enables http proxy in the container
	 * 
	 * @param proxyServer
	 * @return
	 */
	private boolean setHttpProxy(String proxyServer) {
		boolean result = false;
		try {
			BrowserPolicy browerPolicy = getBrowserPolicy();
			// proxyServer arrives as "host:port", built by applyBrowserFirewallPolicy; an empty
			// string is rejected here as well.
			if (browerPolicy != null && !TextUtils.isEmpty(proxyServer)) {
				result = browerPolicy
						.setHttpProxy(proxyServer);
				if (result) {
					Logger3.debug(TAG, "Successfully enabled HTTP proxy : ",
							proxyServer);
				} else {
					Logger3.debug(TAG, "Failed to enable HTTP proxy");
				}
			} else {
				Logger3.warn(TAG, "BrowserPolicy is NULL");
				result = false;
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e, "SecurityException while setHttpProxy : ");
		}
		return result;
	}

	/**
	 * Clears the http proxy in the container
	 * 
	 * @return
	 */
	private boolean clearHttpProxy() {
		boolean result = false;
		try {
			BrowserPolicy browerPolicy = getBrowserPolicy();
			if (browerPolicy != null) {
				// Runs on every configured push where the proxy is off or incomplete, without
				// first checking whether a proxy is set.
				result = browerPolicy.clearHttpProxy();
				if (result) {
					Logger3.debug(TAG, "Successfully cleared HTTP proxy");
				} else {
					Logger3.debug(TAG, "Failed to clear HTTP proxy");
				}
			} else {
				Logger3.warn(TAG, "BrowserPolicy is  NULL");
				result = false;
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e, "SecurityException during clearHttpProxy : ");
		}
		return result;
	}

	/**
	 * Enables/ Disables auto fill feature in the container browser
	 * 
	 * @param enabled
	 * @return
	 */
	private boolean setAutoFillEnabled(boolean enabled) {
		boolean result = false;
		try {
			BrowserPolicy browerPolicy = getBrowserPolicy();
			if (browerPolicy != null) {
				// Same read-before-write rule as the URL filter toggle: an unchanged value returns
				// false without calling the setter.
				if (browerPolicy.getAutoFillSetting() != enabled) {
					result = browerPolicy.setAutoFillSetting(enabled);
					if (result) {
						Logger3.info(TAG,
								"Enabled/Disable auto fill : " + enabled);
					} else {
						Logger3.info(TAG,
								"Failed to enable/disable auto fill : "
										+ enabled);
					}
				}
			} else {
				Logger3.warn(TAG, "BrowserPolicy is NULL");
				result = false;
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e,
					"SecurityException during setAutoFillSetting : ");
		}
		return result;
	}

	/**
	 * Allows/Disallows pop up in the container browser
	 * 
	 * @param allow
	 * @return
	 */
	private boolean setPopupsAllowed(boolean allow) {
		boolean result = false;
		try {
			BrowserPolicy browerPolicy = getBrowserPolicy();
			if (browerPolicy != null) {
				if (browerPolicy.getPopupsSetting() != allow) {
					result = browerPolicy.setPopupsSetting(allow);
					if (result) {
						Logger3.info(TAG, "Allow/Disallow pop up : " + allow);
					} else {
						Logger3.info(TAG,
								"Failed to allow/disallow pop up : " + allow);
					}
				}
			} else {
				Logger3.warn(TAG, "BrowserPolicy is NULL");
				result = false;
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e, "SecurityException while setPopupsSetting: ");
		}
		return result;
	}

	/**
	 * Enables / disables java script in the container browser
	 * 
	 * @param enabled
	 * @return
	 */
	private boolean setJavaScriptEnabled(boolean enabled) {
		boolean result = false;
		try {
			BrowserPolicy browerPolicy = getBrowserPolicy();
			if (browerPolicy != null) {
				if (browerPolicy.getJavaScriptSetting() != enabled) {
					result = browerPolicy.setJavaScriptSetting(enabled);
					if (result) {
						Logger3.info(TAG, "Enabled/Disable java script : "
								+ enabled);
					} else {
						Logger3.info(TAG,
								"Failed to enable/disable java script : "
										+ enabled);
					}
				}
			} else {
				Logger3.warn(TAG, "BrowserPolicy is NULL");
				result = false;
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e,
					"SecurityException while setJavaScriptSetting : ");
		}
		return result;
	}

	/**
	 * Enables / disables cookies in the container browser
	 * 
	 * @param enabled
	 * @return
	 */
	private boolean setCookiesEnabled(boolean enabled) {
		boolean result = false;
		try {
			BrowserPolicy browerPolicy = getBrowserPolicy();
			if (browerPolicy != null) {
				if (browerPolicy.getCookiesSetting() != enabled) {
					result = browerPolicy.setCookiesSetting(enabled);
					if (result) {
						Logger3.info(TAG, "Enabled/Disable cookies : "
								+ enabled);
					} else {
						Logger3.info(TAG,
								"Failed to enable/disable cookies : " + enabled);
					}
				}
			} else {
				Logger3.warn(TAG, "BrowserPolicy is NULL");
				result = false;
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e,
					"SecurityException while setCookiesSetting : ");
		}
		return result;
	}

	/**
	 * Enables / disables fraud warning in the container browser
	 * 
	 * @param enabled
	 * @return
	 */
	private boolean setFraudWarningEnabled(boolean enabled) {
		boolean result = false;
		try {
			BrowserPolicy browerPolicy = getBrowserPolicy();
			if (browerPolicy != null) {
				if (browerPolicy.getForceFraudWarningSetting() != enabled) {
					result = browerPolicy.setForceFraudWarningSetting(enabled);
					if (result) {
						Logger3.info(TAG, "Enabled/Disable show fraud warning : "
								+ enabled);
					} else {
						Logger3.info(TAG,
								"Failed to enable/disable show fraud warning : "
										+ enabled);
					}
				}
			} else {
				Logger3.warn(TAG, "BrowserPolicy is NULL");
				result = false;
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e,
					"SecurityException while setForceFraudWarningSetting : ");
		}
		return result;
	}

	/**
	 * Returns null when the control application reports offline or ContainerManagerHelper has no
	 * manager for an own, existing container; every firewall setter treats null as a logged
	 * failure.
	 */
	private ContainerFirewallPolicy getContainerFirewallPolicy() {
		ContainerFirewallPolicy firewallPolicy = null;

		// Make sure knox SDK connection is established
		if (ControlApplication.getInstance().isOnline()) {
			EnterpriseContainerManager containerManager = ContainerManagerHelper
					.getInstance().getContainerManager();
			if (containerManager != null) {
				firewallPolicy = containerManager.getContainerFirewallPolicy();
			}
		}
		return firewallPolicy;
	}

	/**
	 * Same lookup as getContainerFirewallPolicy but for the browser policy; nothing is cached, so
	 * each browser setter repeats the container lookup.
	 */
	private BrowserPolicy getBrowserPolicy() {
		BrowserPolicy policy = null;

		// Make sure knox SDK connection is established
		if (ControlApplication.getInstance().isOnline()) {
			EnterpriseContainerManager containerManager = ContainerManagerHelper
					.getInstance().getContainerManager();
			if (containerManager != null) {
				policy = containerManager.getBrowserPolicy();
			}
		}
		return policy;
	}
}
