package unnamed;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Signs with the local certificate and key, and envelopes data for a single recipient certificate.
 * All operations use the "BC" provider.
 */
public class CmsProcessor implements CmsCodec
{
    X509Certificate certificate;
    PrivateKey privateKey;
    X509Certificate recipientCert;

    public CmsProcessor(X509Certificate certId, PrivateKey privateKey, X509Certificate recipientCert)
    {
        this.certificate = certId;
        this.privateKey = privateKey;
        this.recipientCert = recipientCert;
    }

    @Override
    public byte[] sign(byte[] data) throws IOException, CertificateEncodingException, CmsProcessingException,
                    SignerBuildException
    {
        byte[] signedData = null;

        // Returns null, without throwing, when the data, key or certificate is missing.
        if (data != null && privateKey != null && certificate != null)
        {
            SignedDataBuilder generator = new SignedDataBuilder();

            String signAlgorithm = "SHA1withRSA";
            // SHA1withRSA needs an RSA private key.
            SignatureSigner sha1Signer = new SignerBuilder(signAlgorithm).setProvider("BC").build(privateKey);
            generator.addSignerInfo(new SignerInfoBuilder(new DigestProviderBuilder().setProvider("BC").build())
                    .setDirectSignature(true).build(sha1Signer, certificate));

            List<X509Certificate> certList = new ArrayList<>();
            certList.add(certificate);

            // The signer certificate is embedded in the output along with the signature.
            CertificateHolder certs = new CertificateHolder(certificate.getEncoded());
            generator.addCertificate(certs);

            ProcessableBytes content = new ProcessableBytes(data);

            signedData = generator.generate(content, true).getEncoded();
        }
        return signedData;
    }

    /**
     * @param data
     *            that need to be encrypted
     * @return the encrypted data.
     */
    @Override
    public byte[] encrypt(byte[] data) throws IOException, CertificateEncodingException,
                    CmsProcessingException
    {
        byte[] enveloped = null;

        // Only the holder of recipientCert's private key can open the result. The data is not
        // null-checked here.
        EnvelopedDataBuilder dataGen = new EnvelopedDataBuilder();
        RecipientInfoBuilder encryptionKey = new RecipientInfoBuilder(recipientCert).setProvider("BC");
        // Set the recipient info generator using the encryption key
        dataGen.addRecipient(encryptionKey);
        ProcessableBytes content;
        content = new ProcessableBytes(data);
        enveloped = dataGen.generate(content,
                new ContentEncryptorBuilder(CmsAlgorithmIds.CONTENT_ENCRYPTION).setProvider("BC").build()).getEncoded();

        return enveloped;
    }
}
