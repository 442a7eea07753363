package unnamed;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

/**
 * CMS operations on raw bytes. GarpXmlBuilder passes the output of sign straight to encrypt.
 */
public interface CmsCodec
{
    public byte[] sign(byte[] data) throws IOException, CertificateEncodingException, CmsProcessingException, SignerBuildException;
    public byte[] encrypt(byte[] data) throws IOException, CertificateEncodingException, CmsProcessingException;
}
