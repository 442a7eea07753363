package unnamed;

import android.content.Context;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Encrypts the data and writes it to private application files.
 */
public class PrivateFileStore {
	private static final String logTag = DeviceUtils.getSimpleClassName(PrivateFileStore.class);
	
	/**
	 * Encrypts the data and writes it to the given private file.
	 * 
	 * @param fileName
	 * @param data
	 * @return true if the file was written
	 */
	public static boolean writeFile(String fileName, String data) {
		boolean success = false;
		FileOutputStream fos;
		try {
			fos = ControlApplication.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
			String encryptedData = CryptoUtils3.encryptHex(data);
			fos.write(encryptedData.getBytes());
			fos.close();
			success = true;
		} catch (Exception e) {
			Logger3.error(logTag, e);
		}
		return success;
	}
	
	/**
	 * Reads the given private file and decrypts its content with the given key.
	 */
	public static String readFile(String fileName, byte[] keyBytes) {
		String fileContent = "";
		try {
			FileInputStream fis = ControlApplication.getInstance().openFileInput(fileName);
			String encryptedContent = FileUtils2.readStreamToString(fis);
			fileContent = CryptoUtils3.decryptWithRawKey(encryptedContent, keyBytes);
		}catch(FileNotFoundException fne) {
			Logger3.error(logTag, fileName, " file not found");
		}catch(Exception e) {
			Logger3.error(logTag, e);
		}
		return fileContent;
	}
}
