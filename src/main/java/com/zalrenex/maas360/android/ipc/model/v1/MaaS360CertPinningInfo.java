/*
 * Holds whether certificate pinning is on, a list of pinned domains with their certificates, and a
 * list of proxy certificates. When written, the domain and certificate pairs are split into two
 * parallel lists, and the certificate lists are passed through ModelStreams.encode. On read they
 * are passed through decode, and the pairs are rebuilt by index.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Certificate pinning for the workplace apps: whether pinning is on, the pinned domains with their
 * certificates, and the proxy certificates.
 */
public class MaaS360CertPinningInfo implements IMaaS360Parcelable {

    /**
     * One pinned domain and the certificate pinned for it (null when only the domain is listed).
     */
    public static class CertPinningInfo {

        private final String domain;
        private final X509Certificate certificate;

        public CertPinningInfo(String domain, X509Certificate certificate) {
            this.domain = domain;
            this.certificate = certificate;
        }
    }

    private boolean certPinningEnabled;
    private List<CertPinningInfo> pinningInfo;
    private List<X509Certificate> proxyPinningSet;

    public MaaS360CertPinningInfo() {
    }

    public MaaS360CertPinningInfo(boolean certPinningEnabled, List<CertPinningInfo> pinningInfo,
            List<X509Certificate> proxyPinningSet) {
        this.certPinningEnabled = certPinningEnabled;
        // Both lists are copied so the caller's later changes do not reach this model; null stays
        // null.
        this.pinningInfo = pinningInfo == null ? null : new ArrayList<CertPinningInfo>(pinningInfo);
        this.proxyPinningSet = proxyPinningSet == null ? null : new ArrayList<X509Certificate>(proxyPinningSet);
    }

    @Override
    public byte[] writeToString() {
        // Domains and certificates go into parallel lists, so the entry at index i of each list
        // belongs to one pair. A null pinningInfo gives two empty lists.
        ArrayList<String> domains = new ArrayList<String>();
        List<X509Certificate> certificates = new ArrayList<X509Certificate>();
        if (pinningInfo != null) {
            for (CertPinningInfo info : pinningInfo) {
                domains.add(info.domain);
                certificates.add(info.certificate);
            }
        }
        return ModelStreams.write(certPinningEnabled, domains, ModelStreams.encode(certificates),
                ModelStreams.encode(proxyPinningSet));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        certPinningEnabled = (Boolean) objectStream.readObject();
        List<String> domains = (List<String>) objectStream.readObject();
        // The certificates come back through decode, which must undo the encode used in
        // writeToString.
        List<X509Certificate> certificates = ModelStreams.decode(objectStream.readObject());
        // pinningInfo is never null after a read: a model written with null pinningInfo reads back
        // as an empty list.
        pinningInfo = new ArrayList<CertPinningInfo>();
        for (int i = 0; i < domains.size(); i++) {
            // This needs at least as many certificates as domains, which holds when writeToString
            // built both lists together.
            pinningInfo.add(new CertPinningInfo(domains.get(i), certificates.get(i)));
        }
        proxyPinningSet = ModelStreams.decode(objectStream.readObject());
    }
}
