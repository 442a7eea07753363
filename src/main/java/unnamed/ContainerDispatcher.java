package unnamed;

/**
 * Answers the document streams' key requests from the key store that ContainerContext holds as its
 * intent handler.
 */
public class ContainerDispatcher implements RequestDispatcher {

    @Override
    public EncryptionInfo sendRequest(String documentId, DocumentSource documentSource) {
        return ContainerContext.getInstance().getIntentHandler().getKey(documentSource, documentId);
    }

    @Override
    public void sendResponse(DocumentSource documentSource, String documentId, EncryptionInfo encryptionInfo) {
        ContainerContext.getInstance().getIntentHandler().putKey(documentSource, documentId, encryptionInfo);
    }
}
