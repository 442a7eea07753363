package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File Utility.
 * 
 */
public class FileUtils2 {

	private static final String logTag = DeviceUtils.getSimpleClassName(FileUtils2.class);

	/**
	 * Retrieves the content of a file and returns in the form of a String.
	 * 
	 * @param file
	 *            file which will be read
	 * @return The contents of the file as a string.
	 */
	public static String readFileToString(File file) {
		String response = "";
		try {
			response = readStreamToString(new FileInputStream(file));
		} catch (Exception e) {
			Logger3.error(logTag, e);
		}
		return response;
	}

	/**
	 * Retrieves the contents of an InputStream object and returns in the form
	 * of a String. The stream is closed afterwards.
	 * 
	 * @param iStream
	 *            InputStream object which will be read.
	 * @return The contents of the stream as a String.
	 */
	public static String readStreamToString(InputStream iStream) {
		byte[] buffer = new byte[8192];
		StringBuffer str = new StringBuffer();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int bytesRead = 0;
		try {
			while ((bytesRead = iStream.read(buffer)) != -1) {
				bytes.write(buffer, 0, bytesRead);
			}
		} catch (Exception e){
		    Logger3.error(logTag, e);
		} finally {
			try {
				iStream.close();
			} catch (IOException e) {
				Logger3.error(logTag, e);
			}
		}
		str.append(new String(bytes.toByteArray()));
		return str.toString();
	}

	/**
	 * Recursively delete folder or a file.
	 * 
	 * @param fileOrDirectory
	 *            Directory or A file object.
	 * @return number of files deleted.
	 */
	public static int deleteRecursively(File fileOrDirectory) {
		int delCtr = 0;
		if (fileOrDirectory.listFiles() != null) {
			if (fileOrDirectory.listFiles().length != 0) {
				for (File child : fileOrDirectory.listFiles()) {
					delCtr += deleteRecursively(child);
				}
				fileOrDirectory.delete();
			} else {
				int incrementer = 0;
				if (fileOrDirectory.isFile()) {
					incrementer = 1;
				}
				fileOrDirectory.delete();
				delCtr = delCtr + incrementer;
			}
		} else {
			int incrementer = 0;
			if (fileOrDirectory.isFile()) {
				incrementer = 1;
			}
			fileOrDirectory.delete();
			delCtr = delCtr + incrementer;
		}
		return delCtr;
	}

}
