/*
 * Checks that the What's New pager is built from the account's stored entitlements. Three
 * entitlements are written to the settings, as at activation. The account info re-reads them
 * before the activity starts. The screen must then show three pages, with the mdm page first.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.EntitlementImpl;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.JsonSetCodec;
import unnamed.ServiceEntry;
import unnamed.ViewIds3;

/** What's New: the pages of whats_new.xml that the account is entitled to. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewActivityTest {

    @Test
    public void showsThePagesTheAccountIsEntitledTo() {
        // The entitlements a sign-in stored, taken in as the program does at activation.
        HashSet<ServiceEntry> entitlements = new HashSet<>();
        // Each namespace becomes one enabled entitlement whose name equals its namespace. HashSet
        // keeps no order, so the asserted first page cannot come from the order of this loop.
        for (String ns : new String[] {"mdm", "apps", "docs"}) {
            EntitlementImpl entitlement = new EntitlementImpl();
            entitlement.setNs(ns);
            entitlement.setName(ns);
            entitlement.setEnabled("true");
            entitlements.add(entitlement);
        }
        ControlApplication app = ControlApplication.getInstance();
        // The set is stored under authEntitlements in the encoding JsonSetCodec produces.
        // refreshEntitlements must run after this write, or the account info keeps what it read
        // before.
        app.getAccountService().getSettings().updateString("authEntitlements",
                new JsonSetCodec().encodeEntitlements(entitlements));
        app.getProfileProvider().getAccountInfo().refreshEntitlements();

        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs what those steps posted, so the pager is filled before its pages are counted.
        WhatsNewActivity activity = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Device status and app catalog (version 1), apps kept apart with docs (version 2).
        assertEquals(3, ((ViewPager) activity.findViewById(ViewIds3.whatsnew_pager)).getAdapter().getCount());
        // The first page shown is the one whose title view holds the mdm title string.
        assertEquals(activity.getString(com.zalrenex.maas360.android.control.R.string.whatsnew_mdm_title),
                ((TextView) activity.findViewById(ViewIds3.whatsnew_title)).getText().toString());
    }
}
