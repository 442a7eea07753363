package unnamed;

/**
 * Interface for key store
 */
public interface KeyStore2 {

    public void putKey(DocumentSource keyType,String keyName,EncryptionInfo keyValue);
    public EncryptionInfo getKey(DocumentSource keyType,String keyName);
    public void removeKey(DocumentSource keyType,String keyName);
}
