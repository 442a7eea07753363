package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Crypto utility class
 */
public class CryptoUtils2 {
	public static final String TAG = CryptoUtils2.class.getSimpleName();
	
	/**
	 * Generate a 2048 bit key pair
	 * 
	 * @return The generated RSA KeyPair
	 */
	public static KeyPair generateRsaKeyPair() {
		// Returns null when the "BC" provider is missing or generation fails, so callers must
		// check for null.
		KeyPair keyPair = null;
		try {
			// Asks for the provider named "BC"; if it is not registered this throws, and the catch
			// below turns that into a null result.
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", "BC");
			int bitLength = 2048;
			SecureRandom sr = new SecureRandom();

			/*
			 * Initialize KeyPairGenerator.
			 */
			keyGen.initialize(bitLength, sr);

			/*
			 * Generate KeyPair.
			 */
			keyPair = keyGen.generateKeyPair();
		} catch (Exception e) {
			Logger3.error(TAG, e, "Error generating key pair ");
		}

		return keyPair;
	}

	/**
	 * Convert base64 string to privateKey
	 * 
	 * @param base64EncodedPrivateKeyString
	 *            The key to be parsed.
	 * @return Private key parsed from base64 encoded string.
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeySpecException
	 */
	public static PrivateKey parsePrivateKey(
			String base64EncodedPrivateKeyString)
			throws NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException {
		PrivateKey privateKey = null;
		// Null or empty input returns null. Bytes that are not a PKCS#8 encoding throw
		// InvalidKeySpecException instead.
		if (!TextUtils.isEmpty(base64EncodedPrivateKeyString)) {
			// Base64 text is ASCII, so the platform default charset gives the same bytes.
			byte[] keyToBytes = base64EncodedPrivateKeyString.getBytes();
			byte[] base64 = Base64Codec.decode(keyToBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(base64);
			privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
		}
		return privateKey;
	}

	/**
	 * Convert base64 string to publicKey
	 * 
	 * @param base64EncodedPublicKeyString
	 *            The key to be parsed.
	 * @return Public key parsed from base64 encoded string.
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeySpecException
	 */
	public static PublicKey parsePublicKey(String base64EncodedPublicKeyString)
			throws NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException {
		PublicKey pKey = null;
		// Null or empty input returns null. Bytes that are not an X.509 SubjectPublicKeyInfo
		// encoding throw InvalidKeySpecException.
		if (!TextUtils.isEmpty(base64EncodedPublicKeyString)) {
			byte[] keyToBytes = base64EncodedPublicKeyString.getBytes();
			byte[] base64 = Base64Codec.decode(keyToBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(base64);
			pKey = keyFactory.generatePublic(x509KeySpec);
		}
		return pKey;
	}

	/**
	 * Return the Base64 encoded string of the request.
	 * 
	 * @param request
	 *            The request to be converted.
	 * @return Request as base64 encoded string, or an empty string on error.
	 */
	public static String csrToString(ResourceRequest request) {
		// On failure this returns "" rather than null, and generateCsr passes it on as it is.
		String encodedSTring = "";
		try {
			encodedSTring = new String(Base64Codec.encode(request.getEncoded()));
		} catch (Exception ex) {
			Logger3.error(TAG, ex, "Error converting CSR to string");
		}
		return encodedSTring;
	}

	/**
	 * Decrypts the content for the single recipient of the given data.
	 * 
	 * @return The decrypted bytes, or null if there is not exactly one
	 *         recipient.
	 */
	public static byte[] decryptPkcs7Content(PrivateKey privKey,
			byte[] encryptedBytes) throws IOException, CMSException {
		ByteArrayInputStream bais = new ByteArrayInputStream(encryptedBytes);
		CMSEnvelopedDataParser signedData = new CMSEnvelopedDataParser(bais);
		// This count must be exactly 1; zero or several returns null instead of throwing.
		int numSigned = signedData.getRecipientInfos().size();
		if (1 != numSigned) {
			return null;
		}
		// we only read the first
		RecipientInformation signer = signedData.getRecipientInfos().getRecipients().iterator().next();
		// The whole decrypted output is buffered in memory before it is returned.
		return readAllBytes(signer.getContentStream(new JceKeyTransEnvelopedRecipient(privKey).setProvider("BC")).getContentStream());
	}

	/**
	 * Copies whatever exists in the input stream to the output stream
	 * 
	 * @param in
	 *            Input stream
	 * @param out
	 *            Output stream
	 * @throws IOException
	 */
	public static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		// Copies in 512-byte chunks until read returns -1; a read of 0 writes nothing and loops
		// again. Neither stream is closed, so the caller owns both.
		byte[] buffer = new byte[512];
		int len;

		while ((len = in.read(buffer, 0, buffer.length)) >= 0)
			out.write(buffer, 0, len);
	}

	/**
	 * Reads all of the bytes in the input stream
	 * 
	 * @param inputStream
	 *            InputStream to read from
	 * @return A byte array containing all of the data in the input stream
	 * @throws IOException
	 */
	public static byte[] readAllBytes(InputStream inputStream)
			throws IOException {
		// The entire stream is held in memory, so its size is bounded only by the heap.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(inputStream, out);
		return out.toByteArray();
	}

	/**
	 * Loads the temporary keystore in memory for reading
	 * 
	 * @param stream
	 *            An input stream containing the keystore data
	 * @param password
	 *            Keystore password
	 * @param alias
	 *            Alias to access it
	 * @return The KeyStore object, or null if an error occurred.
	 */
	public static KeyStore loadTempKeyStore(InputStream stream,
			String password, String alias) {
		// Returns null on any load failure (wrong password, bad data, null password) or when the
		// alias has no certificate. The stream is left open.
		KeyStore keyStore = null;
		try {
			long time = System.currentTimeMillis();
			keyStore = KeyStore.getInstance("PKCS12", "BC");
			keyStore.load(stream, password.toCharArray());
			// Integer division logs whole seconds, so 1500 ms logs 1 and anything under 1000 ms
			// logs 0.
			Logger3.debug(
					TAG,
					new String[] { "LoadTempKeyStore: Time taken in seconds to init the keystore with data : "
							+ (((System.currentTimeMillis() - time) / 1000)) });
			Certificate certificate = keyStore.getCertificate(alias);
			if (certificate == null) {
				keyStore = null;
			}

		} catch (Exception e) {
			keyStore = null;
			Logger3.warn(TAG, e.getMessage());
		}
		return keyStore;
	}

	public static List<Pkcs12Entry> loadPkcs12Entries(
			InputStream stream, String password, String alias) {
		// The result is never null: it is empty on error, and it keeps any entries collected
		// before an exception.
		List<Pkcs12Entry> pkcs12Entries= new ArrayList<Pkcs12Entry>();
		try {
			long time = System.currentTimeMillis();
			KeyStore keyStore = null;
			keyStore = KeyStore.getInstance("PKCS12", "BC");
			keyStore.load(stream, password.toCharArray());
			Logger3.debug(
					TAG,
					new String[] { "LoadPkcs12Store: Time taken in seconds to init the keystore with data"
							+ (((System.currentTimeMillis() - time) / 1000)) });
			Enumeration<String> aliases = keyStore.aliases();
			String certAlias;
			while (aliases.hasMoreElements()) {
				certAlias = aliases.nextElement();
				Certificate certificate = keyStore
						.getCertificate(certAlias);
				if (certificate != null) {
					// Each key is read with the store password, so entries protected by a
					// different password throw and end the scan.
					Key key = keyStore.getKey(certAlias,
							password.toCharArray());
					Certificate[] certificates = keyStore
							.getCertificateChain(certAlias);
					if (key instanceof PrivateKey && certificates != null && certificates.length > 0) {
						// Every entry takes the alias argument as its name, not the alias it was
						// found under.
						pkcs12Entries.add(new Pkcs12Entry(
								(PrivateKey)key, certificates,alias));
					}
				}

			}
		} catch (Exception e) {

			Logger3.warn(TAG, e.getMessage());
		}
		return pkcs12Entries;
	}
	
	public static byte[] createPkcs12Store(String keyAlias,
			Certificate[] chain, PrivateKey key, String tempPassword)
			throws IOException,
			KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, CertificateException {
		/*
		 * Put the key and its chain into a new in-memory PKCS12 keystore
		 */
		long time = System.currentTimeMillis();
		KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
		// Loading with null initialises an empty store; setKeyEntry would throw KeyStoreException
		// before this.
		keyStore.load(null, null);
		keyStore.setKeyEntry(keyAlias, key,
				tempPassword.toCharArray(), chain);
		Logger3.debug(
				TAG,
				new String[] { "createPkcs12Store: Time taken in seconds to Create the keystore with data"
						+ (((System.currentTimeMillis() - time) / 1000)) });
		ByteArrayOutputStream keystoreByteStream = new ByteArrayOutputStream();
		keyStore.store(keystoreByteStream, tempPassword.toCharArray());
		return keystoreByteStream.toByteArray();
	}

	/**
	 * Builds a request signed with SHA1withRSA and returns it as a base64
	 * encoded string.
	 * 
	 * @return Request as base64 encoded string, or null if it could not be
	 *         generated.
	 */
	public static String generateCsr(String subjectName,
			String algorithm, PublicKey publicKey, PrivateKey privateKey) {
		// The signature is always SHA1withRSA whatever algorithm is passed. Returns null on
		// exception, or "" if only the encoding step fails.
		String csr = null;
		SubjectPublicKeyInfo pkInfo = SubjectPublicKeyInfo
				.getInstance(publicKey.getEncoded());

		try {
		ASN1Encodable[] array = { new Attribute(PkcsOids.CHALLENGE_PASSWORD,
				new DERSet(new DERPrintableString(subjectName))) };
		DERSet pkcsAttributes = new DERSet(array);

		CertificationRequestInfoGenerator certInfo = new CertificationRequestInfoGenerator(new X500Name(
				algorithm), pkInfo, pkcsAttributes);

			Signature sig = Signature.getInstance("SHA1withRSA", "BC");
			sig.initSign(privateKey);
			// The signature covers exactly these bytes, so certInfo must be complete before this
			// step.
			sig.update(certInfo.getEncoded());
			byte[] signature = sig.sign();

			DERBitString encryptedKey = new DERBitString(signature);

			AlgorithmIdentifier sha1Rsa = new AlgorithmIdentifier(
					PkcsOids.SHA1_WITH_RSA);

			ResourceRequest request = new ResourceRequest(certInfo, sha1Rsa,
					encryptedKey);

			csr = csrToString(request);
		} catch (Exception e) {
			Logger3.exception(TAG, e, "Exception in generating CSR");
		}
		return csr;
	}

	public static X509Certificate loadPkcs12Certificate(
			InputStream stream, String password) {
		// With several aliases, the last one holding an X509 certificate wins. Returns null when
		// none is found or loading fails.
		X509Certificate x509Certificate = null;
		try {
			long time = System.currentTimeMillis();
			KeyStore keyStore = null;
			keyStore = KeyStore.getInstance("PKCS12", "BC");
			keyStore.load(stream, password.toCharArray());
			Logger3.debug(
					TAG,
					new String[] { "LoadPkcs12Store: Time taken in seconds to init the keystore with data"
							+ (((System.currentTimeMillis() - time) / 1000)) });
			Enumeration<String> aliases = keyStore.aliases();
			String certAlias;
			while (aliases.hasMoreElements()) {
				certAlias = aliases.nextElement();
				Certificate certificate = keyStore
						.getCertificate(certAlias);
				if (certificate != null) {
					Certificate[] certificates = keyStore
							.getCertificateChain(certAlias);
					if (certificates != null && certificates[0] instanceof X509Certificate)
						x509Certificate = (X509Certificate) certificates[0];
				}

			}
		} catch (Exception e) {
			Logger3.warn(TAG, e);
		}
		return x509Certificate;
	}

	public static KeyCertPair loadPkcs12KeyAndCertificate(
			InputStream stream, String password) {
		// Returned only when both a private key and an X509 certificate were found; otherwise the
		// result is null.
		KeyCertPair keyCertificatePair = new KeyCertPair(
				new CryptoUtils2());
		X509Certificate x509Certificate = null;
		PrivateKey privateKey = null;
		try {
			long time = System.currentTimeMillis();
			KeyStore keyStore = null;
			keyStore = KeyStore.getInstance("PKCS12", "BC");
			keyStore.load(stream, password.toCharArray());
			Logger3.debug(
					TAG,
					new String[] { "LoadPkcs12Store: Time taken in seconds to init the keystore with data"
							+ (((System.currentTimeMillis() - time) / 1000)) });
			Enumeration<String> aliases = keyStore.aliases();
			String certAlias;
			while (aliases.hasMoreElements()) {
				certAlias = aliases.nextElement();
				Certificate certificate = keyStore
						.getCertificate(certAlias);
				if (certificate != null) {
					Key key = keyStore.getKey(certAlias,
							password.toCharArray());
					if (key instanceof PrivateKey)
						privateKey = (PrivateKey) key;
					Certificate[] certificates = keyStore
							.getCertificateChain(certAlias);
					if (certificates != null && certificates[0] instanceof X509Certificate)
						x509Certificate = (X509Certificate) certificates[0];
				}

			}
		} catch (Exception e) {
			Logger3.warn(TAG, e);
		}
		if (x509Certificate != null && privateKey != null) {

			keyCertificatePair.setPrivateKey(privateKey);
			keyCertificatePair.setCertificate(x509Certificate);

		} else {
			keyCertificatePair = null;
		}
		return keyCertificatePair;
	}

	/**
	 * parse base64 encoded string to X509Certificate.
	 * 
	 * @param base64Str
	 *            base64 encoded cert string.
	 * @return {@link X509Certificate} generated certificate.
	 * @throws CertificateException
	 * @throws NoSuchProviderException
	 */
	public static X509Certificate parseCertificate(String base64Str) throws NoSuchProviderException, CertificateException{
		// A null string throws NullPointerException. Decoded bytes that are not a certificate
		// throw CertificateException.
		InputStream in = new ByteArrayInputStream(
				Base64Codec.decode(base64Str.getBytes()));
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509", "BC");
			// The cast holds because an "X.509" factory produces X509Certificate instances.
			X509Certificate certificate = (X509Certificate) certFactory.
					generateCertificate(in);
		return certificate;
	}
}
