/*
 * Holds the agent's enrollment, key, server and pinning data for a first-party app and turns it
 * into bytes and back through ModelStreams. A sender fills it through the full constructor and
 * calls writeToString. A receiver creates it empty and calls readFromString, which must take the
 * sixteen values in the same order, and with the same boxed types, in which they were written.
 * Certificates cross as encoded byte arrays, never as certificate objects.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * What a first-party app needs to work with the agent's account: enrollment state, keys, the
 * MaaS servers and the certificates pinned for them and for the proxy.
 */
public class MaaS360FirstPartyAppContext implements IMaaS360Parcelable {

    private boolean enrolled;
    private String licenseKey;
    private String corporateId;
    private String securityKey;
    private String rootId;
    private String centralUrl;
    private String registrationServer;
    private String webEnrollmentServer;
    private String docsUploadServer;
    private String maasServer;
    private String authType;
    private String deviceImei;
    private List<String> maasServers;
    private boolean certPinningEnabled;
    private List<X509Certificate> certPinningSet;
    private List<X509Certificate> proxyPinningSet;

    public MaaS360FirstPartyAppContext() {
    }

    public MaaS360FirstPartyAppContext(boolean enrolled,
            String licenseKey,
            String corporateId,
            String securityKey,
            String rootId,
            String centralUrl,
            String registrationServer,
            String webEnrollmentServer,
            String docsUploadServer,
            String maasServer,
            String authType,
            String deviceImei,
            List<String> maasServers,
            boolean certPinningEnabled,
            List<X509Certificate> certPinningSet,
            List<X509Certificate> proxyPinningSet) {
        this.enrolled = enrolled;
        this.licenseKey = licenseKey;
        this.corporateId = corporateId;
        this.securityKey = securityKey;
        this.rootId = rootId;
        this.centralUrl = centralUrl;
        this.registrationServer = registrationServer;
        this.webEnrollmentServer = webEnrollmentServer;
        this.docsUploadServer = docsUploadServer;
        this.maasServer = maasServer;
        this.authType = authType;
        this.deviceImei = deviceImei;
        // The constructor copies the list into an ArrayList. Later changes to the caller's list
        // therefore do not reach this object, and the class written is one that ModelStreams.read
        // accepts.
        this.maasServers = maasServers == null ? null : new ArrayList<String>(maasServers);
        this.certPinningEnabled = certPinningEnabled;
        // Both pinning lists are copied the same way. A null list stays null in memory but is
        // written by ModelStreams.encode as an empty list.
        this.certPinningSet = certPinningSet == null ? null : new ArrayList<X509Certificate>(certPinningSet);
        this.proxyPinningSet = proxyPinningSet == null ? null : new ArrayList<X509Certificate>(proxyPinningSet);
    }

    @Override
    public byte[] writeToString() {
        // The argument order here is the wire layout, and each argument becomes one object in the
        // stream. A new field must be appended here and read at the same position in
        // readFromString, or the reader casts the wrong object. Returns null if ModelStreams.write
        // hits an IOException.
        return ModelStreams.write(enrolled,
                licenseKey,
                corporateId,
                securityKey,
                rootId,
                centralUrl,
                registrationServer,
                webEnrollmentServer,
                docsUploadServer,
                maasServer,
                authType,
                deviceImei,
                maasServers,
                certPinningEnabled,
                ModelStreams.encode(certPinningSet),
                ModelStreams.encode(proxyPinningSet));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        // The primitive booleans were boxed on write, so they come back as Boolean. Unboxing a
        // null here would throw NullPointerException.
        enrolled = (Boolean) objectStream.readObject();
        licenseKey = (String) objectStream.readObject();
        corporateId = (String) objectStream.readObject();
        securityKey = (String) objectStream.readObject();
        rootId = (String) objectStream.readObject();
        centralUrl = (String) objectStream.readObject();
        registrationServer = (String) objectStream.readObject();
        webEnrollmentServer = (String) objectStream.readObject();
        docsUploadServer = (String) objectStream.readObject();
        maasServer = (String) objectStream.readObject();
        authType = (String) objectStream.readObject();
        deviceImei = (String) objectStream.readObject();
        // The list arrives as whatever collection class was written. The reader resolves it only
        // if that class is on ModelStreams' allowed list, such as ArrayList.
        maasServers = (List<String>) objectStream.readObject();
        certPinningEnabled = (Boolean) objectStream.readObject();
        // A certificate list that was null when written was sent as an empty list, so after the
        // round trip it reads back as empty, not null.
        certPinningSet = ModelStreams.decode(objectStream.readObject());
        proxyPinningSet = ModelStreams.decode(objectStream.readObject());
    }
}
