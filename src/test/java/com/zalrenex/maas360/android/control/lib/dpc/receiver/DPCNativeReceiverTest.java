/*
 * Follows native managed-profile provisioning from start to end. The configure screen's secondary
 * action starts the system provisioning intent, naming the agent's receiver as admin and copying
 * the stored email address into the admin extras bundle. The completion broadcast must later write
 * that value back into the preference store and start the splash screen. The store is emptied
 * between the two steps, so the final value can only come from the bundle.
 */
package com.zalrenex.maas360.android.control.lib.dpc.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.DPCConfigureWorkProfileActivity;
import com.zalrenex.maas360.android.control.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PreferenceStore2;

/** Work profile provisioned natively: the provisioning bundle is handed to the new profile. */
@RunWith(RobolectricTestRunner.class)
public class DPCNativeReceiverTest {

    @Test
    public void provisioningCompleteStoresTheBundleAndResumes() {
        ControlApplication app = ControlApplication.getInstance();
        PreferenceStore2 prefs = app.getAccountService().getPreferenceStore();
        // Seeds the value the configure screen copies into the provisioning extras.
        prefs.updateString("EmailAddress", "user@corp.example");

        // The user chooses to set up the work profile.
        DPCConfigureWorkProfileActivity screen = Robolectric.buildActivity(DPCConfigureWorkProfileActivity.class)
                .create().get();
        // The screen starts provisioning for a result, so the intent is read from the activity's
        // started-for-result queue, not from the application's queue.
        screen.onAcceptSecondary();
        Intent provision = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE, provision.getAction());
        ComponentName admin = provision.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME);
        assertEquals(new ComponentName(app, DPCNativeReceiver.class), admin);
        // The bundle is kept and passed back unchanged in the completion broadcast.
        PersistableBundle extras = provision.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
        assertEquals("user@corp.example", extras.getString("EmailAddress"));

        // The system makes the agent owner of the new profile, whose store starts empty, and tells it.
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Set before the broadcast so that the receiver runs with the agent already owning the
        // profile.
        shadowOf(dpm).setProfileOwner(admin);
        prefs.remove("EmailAddress");
        // setComponent delivers the broadcast only to the admin receiver. Idling the main looper
        // delivers it and runs what its handling posts.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE).setComponent(admin)
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("user@corp.example", prefs.getString("EmailAddress"));
        // Screens started earlier in the test are still queued, so intents are drained until the
        // splash screen appears. If the splash screen was never started, next is null when the
        // loop ends.
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null
                && !SplashActivity.class.getName().equals(next.getComponent().getClassName())) {
            // activities started before provisioning completed
        }
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
