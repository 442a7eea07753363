package unnamed;

/**
 * Style resource ids, taken from the generated R class.
 */
public final class ThemeRes {
    public static final int AlertDialogTheme = R.style.AlertDialogTheme;
}
