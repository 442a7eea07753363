package unnamed;

/**
 * Style resource ids of the app cards' rating text, taken from the generated R class.
 */
public final class StyleResIds {
    public static final int card_text_app_rating = R.style.card_text_app_rating;
    public static final int card_text_app_rating_small = R.style.card_text_app_rating_small;
    public static final int card_text_no_rating_available = R.style.card_text_no_rating_available;

    private StyleResIds() {
    }
}
