/*
 * Holds three int ids as static finals; the last one is assigned in a static block.
 */
package unnamed;

public final class PreferenceIds {
  public static final int native_contacts_authenitcator = 2131034115;

  public static final int native_contacts_sync_adapter = 2131034116;

  public static final int preference_app_catalog_settings;

  static {
    preference_app_catalog_settings = 2131034117;
  }
}
