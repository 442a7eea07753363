/*
 * Builds the ConnectionCheck object for one downloaded item, chosen by its object type. A null id
 * is logged and yields null. Corporate media apps come from the app catalog router. DPC app
 * configs wrap the configuration that the account's config store holds for that package. The other
 * known types wrap the id and file name in a matching certificate or config class. An unknown
 * type, or an empty id for those other types, leaves the result null, so callers must handle null.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfiguration;

public class ConfigItemFactory extends PlaceholderFactory {

    private static final String TAG = ConfigItemFactory.class.getSimpleName();

    @Override
    public ConnectionCheck createPlaceholder(String fileName, String id, String objectType) {
        ConnectionCheck item = null;

        if (id == null) {
            Logger3.error(TAG, "Got null tag for file path ", fileName);
            return item;
        }

        ControlApplication app = ControlApplication.getInstance();
        // Each type string is compared by calling equals on the constant, so a null objectType
        // matches no branch and the method returns null.
        if ("CorporateMedia-Apps".equals(objectType)) {
            AppCatalogRouter appCatalogRouter = AppCatalogRouter.getInstance();
            item = appCatalogRouter.getAppItem(id, fileName);
        } else if ("DPCAppConfigs".equals(objectType)) {
            AppConfigStore handler = app.getAccountService().getAppConfigStore();
            DPCAppConfiguration dpcAppConfig = handler.getConfigByPackage(id);
            // An id with no stored configuration is logged and yields null rather than an item.
            if (dpcAppConfig == null) {
                Logger3.error(TAG, "Got null app config for tag ", id);
            } else {
                item = new DpcConfigPostProcessor(dpcAppConfig, fileName);
            }
        } else if ("AppConfig".equals(objectType)) {
            // TextUtils.isEmpty treats "" as empty, so an empty id returns null here without a log
            // entry.
            if (!TextUtils.isEmpty(id)) {
                item = new AppConfigProcessor(id, fileName);
            }
        } else if ("SmimeTrustedCertificate".equals(objectType)) {
            if (!TextUtils.isEmpty(id)) {
                item = new SmimeTrustedCertDownloadTask(id, fileName);
            }
        } else if ("GatewayPinningCertificate".equals(objectType)) {
            if (!TextUtils.isEmpty(id)) {
                item = new GatewayPinningCertPolicy(id, fileName);
            }
        } else if ("WorkplaceAppsPinningCertificate".equals(objectType)) {
            if (!TextUtils.isEmpty(id)) {
                item = new WorkplaceAppsPinningCertPolicy(id, fileName);
            }
        } else if ("MaasPinningCertificate".equals(objectType)) {
            if (!TextUtils.isEmpty(id)) {
                item = new ProxyPinningCertTask(id, fileName);
            }
        } else if ("EmailPinningCertificate".equals(objectType)) {
            if (!TextUtils.isEmpty(id)) {
                item = new EmailPinningCertificateConfig(id, fileName);
            }
        }
        return item;
    }

}
