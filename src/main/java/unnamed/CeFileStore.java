package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores, reads, deletes and renames files in the app's private file storage. Each file gets its own key material,
 * kept in the user profile preferences, and is encrypted with AES-256-CBC through the encrypting and decrypting streams.
 */
public class CeFileStore
{
    private static final String logTag = DeviceUtils.getSimpleClassName(CeFileStore.class);

    /**
     * Per-file cache of the Base64 key string, keyed by file name. It is filled on the first write
     * or read of a file, removed on delete and moved on rename, so it must change whenever the
     * "TIMESTAMP_" preference for that name changes.
     */
    public static Map<String, String> keyCache = new HashMap<String, String>();

    /**
     * Returns false without touching storage for a null or empty name. The CBC flag is recorded
     * only after writeFile returns true, so a failed write never marks a file as being in the new
     * format.
     */
    public static boolean storeFile(String filename, String data)
    {
        boolean status = false;
        if (!TextUtils.isEmpty(filename))
        {
            status = CeFileStore.writeFile(filename, data);
            if (status)
            {
                /* Setting the CBC flag. This is used later for migration check while reading the file */
                CeFileStore.setCbcFlag(filename, status);
            }

        }
        return status;
    }

    /**
     * Returns an empty string when the name is empty, when the file does not exist, and when
     * reading or migrating throws. Callers cannot tell a missing file from an empty one.
     */
    public static String loadFile(String filename)
    {
        String result = "";
        ControlApplication context = ControlApplication.getInstance();

        if (!TextUtils.isEmpty(filename))
        {
            File afile = context.getFileStreamPath(filename);
            if (afile.exists())
            {
                /* Checking if the CBC flag is set. If yes proceed with reading the
                 * file as usual. Otherwise the file is migrated from EE to CE first */
                if (CeFileStore.isCbcFlagSet(filename))
                {
                    result = CeFileStore.readFile(filename);
                }
                else
                {
                    try
                    {
                        Logger3.info(logTag, "Migrating ", filename, " from EE to CE");
                        /* Reading the embedded encrypted version of the file */
                        String readFile = FileUtils2.readStreamToString(context.openFileInput(filename));
                        /* Decrypting the file to get the plain text version */
                        result = CryptoUtils3.decryptHex(readFile);
                        /* Writing the file to CE with a new cbc flag set*/
                        boolean writeFileStatus = CeFileStore.writeFile(filename, result);
                        if (writeFileStatus)
                        {
                            Logger3.info(logTag, filename, " successfully migrated from EE to CE");
                            CeFileStore.setCbcFlag(filename, writeFileStatus);
                        }
                    }
                    catch (FileNotFoundException e)
                    {
                        Logger3.error(logTag, filename, " file not found", e.getMessage());
                    }
                    catch (Exception e)
                    {
                        Logger3.error(logTag, e);
                    }
                }
            }
        }
        return result;
    }


