/*
 * Persists string key/value pairs in the "userprofile" table of a SQLCipher database, storing most
 * values in encrypted hex form. Typed getters and setters for ints, longs, doubles and booleans
 * convert to and from strings and go through getString and updateString. A static cache, shared by
 * every instance, holds decrypted values for a fixed set of keys: writes remove the entry first
 * and put it back only after the database call succeeds. Each write runs inside its own
 * transaction, which is committed only when setTransactionSuccessful is reached before
 * endTransaction runs in the finally block. Some methods read and write raw, unencrypted values,
 * including the bitwise update methods near the end.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Key value store backed by the encrypted userprofile table.
 */
public class UserProfileStore2 implements PreferenceStore2 {
	private static final String logTag = UserProfileStore2.class.getSimpleName();

	// all columns
	private final static String[] columns = { "key", "value" };
	// keys being watched
	private static final List<String> watchedKeys = Arrays.asList(new String [] {"PolicyVersion", "Ownership", "shareDevice.username"});
    // keys being not encrypted
    private static List<String> unencryptedKeys = Arrays.asList(new String[] {"secure.db.policy.queue.bits", "secure.db.samsung.queue.bits"});
	/**
	 * Keys whose decrypted values may be kept in the cache; static, so the entries added by any
	 * constructor apply to all instances.
	 */
	private static final Set<String> cacheableKeys = new HashSet<String>();

	/**
	 * Decrypted values by key, shared by all instances; only keys in cacheableKeys are ever put
	 * here.
	 */
	private static ConcurrentHashMap<String, String> cache;

	static {
		cache = new ConcurrentHashMap<String, String>();
	}

    /**
     * Supplies the readable and writable database handles used by every query.
     */
    private ControlAgentDatabase dbHelper;

	/**
	 * Fills the shared cacheableKeys set each time an instance is built; being a set, repeated
	 * construction adds no duplicates.
	 */
	public UserProfileStore2(ControlAgentDatabase dbhelper) {
        this.dbHelper = dbhelper;
		cacheableKeys.add("isSharedDevice");
		cacheableKeys.add("CustomerType");
		cacheableKeys.add("SELECTIVE_WIPE_REASON");
		cacheableKeys.add("RequestType");
		cacheableKeys.add(ContainerPrefKeys.authKey);
		cacheableKeys.add("UseAndroidWork");
		cacheableKeys.add("authEntitlements");
		cacheableKeys.add("SM_DOWNLOAD_INITIATED_UPDATED");
		cacheableKeys.add("shareDevice.username");
		cacheableKeys.add("SECURE_PIN");
		cacheableKeys.add(ContainerPrefKeys.passcodeMetaEncoding);
		cacheableKeys.add(ContainerPrefKeys.authPinRegisteredTimeNew);
	}

