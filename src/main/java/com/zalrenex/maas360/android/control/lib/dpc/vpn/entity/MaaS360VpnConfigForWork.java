package com.zalrenex.maas360.android.control.lib.dpc.vpn.entity;

import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;

import unnamed.DeviceUtils;
import unnamed.VpnType;

/**
 * VPN configuration for Work profile.
 */
public class MaaS360VpnConfigForWork extends Maas360VpnConfig {
    public String username2 = "";
    public String password = "";
    public String host = "";
    public String realm2 = "";
    public String group = "";
    public String certificate = "";

    /**
     * Key of the profile in the work policy's map and in the preference store; equal to
     * profileName.
     */
    public String configKey = "";
    public String searchDomains = "";
    public boolean promptToInstall = false;
    /**
     * The password the user typed on the credentials screen; the user name goes in username.
     */
    public String loginPassword = null;
    /**
     * The identity certificate of caCertificate, filled from the user certificate store: Base64
     * PKCS#12 data with its password, alias and name.
     */
    public String certificateData = null;
    public String certificatePassword = null;
    public String certificateAlias = null;
    public String certificateName = null;
    /**
     * Id or alias under which the VPN client holds the provisioned certificate.
     */
    public String clientCertId = null;

    @Override
    public boolean equals(Object o) {
        // True only for another MaaS360VpnConfigForWork that passes super.equals and matches all
        // six fields here, compared null-safely. Any other type, including null, is unequal.
        boolean equal = false;

        if (o instanceof MaaS360VpnConfigForWork) {
            MaaS360VpnConfigForWork obj = (MaaS360VpnConfigForWork) o;

            equal = super.equals(obj);
            if (!DeviceUtils.equalsNullSafe(obj.username2, this.username2)) {
                equal = false;
            }
            if (!DeviceUtils.equalsNullSafe(obj.password, this.password)) {
                equal = false;
            }
            if (!DeviceUtils.equalsNullSafe(obj.host, this.host)) {
                equal = false;
            }
            if (!DeviceUtils.equalsNullSafe(obj.realm2, this.realm2)) {
                equal = false;
            }
            if (!DeviceUtils.equalsNullSafe(obj.group, this.group)) {
                equal = false;
            }
            if (!DeviceUtils.equalsNullSafe(obj.certificate, this.certificate)) {
                equal = false;
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields: password never, username2 only for PULSE_SECURE, and
        // encryptionType and realm2 only for F5_EDGE_CLIENT. Any field added here must also be
        // compared in equals, or equal configs could hash differently.
        int result = vpnType != null ? vpnType.hashCode() : 0;
        result = 31 * result + (profileName != null ? profileName.hashCode() : 0);
        result = 31 * result + (serverAddress != null ? serverAddress.hashCode() : 0);
        result = 31 * result + (authMethod != null ? authMethod.hashCode() : 0);
        result = 31 * result + (caCertificate != null ? caCertificate.hashCode() : 0);

        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + (group != null ? group.hashCode() : 0);
        result = 31 * result + (certificate != null ? certificate.hashCode() : 0);

        if (vpnType == VpnType.PULSE_SECURE) {
            result = 31 * result + (username2 != null ? username2.hashCode() : 0);
        } else if (vpnType == VpnType.F5_EDGE_CLIENT) {
            result = 31 * result + (encryptionType != null ? encryptionType.hashCode() : 0);
            result = 31 * result + (realm2 != null ? realm2.hashCode() : 0);
        }

        return result;
    }

}
