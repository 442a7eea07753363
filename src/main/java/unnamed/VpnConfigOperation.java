/*
 * Kinds of VPN configuration work: adding or removing a configuration, or provisioning a
 * certificate.
 */
package unnamed;

public enum VpnConfigOperation
{
	ADD_CONFIGURATION,
	REMOVE_CONFIGURATION,
	PROVISION_CERTIFICATE
}
