package unnamed;

/**
 * The user preferences under a heading.
 */
public class PreferenceInfo {
    public String heading;
    public Preference[] prefs;
}
