/*
 * Splits a "host:port" string for its ExchangeConfig owner; both parts default to an empty string.
 */
package unnamed;

public class HostPortSpec {
        final ExchangeConfig owner;
        private String host;
        private String port;

        public HostPortSpec(ExchangeConfig owner, String hostAndPort) {
            this.owner = owner;
            this.host = "";
            this.port = "";
            if (!DeviceUtils.isNullOrEmpty(hostAndPort)) {
                // "host:993" gives host "host" and port "993", and a string with no colon keeps
                // the port empty.
                String[] parts = hostAndPort.split(":");
                this.host = parts[0];
                if (parts.length > 1) {
                    this.port = parts[1];
                }
            }

        }
}
