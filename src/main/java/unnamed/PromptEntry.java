package unnamed;

/**
 * One field of a prompt. For a list of choices, comboValues holds what is shown and comboKeys
 * the matching values.
 */
public class PromptEntry {
    public String label;
    public String name;
    public String value;
    public PromptEntryType type;
    public boolean isEntryGroup;
    public boolean isEnabled;
    public boolean isVisible;
    public String[] comboValues;
    public String[] comboKeys;
}
