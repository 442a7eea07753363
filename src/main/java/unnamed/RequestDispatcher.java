package unnamed;

public interface RequestDispatcher {
    EncryptionInfo sendRequest(String str, DocumentSource documentSource);

    void sendResponse(DocumentSource documentSource, String str, EncryptionInfo encryptionInfo);
}
