package unnamed;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

/**
 * Record storage keyed by string id; insertRecord and upsertRecord take the same type, name and
 * data fields.
 */
public interface RecordStore {

    ContentValues getValues(String id);

    boolean updateRecord(String id, String status);

    String getRecord(String query);

    boolean insertRecord(String id, int type, String name, String data);

    boolean isEmpty();

    Map<String, String> getIndex();

    boolean isReady();

    List<ContentValues> getAllValues();

    boolean upsertRecord(String id, int type, String name, String data);

    List<String> listIds();

    boolean deleteRecord(String id);
}
