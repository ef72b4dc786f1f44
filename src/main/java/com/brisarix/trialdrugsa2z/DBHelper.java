/*
 * Opens a prebuilt SQLite database that the helper itself never creates or upgrades, and fetches
 * that database over FTP when asked. The constructor stores the context and the database path in
 * static fields, and the static methods downloadDbData and unzip read them, so a DBHelper must be
 * built before either is called. downloadDbData saves a zip into the cache directory, unzip
 * extracts its file entry beside it under DBName, and the extracted file is then moved over
 * DBPath. The class also holds app-wide constants: table names, text colours, page size and prompt
 * thresholds.
 */
package com.brisarix.trialdrugsa2z;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class DBHelper extends SQLiteOpenHelper
{
	
	public static String DBName = "DRUGIDX.db";
	/**
	 * Handed to SQLiteOpenHelper; raising it leads to onUpgrade, which is empty, so the file's
	 * contents stay as they are.
	 */
	public static final int version = 50;
	public SQLiteDatabase DB;
	String myPath = null;
	public SQLiteDatabase myDataBase = null;
	public static String DBPath;
	/**
	 * Static and replaced by every construction; downloadDbData and unzip resolve the cache
	 * directory through it.
	 */
	public static Context currentContext;
	public static final String Package_Name_Trial = "com.brisarix.trialdrugsa2z";
	public static final String Package_Name_Full = "com.brisarix.drugsa2z";
	
	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	public static final long ONE_DAY = 24 * 60 * 60 * 1000;
	public static final int RECORD_PER_PAGE = 200;
	public static String App_Pref_File_Name = "Da2zPrefs";
	public static final int RATINGMSG_PROMPT_LAUNCHES = 7;
	public static final int RATINGMSG_PROMPT_DAYS = 3;

	public static final int TRIAL_PROMPT_LAUNCHES = 200;
	public static final int TRIAL_PROMPT_DAYS = 90;
	public static final int TRIALMSG_PROMPT_LAUNCHES = 10;
	public static final int TRIALMSG_PROMPT_DAYS = 5;
	
	public static  String AppType="TRIAL";
		
	public static  String FetchFT="YOUR_APP_ID";
	
	public static String APP_TITLE = "Trial Drugs A2Z";

	public static String BrandTable = "BRANDS";
	public static String DrugTable = "DRUGS";
	
	public static String BrandsTrial = "BrandsTrial";
	public static String DrugsTrial = "DrugsTrial";
	
	public static String GroupTable = "Groups";

	public static String CompanyTable = "Company";
	
	public static String Color_Safe = "#ff026704";
	public static String Color_Unsafe = "#fffb0000";
	public static String Color_Uncertain = "#ff1c2f80";
	public static String Color_Careful = "#ff72336b";
	public static String Color_Normal = "#ff000000";

	private static String host = "files.example";
	private static String user = "YOUR_FTP_USER";
	private static String pswd = "YOUR_FTP_PASSWORD";
	
	
	public DBHelper(Context context)
	{

		super(context, DBName, null, version);

		currentContext = context;

		// Both branches give the same path from getDatabasePath, whatever AppType holds.
		if (AppType.equals("FULL")) {
			DBPath = currentContext.getDatabasePath(DBName).getPath();
		} else {
			DBPath = currentContext.getDatabasePath(DBName).getPath();

		}

		createDatabase();
	}
	
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
	}
	
	/**
	 * Only probes the file and drops the boolean, so constructing a DBHelper never downloads
	 * anything.
	 */
	private void createDatabase()
	{
		checkDbExists();
	}

	/**
	 * A missing or unreadable file makes openDatabase throw, leaving checkDB null and the result
	 * false; an opened database is closed at once, so this tests only whether it opens.
	 */
	private boolean checkDbExists()
	{
		SQLiteDatabase checkDB = null;
		
		try
		{
			checkDB = SQLiteDatabase.openDatabase(DBHelper.DBPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e){}
		
		if (checkDB != null) checkDB.close();
		return  checkDB == null? false:true;
	}
	
	
	
	public static void downloadDbData() {

		 // permitAll lifts StrictMode's checks for the calling thread, so the blocking FTP calls
		 // below are not flagged even on the main thread.
		 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy); 
		    
		 FTPClient ftpClient = new FTPClient();
		 try {
		   ftpClient.connect(host);

		   boolean login = ftpClient.login(user, pswd);
		   // A refused login fetches nothing; the finally block still disconnects.
		   if (login) {
		    
		    // Passive mode has the client open the data connection, and binary type keeps the
		    // zip's bytes unaltered.
		    ftpClient.enterLocalPassiveMode();
		    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		    ftpClient.changeWorkingDirectory("/Data_Bkp/data_base/");

		    String remoteFilePath = "/Data_Bkp/data_base/DRUGSA2Z.zip";
		    boolean result;
		    try {
		     
		     File path = currentContext.getCacheDir();
		        if(!path.exists())
		        {path.mkdirs();}
		     
		     File filewithdata = new File(path, "DRUGSA2Z.zip");

		        FileOutputStream fos = new FileOutputStream(filewithdata);
		        // retrieveFile returns false when the transfer fails; the existing database is
		        // then left untouched.
		        result = ftpClient.retrieveFile(remoteFilePath, fos);
		        fos.close();
		     
		     
		        if (result) {
		    	 
		    	 // unzip writes every file entry to cacheDir/DBName, which is the databasefile
		    	 // moved below.
		    	 unzip("DRUGSA2Z.zip", path.toString());
		    	 
		    	 File fdb = new File(DBPath);
		    	 
		    	  File databasefile = new File(path, "/" + DBName);
		    	 
		    
		    	  // The old database is removed first because FileUtils.moveFile refuses a
		    	  // destination that already exists.
		    	  if(fdb.exists())
		          {
		        	  fdb.delete();
		          }
		    	  
		    	  FileUtils.moveFile(databasefile, fdb);
		 
		    	  filewithdata.delete();
		    	  if(databasefile.exists())
		          {databasefile.delete();}
		       
		    	  File file = new File(path.toString() + "/DRUGSA2Z.zip");
		     
		       		file.delete();

		       		File file2 = new File(path.toString() + "/DRUGSA2Z");
		       		file2.delete();
		       
		      
		       Log.v("Download Database", "Success");
		        }
		     
		        // Reached only after a successful login and no IOException.
		        ftpClient.logout();
		        ftpClient.disconnect();

		        
		     
		     
		    } catch (IOException e) {
		     e.printStackTrace();
		    }
		   }
		 } catch (Exception e) {
			 e.printStackTrace();
		 } finally {
			 try {
				 ftpClient.disconnect();
			 } catch (IOException e) {
				 e.printStackTrace();
			 }
		 }
	}
	
	 /**
	  * The zip is read from the cache directory by name, not from _targetLocation, which only
	  * receives created folders.
	  */
	 public static void unzip(String _zipFile, String _targetLocation) throws IOException {
		 
		    //create target location folder if not exist
		    dirChecker(_targetLocation);

		    try {
		    	
		    	  File path = currentContext.getCacheDir();
		    	  
		    	  File filedata= new File(path,_zipFile);
		    	  
		         FileInputStream fin = new FileInputStream(filedata);
		         ZipInputStream zin = new ZipInputStream(fin);
		         ZipEntry ze = null;
		         
		         

		         while ((ze = zin.getNextEntry()) != null) {

		            //create dir if required while unzipping
		            if (ze.isDirectory()) {
		                dirChecker(ze.getName());
		            } 
		                    else 
		            {
		            	
		            	// Strips everything from the last slash to get the entry's folder, e.g.
		            	// "a/b/DRUGIDX.db" gives "a/b", appended to _targetLocation with no
		            	// separator.
		            	String std = ze.getName().replace(ze.getName().substring(ze.getName().lastIndexOf("/"),ze.getName().length()), "");
		            	
		            	dirChecker(_targetLocation+ std);
		            	
				       
		            	// every file entry is written as the database file next to the zip
		            	FileOutputStream fout = new FileOutputStream(path+"/" + DBName);

		                // Copies the entry one byte at a time until read returns -1 at its end;
		                // several file entries would each overwrite the same output, leaving the
		                // last.
		                for (int c = zin.read(); c != -1; c = zin.read()) {
		                    fout.write(c);
		                }

		                zin.closeEntry();
		                fout.close();
		            }

		         }
		         zin.close();
		        } 
		        catch(Exception e) {
		            // Any failure is printed and rethrown as an IOException, which downloadDbData
		            // catches.
		            System.out.println(e);
		            throw new IOException(e);
		        }

		   }

		 /**
		  * mkdirs also makes missing parents; its result is not checked.
		  */
		 public static void dirChecker(String sfile) {
		        File f = new File(sfile);

		        if(!f.isDirectory()) 
		        {
		            f.mkdirs();
		        }

		      }
	
}
