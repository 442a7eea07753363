package com.cisco.anyconnect.vpn.android.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the {@link IVpnCertificateList} interface holding the
 * cached client cert list.
 */
class VpnCertificateListImpl extends IVpnCertificateList$Stub {

    private ArrayList<VpnCertificate> mCertList;

    final VpnService service;

    /**
     * Constructor
     */
    public VpnCertificateListImpl(final VpnService service) {
	this.mCertList = new ArrayList<VpnCertificate>();
	this.service = service;
    }

    /**
     * Get the list of client certs.
     */
    @Override
    public List<VpnCertificate> GetClientCerts() {
	synchronized (this.service) {
	    return mCertList;
	}
    }

    /**
     * Add a certificate to the cached list.
     * 
     * @param der
     *            The binary cert DER.
     */
    void AddCertificate(final byte[] der) {
	mCertList.add(new VpnCertificate(der));
    }

    /**
     * Clear the current cert list.
     */
    void ClearCerts() {
	mCertList.clear();
    }
}
