package unnamed;

/**
 * Gateway settings read from the App SDK gateway payload.
 */
public interface AppSettingsBase extends AppConfigSource {

}
