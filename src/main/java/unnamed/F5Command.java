/*
 * Names the commands that requests can send to the VPN client service.
 */
package unnamed;

public enum F5Command {
    addConfiguration,
    removeConfiguration,
    listConfigurations,

    addCertificate,
    removeCertificate,
    listCertificates,

    wipe,
    startVPN,
    stopVPN,
    getAPIVersion;
}
