package com.zalrenex.maas360.android.webservices.resources.v10.CertPinning;

/**
 * One pinned certificate of the server's answer: the base64 certificate, its crc and the server
 * URLs it is pinned for.
 */
public class PinnedCerts {

	private String certificate;
	private String crc;
	private String serverURLs;

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getCrc() {
		return crc;
	}

	public void setCrc(String crc) {
		this.crc = crc;
	}

	public String getServerURLs() {
		return serverURLs;
	}

	public void setServerURLs(String serverURLs) {
		this.serverURLs = serverURLs;
	}
}
