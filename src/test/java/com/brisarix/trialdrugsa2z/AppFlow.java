package com.brisarix.trialdrugsa2z;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.Screens;

/** Starts the app as a user does, past an accepted disclaimer, against the stand-in servers. */
abstract class AppFlow {

	private static int devices;
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void newDevice() throws Exception {
		Screens.prepare();
		// each test is a new device to the trial server
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + ++devices);
	}

	/** From here to the test's end the stand-in servers drop each request unanswered, as with a lost connection. */
	static void goOffline() {
		System.setProperty("standin.offline", "true");
	}

	@After
	public void backOnline() {
		System.clearProperty("standin.offline");
	}

	/** A launch of the app, up to its main screen, with what that screen started still to be read. */
	MainActivity launch() throws Exception {
		prefs().edit().putBoolean("Disclaimer", true).commit();
		Activity splash = Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return (MainActivity) Screens.open(shadowOf(splash).getNextStartedActivity());
	}

	MainActivity mainScreen() throws Exception {
		MainActivity main = launch();
		while (shadowOf(main).getNextStartedActivity() != null) {
			// a first launch also opens the trial notice: these tests go on past it
		}
		return main;
	}

	/** Types into a screen's search field and taps its search button. */
	static void search(Activity screen, String typed) {
		((AutoCompleteTextView) screen.findViewById(R.id.autocomplete_country)).setText(typed);
		screen.findViewById(R.id.search).performClick();
	}

	/** From the main screen, in the given mode, searches for the typed name and opens the screen it leads to. */
	<T extends Activity> T lookUp(int mode, String typed, Class<T> screen) throws Exception {
		MainActivity main = mainScreen();
		main.findViewById(mode).performClick();
		search(main, typed);
		return next(main, screen);
	}

	android.content.SharedPreferences prefs() {
		return app.getSharedPreferences(DBHelper.App_Pref_File_Name, 0);
	}

	/** Checks that the intent opens that screen for the item with that id. */
	static void assertOpens(Intent intent, Class<? extends Activity> screen, String id) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("xyz"));
	}

	/** The screen that the activity started last, checked by class, opened and settled. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return (T) Screens.open(intent);
	}
}
