/*
 * Checks the launcher activity DrugsA2Z in four starts. A first start downloads the database and
 * goes to the disclaimer, and a start after acceptance goes straight to the main screen. The other
 * two starts show an alert, one with no active network and one with the server not answering.
 * start opens the launcher intent, checks that the splash finished itself, and returns the intent
 * it started.
 */
package com.brisarix.trialdrugsa2z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Screens;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppFlow {

	private Intent start() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Screens.open(launcher);
		assertTrue(splash instanceof DrugsA2Z);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartDownloadsTheDatabaseAndOpensTheDisclaimer() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		DrugsA2Z splash = Robolectric.buildActivity(DrugsA2Z.class, launcher).setup().get();
		// the splash screen is up before the download, which runs in the background
		assertFalse(app.getDatabasePath(DBHelper.DBName).exists());
		// The started intent and the database file are read only after Screens.settle returns.
		Screens.settle();
		Intent next = shadowOf(splash).getNextStartedActivity();

		assertEquals(disclaimer.class.getName(), next.getComponent().getClassName());
		assertEquals("TRIAL", next.getStringExtra("ver"));
		// The server's FetchFT resource must return the issued app id as a one-element JSON array,
		// the same id the splash passed on as app_id.
		try (InputStream issued = new URL("http://www.appserver.example/appdrugidx/myapp/" + DBHelper.FetchFT).openStream()) {
			assertEquals("[\"" + next.getStringExtra("app_id") + "\"]", new Scanner(issued).nextLine());
		}
		// The database is opened read-only, so the check leaves the downloaded file as it was.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DBHelper.DBName).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// The downloaded DRUGS table must have a row with MajorID "Y", and the first such row must
		// be PARACETAMOL.
		Cursor drugs = db.rawQuery("SELECT Name FROM DRUGS WHERE MajorID = ?", new String[] { "Y" });
		assertTrue(drugs.moveToFirst());
		assertEquals("PARACETAMOL", drugs.getString(0));
		db.close();
	}

	@Test
	public void startAfterTheDisclaimerWasAcceptedOpensTheMainScreen() throws Exception {
		app.getSharedPreferences(DBHelper.App_Pref_File_Name, 0).edit().putBoolean("Disclaimer", true).commit();
		Intent next = start();

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("TRIAL", next.getStringExtra("ver"));
		// app_id must be one or more digits and nothing else.
		assertTrue(next.getStringExtra("app_id").matches("\\d+"));
	}

	@Test
	public void startWithoutANetworkShowsTheAlert() throws Exception {
		// With no active network, the launcher's alert message is checked only by how it starts.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();

		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message.startsWith("No Internet Connection Available"));
	}

	@Test
	public void startWithTheServerUnreachableSaysSoInsteadOfWaiting() throws Exception {
		// With every request dropped, the splash shows the connection alert and starts no other
		// screen.
		goOffline();
		Activity splash = Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertEquals("Couldn't connect to the server. Check your Internet Connection and try again", message);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
