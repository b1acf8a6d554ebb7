/*
 * Appends each given query to a text file in the working folder, prefixed with a timestamp and
 * followed by a dashed separator. Once that file exceeds maxFileSizeInBytes, the next write
 * truncates it, so the log restarts instead of growing without bound. The newInstance singleton
 * holds no state, and writeToFile is static and works without it.
 */
package gr.mivilin.databasecommunication;

import android.os.Environment;

import gr.mivilin.extras.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommunicationWithWSReporter {
	
	//singleton
	private static CommunicationWithWSReporter sConfiguration;
	
	//file name to store database querries
	private static String FILENAME = "DatabaseQuerries.txt";
	
	//maximum size of the file in bytes
	private static long maxFileSizeInBytes = 20480000;

	public CommunicationWithWSReporter(int modeEnableDisable) {
	}

	public static CommunicationWithWSReporter newInstance(int modeEnableDisable) {
		if (sConfiguration == null){
			sConfiguration = new CommunicationWithWSReporter(modeEnableDisable);
		}
		
		return sConfiguration;
	}

	public static void writeToFile(String query){
		try {
			File databaseQuerriesFile = new File(Utils.getWorkingFolderAbsolutePath(),FILENAME);
			
			FileOutputStream fos;
			// For example, a 21,000,000-byte file is over the 20,480,000-byte limit, so it opens
			// with append false and the new entry becomes its only content.
			if(databaseQuerriesFile.exists() && databaseQuerriesFile.length() > maxFileSizeInBytes){
				//recreate file
				fos = new FileOutputStream(databaseQuerriesFile, false);
			}else{
				//create new
				fos = new FileOutputStream(databaseQuerriesFile, true);
			}
			
			String DateToStr = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
			
			try {
				fos.write(("- "+DateToStr+": ").getBytes());
				fos.write((query + "\n ----------------------------------------------").getBytes());
				fos.flush();
			} finally {
				fos.close();
			}
		}catch (IOException ioe){
			// A failed write is dropped: after a 100 ms pause the method returns without retrying
			// or reporting.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	private static String getExternalMemoryAbsolutePath(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return Environment.getExternalStorageDirectory().getAbsolutePath();
        }else{          
        	return null;
        }
	}
}
