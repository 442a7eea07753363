/*
 * Pairs a private key with an X.509 certificate, both filled in by setters;
 * loadPkcs12KeyAndCertificate in CryptoUtils2 returns one only when both were found.
 */
package unnamed;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class KeyCertPair {
	/**
	 * Null until setPrivateKey is called.
	 */
	PrivateKey privateKey;
	X509Certificate certificate;
	final CryptoUtils2 cryptoUtils;

	public KeyCertPair(CryptoUtils2 cryptoUtils) {
		this.cryptoUtils = cryptoUtils;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

}
