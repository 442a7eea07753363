/*
 * Forwards encryption info lookups and saves to the intent handler that ContainerContext holds,
 * fetching it anew on each call.
 */
package unnamed;

public class DelegatingStore implements RequestDispatcher {
    @Override
    public EncryptionInfo sendRequest(String path, DocumentSource callback) {
        KeyStore2 ih = ContainerContext.getInstance().getIntentHandler();
        // The handler takes the source first and the path second, the reverse of this method's
        // order.
        return ih.getEncryptionInfo(callback, path);
    }

    @Override
    public void sendResponse(DocumentSource source, String path, EncryptionInfo key) {

        KeyStore2 ih = ContainerContext.getInstance().getIntentHandler();
        ih.saveEncryptionInfo(source, path, key);
    }
}
