package unnamed;

/**
 * Interface for key store
 */
public interface KeyStore2 {

    public void putKey(DocumentSource keyType,String keyName,EncryptionInfo keyValue);
    public EncryptionInfo getKey(DocumentSource keyType,String keyName);
    public void removeKey(DocumentSource keyType,String keyName);

    /** Drops the key of a document whose file is handed on or deleted (see removeKey). */
    public default void registerDocument(DocumentSource keyType, String keyName) {
        removeKey(keyType, keyName);
    }

    public default void removeFile(DocumentSource keyType, String keyName) {
        removeKey(keyType, keyName);
    }

    public default EncryptionInfo getEncryptionInfo(DocumentSource keyType, String keyName) {
        return getKey(keyType, keyName);
    }

    public default void saveEncryptionInfo(DocumentSource keyType, String keyName, EncryptionInfo keyValue) {
        putKey(keyType, keyName, keyValue);
    }
}
