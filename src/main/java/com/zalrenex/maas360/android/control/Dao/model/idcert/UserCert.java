/*
 * Carries one identity certificate's seven string fields and moves them between processes either
 * by Java serialization or as a Parcel. writeToParcel and CREATOR copy the fields in one fixed
 * order, template id first and source last; changing that order on one side alone shifts every
 * later value into the wrong field. Serialization picks up a new field by itself, but the Parcel
 * form needs it added to both writeToParcel and createFromParcel.
 */
package com.zalrenex.maas360.android.control.Dao.model.idcert;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A user identity certificate as the server's identity certificate policy sends it and the
 * certItems table keeps it: the template it was issued for (its id is the certificate's alias in
 * the key stores), the base64 PKCS#12 data and its password, its display name and where it came
 * from. The other getters and setters are the names the callers use for the same fields.
 */
public class UserCert implements Serializable, Parcelable {

    /**
     * Fixed so that serialized copies still load after the class is rebuilt; without it Java
     * computes an id from the class shape and a changed shape fails with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String templateId;
    private String templateName;
    private String certData;
    /**
     * Kept apart from certData: no accessor here copies one into the other.
     */
    private String certDataNew;
    private String certName;
    private String certPassword;
    private String certSource;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getId() {
        return templateId;
    }

    public String getCertId() {
        return templateId;
    }

    public String getIdentifier() {
        return templateId;
    }

    public String getAlias() {
        return templateId;
    }

    public String getCertAlias() {
        return templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getProfileId() {
        return templateName;
    }

    public String getCertData() {
        return certData;
    }

    public void setCertData(String certData) {
        this.certData = certData;
    }

    public String getData() {
        return certData;
    }

    public String getCertificateData() {
        return certData;
    }

    public void setCertificate(String certificate) {
        this.certData = certificate;
    }

    /**
     * Writes the same certData that setCertData and setCertificate write, so whichever of them
     * runs last wins.
     */
    public void setDecryptedData(String decryptedData) {
        this.certData = decryptedData;
    }

    public String getCertDataNew() {
        return certDataNew;
    }

    public void setCertDataNew(String certDataNew) {
        this.certDataNew = certDataNew;
    }

    public String getCertName() {
        return certName;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public String getName() {
        return certName;
    }

    public void setCertificateName(String certificateName) {
        this.certName = certificateName;
    }

    public String getCertPassword() {
        return certPassword;
    }

    public void setCertPassword(String certPassword) {
        this.certPassword = certPassword;
    }

    public String getPassword() {
        return certPassword;
    }

    public void setCertificatePassword(String certificatePassword) {
        this.certPassword = certificatePassword;
    }

    /**
     * Reads the password field, the same value getCertPassword and getPassword return.
     */
    public String getCorporateId() {
        return certPassword;
    }

    public void setCorporateId(String corporateId) {
        this.certPassword = corporateId;
    }

    public String getCertSource() {
        return certSource;
    }

    public void setCertSource(String certSource) {
        this.certSource = certSource;
    }

    public void setSource(String source) {
        this.certSource = source;
    }

    @Override
    public String toString() {
        // Returns the template id alone, so null when it was never set, and two certificates with
        // one template print alike.
        return templateId;
    }

    /** Messages to the work-profile app's handler carry the certificate in a Bundle. */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format; CREATOR reads the seven strings back in exactly this
        // order, and a null field is written and read back as null.
        dest.writeString(templateId);
        dest.writeString(templateName);
        dest.writeString(certData);
        dest.writeString(certDataNew);
        dest.writeString(certName);
        dest.writeString(certPassword);
        dest.writeString(certSource);
    }

    public static final Parcelable.Creator<UserCert> CREATOR = new Parcelable.Creator<UserCert>() {
        @Override
        public UserCert createFromParcel(Parcel in) {
            // Uses the default constructor and fills the private fields directly, which the nested
            // class may do, in writeToParcel's order.
            UserCert cert = new UserCert();
            cert.templateId = in.readString();
            cert.templateName = in.readString();
            cert.certData = in.readString();
            cert.certDataNew = in.readString();
            cert.certName = in.readString();
            cert.certPassword = in.readString();
            cert.certSource = in.readString();
            return cert;
        }

        @Override
        public UserCert[] newArray(int size) {
            return new UserCert[size];
        }
    };
}
