/*
 * Carries one gateway's address, mode, auth tokens, session keys, user credentials and pinned
 * certificates between processes, set and read through plain accessors. writeToString hands the
 * sixteen fields to ModelStreams in a fixed order, and readFromString pulls them back in that same
 * order, so the two methods together define the wire layout. Both enums travel in the stream as
 * enum constants. Both pinning lists travel as encoded certificate bytes and are rebuilt as
 * X509Certificate objects on read.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * What an app needs to reach one enterprise gateway: its address and mode, the current auth
 * tokens and session keys, the user's credentials or client certificate, and the pinned
 * certificates.
 */
public class MaaS360GatewayConnectionInfo implements IMaaS360Parcelable {

    /**
     * Connection state of a gateway. The gateway table stores the ordinal, so constants are only
     * ever added at the end.
     */
    public enum GatewayState {
        /**
         * Inside the ModelStreams payload an enum constant is written by its name. Renaming a
         * constant therefore makes readObject fail on a peer that still has the old name, even
         * when the ordinal is unchanged.
         */
        NOT_CONNECTED,
        CONNECTED,
        FAILED,
        FAILED_AUTH,
        FAILED_NO_CONNECTION,
        FAILED_TIMED_OUT,
        FAILED_TIMESTAMP,
        FAILED_BLOCKED,
        CANCELLED
    }

    /**
     * This enum passes the read filter because it is an enum whose name starts with the
     * com.zalrenex.maas360 prefix. Moving it outside the accepted prefixes would get it rejected
     * as an unexpected class.
     */
    public enum GatewayConnectionMode {
        DIRECT,
        RELAY
    }

    private String gatewayConnectionGuid;
    private GatewayConnectionMode gatewayConnectionMode;
    private String gatewayConnectionUrl;
    private String relayAuthToken;
    private String gatewayAuthToken;
    private String sessionKey;
    private String initVector;
    private GatewayState state;
    private String username;
    private String domain;
    private String password;
    private String clientCertificate;
    private String clientCertificatePwd;
    private boolean gatewayPinningEnabled;
    private List<X509Certificate> gatewayPinningCerts;
    private List<X509Certificate> proxyPinningCerts;

    public MaaS360GatewayConnectionInfo() {
    }

    public String getGatewayConnectionGuid() {
        return gatewayConnectionGuid;
    }

    public void setGatewayConnectionGuid(String gatewayConnectionGuid) {
        this.gatewayConnectionGuid = gatewayConnectionGuid;
    }

    public GatewayConnectionMode getGatewayConnectionMode() {
        return gatewayConnectionMode;
    }

    public void setGatewayConnectionMode(GatewayConnectionMode gatewayConnectionMode) {
        this.gatewayConnectionMode = gatewayConnectionMode;
    }

    public String getGatewayConnectionUrl() {
        return gatewayConnectionUrl;
    }

    public void setGatewayConnectionUrl(String gatewayConnectionUrl) {
        this.gatewayConnectionUrl = gatewayConnectionUrl;
    }

    public String getRelayAuthToken() {
        return relayAuthToken;
    }

    public void setRelayAuthToken(String relayAuthToken) {
        this.relayAuthToken = relayAuthToken;
    }

    public String getGatewayAuthToken() {
        return gatewayAuthToken;
    }

    public void setGatewayAuthToken(String gatewayAuthToken) {
        this.gatewayAuthToken = gatewayAuthToken;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getInitVector() {
        return initVector;
    }

    public void setInitVector(String initVector) {
        this.initVector = initVector;
    }

    public GatewayState getState() {
        return state;
    }

    public void setState(GatewayState state) {
        this.state = state;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClientCertificate() {
        return clientCertificate;
    }

    public void setClientCertificate(String clientCertificate) {
        this.clientCertificate = clientCertificate;
    }

    public String getClientCertificatePwd() {
        return clientCertificatePwd;
    }

    public void setClientCertificatePwd(String clientCertificatePwd) {
        this.clientCertificatePwd = clientCertificatePwd;
    }

    public boolean isGatewayPinningEnabled() {
        return gatewayPinningEnabled;
    }

    public void setGatewayPinningEnabled(boolean gatewayPinningEnabled) {
        this.gatewayPinningEnabled = gatewayPinningEnabled;
    }

    /**
     * Returns the held list itself, not a copy. Changes the caller makes show up in this object
     * and in what writeToString sends next.
     */
    public List<X509Certificate> getGatewayPinningCerts() {
        return gatewayPinningCerts;
    }

    public void setGatewayPinningCerts(List<X509Certificate> gatewayPinningCerts) {
        // The list is copied on set, so the caller's list can change afterwards without affecting
        // this object, and the stored list is always an ArrayList. Null stays null here but is
        // written as an empty list.
        this.gatewayPinningCerts = gatewayPinningCerts == null ? null
                : new ArrayList<X509Certificate>(gatewayPinningCerts);
    }

    public List<X509Certificate> getProxyPinningCerts() {
        return proxyPinningCerts;
    }

    public void setProxyPinningCerts(List<X509Certificate> proxyPinningCerts) {
        // Follows the same copy and null rule as setGatewayPinningCerts.
        this.proxyPinningCerts = proxyPinningCerts == null ? null
                : new ArrayList<X509Certificate>(proxyPinningCerts);
    }

    @Override
    public byte[] writeToString() {
        // The argument order must match readFromString position by position. The boolean is boxed
        // to Boolean, and each certificate list is replaced by a list of DER-encoded byte arrays.
        // Returns null when ModelStreams.write fails.
        return ModelStreams.write(gatewayConnectionGuid, gatewayConnectionMode, gatewayConnectionUrl,
                relayAuthToken, gatewayAuthToken, sessionKey, initVector, state, username, domain,
                password, clientCertificate, clientCertificatePwd, gatewayPinningEnabled,
                ModelStreams.encode(gatewayPinningCerts), ModelStreams.encode(proxyPinningCerts));
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        // The stream rejects any class outside ModelStreams' allowed set with
        // InvalidClassException before readObject returns it.
        final ObjectInputStream objectStream = ModelStreams.read(in);
        gatewayConnectionGuid = (String) objectStream.readObject();
        // An enum read here comes back as the constant with the same name in this process.
        gatewayConnectionMode = (GatewayConnectionMode) objectStream.readObject();
        gatewayConnectionUrl = (String) objectStream.readObject();
        relayAuthToken = (String) objectStream.readObject();
        gatewayAuthToken = (String) objectStream.readObject();
        sessionKey = (String) objectStream.readObject();
        initVector = (String) objectStream.readObject();
        state = (GatewayState) objectStream.readObject();
        username = (String) objectStream.readObject();
        domain = (String) objectStream.readObject();
        password = (String) objectStream.readObject();
        clientCertificate = (String) objectStream.readObject();
        clientCertificatePwd = (String) objectStream.readObject();
        // Unboxing a null in this slot would throw NullPointerException. writeToString never sends
        // one, because the field is a primitive.
        gatewayPinningEnabled = (Boolean) objectStream.readObject();
        // This yields a new ArrayList. A certificate that was null on write stays null, and a
        // malformed one becomes an IOException from ModelStreams.decode.
        gatewayPinningCerts = ModelStreams.decode(objectStream.readObject());
        proxyPinningCerts = ModelStreams.decode(objectStream.readObject());
    }
}
