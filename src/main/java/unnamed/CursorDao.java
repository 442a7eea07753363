package unnamed;

import net.sqlcipher.Cursor;

public interface CursorDao {
    /**
     * The caller owns each returned Cursor and must close it.
     */
    public Cursor queryRaw(String rawQuery);

    public boolean deleteApp(AppRecord app);

    public Cursor queryApps(String rawQuery);

    public Cursor queryAppIds(String rawQuery);

    public boolean hasApp(String packageName);
}
