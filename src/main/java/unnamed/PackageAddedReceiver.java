/*
 * Listens for package broadcasts for the prompt activity. For a package-added action, it passes
 * the installed package name to classifyPackage and feeds the resulting status to
 * advanceOnInstallResult.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrenex.maas360.android.control.samsung.SamsungMigrationPromptActivity;

public class PackageAddedReceiver extends BroadcastReceiver {

    final SamsungMigrationPromptActivity activity;
    private final String tag = PackageAddedReceiver.class.getSimpleName();
    
    public PackageAddedReceiver(SamsungMigrationPromptActivity samsungMigrationPromptActivity) {
        activity = samsungMigrationPromptActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger3.debug(tag , " Action Received " , intent.getAction() );

        String packageName = null;
        Uri uri = intent.getData();
        // For a URI such as package:com.example, the scheme-specific part is the package name. An
        // intent without data yields null, which is still passed on.
        packageName = uri != null ? uri.getSchemeSpecificPart() : null;
        if (android.content.Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            int status = SamsungMigrationPromptActivity.classifyPackage(activity, packageName);
            SamsungMigrationPromptActivity.advanceOnInstallResult(activity, status);
        }

    }
}
