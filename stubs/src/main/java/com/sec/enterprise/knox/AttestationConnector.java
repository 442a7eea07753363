package com.sec.enterprise.knox;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the vendor Knox SDK's AttestationConnector: the connection to the device's
 * attestation service. It hands out the service once bound; waitUntilConnected waits a while for it.
 */
public class AttestationConnector implements ServiceConnection {
    private static final long CONNECT_TIMEOUT_MS = 5000L;

    private final CountDownLatch connected = new CountDownLatch(1);
    private volatile IAttestation attestationService;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        attestationService = service == null ? null : new IAttestation.Proxy(service);
        connected.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        attestationService = null;
    }

    public void waitUntilConnected() throws InterruptedException {
        connected.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    public IAttestation getiAttestationService() {
        return attestationService;
    }
}
