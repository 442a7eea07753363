/*
 * Holds the settings for one VPN connection and moves them between an Android Parcel, a HostEntry
 * and copies of itself. Each constructor sets fields from its source and then calls initDefaults,
 * which fills in a null certificate auth mode, type or protocol. The parcel writer and reader must
 * keep the same field order: enums go as ordinals, and the certificate hash goes as a length
 * followed by its bytes. Most accessors are synchronized on the instance. Two comparison methods
 * decide duplicates: one treats equal IDs as a match, and the other matches profile imports on
 * name, host, type and profile name.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import unnamed.AuthMode;
import unnamed.ConnectProtocol;
import unnamed.HostEntry;
import unnamed.IPsecAuthMode;

/**
 * Basic connection container class to avoid fields being passed around everywhere.
 */
public class VpnConnection
    implements
    Parcelable,
    Serializable
{
    /**
     * Leaves every field at its declared value, then initDefaults sets type to Manual and auth
     * mode to Automatic; the protocol is already Ssl from its initializer.
     */
    public VpnConnection()
    {
        this.initDefaults();
    }

    /**
     * Quick way to create a VpnConnection object via the parcelable protocol.
     *
     * @param parcel
     */
    private VpnConnection(Parcel parcel)
    {
        // Every parceled field is overwritten by readFromParcel and initDefaults is not called;
        // FIPS mode is not in the parcel, so it stays Default.
        this.readFromParcel(parcel);
    }

    public VpnConnection(HostEntry entry)
    {
        // SetHostEntry runs first so that initDefaults only patches values the entry left null,
        // for example an entry with no connectProtocol ends up Ssl.
        this.SetHostEntry(entry);
        this.initDefaults();
    }

    public VpnConnection(ConnectionType type)
    {
        // These assignments match what initDefaults would set anyway; only the passed type differs
        // from the no-argument constructor.
        this.mCertAuthMode = AuthMode.Automatic;
        this.mType = type;
        this.mConnectProtocolType = ConnectProtocol.Ssl;

        this.initDefaults();
    }

    /**
     * Copies the ID too, so the copy matches the original through the ID shortcut in
     * equalsIgnoreIDInequality; FIPS mode is not copied and stays Default.
     */
    public VpnConnection(VpnConnection conn)
    {
        this.mName = conn.mName;
        this.mHost = conn.mHost;
        this.mProfileName = conn.mProfileName;
        this.mCertAuthMode = conn.mCertAuthMode;
        this.mType = conn.mType;
        this.mCertCommonName = conn.mCertCommonName;
        this.mIPsecAuthMode = conn.mIPsecAuthMode;
        this.mIKEIdentity = conn.mIKEIdentity;
        this.mConnectProtocolType = conn.mConnectProtocolType;

        if (conn.mCertHash != null) {
            // The hash is cloned so that the two objects do not share one array.
            this.mCertHash = conn.mCertHash.clone();
        }

        this.mId = conn.mId;
        this.initDefaults();
    }

    public String getKnoxProfileName()
    {
        // Removes every occurrence of the marker, for example "Work (knox)" becomes "Work".
        return this.mName.replace(" (knox)", "");
    }

    @Override
    public synchronized void writeToParcel(Parcel parcel, int flags)
    {
        // The order of writes here must match readFromParcel exactly, because the parcel carries
        // no field names.
        parcel.writeString(this.mId);
        // Enums travel as ordinals, so reordering constants in any of these enums changes how
        // existing parcels are read back.
        parcel.writeInt(this.mType.ordinal());
        parcel.writeString(this.mName);
        parcel.writeString(this.mHost);
        parcel.writeInt(this.mCertAuthMode.ordinal());
        parcel.writeString(this.mCertCommonName);
        parcel.writeString(this.mProfileName);
        parcel.writeInt(this.mIPsecAuthMode.ordinal());
        parcel.writeString(this.mIKEIdentity);
        parcel.writeInt(this.mConnectProtocolType.ordinal());
        // A null hash is written as length 0 with no array after it; the reader turns 0 back into
        // null, so an empty array also comes back as null.
        if (null == this.mCertHash) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(this.mCertHash.length);
            parcel.writeByteArray(this.mCertHash);
        }
    }

    synchronized void SetId(String id)
    {
        this.mId = id;
    }

    synchronized String GetId()
    {
        return this.mId;
    }

    /**
     * Configures defaults for this object.
     */
    private void initDefaults()
    {
        if (null == this.mCertAuthMode) {
            this.mCertAuthMode = AuthMode.Automatic;
        }

        if (null == this.mType) {
            this.mType = ConnectionType.Manual;
        }

        if (null == this.mConnectProtocolType) {
            this.mConnectProtocolType = ConnectProtocol.Ssl;
        }
    }

    private String mId;
    private ConnectionType mType;
    private String mName;
    private String mHost;
    private AuthMode mCertAuthMode;
    private String mCertCommonName;
    private String mProfileName;
    /**
     * Not written to the parcel, not copied by the copy constructor and not part of either
     * comparison.
     */
    private FipsMode mFipsMode = FipsMode.Default;
    private IPsecAuthMode mIPsecAuthMode = IPsecAuthMode.USER_AUTH_IKE_EAP_ANYCONNECT;
    private String mIKEIdentity = "";
    private ConnectProtocol mConnectProtocolType = ConnectProtocol.Ssl;
    private byte[] mCertHash;

    public synchronized AuthMode GetCertAuthMode()
    {
        return this.mCertAuthMode;
    }

    public synchronized byte[] GetCertHash()
    {
        return this.mCertHash;
    }

    public synchronized String GetHost()
    {
        return this.mHost;
    }

    public synchronized String GetName()
    {
        return this.mName;
    }

    public synchronized ConnectionType GetType()
    {
        return this.mType;
    }

    public synchronized void SetType(ConnectionType type)
    {
        this.mType = type;
    }

    public synchronized void SetCertAuthMode(AuthMode mode)
    {
        this.mCertAuthMode = mode;
    }

    /**
     * Sets certAuthMode to Manual and configures cert hash and common name.
     *
     * @param certCommonName
     * @param certHash
     */
    public synchronized void SetManualCertAuthMode(String certCommonName, byte certHash[])
    {
        this.mCertAuthMode = AuthMode.Manual;
        this.mCertCommonName = certCommonName;
        this.mCertHash = certHash;
    }

    public synchronized void SetCertHash(byte[] hash)
    {
        this.mCertHash = hash;
    }

    public synchronized String GetProfileName()
    {
        return this.mProfileName;
    }

    public synchronized IPsecAuthMode GetIPsecAuthMode()
    {
        return this.mIPsecAuthMode;
    }

    public synchronized String GetIKEIdentity()
    {
        return this.mIKEIdentity;
    }

    public synchronized boolean GetIsIPsecUsed()
    {
        return ConnectProtocol.Ipsec == this.mConnectProtocolType;
    }

    public synchronized void SetProfileName(String profileName)
    {
        this.mProfileName = profileName;
    }

    public synchronized void SetHost(String host)
    {
        // The prefix match is case-sensitive; a host without it keeps whatever protocol was set
        // before.
        String detectProtStr = new String("ipsec://");

        if ((host != null)
            && (host.startsWith(detectProtStr))) {
            host = host.substring(detectProtStr.length());
            this.SetConnectProtocolType(ConnectProtocol.Ipsec);
        }

        this.mHost = host;
    }

    public synchronized void SetName(String name)
    {
        this.mName = name;
    }

    public synchronized void SetIPsecAuthMode(IPsecAuthMode authMode)
    {
        this.mIPsecAuthMode = authMode;
    }

    /**
     * Matches names without regard to case; any unrecognized name falls back to EAP-AnyConnect and
     * logs a warning instead of failing.
     */
    public synchronized void SetIPsecAuthModeViaURI(String authModeName)
    {
        if (authModeName.equalsIgnoreCase("EAP-AnyConnect")) {
            this.mIPsecAuthMode = IPsecAuthMode.USER_AUTH_IKE_EAP_ANYCONNECT;
        } else if (authModeName.equalsIgnoreCase("EAP-GTC")) {
            this.mIPsecAuthMode = IPsecAuthMode.USER_AUTH_IKE_EAP_GTC;
        } else if (authModeName.equalsIgnoreCase("EAP-MD5")) {
            this.mIPsecAuthMode = IPsecAuthMode.USER_AUTH_IKE_EAP_MD5;
        } else if (authModeName.equalsIgnoreCase("EAP-MSCHAPv2")) {
            this.mIPsecAuthMode = IPsecAuthMode.USER_AUTH_IKE_EAP_MSCHAPv2;
        } else if (authModeName.equalsIgnoreCase("IKE-RSA")) {
            this.mIPsecAuthMode = IPsecAuthMode.USER_AUTH_IKE_RSA;
        } else {
            this.mIPsecAuthMode = IPsecAuthMode.USER_AUTH_IKE_EAP_ANYCONNECT;
            AppLog.logDebugMessage(AppLog.Severity.DBG_WARN,
                ENTITY_NAME, "set IPsec Authentication Mode as default: EAP-AnyConnect");
        }
    }

    public synchronized void SetIKEIdentity(String ikeId)
    {
        this.mIKEIdentity = ikeId;
    }

    /**
     * Maps the flag onto the two protocol values, so any other ConnectProtocol value is replaced
     * by Ssl when the flag is false.
     */
    public synchronized void SetIsIPsecUsed(boolean isIPsecUsed)
    {
        if (isIPsecUsed) {
            this.mConnectProtocolType = ConnectProtocol.Ipsec;
        } else {
            this.mConnectProtocolType = ConnectProtocol.Ssl;
        }
    }

    public synchronized String GetCertCommonName()
    {
        return this.mCertCommonName;
    }

    public synchronized void SetCertCommonName(String commonName)
    {
        this.mCertCommonName = commonName;
    }

    /**
     * Helper method to compare the contents of two container objects. Connections with the same ID are considered equal;
     * otherwise their contents are compared.
     */
    public boolean equalsIgnoreIDInequality(Object obj)
    {
        boolean retVal = true;

        if (this == obj) {
            retVal = true;
        } else if (null == obj) {
            retVal = false;
        } else if (obj.getClass() != this.getClass()) {
            retVal = false;
        } else {
            // All objects are considered to be equal if the ID is equal. This code does not support comparing objects where ID's are different.
            VpnConnection ch = (VpnConnection) obj;

            // Equal IDs, ignoring case, return true at once, even if every other field differs;
            // when either ID is null the content checks below decide.
            if (ch.GetId() != null && this.mId != null && ch.GetId().toLowerCase().equals(this.mId.toLowerCase())) {
                retVal = true;
            } else if (false == ch.GetName().toLowerCase().equals(this.mName.toLowerCase())) {
                retVal = false;
            } else if (false == ch.GetHost().toLowerCase().equals(this.mHost.toLowerCase())) {
                retVal = false;
            } else if (false == (ch.GetCertAuthMode() == this.mCertAuthMode)) {
                retVal = false;
            } else if (false == (ch.GetType() == this.mType)) {
                retVal = false;
            } else if (false == (ch.GetConnectProtocol() == this.mConnectProtocolType)) {
                retVal = false;
            } else if (false == (ch.GetIPsecAuthMode() == this.mIPsecAuthMode)) {
                retVal = false;
            } else if (false == Objects.equals(ch.GetIKEIdentity(), this.mIKEIdentity)) {
                retVal = false;
            } else if ((AuthMode.Manual == this.mCertAuthMode) && (false == Arrays.equals(this.mCertHash, ch.GetCertHash()))) {
                retVal = false;
            } else if ((ConnectionType.Profile_Imported == this.mType) && (false == ch.GetProfileName().equals(this.mProfileName))) {
                retVal = false;
            }
        }

        return retVal;
    }

    /**
     * Determines whether this connection can be considered an import dupe of the passed in connection descriptor.
     */
    public boolean IsProfileImportDupeOf(VpnConnection conn)
    {
        boolean retVal = true;

        // For profile imports we consider a matching name and host address as a duplicate. We don't consider the common name or
        // hash fields in our matching.
        if (false == conn.GetName().toLowerCase().equals(this.mName.toLowerCase())) {
            retVal = false;
        } else if (false == (conn.GetHost().toLowerCase().equals(this.mHost.toLowerCase()))) {
            retVal = false;
        } else if (false == (conn.GetType() == this.mType)) {
            retVal = false;
        } else if ((ConnectionType.Profile_Imported == this.mType) && (false == conn.GetProfileName().equals(this.mProfileName))) {
            retVal = false;
        }

        return retVal;
    }

    /**
     * Labels are joined to values with no space, for example "ID is" followed by the ID; a null
     * type, auth mode, IPsec mode or protocol throws here. Unlike the accessors, this method is
     * not synchronized.
     */
    public String GetDescription()
    {
        String stringDescription = "object ref is" + this.toString() + "\n";
        stringDescription += "ID is" + this.mId + "\n";
        stringDescription += "ConnectionType" + this.mType.toString() + "\n";
        stringDescription += "mName is" + this.mName + "\n";
        stringDescription += "mHost is" + this.mHost + "\n";
        stringDescription += "mCertAuthMode is" + mCertAuthMode.toString() + "\n";
        stringDescription += "mCertCommonName is" + this.mCertCommonName + "\n";
        stringDescription += "mProfileName is" + this.mProfileName + "\n";
        stringDescription += "mIPsecAuthMode is" + this.mIPsecAuthMode.toString() + "\n";
        stringDescription += "mConnectProtocolType is" + this.mConnectProtocolType.toString() + "\n";
        stringDescription += "mIKEIdentity is" + this.mIKEIdentity + "\n";

        return stringDescription;
    }

    public synchronized ConnectProtocol GetConnectProtocol()
    {
        return this.mConnectProtocolType;
    }

    public synchronized void SetConnectProtocolType(ConnectProtocol connectProtocolType)
    {
        this.mConnectProtocolType = connectProtocolType;
    }

    public synchronized void SetHostEntry(HostEntry hostEntry)
    {
        // Type is forced to Profile_Imported whatever the entry says, which is why equality then
        // also compares profile names.
        this.mName = hostEntry.name;
        this.mHost = hostEntry.host;
        this.mProfileName = hostEntry.profileName;
        this.mCertAuthMode = hostEntry.certAuthMode;
        this.mType = ConnectionType.Profile_Imported;
        this.mConnectProtocolType = hostEntry.connectProtocol;
        this.mIPsecAuthMode = hostEntry.ipsecAuthMode;
        // Only the IPsec mode gets a fallback here; a null auth mode or protocol is left for
        // initDefaults in the constructor.
        if (this.mIPsecAuthMode == null) {
            this.mIPsecAuthMode = IPsecAuthMode.USER_AUTH_IKE_EAP_ANYCONNECT;
        }
        this.mIKEIdentity = hostEntry.ikeIdentity;

        // The hash and common name are only taken for Manual entries; otherwise their earlier
        // values on this object stay.
        if (AuthMode.Manual == hostEntry.certAuthMode) {
            this.mCertHash = ByteUtils.hexStringToBytes(hostEntry.certHashHex);
            this.mCertCommonName = hostEntry.certCommonName;
        }

        // if name is null or empty copy over host
        if (this.mName == null || this.mName.equals("")) {
            // The name fallback uses the host before the path is added, so host "gw" with path
            // "ssl" gives name "gw" and host "gw/ssl".
            this.mName = this.mHost;
        }

        // The path is added only when the entry has a host and a non-empty path, and a slash is
        // added only if the path lacks one.
        if ((hostEntry.host != null) && (hostEntry.path != null) && (hostEntry.path.length() > 0)) {
            if (hostEntry.path.startsWith("/")) {
                this.mHost = this.mHost + hostEntry.path;
            } else {
                this.mHost = this.mHost + "/" + hostEntry.path;
            }
        }
    }

    /**
     * The profile name and path are not filled in; any path is already part of the host string set
     * by SetHostEntry.
     */
    public synchronized HostEntry GetHostEntry()
    {
        HostEntry hostEntry = new HostEntry();

        hostEntry.name = this.mName;
        hostEntry.host = this.mHost;
        hostEntry.certAuthMode = this.mCertAuthMode;
        // The hash goes back out as hex, the reverse of the hexStringToBytes call in SetHostEntry.
        hostEntry.certHashHex = ByteUtils.bytesToHexString(this.mCertHash);
        hostEntry.certCommonName = this.mCertCommonName;
        hostEntry.ipsecAuthMode = this.mIPsecAuthMode;
        hostEntry.connectProtocol = this.mConnectProtocolType;
        hostEntry.ikeIdentity = this.mIKEIdentity;
        hostEntry.isProfileImported = ConnectionType.Profile_Imported == this.mType;

        return hostEntry;
    }

    public synchronized FipsMode GetFipsMode()
    {
        return this.mFipsMode;
    }

    public synchronized void SetFipsMode(FipsMode FipsMode)
    {
        this.mFipsMode = FipsMode;
    }

    /**
     * Only the Knox app-tunnel type counts as MDM-controlled.
     */
    public synchronized boolean IsMDMControlled()
    {
        return (this.mType == ConnectionType.Profile_Knox_AppTunnel);
    }

    public synchronized boolean IsMDMImported()
    {
        // Uses the same two types as IsKnox, so both methods always return the same value.
        return (this.mType == ConnectionType.Profile_Knox_AppTunnel || this.mType == ConnectionType.Profile_Knox_System);
    }

    public synchronized boolean IsKnox()
    {
        return (this.mType == ConnectionType.Profile_Knox_AppTunnel || this.mType == ConnectionType.Profile_Knox_System);
    }

    /**
     * Reads in the same order as writeToParcel. An ordinal outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    private synchronized void readFromParcel(Parcel parcel)
    {
        this.mId = parcel.readString();
        this.mType = ConnectionType.values()[parcel.readInt()];
        this.mName = parcel.readString();
        this.mHost = parcel.readString();
        this.mCertAuthMode = AuthMode.values()[parcel.readInt()];
        this.mCertCommonName = parcel.readString();
        this.mProfileName = parcel.readString();
        this.mIPsecAuthMode = IPsecAuthMode.values()[parcel.readInt()];
        this.mIKEIdentity = parcel.readString();
        this.mConnectProtocolType = ConnectProtocol.values()[parcel.readInt()];
        int hashLength = parcel.readInt();
        // A length of zero or less leaves the hash null; otherwise the array is sized first so
        // readByteArray can fill it.
        if (hashLength > 0) {
            this.mCertHash = new byte[hashLength];
            parcel.readByteArray(this.mCertHash);
        } else {
            this.mCertHash = null;
        }
    }

    /**
     * Android uses this creator to rebuild objects from a Parcel through the private parcel
     * constructor.
     */
    public static final Parcelable.Creator<VpnConnection> CREATOR = new Parcelable.Creator<VpnConnection>() {
        @Override
        public VpnConnection createFromParcel(Parcel in)
        {
            return new VpnConnection(in);
        }

        @Override
        public VpnConnection[] newArray(int size)
        {
            return new VpnConnection[size];
        }
    };

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public synchronized int describeContents()
    {
        return 0;
    }

    /**
     * Options for FIPS mode.
     */
    public enum FipsMode
    {
        Default,
        Enable,
        Disable
    }

    /**
     * Tag passed to AppLog for this class's warnings.
     */
    private static final String ENTITY_NAME = "VpnConnection";
    /**
     * Fixed version for Java serialization of this class.
     */
    private static final long serialVersionUID = 1L;
}
