/*
 * Distinguishes the two kinds of item: apps and bookmarks.
 */
package unnamed;

public enum ItemType2 {
    APP, BOOKMARK
}
