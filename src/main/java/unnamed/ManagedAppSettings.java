/*
 * Marker type over the app settings base.
 */
package unnamed;

public interface ManagedAppSettings extends AppSettingsBase {

}
