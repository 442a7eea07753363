package com.zalrenex.maas360.android.webservices.resources.v10.dpc;

/**
 * One app configuration of the appConfigurationsList answer: the app it is for, where its
 * encrypted file lies on the CDN, the checksum and key of that file. The id, state, download id
 * and custom attribute flag are the device's own, kept in the dpcAppConfigs table.
 */
public class DPCAppConfiguration {
    private transient long id;
    private String bundleId;
    private String appName;
    private String cdnUrl;
    private String sha1ChecksumEnc;
    private String encKey;
    private transient DPCAppConfigStates dpcAppConfigState;
    private transient long downloadId;
    private transient DPCCustomAttributes customAttributes;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }

    public String getSha1ChecksumEnc() {
        return sha1ChecksumEnc;
    }

    public void setSha1ChecksumEnc(String sha1ChecksumEnc) {
        this.sha1ChecksumEnc = sha1ChecksumEnc;
    }

    public String getEncKey() {
        return encKey;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    public DPCAppConfigStates getDpcAppConfigState() {
        return dpcAppConfigState;
    }

    public void setDpcAppConfigState(DPCAppConfigStates dpcAppConfigState) {
        this.dpcAppConfigState = dpcAppConfigState;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public DPCCustomAttributes getDPCCustomAttributes() {
        return customAttributes;
    }

    public void setDPCCustomAttributes(DPCCustomAttributes customAttributes) {
        this.customAttributes = customAttributes;
    }
}
