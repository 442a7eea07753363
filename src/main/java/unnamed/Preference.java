package unnamed;

/**
 * One user preference, with the field that shows it and the preferences below it.
 */
public class Preference {
    public PreferenceId id;
    public PromptEntry promptEntry;
    public Preference[] children;
}
