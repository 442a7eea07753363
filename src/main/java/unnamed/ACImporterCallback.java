package unnamed;

/**
 * Results of the imports an ACImporter started: the localization archive and the secure
 * gateway's localization data.
 */
public interface ACImporterCallback {
    void ImportL10nArchiveCB(boolean result);

    void ImportSGL10nDataCB(boolean result);
}
