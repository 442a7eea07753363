/*
 * Lists the mail client kinds an account can name, each with a display label returned by getLabel.
 */
package unnamed;

public enum MailClientType implements NamedValue {
    EXCHANGE("Exchange"),
    NOTES_TRAVELER("Notes Traveler"),
    OTHERS("Others");

    String label;

    MailClientType(String labelStr) {
        label = labelStr;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
