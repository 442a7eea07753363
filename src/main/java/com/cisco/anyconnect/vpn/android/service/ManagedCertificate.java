package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.AppLog.Severity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import unnamed.BaseCertificate;
import unnamed.DistinguishedNameParser;

/**
 * Parcelable certificate built from a DER blob, with its id, group, type and
 * property.
 * 
 */
public class ManagedCertificate extends BaseCertificate implements Parcelable {

	/**
	 * Derived from derBlob by initialize. It stays null when the blob does not parse as an X.509
	 * certificate, and the short name then stays null too.
	 */
	private X509Certificate mCert;
	private String mSubjectShortName;

	private static final String ENTITY_NAME = "ManagedCertificate";

	private static final String PREFIX_CISCO_DEVICE = "CISCO_DEVICE/";
	private static final String PREFIX_SYSTEM = "SYS/";
	private static final String PREFIX_ANYCONNECT = "AC/";
	private static final String PREFIX_KEYCHAIN = "KEYCHAIN/";

	/**
	 * Copy constructor to create a ManagedCertificate from an existing BaseCertificate
	 * 
	 * @param base
	 *            BaseCertificate with provided DER blob
	 */
	public ManagedCertificate(BaseCertificate base) {

		// A DER blob is required. The other fields are copied as they are, including nulls.
		if (base.derBlob == null) {
			throw new IllegalArgumentException("no DER blob provided");
		} else {
			// The blob array is shared with base, not copied.
			this.derBlob  = base.derBlob;
			this.id       = base.id;
			this.group    = base.group;
			this.certType = base.certType;
			this.certProperty = base.certProperty;

			initialize();
		}
	}

	/**
	 * Standard parcelable constructor.
	 * 
	 * @param parcel
	 *            Parcel to unmarshall from.
	 */
	ManagedCertificate(final Parcel parcel) {
		// Read Certificate specific data
		this.readFromParcel(parcel);
	}


