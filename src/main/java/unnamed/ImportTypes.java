package unnamed;

/**
 * What an importer of the VPN engine may import, and the callbacks through which it reports.
 */
public class ImportTypes {
    public boolean l10nArchive = true;
    public boolean secureGatewayL10nData = true;
    public ACImporterCallback callback;

    public ImportTypes(ACImporterCallback callback) {
        this.callback = callback;
    }
}
