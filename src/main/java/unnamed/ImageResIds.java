package unnamed;

/**
 * Drawable resource ids of the download controls, taken from the generated R class.
 */
public final class ImageResIds {
    public static final int pause = R.drawable.pause;
    public static final int resume = R.drawable.resume;
    public static final int cancel = R.drawable.cancel;
}