	/**
	 * Initializes state of the object
	 */
	private void initialize()
	{
		// Parse failures are logged and swallowed, so construction succeeds even with an
		// unreadable blob. Callers must handle a null from GetX509.
		mCert = derToX509Certificate(this.derBlob);
		if (mCert != null)
		{
			mSubjectShortName = new DistinguishedNameParser(mCert.getSubjectDN()).getShortName();
		}
	}

	
	/**
	 * Converts a DER blob into an X509Certificate object
	 * 
	 * @return non null object if succeeded, null otherwise
	 */
	private X509Certificate derToX509Certificate(byte[] certBlob) {
		X509Certificate cert = null;
		try {
			// "X509" is the CertificateFactory type name for X.509 certificates.
			CertificateFactory certFactory = CertificateFactory.getInstance("X509");
			ByteArrayInputStream fileInputStream = new ByteArrayInputStream(certBlob);
			cert = (X509Certificate) certFactory.generateCertificate(fileInputStream);
			fileInputStream.close();
		} 
		catch (CertificateException e) 
		{
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "derToX509Certificate: CertificateException while parsing certificate: " + e);
		} 
		catch (IOException e)
		{
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "derToX509Certificate: IOException while parsing certificate: " + e);
		}

		return cert;
	}

	
	/**
	 * Function to get the base derBlob element from a BaseCertificate.
	 * 
	 * @return the member variable derBlob
	 */
	public byte[] GetDerBlob() {
		return derBlob;
	}

	/**
	 * Get the SHA1 hash of the certificate
	 * 
	 * @return the SHA1 digest of the DER blob, or null if SHA1 is unavailable
	 */
	public byte[] GetHash() {
		byte[] hash = null;
		try {
			// A fresh digest is created on each call; SHA-1 always yields 20 bytes.
			MessageDigest mMessageDigest = MessageDigest.getInstance("SHA1");
			mMessageDigest.reset();
			mMessageDigest.update(derBlob);
			hash = mMessageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,"NoSuchAlgorithmException in GetHash");
		}
		return hash;
	}

	/**
	 * Get the Id of the certificate
	 * 
	 * @return returns id
	 */
	public String GetId() {
		return id;
	}

	/**
	 * Get the Group of the certificate
	 * 
	 * @return returns group
	 */
	public String GetGroup() {
		return group;
	}

	/**
	 * Get the type of the certificate
	 * 
	 * @return returns certType
	 */
	public int GetCertType() {
		return certType;
	}

	/**
	 * Get the property of the certificate
	 * 
	 * @return returns certProperty
	 */
	public int GetCertProperty() {
		return certProperty;
	}

	/**
	 * Get the internal X509Certificate
	 * 
	 * @return the X509 certificate object stored internally
	 */
	public X509Certificate GetX509() {
		return mCert;
	}
	
	/**
	 * Get the short name for the Subject distinguished name.
	 * 
	 * @return the subject short name as a string
	 */
	public String getSubjectShortName() {
		return mSubjectShortName;
	}

	/**
	 * Returns whether this certificate's group has the system prefix
	 * 
	 * @return true if the group starts with the system prefix, false otherwise
	 */
	public boolean isSystemCert() {
		
		// Prefix checks are case-sensitive and need the trailing slash. For example, "SYS/foo"
		// matches, but "SYSTEM" and "sys/foo" do not.
		if (group == null)
		{
			return false;
		}
		
		return group.startsWith(PREFIX_SYSTEM);
	}

	/**
	 * Returns whether this certificate's group has the AnyConnect prefix
	 * 
	 * @return true if the group starts with the AnyConnect prefix, false otherwise
	 */
	public boolean isAnyConnectCert() {
		if (group == null)
		{
			return false;
		}
		
		return group.startsWith(PREFIX_ANYCONNECT);
	}

	/**
	 * Returns whether this certificate's group has the Keychain prefix
	 * 
	 * @return true if the group starts with the Keychain prefix, false otherwise
	 */
	public boolean isKeyChainCert() {
		if (group == null)
		{
			return false;
		}
		
		return group.startsWith(PREFIX_KEYCHAIN);
	}

	/**
	 * Returns whether this certificate's group has the Cisco device prefix
	 * 
	 * @return true if the group starts with the Cisco device prefix, false otherwise
	 */
	public boolean isCiscoDeviceCert()
	{
		if (group == null)
		{
			return false;
		}
		
		return group.startsWith(PREFIX_CISCO_DEVICE);
	}

	/**
	 * Flatten this object in to a Parcel.
	 * 
	 * @param dest
	 *            The Parcel in which the object should be written.
	 * @param flags
	 *            Additional flags about how the object should be written.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// The explicit length lets readFromParcel size the buffer first, because readByteArray
		// requires the buffer to match the written length exactly. Fields must stay in the same
		// order as in readFromParcel.
		dest.writeInt(this.derBlob.length);
		dest.writeByteArray(this.derBlob);
		dest.writeString(this.id);
		dest.writeString(this.group);
		dest.writeInt(this.certType);
		dest.writeInt(this.certProperty);
	}

	/**
	 * @param parcel
	 *            The parcel to be marshaled from
	 */
	private void readFromParcel(final Parcel parcel) {
		this.derBlob = new byte[parcel.readInt()];
		parcel.readByteArray(this.derBlob);
		this.id       = parcel.readString();
		this.group    = parcel.readString();
		this.certType = parcel.readInt();
		this.certProperty = parcel.readInt();

		// The blob is parsed again, so mCert and the short name are rebuilt after unmarshalling
		// instead of being sent.
		this.initialize();
	}

	/**
	 * Creator for the Java object.
	 */
	public static final Parcelable.Creator<ManagedCertificate> CREATOR = new ManagedCertificate$1();
	
	public int describeContents() {
		/* No file descriptors. */
		return 0;
	}

	/**
	 * Only certificates whose group carries the system prefix are reported read-only.
	 */
	public boolean isReadOnly() {
		return this.isSystemCert();
	}
}
