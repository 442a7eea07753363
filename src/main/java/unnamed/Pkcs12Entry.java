/*
 * Holds one PKCS12 key entry: a private key, its certificate chain and a name, set in the
 * constructor and read back through getters.
 */
package unnamed;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public final class Pkcs12Entry {
	PrivateKey privateKey;
	Certificate[] certificateChain;
	/**
	 * loadPkcs12Entries sets this to the alias argument it was given.
	 */
	String name;

	public Pkcs12Entry(PrivateKey privateKey, Certificate[] certificateChain,
			String name) {
		this.privateKey = privateKey;
		this.certificateChain = certificateChain;
		this.name = name;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public Certificate[] getCertificateChain() {
		return certificateChain;
	}

	public String getName() {
		return name;
	}

}
