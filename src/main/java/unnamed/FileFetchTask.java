/*
 * Fetches a file through Glide's download cache on an AsyncTask and copies it to a chosen
 * destination, reporting the outcome to a ResultReceiver. doInBackground blocks on Glide's future
 * off the main thread, and then copyFile copies the cached file. onPostExecute, on the main
 * thread, turns the boolean into result code 1 for success or 2 for failure.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.ResultReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;

public class FileFetchTask extends AsyncTask<Void, Void, Boolean> {
	private String fileKey;
	private File destFile;
	private ResultReceiver resultReceiver;
	private Context context;
	
	public FileFetchTask(String fileKey,Context context,File destFile,
			ResultReceiver resultReceiver) {
		this.fileKey = fileKey;
		this.context = context;
		this.destFile = destFile;
		this.resultReceiver = resultReceiver;
	}
	
	@Override
	protected Boolean doInBackground(Void... nothing) {
		// Stays false when Glide's future is null or the wait is interrupted or fails, so
		// onPostExecute sends code 2.
		Boolean returnVal = false;
		try {
			FutureTarget<File> fileFuture = Glide.with(context).load(fileKey).downloadOnly(-1,-1);
			if (fileFuture != null) {			
				File blobFile = fileFuture.get();
				// clear releases the Glide request once the cached file has been obtained, and the
				// copy reads that file afterwards.
				fileFuture.clear();
				returnVal = copyFile(blobFile.getPath(),destFile);
			} else {
				returnVal =  false;
			}
		} catch (InterruptedException e) {
			Logger3.warn(logTag,"InterruptedException for file ",fileKey,e.getMessage());
		} catch (ExecutionException e) {
			Logger3.warn(logTag,"ExecutionException for file ",fileKey,e.getMessage());
		}
		return returnVal;
	}

	private boolean copyFile(String filePath, File dstFile) {
		boolean success = true;
		File src = new File(filePath);
		InputStream inputStream = null;
		OutputStream outputStream = null;
		// Creates the destination when missing and gives up with false if that fails. An existing
		// file is overwritten, since FileOutputStream truncates it.
		if (!dstFile.exists()) {
			try {
				dstFile.createNewFile();
			} catch (IOException e) {
				Logger3.error(logTag, e, "exception in create file " + dstFile);
				return false;
			}
		}
		try {
			inputStream = new FileInputStream(src);
			outputStream = new FileOutputStream(dstFile);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = inputStream.read(buf)) > 0) {
				outputStream.write(buf, 0, len);
			}
		} catch (IOException e) {
			Logger3.error(logTag, e, "IOException while copying file to "
					+ dstFile);
			success = false;
		} finally {
			// close the streams
			try {
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
				Logger3.error(logTag, e, "IOException in closing stream");
			}
		}
		return success;
	}
	
	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		// A null receiver means nobody is told. The result Bundle is always null, so only the code
		// carries the outcome.
		if(resultReceiver != null) {
			if(result){
				//We successfully fetched the file
				resultReceiver.send(1, null);
			}else{
				//Error fetching file
				resultReceiver.send(2, null);
			}	
		}
	}
	
	private static final String logTag = FileFetchTask.class.getSimpleName();
}
