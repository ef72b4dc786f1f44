/*
 * Drives the about screen and the disclaimer screen under Robolectric, and checks what each tap
 * writes to the app's shared preferences and which activity it starts. Each test builds a fresh
 * activity and clicks views found by id. It then reads the preferences file named by
 * DBHelper.App_Pref_File_Name and the shadow's queue of started intents.
 */
package com.brisarix.trialdrugsa2z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutAndDisclaimerTest {

	/**
	 * Mode 0 is private mode on the same file the app writes, so the asserts see the app's
	 * committed values.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(DBHelper.App_Pref_File_Name, 0);
	}

	@Test
	public void reviewRecordsTheRatingAndOpensTheStoreListing() {
		aboutus about = Robolectric.setupActivity(aboutus.class);
		about.findViewById(R.id.review).performClick();

		// A review tap hides the rating prompt and resets the launch counter to 0. The -1 default
		// would show up if that write were missing.
		assertTrue(prefs().getBoolean("HideRatePrompt", false));
		assertEquals(0, prefs().getLong("RatingLastPrompt_Count", -1));
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.brisarix.trialdrugsa2z", market.getDataString());
		assertTrue(about.isFinishing());
	}

	@Test
	public void reviewWithoutAStoreAppShowsTheAlert() {
		// checkActivities(true) makes startActivity throw for an intent that no installed activity
		// resolves, so the market intent fails and the screen must show its alert.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		aboutus about = Robolectric.setupActivity(aboutus.class);
		about.findViewById(R.id.review).performClick();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Couldn't launch the Google App Market.", shadowOf(alert).getMessage().toString());
		// The rating prompt stays hidden even though the store launch failed.
		assertTrue(prefs().getBoolean("HideRatePrompt", false));
	}

	@Test
	public void closeFinishesTheAboutScreen() {
		aboutus about = Robolectric.setupActivity(aboutus.class);
		// Clicking divider311 finishes the about activity.
		about.findViewById(R.id.divider311).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void acceptIsEnabledOnlyWhileTheBoxIsTickedAndOpensTheMainScreen() {
		// The ver and app_id extras go in here so the test can check that the disclaimer forwards
		// them unchanged to the main screen.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), disclaimer.class)
				.putExtra("ver", "TRIAL").putExtra("app_id", "7301");
		disclaimer screen = Robolectric.buildActivity(disclaimer.class, start).setup().get();
		Button accept = (Button) screen.findViewById(R.id.accept);
		CheckBox box = (CheckBox) screen.findViewById(R.id.condition);

		// Accept follows the checkbox both ways: disabled at start, enabled when ticked, disabled
		// again when unticked. Toggling the box alone never records acceptance.
		assertFalse(accept.isEnabled());
		box.setChecked(true);
		assertTrue(accept.isEnabled());
		box.setChecked(false);
		assertFalse(accept.isEnabled());
		assertFalse(prefs().getBoolean("Disclaimer", false));

		box.setChecked(true);
		accept.performClick();
		// Only the accept click stores Disclaimer=true, which a later launch reads to go straight
		// to the main screen.
		assertTrue(prefs().getBoolean("Disclaimer", false));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("TRIAL", next.getStringExtra("ver"));
		assertEquals("7301", next.getStringExtra("app_id"));
		assertTrue(screen.isFinishing());
	}
}
