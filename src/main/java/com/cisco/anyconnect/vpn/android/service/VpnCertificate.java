/*
 * Holds one certificate as DER bytes and lets it cross process boundaries through Android's Parcel
 * mechanism. GetX509 reparses the bytes on demand, so getCommonName, isValid and toString return
 * null, false or a placeholder when the bytes are absent or unparsable instead of throwing.
 * GetHash digests the raw bytes without parsing them. writeToParcel and readFromParcel must stay
 * in step, since both use an int length followed by the byte array.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import unnamed.DistinguishedNameParser;

/*
 * This is a wrapper class around an X509 Certificate.
 * Instantiate this class when one concrete certificate
 *  is needed to be used in and out of service.
 */
public class VpnCertificate implements Parcelable{
    /**
     * Encoded certificate bytes and the only instance state; set by whichever constructor runs and
     * not reassigned afterwards.
     */
    private byte [] mCertDER;

    /**
     * The explicit length is read first so the buffer can be sized before readByteArray fills it;
     * this order mirrors writeToParcel.
     */
    private void readFromParcel(Parcel in){
        int len = in.readInt();
        byte[] temp = new byte[len];
        in.readByteArray(temp);
        mCertDER = temp;
    }

    private static String ENTITY_NAME = "VpnCertificate";
    /*
     * Constructor
     */
    private VpnCertificate(Parcel certDER) {
        readFromParcel(certDER);
    }

    /**
     * The array is kept by reference, so later changes made by the caller show up in every parse
     * and hash.
     */
    public VpnCertificate(byte[] certDER) {
        mCertDER = certDER;
    }

    /**
     * The bytes are parsed on every call with no caching; the result is null both for missing DER
     * and for bytes the X.509 factory rejects, and the cause is logged either way.
     */
    public X509Certificate GetX509()
    {
        X509Certificate crt = null;

        if (mCertDER == null)
        {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR,
                                   ENTITY_NAME,
                                   "unexpected null DER in GetX509");

            return null;
        }
        /*
         * Generate a certificate from the cert DER byte array
         */
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream in = new ByteArrayInputStream(mCertDER);
            crt = (X509Certificate)cf.generateCertificate(in);
            in.close();
        }
        catch(IOException e)
        {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR,
                                   ENTITY_NAME,
                                   "IOException in GetX509");
        }
        catch(CertificateException e)
        {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR,
                                   ENTITY_NAME,
                                   "CertificateException in GetX509");
        }

        return crt;
    }
    /*
     * Calculates SHA1 hash for this certificate
     */
    public byte [] GetHash()
    {
        byte[] hash = null;
        MessageDigest messageDigest;

        if (mCertDER == null)
        {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR,
                                   ENTITY_NAME,
                                   "unexpected null DER in GetHash");
            return null;
        }

        try {
            /*
             * Generate SHA1 hash from certificate raw bytes
             */
            messageDigest = MessageDigest.getInstance("SHA1");
            // A freshly obtained digest is already empty, so the reset leaves the result covering
            // exactly mCertDER; SHA-1 output is 20 bytes, and it is null only when the algorithm
            // is unavailable.
            messageDigest.reset();
            messageDigest.update(mCertDER);
            hash = messageDigest.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR,
                                   ENTITY_NAME,
                                   "NoSuchAlgorithmException in GetHash");
        }
        return hash;
    }

    public String getCommonName(){
        // Returns null when no DER is held or it fails to parse.
        X509Certificate cert = GetX509();
        if (cert == null) {
            return null;
        }
        // The name comes from the subject distinguished name, not the issuer's.
        DistinguishedNameParser dnParser = new DistinguishedNameParser(cert.getSubjectDN());
        return dnParser.getCommonName();
    }

    public boolean isValid()
    {
        // Starting at false means either caught exception leaves the result false.
        boolean certValid = false;
        X509Certificate cert = GetX509();
        if (cert == null) {
            return false;
        }
        try {
            // Checks against the current time. Expired or not-yet-valid also yield false.
            cert.checkValidity();
            certValid = true;
        }
        catch (CertificateExpiredException ce) {
        }
        catch (CertificateNotYetValidException cne) {
        }

        return certValid;
    }

    @Override
    public String toString()
    {
        X509Certificate cert = GetX509();
        // GetX509 returns null for both missing and unparsable DER, so both cases print this text.
        String desc = "Empty certificate";
        if (cert != null)
        {
            // Shows the full subject DN string, unlike getCommonName, which extracts a single
            // attribute.
            desc = cert.getSubjectDN().getName();
        }
        return desc;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int arg1) {

        // The length goes ahead of the array so readFromParcel can allocate its buffer; the two
        // methods must keep the same order.
        out.writeInt(mCertDER.length);
        out.writeByteArray(mCertDER);
    }

    public static final Parcelable.Creator<VpnCertificate> CREATOR =
            new Parcelable.Creator<VpnCertificate>() {
                public VpnCertificate createFromParcel(Parcel in) {
                    return new VpnCertificate(in);
                }

                // Parcelable needs this to build typed arrays; every element starts as null.
                public VpnCertificate[] newArray(int size) {
                    return new VpnCertificate[size];
                }
            };
}
