/*
 * Splash screen that makes sure the drug database is present, fetches an app id from a web server,
 * then moves on to the disclaimer or the main screen. onCreate builds a DBHelper, which sets the
 * static DBPath read by checkDbExists, checks the network and starts LongRunningGetIO. The task
 * downloads the database in the background when it cannot be opened and performs an HTTP GET for
 * the app id. On the UI thread, onPostExecute checks again that the database opens, parses the
 * JSON reply and starts the next activity with the version and app id, or shows a failure dialog.
 */
package com.brisarix.trialdrugsa2z;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class DrugsA2Z extends Activity {

	DBHelper db;

	String DATABASE_NAME = "DRUGIDX.db";
	String DATABASE_PATH;
	SQLiteDatabase newDB = null;
	String ab = null;
	String app_id = null;
	String AppVersion = null;
	String Encode = "";
	String App_Id = DBHelper.FetchFT;
	String App_type = DBHelper.AppType;
	boolean netConnection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen);

		// Must come before the task starts: it sets DBHelper.DBPath and currentContext, which
		// checkDbExists and downloadDbData rely on.
		db = new DBHelper(this);
		
		StringBuffer sb = new StringBuffer();
		for (int x = 0; x < 4; x++) {
			// Each character is 97 plus a value from 0 to 25, so 'a' to 'z'; e.g. a random 0.5
			// gives 13, which is 110, 'n'.
			sb.append((char) ((int) (Math.random() * 26) + 97));
		}
		Encode = sb.toString();

		netConnection = CheckNetConnectivity();

		// The dialog does not halt onCreate; the task below still starts. Close sends the user
		// home and kills the process.
		if (!netConnection) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(DBHelper.APP_TITLE);
			builder1.setIcon(R.drawable.alert_3);

			builder1.setCancelable(false);
			builder1.setMessage("No Internet Connection Available. Check your Internet Connection and try again");
			builder1.setPositiveButton("Close",	new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int id) {
							Intent Intent2 = new Intent(
									Intent.ACTION_MAIN);
							Intent2.addCategory(Intent.CATEGORY_HOME);
							Intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(Intent2);
							android.os.Process.killProcess(android.os.Process
									.myPid());
							finish();

						}
					});

			AlertDialog alert1 = builder1.create();
			alert1.show();

		}

		new LongRunningGetIO().execute();

	}
	
	
	/**
	 * Same read-only open probe as in DBHelper, using the path that the DBHelper constructor set.
	 */
	private boolean checkDbExists()
	{	SQLiteDatabase checkDB = null;
	
		try
		{
			checkDB = SQLiteDatabase.openDatabase(DBHelper.DBPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e)
		{}
		if (checkDB != null) checkDB.close();
		return  checkDB == null? false:true;
	}	

	// Tells the user that the database or the app id could not be fetched; without a connection the
	// alert of onCreate already shows.
	private void ShowFailure() {
		if (netConnection) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(DBHelper.APP_TITLE);
			builder1.setIcon(R.drawable.alert_3);
			builder1.setCancelable(false);
			builder1.setMessage("Couldn't connect to the server. Check your Internet Connection and try again");
			builder1.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});
			builder1.create().show();
		}
	}

	private boolean CheckNetConnectivity() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when there is no network, which counts as not
		// connected.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	// ...................................Asynchronus Task to download a missing database, get the App
	// Id from the server and open the next screen...............................//

	private class LongRunningGetIO extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params)

		{
			boolean dbExists =checkDbExists();
			
			 // Downloads only when the database cannot be opened; downloadDbData already catches
			 // its own I/O errors.
			 if (!dbExists)
			 {
				 try {
					DBHelper.downloadDbData();
				  }
				catch (Exception ex) {
					ex.printStackTrace();
				}
			 }

			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();

			// App_Id comes from DBHelper.FetchFT and forms the last path segment.
			HttpGet httpGet = new HttpGet(
					"http://www.appserver.example/appdrugidx/myapp/"		
							+ App_Id);


			String text = null;
			try {
				HttpResponse response = httpClient.execute(httpGet,
						localContext);

				HttpEntity entity = response.getEntity();

				text = EntityUtils.toString(entity);

			} catch (Exception e) {
				// On failure the exception's message replaces the body; text that is not JSON then
				// fails parsing in onPostExecute, and a null message skips everything there,
				// leaving the splash open.
				return e.getLocalizedMessage();
			}

			return text;
		}

		@Override
		protected void onPostExecute(String results) {
			// Checked again on the UI thread, since the download may have failed quietly.
			if (!checkDbExists()) {
				ShowFailure();
				return;
			}
			try {
				if (results != null) {
					JSONArray jArray = new JSONArray(results);
					String listdata[] = new String[jArray.length()];
					// join quotes string values, so ["42","x"] gives "\"42\",\"x\""; Tets[0] is
					// "\"42\"", and the two steps below make it " 42 " and then "42".
					String Tets[] = (jArray.join(",").split(","));       //Tets array holds the values returned by the server

					app_id = Tets[0].toString().replace("\"", " ");
					app_id = app_id.trim();

					AppVersion = DBHelper.AppType;

					final Bundle bndl = new Bundle();

					bndl.putString("ver", AppVersion);
					bndl.putString("app_id", app_id);

					SharedPreferences prefs = getSharedPreferences(
							DBHelper.App_Pref_File_Name, MODE_PRIVATE);
					// Defaults to false, so the disclaimer is shown until that preference is set
					// to true.
					Boolean Disclaimer = prefs.getBoolean("Disclaimer", false);


					if (!Disclaimer) {
						Intent intent2 = new Intent(DrugsA2Z.this, disclaimer.class);
						intent2.putExtras(bndl);
						startActivityForResult(intent2, 0);

					} else {
						Intent intent2 = new Intent(DrugsA2Z.this,	MainActivity.class);
						intent2.putExtras(bndl);
						startActivityForResult(intent2, 0);

					}

					// The splash closes right after starting the next screen, so going back does
					// not return here.
					finish();

				}
			} catch (JSONException e) {
				e.printStackTrace();
				ShowFailure();
			}
		}
	}
}
