/*
 * Keeps a mapping from certificate template id to template name in the certItems table and reads
 * the certificate columns stored in the same rows. Reads use parameterized queries and close their
 * cursor in finally; writes each run in their own transaction, committed only when the statement
 * succeeds. putSetting writes an id and name pair, clear deletes every row, and commit blanks only
 * the certificate columns. Errors are logged and swallowed, so reads fall back to null, false or
 * empty or partial collections.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class CertTemplateDao implements PreferenceStore {

	private static final String logTag = CertTemplateDao.class.getSimpleName();
	private ControlAgentDatabase dbHelper;

	public CertTemplateDao(ControlAgentDatabase databaseHelper) {
		this.dbHelper = databaseHelper;
	}

	@Override
	public String getSetting(String id) {
		String ret = null;
		String selectQuery = "select template_name from certItems where template_id = ?";
		Cursor c = null;

		try {
			c = dbHelper.getReadableDatabase().rawQuery(selectQuery, new String[] { id });
			// No rows leaves the result null; with several matching rows the first row's name is
			// returned.
			if (c.getCount() > 0) {
				c.moveToFirst();
				// getColumnIndex resolves the column by name, so this does not depend on the order
				// of columns in the query.
				ret = c.getString(c.getColumnIndex("template_name"));
			}
		} catch (Exception e) {
			Logger3.error(logTag, e);
		} finally {
			if (c != null)
			{
				c.close();
			}
		}
		return ret;
	}

	@Override
	public void clear() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// beginTransaction sits outside the try, so endTransaction in finally only ever runs once
		// a transaction is open.
		db.beginTransaction();

		try {
			db.execSQL("DELETE FROM certItems");
			// Without this mark, endTransaction rolls the delete back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger3.error(logTag, e);
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public boolean hasSetting(String id) {
		boolean ret = false;
        String selectQuery = "select template_name from certItems where template_id = ?";
        Cursor c = null;

        try {
            c = dbHelper.getReadableDatabase().rawQuery(selectQuery, new String[] { id });
            // A positive count guarantees moveToFirst succeeds, so the result is true exactly when
            // at least one row has this id.
            if(c.getCount() > 0) {
            	if(c.moveToFirst()) {
            		ret = true;
            	}
            }
        } catch (Exception e) {
            Logger3.error(logTag, e);
        } finally {
            if (c != null)
            {
                c.close();
            }
        }
        return ret;
	}

	@Override
	public Map<String, String> getAllSettings() {
		SQLiteDatabase db = null;
        Cursor c = null; 
        Map<String, String> map =  new HashMap<String, String>();
        String selectQuery = "select template_id, template_name from certItems"; 
        
        try {
            db = dbHelper.getReadableDatabase();
            c = db.rawQuery(selectQuery, null); 
            int count = c.getCount();
            if(count > 0) {
        		c.moveToFirst();
        		while (!c.isAfterLast()) {
        			// The map is keyed by template id, so if two rows shared an id the later row's
        			// name would win.
        			map.put(c.getString(c.getColumnIndex("template_id")), c.getString(c.getColumnIndex("template_name")));
        			c.moveToNext();
        		}		               
        	}
        } catch (Exception e) {
            Logger3.error(logTag, e);
        } finally {
            if (c != null)
            {
            	c.close();
            }
        }
        return map;
	}

	@Override
	public void putSetting(String id, String name) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();
		try {
			// INSERT OR REPLACE deletes any row clashing on a unique constraint and inserts a
			// fresh one, so columns not listed here, such as the certificate columns, are not
			// carried over from the replaced row.
			db.execSQL(
					"INSERT OR REPLACE INTO certItems ( template_id , template_name ) values (?,?)",
					new Object[] { id, name });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger3.error(logTag, e);
		} finally {
			db.endTransaction();
		}

	}

	@Override
	public List<UserCert> getCertificates() {
		List<UserCert> ret = new ArrayList<UserCert>();

		String selectQuery = "select template_id,template_name,cert_data,cert_name,cert_password,cert_data_new,cert_source from certItems";

		SQLiteDatabase db = null;
		Cursor c = null;
		
		try { 
			String certificate;
			
			db = dbHelper.getReadableDatabase();

			c = db.rawQuery(selectQuery, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					
					UserCert cm = new UserCert();
					
					cm.setTemplateId(c.getString(c.getColumnIndex("template_id")));

					cm.setCertDataNew(c.getString(c.getColumnIndex("cert_data_new")));

					cm.setCertName(c.getString(c.getColumnIndex("cert_name")));

					cm.setCertPassword(c.getString(c.getColumnIndex("cert_password")));
					
					// cert_data is held in a local so it can be tested for emptiness before the
					// decrypted values are written back.
					certificate = c.getString(c.getColumnIndex("cert_data"));
					cm.setCertData(certificate);
					
					cm.setTemplateName(c.getString(c.getColumnIndex("template_name")));

					cm.setCertSource(c.getString(c.getColumnIndex("cert_source")));

					// only rows holding certificate data are returned, with their stored values decrypted
					if(!TextUtils.isEmpty(certificate)){					
						// Each of the four stored fields is replaced by its decrypted form; rows
						// with null or empty cert_data skip this and are left out of the result.
						cm.setCertDataNew(CryptoUtils3.decryptHex(cm.getCertDataNew()));
						cm.setCertData(CryptoUtils3.decryptHex(cm.getCertData()));
						cm.setCertName(CryptoUtils3.decryptHex(cm.getCertName()));
						cm.setCertPassword(CryptoUtils3.decryptHex(cm.getCertPassword()));
						ret.add(cm);
					}
					c.moveToNext();
				}
			}
		} catch (Exception e) { 
			// Logs the thread id and whether this thread holds the database lock, to help trace
			// lock conflicts.
			Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " " + (db != null && db.isDbLockedByCurrentThread()));	
			Logger3.error(logTag, e);
		} finally {
			if(c != null){
				c.close();				
			}
		}
		return ret;
	}

	// clears the certificate columns of every row, keeping template ids and names
	@Override
	public void commit() {
		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();			

			// With no WHERE clause every row is updated; empty strings rather than nulls are
			// written, which getCertificates' isEmpty check then treats as rows without a
			// certificate.
			db.execSQL("UPDATE certItems SET cert_data_new = ? , cert_name = ? , cert_password = ? , cert_data = ? , cert_source = ?  ",
					new String[] {"" , "" , "" , "" , ""});
 
			db.setTransactionSuccessful();
			Logger3.info(logTag, "Removed all cert data from old database");
		} catch (Exception e) {
			Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " " + (db != null && db.isDbLockedByOtherThreads())+ " " + (db != null && db.isDbLockedByCurrentThread()));	
			Logger3.error(logTag, e);
		} finally {
			if(db != null){
				db.endTransaction();
			}
		}		
	}
}
