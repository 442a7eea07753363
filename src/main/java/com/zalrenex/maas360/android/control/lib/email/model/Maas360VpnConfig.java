/*
 * Holds one VPN profile's settings as public mutable fields and carries them between Android
 * components as a Parcelable. equals and hashCode first use the profile name, domain, server
 * address, group name and VPN type, then only the fields that matter for that VPN type, so the two
 * methods must stay in step branch by branch. writeToParcel writes every instance field as a
 * string in a fixed order, and CREATOR reads them back in exactly that order, turning booleans and
 * enums back from their text.
 */
package com.zalrenex.maas360.android.control.lib.email.model;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.BrowserType;
import unnamed.CredentialType;
import unnamed.DeviceUtils;
import unnamed.Logger3;
import unnamed.VpnType;

public class Maas360VpnConfig implements Parcelable {
    /**
     * Log tag built from the class's simple name and used by CREATOR when reading a parcel fails.
     */
    static final String TAG = DeviceUtils.getSimpleClassName(Maas360VpnConfig.class);
    /**
     * String fields start empty rather than null, so equality checks and parcel writes start from
     * a defined value; only dnsSuffix below starts as null.
     */
    public String profileName = "";
    public String domainName = "";
    public String serverAddress = "";
    public String groupName = "";
    public boolean mppeEnabled = false;
    public boolean encryptionEnabled = false;
    public String username = "";
    public String label = "";
    public String realm = "";
    public String preSharedKey = "";
    public boolean compressionEnabled = false;
    public String userCertificate = "";
    public String privateKeyAlias = "";
    public String caCertificate = "";
    /**
     * Null by default, unlike the other strings; Parcel.writeString accepts null and readString
     * returns it unchanged.
     */
    public String dnsSuffix = null;
    public String proxyHost = "";
    public String proxyPort = "";
    public String proxyUser = "";
    public String xauthPassword = "";
    public String serverCertificate = "";
    public String groupPassword = "";
    public String proxyPassword = "";
    public String loginUrl = "";
    public String loginRealm = "";
    public BrowserType encryptionType = BrowserType.NOT_APPLICABLE;
    /**
     * No initializer, so it starts false as a Java default.
     */
    public boolean strictCertCheck;
    public String splitTunnelRoutes = "";
    public String extraOptions = "";
    public CredentialType authMethod = CredentialType.NOT_APPLICABLE;
    /**
     * Picks which type-specific fields equals and hashCode look at; NONE matches no branch, so
     * only the five common fields count.
     */
    public VpnType vpnType = VpnType.NONE;

