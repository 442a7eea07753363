/*
 * Contract for turning raw bytes into CMS output: one method yields encoded signed data and the
 * other encoded enveloped (encrypted) data.
 */
package unnamed;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.operator.OperatorCreationException;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

public interface CmsCodec
{
    public byte[] sign(byte[] data) throws IOException, CertificateEncodingException, CMSException, OperatorCreationException;
    public byte[] encrypt(byte[] data) throws IOException, CertificateEncodingException, CMSException;
}
