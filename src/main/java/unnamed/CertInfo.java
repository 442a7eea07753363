/*
 * Holds one certificate's parsed payload fields plus its owning policy; equality and hashing both
 * use only certId and certData, so they stay consistent in hash-based collections.
 */
package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CertInfo {

    final CertPolicy owner;
    public String certId;
    public String certName;
    public String certSubType;
    public String certData;
    public String unused;
    public String installCACert;

    public CertInfo(CertPolicy owner) {
        this.owner = owner;
    }

    @Override
    public boolean equals(Object other)
    {
        boolean isEqual = false;

        if (other instanceof CertInfo)
        {
            CertInfo otherCert = (CertInfo)other;
            // Objects.equals makes two null fields match; certName, certSubType, installCACert and
            // owner are ignored.
            isEqual = Objects.equals(otherCert.certId, this.certId) &&
                      Objects.equals(otherCert.certData, this.certData);
        }
        return isEqual;
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);
        builder.append(this.certId).append(this.certData);

        return builder.toHashCode();
    }
}