    @Override
    public boolean equals(Object obj) {
        // Starts true and is cleared by any mismatch; every check still runs rather than returning
        // early.
        boolean result = true;
        // Non-matching types and null both fail instanceof and end up false in the else branch.
        if (obj instanceof Maas360VpnConfig) {
            Maas360VpnConfig inputObj = (Maas360VpnConfig) obj;
            if (!DeviceUtils.equalsNullSafe(inputObj.profileName, profileName)) {
                result = false;
            }
            if (!DeviceUtils.equalsNullSafe(inputObj.domainName, domainName)) {
                result = false;
            }
            if (!DeviceUtils.equalsNullSafe(inputObj.serverAddress, serverAddress)) {
                result = false;
            }
            if (!DeviceUtils.equalsNullSafe(inputObj.groupName, groupName)) {
                result = false;
            }
            // Differing VPN types already make the result false, so the per-type branch below is
            // keyed on the other object's type without affecting that outcome.
            if (inputObj.vpnType != vpnType) {
                result = false;
            }

			/*
             * As there are different types of VPNs that are supported and
			 * different parameters that are required for each one of them. So
			 * having equals check for each one of them.
			 */
            if (inputObj.vpnType == VpnType.L2TP) {
                // Per-type checks ignore every field not named in the branch. For example, two
                // L2TP configs that differ only in preSharedKey or proxyHost are equal, because
                // this branch compares just username and encryptionEnabled.
                if (!DeviceUtils.equalsNullSafe(inputObj.username, username)) {
                    result = false;
                }
                if (inputObj.encryptionEnabled != encryptionEnabled) {
                    result = false;
                }
            } else if (inputObj.vpnType == VpnType.PPTP) {
                if (inputObj.mppeEnabled != mppeEnabled) {
                    result = false;
                }
            } else if (inputObj.vpnType == VpnType.L2TP_IPSEC_PSK) {
                if (!DeviceUtils.equalsNullSafe(inputObj.username, username)) {
                    result = false;
                }
                if (inputObj.encryptionEnabled != encryptionEnabled) {
                    result = false;
                }
                if (!DeviceUtils.equalsNullSafe(inputObj.preSharedKey, preSharedKey)) {
                    result = false;
                }
            } else if (inputObj.vpnType == VpnType.CISCO_ANYCONNECT) {
                if (!DeviceUtils.equalsNullSafe(inputObj.userCertificate, userCertificate)) {
                    result = false;
                }
                if (!DeviceUtils.equalsNullSafe(inputObj.caCertificate, caCertificate)) {
                    result = false;
                }
            } else if (inputObj.vpnType == VpnType.IPSEC_XAUTH_PSK) {
                if (!DeviceUtils.equalsNullSafe(inputObj.preSharedKey, preSharedKey)) {
                    result = false;
                }
                if (!DeviceUtils.equalsNullSafe(inputObj.xauthPassword, xauthPassword)) {
                    result = false;
                }
            } else if (inputObj.vpnType == VpnType.IPSEC_XAUTH_RSA) {
                if (!DeviceUtils.equalsNullSafe(inputObj.privateKeyAlias, privateKeyAlias)) {
                    result = false;
                }
                if (!DeviceUtils.equalsNullSafe(inputObj.caCertificate, caCertificate)) {
                    result = false;
                }
            } else if (inputObj.vpnType == VpnType.ARUBA_VIA) {
                if (!DeviceUtils.equalsNullSafe(inputObj.privateKeyAlias, privateKeyAlias)) {
                    result = false;
                }
                if (!DeviceUtils.equalsNullSafe(inputObj.caCertificate, caCertificate)) {
                    result = false;
                }
                if (!DeviceUtils.equalsNullSafe(inputObj.serverCertificate, serverCertificate)) {
                    result = false;
                }
            } else if (inputObj.vpnType == VpnType.F5_EDGE_CLIENT) {
                if (!DeviceUtils.equalsNullSafe(inputObj.caCertificate, caCertificate)) {
                    result = false;
                }
                if (!DeviceUtils.equalsNullSafe(inputObj.groupPassword, groupPassword)) {
                    result = false;
                }
                if (inputObj.encryptionType != encryptionType) {
                    result = false;
                }
                if (inputObj.authMethod != authMethod) {
                    result = false;
                }
                if (inputObj.strictCertCheck != strictCertCheck) {
                    result = false;
                }
                if (!DeviceUtils.equalsNullSafe(inputObj.loginRealm, loginRealm)) {
                    result = false;
                }
                if (!DeviceUtils.equalsNullSafe(inputObj.loginUrl, loginUrl)) {
                    result = false;
                }

            }

        } else {
            // Covers null and objects of other classes.
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // 17 and 31 are the builder's starting value and multiplier; the library requires both to
        // be odd.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 31);
        // The common fields appended here must match the five compared first in equals, or equal
        // objects could hash differently.
        hashCodeBuilder.append(profileName).append(domainName).append(serverAddress).append(groupName)
                .append(vpnType);
        // Each branch appends the same fields, in the same per-type grouping, as the matching
        // branch in equals; a field added to one method's branch must be added to the other's.
        if (vpnType == VpnType.L2TP) {
            hashCodeBuilder.append(username).append(encryptionEnabled);
        } else if (vpnType == VpnType.PPTP) {
            hashCodeBuilder.append(mppeEnabled);
        } else if (vpnType == VpnType.L2TP_IPSEC_PSK) {
            hashCodeBuilder.append(username).append(encryptionEnabled).append(preSharedKey);
        } else if (vpnType == VpnType.CISCO_ANYCONNECT) {
            hashCodeBuilder.append(userCertificate).append(caCertificate);
        } else if (vpnType == VpnType.IPSEC_XAUTH_PSK) {
            hashCodeBuilder.append(preSharedKey).append(xauthPassword);
        } else if (vpnType == VpnType.IPSEC_XAUTH_RSA) {
            hashCodeBuilder.append(privateKeyAlias).append(caCertificate);
        } else if (vpnType == VpnType.ARUBA_VIA) {
            hashCodeBuilder.append(privateKeyAlias).append(caCertificate).append(serverCertificate);
        } else if (vpnType == VpnType.F5_EDGE_CLIENT) {
            hashCodeBuilder.append(caCertificate).append(groupPassword).append(encryptionType).append(authMethod)
                    .append(strictCertCheck).append(loginRealm).append(loginUrl);
        }
        return hashCodeBuilder.build();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans and enums are written as text and parsed back in createFromParcel; reordering,
        // adding or removing any write here needs the same change in createFromParcel, since
        // Parcel data is read by position.
        dest.writeString(Boolean.toString(encryptionEnabled));
        dest.writeString(label);
        dest.writeString(domainName);
        dest.writeString(profileName);
        // The read side rebuilds this with VpnType.valueOf, so the written text has to be a
        // constant name of that enum.
        dest.writeString(vpnType.toString());
        dest.writeString(groupName);
        dest.writeString(Boolean.toString(mppeEnabled));
        dest.writeString(preSharedKey);
        dest.writeString(username);
        dest.writeString(serverAddress);
        dest.writeString(realm);
        dest.writeString(Boolean.toString(compressionEnabled));
        dest.writeString(userCertificate);
        dest.writeString(privateKeyAlias);
        dest.writeString(caCertificate);
        dest.writeString(xauthPassword);
        dest.writeString(serverCertificate);
        dest.writeString(groupPassword);
        dest.writeString(proxyPassword);
        dest.writeString(proxyHost);
        dest.writeString(proxyUser);
        dest.writeString(dnsSuffix);
        dest.writeString(encryptionType.toString());
        dest.writeString(splitTunnelRoutes);
        dest.writeString(authMethod.toString());
        dest.writeString(loginUrl);
        dest.writeString(loginRealm);
        dest.writeString(Boolean.toString(strictCertCheck));
        dest.writeString(proxyPort);
        dest.writeString(extraOptions);
    }

    /**
     * Android uses this to rebuild instances and arrays of this class from a Parcel.
     */
    public static final Parcelable.Creator<Maas360VpnConfig> CREATOR = new Creator<Maas360VpnConfig>() {
        @Override
        public Maas360VpnConfig createFromParcel(Parcel in) {
            // Fields start at their declared defaults, so any field not reached before an
            // exception keeps its default value.
            Maas360VpnConfig conf = new Maas360VpnConfig();
            try {
                // Boolean.valueOf on a null string gives false instead of throwing.
                conf.encryptionEnabled = Boolean.valueOf(in.readString());
                conf.label = in.readString();
                conf.domainName = in.readString();
                conf.profileName = in.readString();
                // A null string here makes Enum.valueOf throw NullPointerException. The catch
                // below then logs it, and a partly filled config comes back in which this and all
                // later fields keep their defaults.
                conf.vpnType = VpnType.valueOf(in.readString());
                conf.groupName = in.readString();
                conf.mppeEnabled = Boolean.valueOf(in.readString());
                conf.preSharedKey = in.readString();
                conf.username = in.readString();
                conf.serverAddress = in.readString();
                conf.realm = in.readString();
                conf.compressionEnabled = Boolean.valueOf(in.readString());
                conf.userCertificate = in.readString();
                conf.privateKeyAlias = in.readString();
                conf.caCertificate = in.readString();
                conf.xauthPassword = in.readString();
                conf.serverCertificate = in.readString();
                conf.groupPassword = in.readString();
                conf.proxyPassword = in.readString();
                conf.proxyHost = in.readString();
                conf.proxyUser = in.readString();
                conf.dnsSuffix = in.readString();
                // Same parsing as vpnType; the string must be a BrowserType constant name.
                conf.encryptionType = BrowserType.valueOf(in.readString());
                conf.splitTunnelRoutes = in.readString();
                conf.authMethod = CredentialType.valueOf(in.readString());
                conf.loginUrl = in.readString();
                conf.loginRealm = in.readString();
                conf.strictCertCheck = Boolean.valueOf(in.readString());
                conf.proxyPort = in.readString();
                conf.extraOptions = in.readString();
            } catch (NullPointerException e) {
                // Only NullPointerException is caught and logged; the method still returns the
                // config, with every field that was not read left at its default.
                Logger3.error(TAG, e);
            }
            return conf;
        }

        @Override
        public Maas360VpnConfig[] newArray(int size) {
            // A negative size returns null instead of attempting the array allocation, which would
            // throw NegativeArraySizeException.
            return size < 0 ? null : new Maas360VpnConfig[size];
        }
    };
}
