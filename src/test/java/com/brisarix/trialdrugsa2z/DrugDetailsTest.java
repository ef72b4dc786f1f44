/*
 * Opens the main2 screen by a search in the button3b mode and checks how it shows one drug. The
 * first test covers the drug's name, dose and contraindication text, its seven safety rows each
 * coloured by status, two panels that toggle, and the intent to its brands. The second test
 * searches a name absent from the data and follows the alert to the emptied screen.
 */
package com.brisarix.trialdrugsa2z;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Screens;

@RunWith(RobolectricTestRunner.class)
public class DrugDetailsTest extends AppFlow {

	private main2 drug(String typed) throws Exception {
		return lookUp(R.id.button3b, typed, main2.class);
	}

	private static String text(main2 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheDrugWithItsSafetyColoursSectionsAndBrands() throws Exception {
		main2 screen = drug("ibuprofen");

		assertEquals("IBUPROFEN", text(screen, R.id.Drug_Name));
		assertEquals("200 to 400 mg every 6 to 8 hours.", text(screen, R.id.Dose1));
		assertEquals("Active peptic ulcer.", text(screen, R.id.contraindication));
		// The three arrays are parallel. Index i pairs a row, its value view, the expected status
		// and its DBHelper colour; for example, index 6 is p_insufficiency with "uncertain" and
		// Color_Uncertain.
		int[] rows = { R.id.tableRow1, R.id.tableRow2, R.id.tableRow3, R.id.tableRow4, R.id.tableRow5, R.id.tableRow6, R.id.tableRow7 };
		int[] values = { R.id.pregnancy, R.id.lactation, R.id.pediatric, R.id.elderly, R.id.r_insufficiency, R.id.l_insufficiency, R.id.p_insufficiency };
		String[] statuses = { "unsafe", "careful", "safe", "careful", "unsafe", "careful", "uncertain" };
		String[] colours = { DBHelper.Color_Unsafe, DBHelper.Color_Careful, DBHelper.Color_Safe, DBHelper.Color_Careful,
				DBHelper.Color_Unsafe, DBHelper.Color_Careful, DBHelper.Color_Uncertain };
		for (int i = 0; i < rows.length; i++) {
			TextView value = (TextView) screen.findViewById(values[i]);
			assertEquals(statuses[i], value.getText().toString());
			// The value and the row's first child, its label, must both take the colour, compared
			// as the int that Color.parseColor returns.
			assertEquals(Color.parseColor(colours[i]), value.getCurrentTextColor());
			TextView label = (TextView) ((TableRow) screen.findViewById(rows[i])).getChildAt(0);
			assertEquals(Color.parseColor(colours[i]), label.getCurrentTextColor());
		}

		// panelSettings3 starts visible. checkBox2 hides it, and btnPrivacy2 shows it again while
		// panelSettings stays gone.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.panelSettings3).getVisibility());
		screen.findViewById(R.id.checkBox2).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.panelSettings3).getVisibility());
		screen.findViewById(R.id.btnPrivacy2).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.panelSettings3).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.panelSettings).getVisibility());

		screen.findViewById(R.id.button3).performClick();
		Intent brands = shadowOf(screen).getNextStartedActivity();
		// The brands intent carries the drug id 10002 and the upper-cased name.
		assertOpens(brands, main4.class, "10002");
		assertEquals("IBUPROFEN", brands.getStringExtra("xyz12"));
	}

	@Test
	public void anUnknownDrugIsNotAvailable() throws Exception {
		main2 screen = drug("paracetamol");
		// "PARA" is only the start of a known name, so the lookup finds no drug.
		search(screen, "PARA");
		Screens.settle();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Selected Drug Not Available", shadowOf(alert).getMessage().toString());
		// Confirming the alert empties the screen: the name becomes "Data Not Available" and the
		// dose becomes blank.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertEquals("Data Not Available", text(screen, R.id.Drug_Name));
		assertEquals("", text(screen, R.id.Dose1));
	}
}
