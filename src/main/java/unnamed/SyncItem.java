/*
 * Mutable description of one item to sync: name, url, content hash, size, local path, type,
 * modification time, retry count and a timestamp. Fields are public and also exposed through
 * getters and setters, so both access styles read and write the same state.
 */
package unnamed;

public class SyncItem {

    public String name = "";
    public String url = "";
    public String hash = "";
    public long size = 0;
    public String path = "";
    /**
     * Starts at -1, while the other numbers start at 0 and the strings start empty, so an
     * untouched item has no null fields.
     */
    public int type = -1;
    public long lastModified = 0;
    public int retryCount = 0;
    public long timestamp = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
