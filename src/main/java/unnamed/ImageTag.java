package unnamed;

/**
 * ImageLoader entity to handle and compare image loading for views.
 * Currently a position in the adapter is used to compare.
 */
public final class ImageTag {

    /**
     * The position/index that this image view represents in the adapter. Use
     * this to compare two ImageTag objects to see which tag is for the current
     * image view.
     */
    int position = -1;
}
