/*
 * Checks the four screens that list brands in a table: brands of a drug, substitutes of a brand,
 * brands of a group and brands of a company. Each test reaches its screen by a search from the
 * main screen. It then flattens the table into one string per row, so a whole page compares as a
 * list. A brand takes a name-and-company row followed by one row per pricing entry. The tests also
 * check the lettered ab buttons, which switch the list to another set, and the single message row
 * shown for an empty set or a failed load.
 */
package com.brisarix.trialdrugsa2z;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Screens;

@RunWith(RobolectricTestRunner.class)
public class BrandListsTest extends AppFlow {

	/** Each row of the list, its cells joined by " | ". */
	static List<String> rows(Activity screen) {
		// Rows are read in child order. A message row has one cell, so it comes out with no
		// separator.
		List<String> rows = new ArrayList<String>();
		TableLayout table = (TableLayout) screen.findViewById(R.id.main_table);
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			String cells = "";
			for (int j = 0; j < row.getChildCount(); j++) {
				// Every cell is cast to TextView, so a row holding another view type would throw
				// ClassCastException here.
				cells += (j > 0 ? " | " : "") + ((TextView) row.getChildAt(j)).getText();
			}
			rows.add(cells);
		}
		return rows;
	}

	static String pageInfo(Activity screen) {
		return ((TextView) screen.findViewById(R.id.pg5)).getText().toString();
	}

	/**
	 * Screens.settle runs after each click and before any rows are read.
	 */
	static void click(Activity screen, int button) {
		screen.findViewById(button).performClick();
		Screens.settle();
	}

	private static Intent tapRow(Activity screen, int row) {
		((TableLayout) screen.findViewById(R.id.main_table)).getChildAt(row).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void brandsOfADrugWithLetterButtons() throws Exception {
		main2 drug = lookUp(R.id.button3b, "paracetamol", main2.class);
		drug.findViewById(R.id.button3).performClick();
		main4 screen = next(drug, main4.class);

		assertEquals("Available Brands of PARACETAMOL", ((TextView) screen.findViewById(R.id.Drug_Name)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ScrollView02).getVisibility());
		// Acemol Plus has two pricing rows, and its sachet has no price, shown as N/A. The result
		// is five rows for two brands.
		assertEquals(List.of("Acemol | Acme Pharma", "Tablet | 500 mg | 10 | \u20b9 12.50",
				"Acemol Plus | Acme Pharma", "Tablet | 530 mg | 10 | \u20b9 18.00", "Sachet | 530 mg | 4 | N/A"), rows(screen));
		assertEquals("2 of 2", pageInfo(screen));
		click(screen, R.id.ab2);
		assertEquals(List.of("Calpol | Cura Health", "Syrup | 120 mg/5 ml | 60 ml | \u20b9 30.00",
				"Dolo | Cura Health", "Tablet | 650 mg | 15 | \u20b9 30.50"), rows(screen));
		// Row 2 is Dolo's name row, because Calpol takes rows 0 and 1. The tap opens main3 with
		// Dolo's id 2008 in xyz.
		Intent brand = tapRow(screen, 2);
		assertOpens(brand, main3.class, "2008");
		assertEquals("Dolo", brand.getStringExtra("xyz12"));
		click(screen, R.id.ab3);
		// ab3 leads to a set with no brands, so the table holds only the message row.
		assertEquals(List.of("No Brands Available for Selected Drug."), rows(screen));
		// After goOffline the next load fails, and the table shows the connection message in place
		// of the old rows.
		goOffline();
		click(screen, R.id.ab2);
		assertEquals(List.of("Brands could not be loaded. Check your Internet Connection and try again."), rows(screen));
	}

	@Test
	public void substitutesOfABrand() throws Exception {
		main3 brand = lookUp(R.id.button234, "acemol", main3.class);
		brand.findViewById(R.id.button235).performClick();
		main5 screen = next(brand, main5.class);

		assertEquals("Substitutes of ACEMOL", ((TextView) screen.findViewById(R.id.Drug_Name)).getText().toString());
		// The substitutes screen starts on a set with no substitutes, and ab2 is what fills it.
		assertEquals(List.of("No Substitute found for Selected Brand."), rows(screen));
		click(screen, R.id.ab2);
		assertEquals(List.of("Calpol | Cura Health", "Syrup | 120 mg/5 ml | 60 ml | \u20b9 30.00",
				"Dolo | Cura Health", "Tablet | 650 mg | 15 | \u20b9 30.50"), rows(screen));
		assertEquals("2 of 2", pageInfo(screen));
		assertEquals("2004", tapRow(screen, 0).getStringExtra("xyz"));
		// Searching " calpol", with its leading space, from the list replaces the rows with the
		// no-substitute message.
		search(screen, " calpol");
		Screens.settle();
		assertEquals(List.of("No Substitute found for Selected Brand."), rows(screen));
		goOffline();
		click(screen, R.id.ab2);
		assertEquals(List.of("Substitutes could not be loaded. Check your Internet Connection and try again."), rows(screen));
	}

	@Test
	public void brandsOfAGroup() throws Exception {
		Activity screen = lookUp(R.id.buttonGroup, "analgesics", groupsubstitute.class);

		assertEquals("Brands for ANALGESICS", ((TextView) screen.findViewById(R.id.Drug_Name)).getText().toString());
		assertEquals(List.of("Acemol | Acme Pharma", "Tablet | 500 mg | 10 | \u20b9 12.50",
				"Acemol Plus | Acme Pharma", "Tablet | 530 mg | 10 | \u20b9 18.00", "Sachet | 530 mg | 4 | N/A",
				"Brufen | Beta Labs", "Tablet | 400 mg | 15 | \u20b9 25.00"), rows(screen));
		// Row 5 is Brufen's name row, after Acemol's two rows and Acemol Plus's three.
		Intent brand = tapRow(screen, 5);
		assertOpens(brand, main3.class, "2003");
		click(screen, R.id.ab3);
		assertEquals(List.of("No Brands Available Under Selected Group."), rows(screen));
	}

	@Test
	public void brandsOfACompanyWithLetterButtons() throws Exception {
		Activity screen = lookUp(R.id.buttonCMP, "acme pharma", company.class);

		// divider3b is visible on the company list.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.divider3b).getVisibility());
		assertEquals("Acemol | Acme Pharma", rows(screen).get(0));
		// ab0 shows the brand whose name starts with a digit.
		click(screen, R.id.ab0);
		assertEquals(List.of("4 Flu | Acme Pharma", "Tablet | 530 mg | 10 | \u20b9 22.00"), rows(screen));
		assertEquals("2007", tapRow(screen, 0).getStringExtra("xyz"));
		click(screen, R.id.ab2);
		assertEquals(List.of("No Brands Available for Selected Company."), rows(screen));
		// With nothing listed, the page info reads " - " instead of a range.
		assertEquals(" - ", pageInfo(screen));
	}
}
