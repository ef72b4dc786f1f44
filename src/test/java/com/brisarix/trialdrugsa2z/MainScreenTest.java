/*
 * Checks the main screen's search field in each of its four modes. Typed text filters suggestions
 * from that mode's data, and choosing one or pressing search starts the matching screen with the
 * item's id in xyz. Suggestions are read straight from the field's adapter after setText. choose
 * copies the chosen text into the field without filtering and then calls the item click listener,
 * as a real tap does.
 */
package com.brisarix.trialdrugsa2z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppFlow {

	/**
	 * Setting the text filters the list, and the adapter items are read right after, in adapter
	 * order.
	 */
	private static List<String> suggestions(AutoCompleteTextView field, String typed) {
		field.setText(typed);
		ListAdapter adapter = field.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add((String) adapter.getItem(i));
		}
		return names;
	}

	/** As a tap on a suggestion: the field takes its text, then the item click follows. */
	private static Intent choose(MainActivity main, AutoCompleteTextView field, int position) {
		// Passing false to setText skips a new filtering pass, so the adapter keeps the list that
		// position indexes into.
		field.setText((String) field.getAdapter().getItem(position), false);
		// The listener gets null views and the position as both position and id, so it can only
		// use those or the field's text.
		field.getOnItemClickListener().onItemClick(null, null, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void eachModeSuggestsFromItsTableAndOpensItsScreen() throws Exception {
		MainActivity main = mainScreen();
		AutoCompleteTextView field = (AutoCompleteTextView) main.findViewById(R.id.autocomplete_country);

		assertEquals(List.of("ACEMOL", "ACEMOL PLUS", "AMOXIL"), suggestions(field, "a"));
		// Typing "4" leaves one suggestion, the brand whose name starts with a digit.
		assertEquals(List.of("4 FLU"), suggestions(field, "4"));
		Intent brand = choose(main, field, 0);
		assertOpens(brand, main3.class, "2007");
		assertEquals("4 FLU", brand.getStringExtra("xyz12"));

		// button3b switches the mode, and the next suggestions come from drug names.
		main.findViewById(R.id.button3b).performClick();
		assertEquals(List.of("CAFFEINE", "CODEINE"), suggestions(field, "c"));
		Intent drug = choose(main, field, 1);
		assertOpens(drug, main2.class, "10005");

		main.findViewById(R.id.buttonGroup).performClick();
		assertEquals(List.of("ANALGESICS", "ANTIBIOTICS"), suggestions(field, "a"));
		Intent group = choose(main, field, 1);
		assertOpens(group, groupsubstitute.class, "702");

		main.findViewById(R.id.buttonCMP).performClick();
		assertEquals(List.of("BETA LABS"), suggestions(field, "b"));
		// Lower-case text in the field still resolves to the company with id 502.
		field.setText("beta labs");
		main.findViewById(R.id.search).performClick();
		Intent company = shadowOf(main).getNextStartedActivity();
		assertOpens(company, com.brisarix.trialdrugsa2z.company.class, "502");
		assertEquals("BETA LABS", company.getStringExtra("xyz12"));
		assertEquals("TRIAL", company.getStringExtra("ver"));
	}

	@Test
	public void aBrandNameThatStartsWithNoLetterOrDigitFindsNothing() throws Exception {
		MainActivity main = mainScreen();
		AutoCompleteTextView field = (AutoCompleteTextView) main.findViewById(R.id.autocomplete_country);

		// "-" gives no suggestions, yet search still opens main3, with a null xyz extra.
		assertEquals(List.of(), suggestions(field, "-"));
		main.findViewById(R.id.search).performClick();
		assertOpens(shadowOf(main).getNextStartedActivity(), main3.class, null);
	}

	@Test
	public void searchWithAnEmptyFieldDoesNothing() throws Exception {
		MainActivity main = mainScreen();
		// With an empty field the search click starts nothing.
		main.findViewById(R.id.search).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
