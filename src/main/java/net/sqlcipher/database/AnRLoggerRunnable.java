/*
 * Appends one lock-wait report, prepared by DebugRentrantLock, to a text file on external storage.
 * The file name carries that class's per-process timestamp, and the task runs on the lock's
 * single-thread executor.
 */
package net.sqlcipher.database;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class AnRLoggerRunnable implements Runnable {

	/**
	 * Static, so writes from every instance in the process are serialized on one monitor.
	 */
	private static Object synLock = new Object();
	
	private String name = "";
	String anrHorrorBufferString = "";
	
	public AnRLoggerRunnable(String name) {
		super();
		this.name = name;
	}

	@Override
     public void run() {
		synchronized(synLock){
		FileWriter writer = null;
		try {
			   // An empty or null report means nothing was set, so no file is opened.
			   if(TextUtils.isEmpty(anrHorrorBufferString)){
			         return;
			   }
			   Log.v("DebugRentrantLock", "Writing thread is:"+name);
			   Log.v("DebugRentrantLock", anrHorrorBufferString);
		      String answer = anrHorrorBufferString.toString();
		       File f = new File("/mnt/sdcard/anr_exampleapp_"+ DebugRentrantLock.PROCESS_SPECIFIC_NAME+".txt");
		       // Passing true opens in append mode, so reports from successive waits accumulate in
		       // the same file.
		       writer = new FileWriter(f,true);
		       writer.write("Writing thread is:"+name);
		       writer.write(answer);
		     
		    } catch(IOException e) {
		       Log.e("DebugRentrantLock", "writing to buffer failed");
		    } finally {
		    	if(writer!=null){
		    		try {
						writer.close();
					} catch (IOException e) {
						 
					}
		    	}
		      
		    }

		
	}
	
	}
}
