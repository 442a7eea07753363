/*
 * Sends a request that returns EncryptionInfo, and sends a response that carries it.
 */
package unnamed;

public interface RequestDispatcher {
    EncryptionInfo sendRequest(String str, DocumentSource documentSource);

    void sendResponse(DocumentSource documentSource, String str, EncryptionInfo encryptionInfo);

    /**
     * Delegates unchanged to sendRequest, so overriding sendRequest changes this method too.
     */
    default EncryptionInfo getEncryptionInfo(String documentId, DocumentSource documentSource) {
        return sendRequest(documentId, documentSource);
    }
}
