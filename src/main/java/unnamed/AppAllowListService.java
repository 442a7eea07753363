/*
 * Picks a VPN configurator once, at construction: a device-admin one when the app is device owner
 * and a native one otherwise. It then forwards each lifecycle call and each package-change intent
 * to that configurator. A package counts as allowed only when the account provider allows it and
 * the configurator does not report it hidden.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

public class AppAllowListService extends PendingRetryScheduler implements StatusListener {
    public static final String TAG = AppAllowListService.class.getSimpleName();
    private BaseVpnConfigurator delegate;

    /**
     * The choice is fixed for this object's lifetime, and both configurators are built from the
     * inherited application field.
     */
    public AppAllowListService() {
        if (DeviceUtils.isDeviceOwner()) {
            delegate = new DeviceAdminVpnConfigurator(application);
        } else {
            delegate = new NativeVpnConfigurator(application);
        }
    }

    @Override
    public void start() {
        delegate.configureVpnClients();
    }

    @Override
    public void stop() {
        delegate.configureAllVpns();
    }

    @Override
    public void pause() {
        delegate.removeAllVpnProfiles();
    }

    @Override
    public void resume() {
        delegate.removeOutdatedProfiles();
    }

    @Override
    public void handlePackageIntent(Intent intent) {
        Uri data = intent.getData();
        // For a package intent the data URI has the form package:com.example.app, so the
        // scheme-specific part is the bare package name; a missing URI yields null and the intent
        // is ignored.
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        if (packageName != null) {
            delegate.onAppHiddenChanged(packageName);
        }
    }

    @Override
    public boolean isPackageAllowed(String packageName) {
        // Both checks must pass, and the hidden check is skipped when the account provider already
        // refuses the package.
        return application.getAccountProvider().isAllowed(packageName) && !delegate.isAppHidden(packageName);
    }

    @Override
    public boolean isPackageInstalled(String packageName) {
        return MaaS360AppUtils.isPackageInstalled(application, packageName);
    }
}
