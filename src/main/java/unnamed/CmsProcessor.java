/*
 * Implements the CMS contract with Bouncy Castle, using one certificate and private key for
 * signatures and a second certificate as the encryption recipient. The three values are fixed at
 * construction and shared by both methods, which callers can chain by passing sign's output into
 * encrypt. Every builder asks for the "BC" provider by name, so that provider must be registered
 * with the JCA before either method runs.
 */
package unnamed;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.cert.X509CertificateHolder;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class CmsProcessor implements CmsCodec
{
    /**
     * Signer certificate. It identifies the signer in the SignerInfo and is also embedded in the
     * certificate set of the signed output.
     */
    X509Certificate certificate;
    PrivateKey privateKey;
    /**
     * Only encrypt reads this; its public key wraps the content-encryption key.
     */
    X509Certificate recipientCert;

    public CmsProcessor(X509Certificate certId, PrivateKey privateKey, X509Certificate recipientCert)
    {
        this.certificate = certId;
        this.privateKey = privateKey;
        this.recipientCert = recipientCert;
    }

    /**
     * Returns null instead of throwing when data, key or certificate is missing, so a null result
     * means nothing was signed. setDirectSignature(true) leaves out signed attributes, so the RSA
     * signature covers the content digest directly.
     */
    @Override
    public byte[] sign(byte[] data) throws IOException, CertificateEncodingException, CMSException,
                    OperatorCreationException
    {
        byte[] signedData = null;

        if (data != null && privateKey != null && certificate != null)
        {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();

            String signAlgorithm = "SHA1withRSA";
            ContentSigner sha1Signer = new JcaContentSignerBuilder(signAlgorithm).setProvider("BC").build(privateKey);
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                    .setDirectSignature(true).build(sha1Signer, certificate));

            List<X509Certificate> certList = new ArrayList<>();
            certList.add(certificate);

            // Embedding the DER form of the signer certificate lets a verifier check the signature
            // without fetching the certificate elsewhere.
            X509CertificateHolder certs = new X509CertificateHolder(certificate.getEncoded());
            generator.addCertificate(certs);

            CMSProcessableByteArray content = new CMSProcessableByteArray(data);

            // The true flag encapsulates the content, so the output carries the data itself and
            // not a detached signature.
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
                    CMSException
    {
        byte[] enveloped = null;

        // Key transport: a fresh triple-DES CBC content key encrypts the data, and that key is
        // wrapped with recipientCert's public key in a RecipientInfo.
        CMSEnvelopedDataGenerator dataGen = new CMSEnvelopedDataGenerator();
        JceKeyTransRecipientInfoGenerator encryptionKey = new JceKeyTransRecipientInfoGenerator(recipientCert).setProvider("BC");
        // Set the recipient info generator using the encryption key
        dataGen.addRecipientInfoGenerator(encryptionKey);
        CMSProcessableByteArray content;
        content = new CMSProcessableByteArray(data);
        enveloped = dataGen.generate(content,
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).setProvider("BC").build()).getEncoded();

        return enveloped;
    }
}
