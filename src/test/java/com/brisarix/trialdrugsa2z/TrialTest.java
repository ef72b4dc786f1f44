/*
 * Checks the trial limits and the trial notice screen. The limits come from two preferences,
 * InstallDate and the use Count, which trialState writes. Each lookup screen's CheckTrialVersion
 * passes at up to 90 days and 199 uses and fails past either limit. notice takes the one intent an
 * activity started, checks that it is TrialVersion with nothing else started, and opens it. Other
 * tests cover when the active-trial notice appears at launch and what its two buttons write.
 */
package com.brisarix.trialdrugsa2z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Screens;

@RunWith(RobolectricTestRunner.class)
public class TrialTest extends AppFlow {

	/**
	 * ISO date text for the given number of days before today, in the same form the app stores.
	 */
	private static String daysAgo(int days) {
		return LocalDate.now().minusDays(days).toString();
	}

	private void trialState(int daysSinceInstall, long uses) {
		// InstallDate and Count are written in one commit, so the next check reads both new
		// values.
		prefs().edit().putString("InstallDate", daysAgo(daysSinceInstall)).putLong("Count", uses).commit();
	}

	/** The trial notice that the activity opened, checked to be the only screen it opened. */
	private static TrialVersion notice(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(TrialVersion.class.getName(), intent.getComponent().getClassName());
		// A null here shows that the notice was the only screen started.
		assertNull(shadowOf(from).getNextStartedActivity());
		return (TrialVersion) Screens.open(intent);
	}

	private static String prompt(TrialVersion notice) {
		return ((TextView) notice.findViewById(R.id.TvPrompt2)).getText().toString();
	}

	@Test
	public void theServersReplyIsStoredAndAnExpiredTrialStopsLookups() throws Exception {
		MainActivity main = mainScreen();
		// The first launch records today as the install date and counts one use.
		assertEquals(daysAgo(0), prefs().getString("InstallDate", null));
		assertEquals(1, prefs().getLong("Count", 0));

		// 91 days since install is past the limit, even with a single use.
		trialState(91, 1);
		search(main, "acemol");
		TrialVersion expired = notice(main);
		assertTrue(prompt(expired).startsWith("You have reached the Maximum Limit"));
		// donotshow is hidden on the expired notice but visible on the active one.
		assertEquals(View.GONE, expired.findViewById(R.id.donotshow).getVisibility());
		Screens.settle();
		// Count still rises to 2 when the lookup is stopped.
		assertEquals(2, prefs().getLong("Count", 0));
	}

	@Test
	public void anExpiredTrialStopsLookupsOnTheOtherScreensToo() throws Exception {
		mainScreen();
		// 200 uses with today's install date is past the use limit.
		trialState(0, 200);
		Intent drug = new Intent(app, main2.class).putExtra("ver", "TRIAL").putExtra("app_id", "7301");
		main2 screen = (main2) Screens.open(drug);
		search(screen, "codeine");
		assertTrue(prompt(notice(screen)).startsWith("You have reached the Maximum Limit"));
	}

	@Test
	public void eachScreenKeepsTheLimitsOfNinetyDaysAndTwoHundredUses() throws Exception {
		mainScreen();
		for (Class<? extends Activity> lookup : List.of(main2.class, main3.class, main4.class, main5.class,
				groupsubstitute.class, company.class)) {
			Activity screen = Screens.open(new Intent(app, lookup).putExtra("ver", "TRIAL"));
			// getMethod finds only public methods. On these six screens CheckTrialVersion takes no
			// arguments and returns a Boolean.
			java.lang.reflect.Method check = lookup.getMethod("CheckTrialVersion");
			// The boundaries are that 90 days with 199 uses passes, while 91 days or 200 uses
			// fails.
			trialState(90, 199);
			assertTrue(lookup.getName(), (Boolean) check.invoke(screen));
			trialState(91, 0);
			assertFalse(lookup.getName(), (Boolean) check.invoke(screen));
			trialState(0, 200);
			assertFalse(lookup.getName(), (Boolean) check.invoke(screen));
		}
		MainActivity main = mainScreen();
		trialState(90, 199);
		// MainActivity's CheckTrialVersion takes a boolean but keeps the same boundaries.
		assertTrue(main.CheckTrialVersion(true));
		trialState(91, 0);
		assertFalse(main.CheckTrialVersion(false));
		trialState(0, 200);
		assertFalse(main.CheckTrialVersion(false));
	}

	@Test
	public void theActiveTrialNoticeShowsOnAFirstLaunchAndAfterTenLaunchesAndFiveDays() throws Exception {
		// The first launch shows the active-trial notice, with donotshow visible.
		TrialVersion first = notice(launch());
		assertTrue(prompt(first).startsWith("This Version Contains Information of all Drugs and Brands."));
		assertEquals(View.VISIBLE, first.findViewById(R.id.donotshow).getVisibility());
		// button1 resets TrialLastPrompt_Count to 0 and stamps today's date.
		first.findViewById(R.id.button1).performClick();
		assertEquals(0, prefs().getLong("TrialLastPrompt_Count", -1));
		assertEquals(daysAgo(0), prefs().getString("TrialLastPrompt_Date", null));

		// Seeded at count 8 and 5 days, the next launch reaches 9 and shows nothing, and the one
		// after reaches 10 and shows the notice.
		prefs().edit().putLong("TrialLastPrompt_Count", 8).putString("TrialLastPrompt_Date", daysAgo(5)).commit();
		assertNull(shadowOf(launch()).getNextStartedActivity());
		TrialVersion again = notice(launch());
		((CheckBox) again.findViewById(R.id.donotshow)).setChecked(true);
		// Ticking donotshow before button1 sets HideTrialPrompt.
		again.findViewById(R.id.button1).performClick();
		assertTrue(prefs().getBoolean("HideTrialPrompt", false));

		// Once the notice is hidden, even 20 launches and 30 days show nothing.
		prefs().edit().putLong("TrialLastPrompt_Count", 20).putString("TrialLastPrompt_Date", daysAgo(30)).commit();
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void purchaseKeepsTheNoticeBookkeepingAndOpensTheFullVersion() throws Exception {
		TrialVersion notice = notice(launch());
		prefs().edit().putLong("TrialLastPrompt_Count", 4).commit();
		// button2 resets the notice count like button1 does, starts a market view for the full
		// version, and finishes.
		notice.findViewById(R.id.button2).performClick();

		assertEquals(0, prefs().getLong("TrialLastPrompt_Count", -1));
		Intent market = shadowOf(notice).getNextStartedActivity();
		assertEquals("market://details?id=com.brisarix.drugsa2z", market.getDataString());
		assertTrue(notice.isFinishing());

		// From here on, unresolvable intents fail, so the store launch throws and an alert shows
		// instead.
		shadowOf(app).checkActivities(true);
		// With the date removed, the next launch shows the notice even though the count was reset.
		prefs().edit().remove("TrialLastPrompt_Date").commit();
		TrialVersion noStore = notice(launch());
		noStore.findViewById(R.id.button2).performClick();
		assertEquals("Couldn't launch the Google App Market.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
