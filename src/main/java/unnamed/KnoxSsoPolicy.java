/*
 * Reads Knox single sign-on settings from a policy bundle, all of them optional string, number or
 * list items. Only the knoxConfigureAppsSso switch is always read; the other items are read only
 * while it is true. There is no catch, so exceptions reach the caller.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class KnoxSsoPolicy {

	public boolean configureKnoxAppsSso = true;
	public String knoxSsoAuthServiceName = "";
	public String knoxSsoAuthServiceBundleId = "";
	public String knoxSsoCentrifyCustId = "";
	public List<String> knoxSsoWhiteListAppIds;
	public int knoxSsoSessionTimeOut;
	public String source;
	public String knoxSsoCompanyLogoUrl = "";
	public String knoxSsoCompanyLogoKey = "";
	public String knoxSsoCompanyLogoCrc = "";
	public String knoxSsoCompanyName;

	static KnoxSsoPolicy parse(PolicyBundle p) {
		KnoxSsoPolicy params = new KnoxSsoPolicy();
		params.source = p.getName();
		ConfigSettings c = p.getParams();

		ConfigItem2 item = c.getItem("knoxConfigureAppsSso");
		if (item != null) {
			params.configureKnoxAppsSso = item.toBoolean(false);
		}
		// configureKnoxAppsSso starts true, so a bundle without the switch still reads every other
		// item. A switch that is present and reads as false turns SSO off and skips them.
		if (params.configureKnoxAppsSso) {
			item = c.getItem("knoxSsoAuthServiceName");
			if (item != null) {
				params.knoxSsoAuthServiceName = item.value;
			}
			item = c.getItem("knoxSsoAuthServiceBundleId");
			if (item != null) {
				params.knoxSsoAuthServiceBundleId = item.value;
			}

			item = c.getItem("knoxSsoCentrifyCustId");
			if (item != null) {
				params.knoxSsoCentrifyCustId = item.value;
			}

			item = c.getItem("knoxSsoSessionTimeOut");
			if (item != null) {
				params.knoxSsoSessionTimeOut = item.toInt();
			}

			item = c.getItem("knoxSsoCompanyNm");
			if (item != null) {
				params.knoxSsoCompanyName = item.value;
			}

			item = c.getItem("knoxSsoCompanyLogoUrl");
			if (item != null) {
				params.knoxSsoCompanyLogoUrl = item.value;
			}

			item = c.getItem("knoxSsoCompanyLogoKey");
			if (item != null) {
				params.knoxSsoCompanyLogoKey = item.value;
			}

			item = c.getItem("knoxSsoCompanyLogoCrc");
			if (item != null) {
				params.knoxSsoCompanyLogoCrc = item.value;
			}

			item = c.getItem("knoxSsoWhiteListAppId");
			if (item != null) {
				// Splits on commas, drops empty pieces and strips the container prefix from each
				// remaining id; for "a,,b" two ids are kept. Without the item the list stays null
				// rather than empty.
				String appIds[] = item.value.split(",");
				params.knoxSsoWhiteListAppIds = new ArrayList<String>();
				for (int i = 0; i < appIds.length; i++) {
					String strAppId = appIds[i];
					if (!TextUtils.isEmpty(strAppId)) {
						strAppId = DeviceUtils.stripSecContainerPrefix(strAppId);
						params.knoxSsoWhiteListAppIds.add(strAppId);
					}
				}
			}
		}
		return params;
	}
}