	/**
	 * Reads the table directly, ignoring the cache, and decrypts each value except those under
	 * unencryptedKeys. If the query fails, the entries read so far are returned rather than an
	 * empty map.
	 */
	@Override
	public Map<String, String> getAll() {
		Map<String, String> userdata = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = this.dbHelper.getReadableDatabase().query("userprofile", columns, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String key = cursor.getString(0);
				String value = cursor.getString(1);
                // Keys in unencryptedKeys are stored in plain form, so decrypting them would not
                // recover the stored text.
                if (!unencryptedKeys.contains(key)) {
                    value = decrypt(value);
                }
				userdata.put(key, value);
			}
		} catch (Exception e) {
			Logger3.error(logTag, e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userdata;
	}

	@Override
	public String getString(String key) {
		// Overwritten by the cache lookup below, so the empty string here is never returned as it
		// stands.
		String value = "";
		Cursor cursor = null;

		// A cache hit returns the decrypted value at once with no database access.
		if ((value = cache.get(key)) == null) {
            SQLiteDatabase db = null;
			try {
                db = this.dbHelper.getReadableDatabase();
                cursor = db.rawQuery("select value from userprofile where key = ?", new String[] { key });

				// No row for the key, or a failed query (handled below), both give an empty
				// string, which still passes through decrypt.
				value = cursor.moveToFirst() ? cursor.getString(0) : "";

			} catch (Exception e) {
				Logger3.error(logTag, e);
                if (db != null) {
                    Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " "
                            + db.isDbLockedByOtherThreads() + " " + db.isDbLockedByCurrentThread());
                }
				value = "";
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			value = decrypt(value);
			if (value != null) {
				// Only listed keys are cached; other keys go to the database on every call.
				if (cacheableKeys.contains(key)) {
					cache.put(key, value);
				}
			}
		}
		return value;
	}

	/**
	 * Changes only an existing row: if the key has no row, update affects 0 rows, nothing is
	 * inserted and the cache stays empty for that key. Use updateString to insert.
	 */
	@Override
	public void putString(String key, String value) {
        // The stale cache entry is dropped before the write, so a failed write cannot leave an old
        // value cached.
        cache.remove(key);
		String encrypted = encrypt(value);
		
        SQLiteDatabase db = null;
		try {
            db = this.dbHelper.getWritableDatabase();
			String[] whereargs = { key };
			ContentValues values = new ContentValues();
			values.put("value", encrypted);
            db.beginTransaction();
			int updated = db.update("userprofile", values, "key = ? ", whereargs);
            db.setTransactionSuccessful();
			// The cache keeps the plaintext, not the encrypted form, and is filled only when a row
			// was actually changed.
			if (value != null && updated > 0) {
				if (cacheableKeys.contains(key)) {
					cache.put(key, value);
				}
			}
		} catch (Exception e) {
			Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " "
                            + (db != null && db.isDbLockedByOtherThreads()) + " " + (db != null && db.isDbLockedByCurrentThread()));
			Logger3.error(logTag, e);
		}
		finally {
            if (db != null) {
                // Commits if setTransactionSuccessful was reached; if an exception came before it,
                // the update is rolled back.
                db.endTransaction();
            }
		}
		
		// A new Exception is built so that the log call receives a throwable holding the current
		// call stack, showing which caller changed a watched key.
		if(watchedKeys.contains(key))
			Logger3.logToFileThrowable(logTag, new Exception("Value of "+key+" updated to "+value));
	}

	@Override
	public void removeKey(String key) {
        SQLiteDatabase db = null;
		try {
            db = this.dbHelper.getWritableDatabase();
            Object[] whereargs = { key };
            db.beginTransaction();
            db.execSQL("DELETE FROM userprofile where key = ?", whereargs);
            db.setTransactionSuccessful();
            // The cache entry is removed only after the delete has been marked successful; if the
            // delete throws, the cached value stays.
            cache.remove(key);
		} catch (Exception e) {
			Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " "
                            + (db != null && db.isDbLockedByOtherThreads()));
			Logger3.debug(logTag, e);
		}
		finally {
            if (db != null) {
                db.endTransaction();
            }
        }
		
