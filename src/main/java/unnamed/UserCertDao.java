/*
 * Reads and writes user certificate rows in the certItems table of the secure database helper
 * handed in at construction, looking rows up by template id. Values go in and come out exactly as
 * stored; unlike getCertificates in the template store, nothing here decrypts. onStart hands off
 * to the application's id certificate manager and onStop does nothing. Reads close their cursor in
 * finally and return an empty list, null or false when nothing matches or an error is logged,
 * while addCert writes in its own transaction.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class UserCertDao implements UserCertStore {
    private static final String logTag = DeviceUtils.getSimpleClassName(UserCertDao.class);
    private ControlSecureDbHelper dbHelper;
    
    public UserCertDao(ControlSecureDbHelper databaseHelper) {
        this.dbHelper = databaseHelper;
    }
    
    @Override
    public void onStart() {
        // The call reaches the manager through the application singleton, so the application
        // instance must already exist when onStart runs.
        ControlApplication.getInstance().getAccountService().getIdCertManager().start();
        
    }

    @Override
    public void onStop() {
        // Do Nothing
    }

    @Override
    public List<UserCert> getAllCerts() {
        List<UserCert> certs = new ArrayList<UserCert>();
        String selectQuery = "select template_id,template_name,cert_data,cert_name,cert_password,cert_data_new,cert_source from certItems";
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(selectQuery, null);
            // With no rows the loop never runs and an empty list is returned.
            if (cursor.getCount() > 0) {
            	cursor.moveToFirst();
            	while (!cursor.isAfterLast()) {
            		UserCert cm = new UserCert();
            		cm.setTemplateId(cursor.getString(cursor.getColumnIndex("template_id")));
            		cm.setCertDataNew(cursor.getString(cursor.getColumnIndex("cert_data_new")));
            		cm.setCertName(cursor.getString(cursor.getColumnIndex("cert_name")));
            		cm.setCertPassword(cursor.getString(cursor.getColumnIndex("cert_password")));
            		cm.setCertData(cursor.getString(cursor.getColumnIndex("cert_data")));
            		cm.setTemplateName(cursor.getString(cursor.getColumnIndex("template_name")));
            		cm.setCertSource(cursor.getString(cursor.getColumnIndex("cert_source")));
            		certs.add(cm);
            		cursor.moveToNext();
            	}
            }
        } catch (Exception e) {
           Logger3.error(logTag, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return certs;
    }

	@Override
	public UserCert getCertByAlias(String alias) {
		UserCert cm = null;
		// TextUtils.isEmpty covers both null and empty aliases, which return null without
		// querying.
		if(!(TextUtils.isEmpty(alias))){
	        String selectQuery = "select template_name,cert_data,cert_name,cert_password, cert_data_new,cert_source from certItems where template_id = ?";        
	        Cursor cursor = null;
	        try {
	            cursor = dbHelper.getReadableDatabase().rawQuery(selectQuery, new String[] {alias});			
				// With no matching row cm stays null; with several, only the first is read.
				if (cursor.getCount() > 0) {
					cm = new UserCert();
					cursor.moveToFirst();
	        		// The query does not select template_id, so the alias passed in is used as the
	        		// id.
	        		cm.setTemplateId(alias);
	        		cm.setCertData(cursor.getString(cursor.getColumnIndex("cert_data")));
	        		cm.setCertName(cursor.getString(cursor.getColumnIndex("cert_name")));
	        		cm.setCertPassword(cursor.getString(cursor.getColumnIndex("cert_password")));
	        		cm.setCertDataNew(cursor.getString(cursor.getColumnIndex("cert_data_new")));
	        		cm.setTemplateName(cursor.getString(cursor.getColumnIndex("template_name")));
	        		cm.setCertSource(cursor.getString(cursor.getColumnIndex("cert_source")));
	        	}
	        } catch (Exception e) {
	            Logger3.error(logTag, e);
	        } finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
		}
        return cm;
	}

	@Override
	public void addCert(UserCert cert) {
		String templateId = cert.getTemplateId();
		String userCertBytes = cert.getCertData();	
		String userCertAlias = cert.getCertName();
		String password = cert.getCertPassword();
		String userCertBytesNew = cert.getCertDataNew();
		String templateName = cert.getTemplateName();
		String sourceDriver = cert.getCertSource();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // beginTransaction is outside the try, so endTransaction in finally always has an open
        // transaction to close.
        db.beginTransaction();
        try {
        	// All seven columns are supplied, so when INSERT OR REPLACE replaces a row clashing on
        	// a unique key, the stored row is fully overwritten by this certificate.
        	db.execSQL("INSERT OR REPLACE INTO certItems (template_id,cert_data,cert_name,cert_password,cert_data_new,template_name, cert_source) values (?,?,?,?,?,?,?)",
        			new Object[] {templateId, userCertBytes, userCertAlias, password, userCertBytesNew, templateName, sourceDriver});
           db.setTransactionSuccessful();
           
        } catch (Exception e) {
        	Logger3.error(logTag, "Exception in thread "+Thread.currentThread().getId()+" "+db.isDbLockedByCurrentThread());
        	Logger3.error(logTag, e);
        } finally {
            db.endTransaction();
        }		
	}

	@Override
	public boolean isCertLinked(String alias, String templateName) {
		boolean ret = false;
		SQLiteDatabase db = null;
        String selectQuery = "select cert_data,cert_name,cert_password, cert_data_new,cert_source from certItems where template_id = ? and template_name = ?" ;        
        Cursor cursor = null;
        try {
        	db = dbHelper.getReadableDatabase()	;
            cursor = db.rawQuery(selectQuery, new String[] {alias, templateName});			
			// The selected columns are never read; the result is true when any row has both this
			// template id and this template name.
			if (cursor.getCount() > 0) {
				ret = true;
        	}
        } catch (Exception e) {
        	Logger3.error(logTag, "Exception in thread "+Thread.currentThread().getId()+" "+(db != null && db.isDbLockedByCurrentThread()));
        	Logger3.error(logTag, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return ret;
	}
}
