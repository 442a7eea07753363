/*
 * Holds one snapshot of connection statistics in public fields for the engine to fill. Every
 * counter, address and mode is a String rather than a number, and the routes and protocol details
 * are arrays of RouteInfo and ProtocolInfo.
 */
package unnamed;

/**
 * Statistics of the current VPN connection as the engine reports them; counters and addresses are
 * text.
 */
public class VpnStats {
    public String state;
    public String timeConnected;
    public String bytesSent;
    public String bytesReceived;
    public String packetsSent;
    public String packetsReceived;
    public String controlBytesSent;
    public String controlBytesReceived;
    public String controlPacketsSent;
    public String controlPacketsReceived;
    public String encryptedBytesSent;
    public String encryptedBytesReceived;
    public String encryptedPacketsSent;
    public String encryptedPacketsReceived;
    public String compressedBytesSent;
    public String compressedBytesReceived;
    public String compressedPacketsSent;
    public String compressedPacketsReceived;
    public String inboundDiscarded;
    public String outboundDiscarded;
    public String inboundBypassed;
    public String outboundBypassed;
    public String clientAddress;
    public String serverAddress;
    public String clientAddressV6;
    public String serverAddressV6;
    public String serverHostName;
    public String proxyAddress;
    public String proxyHostName;
    public String proxyPort;
    public String tunnelingMode;
    public String fipsMode;
    public String trustedNetworkDetectionMode;
    /**
     * Like every other field here, the route and protocol arrays stay null until something assigns
     * them.
     */
    public RouteInfo[] secureRoutes;
    public RouteInfo[] nonSecureRoutes;
    public ProtocolInfo[] protocolInfo;

    /**
     * Returns false both when protocolInfo is null and when it is an empty array, so a true result
     * means element 0 can be read.
     */
    public boolean hasProtocolInfo() {
        return protocolInfo != null && protocolInfo.length > 0;
    }
}