		if(watchedKeys.contains(key))
			Logger3.logToFileThrowable(logTag, new Exception("Value of "+key+" is deleted."));
	}

	/**
	 * Inserts the key or replaces its row, storing the encrypted value; unlike putString, this
	 * works whether or not the key exists.
	 */
	@Override
	public void updateString(String key, String value) {
        cache.remove(key);
		String encrypted = encrypt(value);
        SQLiteDatabase db = null;
		try {
            db = this.dbHelper.getWritableDatabase();
			Object[] whereargs = { key, encrypted };
			db.beginTransaction();
			db.execSQL("INSERT OR REPLACE INTO userprofile (key,value) values (?,?)", whereargs);
			db.setTransactionSuccessful();
			if (value != null) {
				if (cacheableKeys.contains(key)) {
					cache.put(key, value);
				}
			}
		} catch (Exception e) {
			Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " "
                            + (db != null && db.isDbLockedByOtherThreads()) + " " + (db != null && db.isDbLockedByCurrentThread()));
			Logger3.error(logTag, e);
		}
		finally {
            if (db != null) {
                db.endTransaction();
            }
        }
		
		if (watchedKeys.contains(key))
			Logger3.logToFileThrowable(logTag, new Exception("Value of " + key + " set to " + value));
	}

	@Override
	public void clear() {
        SQLiteDatabase db = null;
		try {
            db = this.dbHelper.getWritableDatabase();
			db.beginTransaction();
            db.execSQL("DELETE FROM userprofile");
            db.setTransactionSuccessful();
			// The whole cache is emptied, including keys held by other instances, because the
			// cache is static.
			cache.clear();
		} catch (Exception e) {
			Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " "
                            + (db != null && db.isDbLockedByOtherThreads()));
			Logger3.error(logTag, e);
		}
		finally {
            if (db != null) {
                db.endTransaction();
            }
		}
		// Logged on every call, even when the delete failed.
		Logger3.logToFileThrowable(logTag, new Exception("All keys are deleted"));
	}

	/**
	 * Returns -1111111111 when the value is empty or cannot be parsed, for example "12" gives 12
	 * but "abc" makes Integer.valueOf throw, and the catch leaves the default.
	 */
	@Override
	public int getInt(String key) {
		int ret = -1111111111;
		try {
			String val;
			val = getString(key);
			if (!DeviceUtils.isNullOrEmpty(val)) {
				ret = Integer.valueOf(val);
			}
		} catch (Exception ex) {
			Logger3.warn(logTag, ex,"Exception reading int value, caller will be returned " + ret);
		}
		return ret;
	}

	@Override
	public long getLong(String key) {
		long ret = -1111111111;
		try {
			String val;
			val = getString(key);
			if (!DeviceUtils.isNullOrEmpty(val)) {
				ret = Long.valueOf(val);
			}
		} catch (Exception ex) {
			Logger3.warn(logTag, ex,"Exception reading long value, caller will be returned " + ret);
		}
		return ret;
	}

	@Override
	public void putInt(String key, int value) {
		try {
			// Stored as decimal text through updateString, so the value is encrypted and, for
			// cacheable keys, cached.
			updateString(key, Integer.toString(value));
		} catch (Exception ex) {
			Logger3.warn(logTag, ex,"Exception inserting int value");
		}
		
	}

	@Override
	public void putLong(String key, long value) {
		try {
			updateString(key, Long.toString(value));
		} catch (Exception ex) {
			Logger3.warn(logTag, ex,"Exception inserting long value");
		}
	}

	@Override
	public double getDouble(String key) {
		// The int literal widens to the double -1.111111111E9, returned when the value is empty or
		// not numeric.
		double ret = -1111111111;
		try {
			String val;
			val = getString(key);
			if (!DeviceUtils.isNullOrEmpty(val)) {
				ret = Double.valueOf(val);
			}
		} catch (Exception ex) {
			Logger3.warn(logTag, ex,"Exception reading double value, caller will be returned -1111111111");
		}
		return ret;
	}

	@Override
	public void putDouble(String key, double value) {
		try {
			updateString(key, Double.toString(value));
		} catch (Exception ex) {
			Logger3.warn(logTag, ex,"Exception inserting double value");
		}
		
	}

	/**
	 * Returns the stored column text exactly as it is, with no decryption and no cache use, or an
	 * empty string when no row exists or the query fails. It suits values written raw by
	 * insertInt, updateInt and addToInt.
	 */
	@Override
	public String getSecureString(String key) {
        String val = "";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select value from userprofile where key = ?", new String[]{key});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                val = cursor.getString(0);
            }
        } catch (Exception ex) {
            if (db != null) {
                Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " "
                        + db.isDbLockedByOtherThreads() + " " + db.isDbLockedByCurrentThread());
            }
            Logger3.error(logTag, ex);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return val;
	}

	/**
	 * Checks only for a row in the table, never the cache; a row holding a null value still counts
	 * as present.
	 */
	@Override
	public boolean contains(String key) {
		boolean val = false;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db =  this.dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select value from userprofile where key = ?", new String[] { key });
            if (cursor.getCount() > 0) {
                val = true;
            }
        } catch (Exception ex) {
            Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " "
                            + (db != null && db.isDbLockedByOtherThreads()) + " " + (db != null && db.isDbLockedByCurrentThread()));
            Logger3.error(logTag, ex);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return val;
	}

	/**
	 * Boolean.valueOf yields true only for "true" in any letter case, so any other non-empty text
	 * reads as false; an empty value returns defValue.
	 */
	@Override
	public boolean getBoolean(String key, boolean defValue) {
		String val = getString(key);
		return DeviceUtils.isNullOrEmpty(val) ? defValue : Boolean.valueOf(val);
	}

	/**
	 * Same conversion as getBoolean, but any exception from the lookup is caught and logged,
	 * returning the default.
	 */
	@Override
	public boolean readBoolean(String key, boolean value) {
        boolean ret = value;
        try {
            String val;
            val = getString(key);
            if (!DeviceUtils.isNullOrEmpty(val)) {
                ret = Boolean.valueOf(val);
            }
        } catch (Exception ex) {
            Logger3.warn(logTag, ex,
                    "Exception reading boolean value, caller will be returned " + ret);
        }
        return ret;
	}

	@Override
	public void updateBoolean(String key, boolean value) {
		try {
			updateString(key, Boolean.toString(value));
		} catch (Exception ex) {
			Logger3.warn(logTag, ex,"Exception inserting boolean value");
		}		
	}

	/**
	 * Returns null when keys is null or empty; otherwise every requested key maps to its decrypted
	 * value, or to an empty string when no row was found.
	 */
	@Override
	public Map<String, String> getStrings(String... keys) {
		Map<String, String> data = null;
		if (keys != null && keys.length != 0) {
			data = new HashMap<String, String>();
			StringBuilder sb;
			Cursor cursor = null;
            SQLiteDatabase db = null;
			try {
				db = this.dbHelper.getReadableDatabase();
				sb = new StringBuilder();
				// keys are bound as arguments, not written into the query
				List<String> args = new ArrayList<String>();
				// Empty keys get no placeholder, e.g. keys {"a", "", "b"} give "?,??" minus the
				// last comma, that is "?,?", with arguments [a, b].
				for (String key : keys) {
					if (!TextUtils.isEmpty(key)) {
						sb.append("?").append(",");
						args.add(key);
					}
				}
				// Removes the trailing comma left by the loop, turning "?,?," into "?,?".
				if (sb.lastIndexOf(",") != -1) {
					sb.deleteCharAt(sb.lastIndexOf(","));
				}
				cursor = db.rawQuery(String.format("select key, value from userprofile where key in (%s)", sb.toString()), args.toArray(new String[0]));
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String val = cursor.getString(1);
						if(val!=null){
							val = decrypt(val);
						}						
						data.put(cursor.getString(0), val);
					}
				}				
				// Fills in keys with no row, including skipped empty keys, so each requested key
				// appears in the result.
				for (String key : keys) {
					if (!data.containsKey(key)) {
						data.put(key, "");
					}
				}
			} catch (Exception e) {
                if (db != null) {
                    Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " "
                            + db.isDbLockedByOtherThreads() + " " + db.isDbLockedByCurrentThread());
                }
                Logger3.error(logTag, e);
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return data;
	}

	/**
	 * Each key maps to its decrypted value parsed as an int, or to -1111111111 when the row is
	 * missing or its value does not parse. If the query fails, the map may be partly filled or
	 * empty.
	 */
	@Override
	public Map<String, Integer> getInts(String... keys) {
		Map<String, Integer> data = new HashMap<String, Integer>();
		Cursor cursor = null;
        SQLiteDatabase db = null;
		try {
            db =  this.dbHelper.getReadableDatabase();
			StringBuilder sb = new StringBuilder();
			String prefix = "";
			// Builds one placeholder per key, e.g. 3 keys give "?, ?, ?"; keys themselves are
			// passed as the bound arguments.
			for (int i = 0; i < keys.length; i++) {
				sb.append(prefix).append("?");
				prefix = ", ";
			}
			cursor = db.rawQuery(String.format("select key, value from userprofile where key in (%s)", sb.toString()), keys);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String val = cursor.getString(1);
					if (val != null) {
						val = decrypt(val);
					}
					String key = cursor.getString(0);
                                  // Integer.parseInt throws NumberFormatException for null as well
                                  // as non-numeric text, so a null stored value also lands in the
                                  // catch.
                                  try { 
                                     Integer intValue = Integer.parseInt(val); 
				    data.put(key, intValue); 
				    } catch(NumberFormatException nfe) {
                                  int intValue = -1111111111;
                                  data.put(key, intValue);
				  Logger3.warn(logTag, nfe,"Number format Exception for value: ", val);
				  }
				}
			}
			// Keys with no matching row receive the same default as unparseable values.
			for (String key : keys) {
				if (!data.containsKey(key)) {
					int ial = -1111111111;
					data.put(key, ial);
				}
			}
		} catch (Exception e) {
            if (db != null) {
                Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " "
                        + db.isDbLockedByOtherThreads() + " " + db.isDbLockedByCurrentThread());
            }
            Logger3.error(logTag, e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Writes every entry in one transaction with a single compiled statement, so either all rows
	 * are committed or, on any exception, none are and false is returned.
	 */
	@Override
	public boolean putAll(Map<String, ? extends Object> keyValues) {
        SQLiteDatabase db = null;
        SQLiteStatement stmt = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            stmt = db.compileStatement("INSERT OR REPLACE INTO userprofile (key,value) values (?,?)");
            for (String key : keyValues.keySet()) {
                // Cache entries are only removed here, never refilled, so the next getString
                // reloads from the table.
                cache.remove(key);
                Object val = keyValues.get(key);
                // Non-null values are encrypted unless the key is in unencryptedKeys; toString
                // lets any object type be stored as text.
                if (val != null && !unencryptedKeys.contains(key)) {
                    val = encrypt(val.toString());
                }
                // Clears the previous row's bindings so that no value carries over to the next
                // execution.
                stmt.clearBindings();
                stmt.bindString(1, key);
                // A null value is stored as SQL NULL rather than the text "null".
                if (val == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, val.toString());
                }
                stmt.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " "
                    + (db != null && db.isDbLockedByOtherThreads()) + " " + (db != null && db.isDbLockedByCurrentThread()));
            Logger3.error(logTag, ex);
            // The finally block still runs, closing the statement and ending the transaction
            // without commit, which rolls back every row in the batch.
            return false;
        }
        finally {
            if (stmt != null) {
                stmt.close();
            }
            if (db != null) {
                db.endTransaction();
            }
        }
        return true;
	}

	/**
	 * Converts text to hex ciphertext via CryptoUtils3; null passes through as null, and if
	 * encryption throws the input is returned unchanged.
	 */
	private String encrypt(String value) {
		if (value != null) {
			try {
				value = CryptoUtils3.encryptHex(value.toString());
			} catch (Exception e) {
				Logger3.error(logTag, e);
                Logger3.error(logTag, "user profile data encryption failed");
			}
		}
		return value;
	}

	/**
	 * Reverses encrypt; null passes through, and if decryption throws the input comes back
	 * unchanged, so text that was not encrypted is returned as stored.
	 */
	private String decrypt(String value) {
		if (value != null) {
			try {
				value = CryptoUtils3.decryptHex(value.toString());
			} catch (Exception e) {
				Logger3.error(logTag, e);
			}
		}
		return value;
	}

	/**
	 * Writes a raw 0 for each key through insertInt, one transaction per key.
	 */
	@Override
	public void resetToZero(String[] keys) {

		for (String reason : keys) {
			insertInt(reason, 0);
		}
	}

    public void insertInt(String key, int val) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            // The int is bound directly without encryption, so the row holds a plain number that
            // getSecureString or getIntValue can read.
            Object[] whereargs = { key, val };
			db.beginTransaction();
            db.execSQL("INSERT OR REPLACE INTO userprofile (key,value) values (?,?)", whereargs);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger3.error(logTag, ex);
        }
        finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }
	
	/**
	 * Sets bits in a stored number in SQL: e.g. stored 4 with val 1 gives 4 | 1 = 5. The value
	 * must be stored raw, as insertInt does; no row is created when the key is missing, and the
	 * cache is not touched.
	 */
	@Override
	public void updateInt(String key, int val) {
        SQLiteDatabase db = null;
		try {
            db = this.dbHelper.getWritableDatabase();
			Object[] whereargs = { val ,key };
			db.beginTransaction();
			db.execSQL("UPDATE userprofile SET value = (value | ?) where key= ?", whereargs);
            db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger3.error(logTag, ex);
		}
		finally {
            if (db != null) {
                db.endTransaction();
            }
        }
	}

	/**
	 * Clears the bits of val in the stored number: e.g. stored 7 with val 2 gives 7 & ~2 = 5. Like
	 * updateInt, it works on raw values, changes only an existing row and leaves the cache alone.
	 */
	@Override
	public void addToInt(String key, int val) {
        SQLiteDatabase db = null;
		try {
            db = this.dbHelper.getWritableDatabase();
			Object[] whereargs = { val, key };
			db.beginTransaction();
			db.execSQL("UPDATE userprofile SET value = (value & ~(?)) where key= ?", whereargs);
            db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger3.error(logTag, ex);
		}
		finally {
            if (db != null) {
                db.endTransaction();
            }
        }
	}

	/**
	 * Reads the raw stored text through getSecureString instead of getString, pairing with the
	 * unencrypted numbers written by insertInt, updateInt and addToInt; it returns -1111111111
	 * when the value is empty or cannot be parsed.
	 */
	@Override
	public int getIntValue(String key) {
		int ret = -1111111111;
		try {
			String val;
			val = getSecureString(key);
			if (!DeviceUtils.isNullOrEmpty(val)) {
				ret = Integer.valueOf(val);
			}
		} catch (Exception ex) {
			Logger3.warn(logTag, ex,"Exception reading int value, caller will be returned " + ret);
		}
		return ret;
	}
}
