package unnamed;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor that one of the agent's providers got from another provider and hands on to its own
 * caller: the rows are read through the wrapped cursor, and closing the wrapper closes it.
 */
public class ProviderCursorWrapper extends CursorWrapper {

    public ProviderCursorWrapper(Cursor cursor) {
        super(cursor);
    }
}
