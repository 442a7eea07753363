package unnamed;

/**
 * Interface for key store
 */
public interface KeyStore2 {

    public void putKey(ConfigFileType keyType,String keyName,KeyData keyValue);
    public KeyData getKey(ConfigFileType keyType,String keyName);
    public void removeKey(ConfigFileType keyType,String keyName);
}
