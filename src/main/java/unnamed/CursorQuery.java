/*
 * Describes one content query, fixed at construction: the uri with its projection, selection,
 * arguments and sort order, plus the key the loader keeps its result under.
 */
package unnamed;

import android.net.Uri;

/**
 * One query that ContainerCursorLoader runs; its result is kept under key.
 */
public class CursorQuery {
    public final String key;
    public final Uri uri;
    public final String[] projection;
    public final String selection;
    public final String[] selectionArgs;
    public final String sortOrder;

    public CursorQuery(String key, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        this.key = key;
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }
}
