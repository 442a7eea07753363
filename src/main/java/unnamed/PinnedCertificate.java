package unnamed;

/**
 * A file that a policy lists for download: where to fetch it, the key it is encrypted with, and
 * its checksum (crc). The checksum identifies the file: downloads are recorded under it and the
 * downloaded file is named after it.
 */
public class PinnedCertificate {

    protected String data;
    protected String key;
    protected String crc;

    public PinnedCertificate(String url, String key, String crc) {
        this.data = url;
        this.key = key;
        this.crc = crc;
    }

    public String getUrl() {
        return data;
    }

    public String getKey() {
        return key;
    }

    public String getDecryptKey() {
        return key;
    }

    public String getCrcIdentifier() {
        return crc;
    }

    public String getSha1() {
        return crc;
    }

    public String getVersion() {
        return crc;
    }

    public String getAlias() {
        return crc;
    }

    public String getFileName() {
        return crc;
    }
}
