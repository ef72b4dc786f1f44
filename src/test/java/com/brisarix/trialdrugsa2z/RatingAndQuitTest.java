/*
 * Checks when the rating prompt appears at launch, what its three buttons write to the
 * preferences, and that pressing back on the main screen asks before quitting. prompts seeds the
 * launch counter and the date of the last prompt, and it hides the trial notice so that notice
 * cannot be the activity started. It then launches and reports whether RateDrugA2Z was started.
 */
package com.brisarix.trialdrugsa2z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Screens;

@RunWith(RobolectricTestRunner.class)
public class RatingAndQuitTest extends AppFlow {

	/**
	 * ISO yyyy-MM-dd text, the same form the tests use to write RatingLastPrompt_Date.
	 */
	private static final String TODAY = LocalDate.now().toString();

	/** Launches the app after the given count and date of the rating prompt; true if it prompts. */
	private boolean prompts(long count, int daysAgo) throws Exception {
		// HideTrialPrompt keeps the trial notice out of the started activities, so the one read
		// next is the rating screen or nothing.
		prefs().edit().putLong("RatingLastPrompt_Count", count)
				.putString("RatingLastPrompt_Date", LocalDate.now().minusDays(daysAgo).toString())
				.putBoolean("HideTrialPrompt", true).commit();
		Intent next = shadowOf(launch()).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(RateDrugA2Z.class.getName());
	}

	@Test
	public void theRatingPromptComesAfterSevenLaunchesAndThreeDaysUnlessHidden() throws Exception {
		// Each launch adds one to the count, and the prompt needs a count of 7 and 3 days. So 5+1
		// fails on the count, 6+1 at 2 days fails on the date, and 6+1 at 3 days prompts.
		assertFalse(prompts(5, 30));
		assertFalse(prompts(6, 2));
		assertTrue(prompts(6, 3));
		assertEquals(7, prefs().getLong("RatingLastPrompt_Count", 0));
		prefs().edit().putBoolean("HideRatePrompt", true).commit();
		// Once HideRatePrompt is set, neither a count of 20 nor 30 days brings the prompt back.
		assertFalse(prompts(20, 30));
	}

	@Test
	public void rateLaterAndNoThanksKeepTheirRules() {
		RateDrugA2Z rate = Robolectric.setupActivity(RateDrugA2Z.class);
		prefs().edit().putLong("RatingLastPrompt_Count", 9).commit();
		// button2 resets the count to 0 and stamps today's date, but leaves the prompt enabled and
		// starts nothing.
		rate.findViewById(R.id.button2).performClick();
		assertEquals(0, prefs().getLong("RatingLastPrompt_Count", -1));
		assertEquals(TODAY, prefs().getString("RatingLastPrompt_Date", null));
		assertFalse(prefs().getBoolean("HideRatePrompt", false));
		assertNull(shadowOf(rate).getNextStartedActivity());

		RateDrugA2Z noThanks = Robolectric.setupActivity(RateDrugA2Z.class);
		// button3 hides the prompt and closes the screen without starting anything.
		noThanks.findViewById(R.id.button3).performClick();
		assertTrue(prefs().getBoolean("HideRatePrompt", false));
		assertNull(shadowOf(noThanks).getNextStartedActivity());
		assertTrue(noThanks.isFinishing());

		// The flag is cleared again so that button1's write can be seen to set it.
		prefs().edit().putBoolean("HideRatePrompt", false).commit();
		RateDrugA2Z rateNow = Robolectric.setupActivity(RateDrugA2Z.class);
		rateNow.findViewById(R.id.button1).performClick();
		assertTrue(prefs().getBoolean("HideRatePrompt", false));
		assertEquals("market://details?id=com.brisarix.trialdrugsa2z",
				shadowOf(rateNow).getNextStartedActivity().getDataString());
	}

	@Test
	public void backOnTheMainScreenAsksBeforeQuitting() throws Exception {
		MainActivity main = mainScreen();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to quit ?", shadowOf(ask).getMessage().toString());
		// The negative answer dismisses the dialog and the main screen keeps running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.settle();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
	}
}
