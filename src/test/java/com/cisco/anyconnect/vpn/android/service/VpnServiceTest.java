package com.cisco.anyconnect.vpn.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The bundled VPN service, bound through its IVpnService action: a connection saved through its
 * connection list is kept and read back by the next service instance. Profile import
 * (ImportProfile) hands straight to the native engine, which is not here.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnServiceTest {

    @Test
    public void savedConnectionIsReadBackAfterRestart() throws Exception {
        Intent bind = new Intent(IVpnService.class.getName());
        ResolveInfo resolved = ControlApplication.getInstance().getPackageManager().resolveService(bind, 0);
        assertEquals(VpnService.class.getName(), resolved.serviceInfo.name);

        ServiceController<VpnService> first = Robolectric.buildService(VpnService.class, bind).create();
        IVpnService vpn = IVpnService.Stub.asInterface(first.get().onBind(bind));
        VpnConnection office = vpn.GetConnectionList().CreateNew();
        office.SetName("Office");
        office.SetHost("vpn.corp.test");
        assertEquals(VpnConnectionValidationError.None.GetBitmask(), vpn.GetConnectionList().Save(office));
        first.destroy();
        // The stopped service holds no binding, so nothing calls back into it later.
        assertEquals(Collections.emptyList(), shadowOf(ControlApplication.getInstance()).getBoundServiceConnections());

        ServiceController<VpnService> second = Robolectric.buildService(VpnService.class, bind).create();
        IVpnConnectionList connections = IVpnService.Stub.asInterface(second.get().onBind(bind)).GetConnectionList();
        assertEquals(Collections.singletonList("Office"), connections.GetAllNames());
        assertEquals("vpn.corp.test", connections.GetConnection("Office").GetHost());
    }
}
