package unnamed;

/**
 * Imports localization data into the VPN engine, one import at a time; the result comes to the
 * ACImporterCallback.
 */
public interface ACImporter {
    boolean isIdle();

    boolean importL10nArchive(String fileName);

    boolean importServerL10nData(String data, String sha1Hash);

    void destroy();
}
