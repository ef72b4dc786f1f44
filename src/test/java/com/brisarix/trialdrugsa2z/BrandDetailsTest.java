/*
 * Opens the main3 screen by searching a brand name in the button234 mode. It checks the header,
 * the three tables filled from server data, and the intents that taps on rows and labels start.
 * The helpers either read a table cell by row and column, or click a view and return the next
 * started intent, so each tap is checked in turn.
 */
package com.brisarix.trialdrugsa2z;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Screens;

@RunWith(RobolectricTestRunner.class)
public class BrandDetailsTest extends AppFlow {

	private main3 brand(String typed) throws Exception {
		return lookUp(R.id.button234, typed, main3.class);
	}

	/**
	 * The row is a TableRow child of the TableLayout, and each cell is a TextView read by column
	 * index.
	 */
	private static String cell(main3 screen, int table, int row, int column) {
		TableRow tr = (TableRow) ((TableLayout) screen.findViewById(table)).getChildAt(row);
		return ((TextView) tr.getChildAt(column)).getText().toString();
	}

	private static Intent tap(main3 screen, int view) {
		screen.findViewById(view).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static Intent tapRow(main3 screen, int table, int row) {
		((TableLayout) screen.findViewById(table)).getChildAt(row).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void showsTheBrandAndOpensItsDrugsGroupCompanyAndSubstitutes() throws Exception {
		main3 screen = brand("acemol plus");

		assertEquals("ACEMOL PLUS", ((TextView) screen.findViewById(R.id.Brand_Name)).getText().toString());
		assertEquals("Acme Pharma", ((TextView) screen.findViewById(R.id.Dose1)).getText().toString());
		assertEquals("Paracetamol 500 mg + Caffeine 30 mg", ((TextView) screen.findViewById(R.id.prec1)).getText().toString());
		assertEquals("Paracetamol", cell(screen, R.id.main_table1, 0, 0));
		assertEquals("Caffeine", cell(screen, R.id.main_table1, 1, 0));
		assertEquals("Analgesics", cell(screen, R.id.main_table2, 0, 0));
		assertEquals("Tablet", cell(screen, R.id.main_table3, 0, 0));
		// Column 3 of main_table3 holds the price: the rupee sign, a space, and two decimals.
		assertEquals("\u20b9 18.00", cell(screen, R.id.main_table3, 0, 3));
		assertEquals("Sachet", cell(screen, R.id.main_table3, 1, 0));

		// Row 1 of main_table1 is the second ingredient, so the drug intent carries that
		// ingredient's id in xyz and its name in xyz12.
		Intent drug = tapRow(screen, R.id.main_table1, 1);
		assertOpens(drug, main2.class, "10003");
		assertEquals("Caffeine", drug.getStringExtra("xyz12"));
		Intent group = tapRow(screen, R.id.main_table2, 0);
		assertOpens(group, groupsubstitute.class, "701");
		Intent company = tap(screen, R.id.Dose1);
		assertOpens(company, com.brisarix.trialdrugsa2z.company.class, "501");
		// The company intent carries the name upper-cased, though the screen shows it in mixed
		// case.
		assertEquals("ACME PHARMA", company.getStringExtra("xyz12"));
		Intent substitutes = tap(screen, R.id.button235);
		assertOpens(substitutes, main5.class, "2002");
		assertEquals("ACEMOL PLUS", substitutes.getStringExtra("xyz12"));
	}

	@Test
	public void anUnknownBrandIsNotAvailable() throws Exception {
		// A second search, typed on the brand screen itself for a name absent from the data, leads
		// to an alert instead of a new screen. The alert is read only after Screens.settle
		// returns.
		main3 screen = brand("acemol");
		search(screen, "acemol extra");
		Screens.settle();
		assertEquals("Selected Brand Not Available",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