    /**
     * Internal function that uses encryption utility to write the file.
     * Before writing the file this method queries any previous results for keymaterial for the subject file. If no material is found it
     * creates a new one and stores it in the preferences. The subject file if found is overwritten with the new data.
     */
    public static boolean writeFile(String filename, String data)
    {
        Logger3.info(logTag, "Writing CE file: ", filename);
        boolean result = false;
        FileOutputStream fos = null;
        EncryptingOutputStream eos = null;
        try
        {
            ControlApplication context = ControlApplication.getInstance();
            /* opening a file stream for writing to the destination file. It overwrites the file if it exists*/
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            File destFile = context.getFileStreamPath(filename);
            String destFilePath = destFile.getAbsolutePath();

            /* Creating an encryption info object specific to the file that is getting stored */
            EncryptionInfo encrInfo;

            /* Check if we already have a cached version of the key, otherwise get it from database. */
            String cacheKey;
            // On a cache hit, both the preference lookup and the PBKDF2 derivation are skipped.
            if (keyCache.containsKey(filename))
            {
                cacheKey = keyCache.get(filename);
                Logger3.info(logTag, "CEK: " + cacheKey.length() + " found in cache for file: ", filename);
            }
            else
            {
                Logger3.info(logTag, "CEK not found in cache for file: ", filename);

                String timestampSalt = "TIMESTAMP_" + filename;
                /* For the file that is going to be stored we query the preferences for any existing material if there is no existing material we create
                 * a new one and store it.*/
                String timestampValue = context.getAccountService().getPreferences().getString(timestampSalt);
                // A new salt is generated only when none is stored for this name. Rewriting an
                // existing file therefore keeps its salt and derives the same key. The salt is
                // saved before it is used, so readFile can always derive the key again.
                if (TextUtils.isEmpty(timestampValue))
                {
                    timestampValue = CryptoHelper.generateSalt();
                    context.getAccountService().getPreferences().updateString(timestampSalt, timestampValue);
                    Logger3.info(logTag, new String[] { "Storing " + timestampSalt + " of size " + timestampValue.length() + " in UserProfileDao" });
                }
                // readFile must repeat this call with the same encoded key, salt, algorithm name
                // and length. Any difference produces a different key, and the file cannot be
                // decrypted.
                byte[] saltBytes = CryptoHelper.deriveKey(
                        CryptoHelper.getInstance().getEncodedKey(context),
                        timestampValue,
                        "PBKDF2WithHmacSHA1",
                        256);
                // Base64.DEFAULT adds line breaks, including one at the end. readFile encodes with
                // the same flag so that cached and freshly derived key strings stay identical.
                cacheKey = Base64.encodeToString(saltBytes, Base64.DEFAULT);
                keyCache.put(filename, cacheKey);
            }

            // readFile builds the IV in exactly the same way. The two must stay in step.
            String cacheIV = Base64.encodeToString(new byte[16], Base64.DEFAULT);

            /* We can finally create the encryption info object of this particular file using all the key specific data */
            encrInfo = new EncryptionInfo(cacheKey, 0, CipherType.AES_256_CBC_PCKS7, cacheIV);

            /* Opening an outputstream to do the tunneled writing to disk this uses the encrInfo object that
             * we created specifically to the file that is getting written.*/
            eos = new EncryptingOutputStream(fos, destFilePath, DocumentSource.MAAS_FILE, true, encrInfo);
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            eos.write(data.getBytes());
            // The encrypting stream is closed before the underlying file stream, so its final
            // block is written to the file.
            eos.close();
            eos = null;
            fos.close();

            /* At this point we have a file with own keymaterial and padding. We store that padding into the preferences for use during
             * the decryption phase of this same file*/
            String paddingSalt = "PADDING_" + filename;
            // The pad length is read only after the streams are closed. readFile needs this value
            // for the same file name.
            context.getAccountService().getPreferences().putInt(paddingSalt, encrInfo.getPadLength());
            result = true;
        }
        catch (Exception e)
        {
            Logger3.error(logTag, e);
        }
        finally
        {
            closeQuietly(eos);
            closeQuietly(fos);
        }

        return result;
    }

