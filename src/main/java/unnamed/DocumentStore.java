package unnamed;

/**
 * The stored documents, dropped per source (as on selective wipe). DataStore, the document keys,
 * is one.
 */
public interface DocumentStore {
    void deleteBySource(DocumentSource source);
}
