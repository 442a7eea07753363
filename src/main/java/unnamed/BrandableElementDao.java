/*
 * Stores branding entries in the brandable_elements table, one row per name with last-updated
 * time, text, url and file path, through the database helper handed in at construction.
 * CopiedBrandableProperty objects are written and read column for column, while BrandableElement
 * objects are written with their value in the text column and an empty url. Lookups by name go
 * through getByName, and the three single-field getters take their field from its result. Most
 * write paths log and swallow exceptions instead of throwing, so callers see -1, a partial batch
 * or an unfilled object rather than an error.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class BrandableElementDao implements BrandableElementStore {
    private static String                    logTag = BrandableElementDao.class.getSimpleName();
    private ControlAgentDatabase dbHelper;
    
    public BrandableElementDao(ControlAgentDatabase databaseHelper){
        this.dbHelper = databaseHelper;
    }
    
    @Override
    public int insert(CopiedBrandableProperty element) {
        // -1 is the failure result for a null database, a null element or an exception, and it is
        // also what the database insert itself returns when the row cannot be written.
        int insertResult = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            if (element == null) {
                return insertResult;
            }
            try {
                Logger3.debug(logTag, "Inserting Brandable Element");
                ContentValues values = new ContentValues();

                values.put("name", element.getName());
                values.put("lastupdatedtime", element.getLastUpdatedTime());
                values.put("text", element.getText());
                values.put("url", element.getUrl());
                values.put("filepath", element.getFilePath());

                // The long row id returned by the database is cast to int to fit the interface's
                // return type.
                insertResult = (int) db.insert("brandable_elements", null, values);
            } catch (Exception e) {
                Logger3.warn(logTag, e, "Error in inserting element");
            }
        }
        return insertResult;
    }

    // method to update data in brandable_elements table, inserting the element when no row matches
    @Override
    public int update(CopiedBrandableProperty data) {
        int updateResult = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            if (data == null) {
                return updateResult;
            }
            try {
            	Logger3.debug(logTag, "updating Brandable Element");
                ContentValues values = new ContentValues();

                values.put("name", data.getName());
                values.put("lastupdatedtime", data.getLastUpdatedTime());
                values.put("text", data.getText());
                values.put("url", data.getUrl());
                values.put("filepath", data.getFilePath());

                // Rows are matched on name only, so every row carrying this name receives the new
                // values, and the number of changed rows comes back.
                updateResult = db.update("brandable_elements", values,
                        "name = ?", new String[] { data.getName() });
                // When no row matched (count 0), the element is inserted instead and the result
                // becomes the new row id or -1. The caller therefore gets a row count on the
                // update path, e.g. 2 when two rows share the name, and a row id on the insert
                // path.
                if (updateResult < 1) {
                    updateResult = insert(data);
                }

            } catch (Exception e) {
            	Logger3.warn(logTag, e, "Error updating element");
            }
        }
        return updateResult;
    }
    
    @Override
    public List<CopiedBrandableProperty> getAll() {
        List<CopiedBrandableProperty> rosterElements = new ArrayList<CopiedBrandableProperty>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The column order here fixes the cursor indices 0 to 4 read below.
        String selectQuery = "SELECT name, lastupdatedtime, text, url, filepath FROM brandable_elements";
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            // An empty table makes moveToFirst false, so an empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    CopiedBrandableProperty element = new CopiedBrandableProperty();

                    element.setName(cursor.getString(0));
                    element.setLastUpdatedTime(cursor.getString(1));
                    element.setText(cursor.getString(2));
                    element.setUrl(cursor.getString(3));
                    element.setFilePath(cursor.getString(4));

                    rosterElements.add(element);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
           // An exception part way through keeps the elements already added, so the list may be
           // partial.
           Logger3.warn(logTag, e, "Error retrieving elements");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rosterElements;
    }
    
    @Override
    public int deleteByName(String name) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Unlike the other writers there is no catch here, so a database error reaches the caller;
        // the result is the number of rows deleted.
        return db.delete("brandable_elements", "name = ?",
                new String[] { name });
    }

    // deleting all rows in brandable_elements table
    @Override
    public void deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM brandable_elements");
        } catch (Exception e) {
        	Logger3.error(logTag, "Exception in thread "+Thread.currentThread().getId()+" "+db.isDbLockedByOtherThreads());
        	Logger3.error(logTag, e);
        }
        // This is logged even when the delete failed and the exception was caught above.
        Logger3.info(logTag, "All keys are deleted");
    }

    @Override
    public void insertAll(List<BrandableElement> elements){
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // All inserts share one transaction, so they become visible together when
            // endTransaction runs after setTransactionSuccessful.
            db.beginTransaction();
            for(int i = 0; i < elements.size(); i++){
            	BrandableElement element = elements.get(i);
                // The per-element catch keeps one bad element from ending the loop; that element
                // is skipped and the rest are still committed.
                try {
                	Logger3.debug(logTag, "Inserting Brandable Element");
                    ContentValues values = new ContentValues();

                    // Name takes the element name and text the element value, and url is stored as
                    // an empty string. insert(BrandableElement) uses the same mapping.
                    values.put("name", element.getElementName());
                    values.put("lastupdatedtime", element.getLastUpdatedTime());
                    values.put("text", element.getElementValue());
                    values.put("url", "");
                    values.put("filepath", element.getFilePath());

                    db.insert("brandable_elements", null, values);
                } catch (Exception e) {
                    Logger3.warn(logTag, e, "Error in inserting element ", element.getElementName());
                }
            }
            // Reached only when the loop completes; an exception escaping the loop skips this, so
            // endTransaction rolls the whole batch back and the exception propagates.
            db.setTransactionSuccessful();
        } finally {
           // db stays null if getWritableDatabase threw, in which case no transaction was begun
           // and none must be ended.
           if(db != null){
        	   db.endTransaction();
           }
        }
    }
    
    @Override
    public void insert(BrandableElement element) {
        // Writes one row with the same column mapping as insertAll, but outside any transaction.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
        	Logger3.debug(logTag, "Inserting Brandable Element");
            ContentValues values = new ContentValues();

            values.put("name", element.getElementName());
            values.put("lastupdatedtime", element.getLastUpdatedTime());
            values.put("text", element.getElementValue());
            values.put("url", "");
            values.put("filepath", element.getFilePath());

            db.insert("brandable_elements", null, values);
        } catch (Exception e) {
            Logger3.warn(logTag, e, "Error in inserting element ", element.getElementName());
        }
    }

    @Override
    public CopiedBrandableProperty getByName(String name) {
        // When no row matches, this object is returned with all fields unset, which is how the
        // getters below yield null for unknown names.
        CopiedBrandableProperty rosterElement = new CopiedBrandableProperty();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "SELECT name, lastupdatedtime, text, url, filepath FROM brandable_elements WHERE name = ?";

        Cursor cursor = db.rawQuery(query, new String[] { name });

        try {
            // If several rows share the name, only the first one the cursor returns is used.
            if (cursor.moveToFirst()) {
                rosterElement.setName(cursor.getString(0));
                rosterElement.setLastUpdatedTime(cursor.getString(1));
                rosterElement.setText(cursor.getString(2));
                rosterElement.setUrl(cursor.getString(3));
                rosterElement.setFilePath(cursor.getString(4));
            }
        } catch (Exception e) {
        	Logger3.warn(logTag, e, "Error retrieving last update time");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rosterElement;
    }
    
	@Override
	public String getLastUpdatedTime2(String elementName) {
		 // A null name returns null without querying; an unknown name also ends in null through
		 // getByName's empty object.
		 String lastUpdatedTime = null;
	        if (elementName == null) {
	        	return lastUpdatedTime;
	        }

	        return getByName(elementName).getLastUpdatedTime();
	}

	@Override
	public String getText2(String elementName) {
        // A null name returns null without touching the database.
        if(elementName == null){
        	return null;
        }

        return getByName(elementName).getText();
	}

	@Override
	public String getFilePath(String elementName) {
        // A null name returns null without touching the database.
        if(elementName == null){
        	return null;
        }

        return getByName(elementName).getFilePath();
	}
}
