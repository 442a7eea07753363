/*
 * Each ACImporter call is a default method that forwards to one native call, so an implementer
 * supplies only the four native methods.
 */
package unnamed;

/**
 * The native API's importer handle; the service uses it as an ACImporter.
 */
public interface IACImporter extends ACImporter {
    boolean requestImportL10nArchive(String fileName);

    boolean requestImportSGL10nData(String sgName, String fileName);

    boolean canImport();

    void invalidate();

    /**
     * Idle means the native handle reports that it can take an import.
     */
    @Override
    default boolean isIdle() {
        return canImport();
    }

    @Override
    default boolean importL10nArchive(String fileName) {
        return requestImportL10nArchive(fileName);
    }

    @Override
    default boolean importServerL10nData(String data, String sha1Hash) {
        return requestImportSGL10nData(data, sha1Hash);
    }

    @Override
    default void destroy() {
        invalidate();
    }
}