    private static void closeQuietly(java.io.Closeable stream)
    {
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (Exception e)
            {
                Logger3.error(logTag, e);
            }
        }
    }

    /**
     * Internal function that uses encryption utility to read the file.
     * The key material and padding stored for the subject file are used to decrypt it.
     */
    public static String readFile(String filename)
    {
        Logger3.info(logTag, "Reading CE file: ", filename);

        String result = "";

        try
        {
            ControlApplication context = ControlApplication.getInstance();
            /*Rather than using the standard input stream we use a specialized decrypting input stream.*/
            FileInputStream in = context.openFileInput(filename);
            /* For the current file we query the key material that was stored during the storeFile operation,
             * using "TIMESTAMP_" and the filename as the key */

            /* Check if we already have a cached version of the key, otherwise get it from database. */
            String readcipherValue;

            // Key strings come from the same cache that writeFile fills, so a file written earlier
            // in this process skips the derivation.
            if (keyCache.containsKey(filename))
            {
                readcipherValue = keyCache.get(filename);
            }
            else
            {
                String timestampSalt = "TIMESTAMP_" + filename;
                String timestampValue = context.getAccountService().getPreferences().getString(timestampSalt);
                /* We derive the key again in order to reproduce the cipher that was used during storeFile operation for
                 * this same filename*/
                byte[] saltBytes = CryptoHelper.deriveKey(
                        CryptoHelper.getInstance().getEncodedKey(context),
                        timestampValue,
                        "PBKDF2WithHmacSHA1",
                        256);
                readcipherValue = Base64.encodeToString(saltBytes, Base64.DEFAULT);
                keyCache.put(filename, readcipherValue);
            }

            String readIvValue = Base64.encodeToString(new byte[16], Base64.DEFAULT);

            /* Obtaining the same padding that was used for the file that we are reading */
            String paddingSalt = "PADDING_" + filename;
            int padding = context.getAccountService().getPreferences().getInt(paddingSalt);

            /* We finally can create the encryption info object of this particular file using all the key specific data */
            EncryptionInfo decryptEncrInfo = new EncryptionInfo(readcipherValue, padding, CipherType.AES_256_CBC_PCKS7, readIvValue);
            /* Opening a decrypting input stream that is specialized in decrypting the file that is it reading. This uses the
             * constructor that accepts the decrypt encryption object that we created just above.*/
            DecryptingInputStream ein = new DecryptingInputStream(in, true, decryptEncrInfo);
            /* the string value of the file that is getting read is returned*/
            result = FileUtils2.readStreamToString(ein);

        }
        catch (FileNotFoundException e)
        {
            Logger3.error(logTag, filename, " file not found", e.getMessage());
        }
        catch (Exception e)
        {
            Logger3.error(logTag, e);
        }
        return result;
    }

    /**
     * Delete the specified file from CE storage along with the key material related to it.
     */
    public synchronized static boolean deleteFile(String filename)
    {
        Logger3.info(logTag, "Deleting CE file: ", filename);

        /* prepare the names of the preference store keys */
        String cipherKey = "TIMESTAMP_" + filename;
        String paddingKey = "PADDING_" + filename;
        String cbcKey = "CBC_" + filename;

        File deletefilestream = ControlApplication.getInstance().getFileStreamPath(filename);
        /* Try to delete the file only if a file with the specified filename exists.*/
        boolean delStatus = true;
        if (deletefilestream != null && deletefilestream.exists())
        {
            /* delete the specified file and get the result*/
            delStatus = deletefilestream.delete();
        }

        keyCache.remove(filename);

        /* Delete the key material related to this filename*/
        PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferences();
        preferenceStore.removeKey(cipherKey);
        Logger3.info(logTag, new String[] { "Deleting " + cipherKey + " from UserProfileDao" });

        preferenceStore.removeKey(paddingKey);
        preferenceStore.removeKey(cbcKey);
        Logger3.debug(logTag, new String[] { "Deleting " + cbcKey + " from UserProfileDao" });

        return delStatus;
    }

    /**
     * Key material is stored under the file name, so every per-name entry must follow the file.
     * Otherwise the renamed file could not be decrypted. Nothing is moved if the rename on disk
     * fails.
     */
    public synchronized static boolean renameFile(File oldfile, File newfile)
    {
        Logger3.info(logTag, "Renaming CE file ", oldfile.getName(), " to ", newfile.getName());

        /* Rename the file on disk; the key material is moved only if this succeeds. */
        boolean re_value = DeviceUtils.renameFile(oldfile, newfile);
        if (re_value)
        {
            /* prepare the old key names for this file*/
            String oldfilename = oldfile.getName();

            String oldcipherKey = "TIMESTAMP_" + oldfilename;
            String oldpaddingKey = "PADDING_" + oldfilename;
            String oldcbcKey = "CBC_" + oldfilename;

            /* prepare the new key names for this file*/
            String newfilename = newfile.getName();

            String cipherKey = "TIMESTAMP_" + newfilename;
            String paddingKey = "PADDING_" + newfilename;
            String cbcKey = "CBC_" + newfilename;

            // An absent or empty cache value is not carried over. The next read derives the key
            // again from the moved salt.
            String key = keyCache.get(oldfilename);
            keyCache.remove(oldfilename);
            if (!TextUtils.isEmpty(key))
            {
                keyCache.put(newfilename, key);
            }

            PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferences();
            String timestampSalt = preferenceStore.getString(oldcipherKey);
            preferenceStore.removeKey(oldcipherKey);
            Logger3.info(logTag, new String[] { "Deleting " + oldcipherKey + " from UserProfileDao" });

            preferenceStore.updateString(cipherKey, timestampSalt);
            Logger3.info(logTag, new String[] { "Storing " + cipherKey + " of size " + timestampSalt.length() + " in UserProfileDao" });

            int paddingValue = preferenceStore.getInt(oldpaddingKey);
            preferenceStore.removeKey(oldpaddingKey);
            preferenceStore.putInt(paddingKey, paddingValue);

            /* move CBC flag */
            boolean result = preferenceStore.readBoolean(oldcbcKey, false);
            preferenceStore.removeKey(oldcbcKey);
            Logger3.debug(logTag, new String[] { "Deleting " + oldcbcKey + " from UserProfileDao" });

            preferenceStore.updateBoolean(cbcKey, result);
            Logger3.debug(logTag, new String[] { "Storing " + cbcKey + " of value " + result + " in UserProfileDao" });
        }

        return re_value;
    }

    /*Function to check whether a file has corresponding CBC flag set. */
    public static boolean isCbcFlagSet(String filename)
    {
        boolean status = false;
        if (!TextUtils.isEmpty(filename))
        {
            /* creating the CBC key */
            String cbcKey = "CBC_" + filename;
            status = ControlApplication.getInstance().getAccountService().getPreferences().readBoolean(cbcKey, false);
        }
        return status;
    }

    /*Sets a CBC Flag for a file*/
    private static void setCbcFlag(String filename, boolean status)
    {
        // Does nothing for a null or empty name.
        if (!TextUtils.isEmpty(filename))
        {
            /*Setting CBC */
            String cbcKey = "CBC_" + filename;
            ControlApplication.getInstance().getAccountService().getPreferences().updateBoolean(cbcKey, status);
            Logger3.info(logTag, new String[] { "Storing " + cbcKey + " of value " + status + " in UserProfileDao" });
        }
    }
}
