/*
 * Checks paging and safety-colour rules shared by several screens without going through a search.
 * The paging test opens each list screen directly and sets its private fields by reflection, so
 * the screen holds 400 brands with the first 200 shown. It then steps through the four pg buttons.
 * The colour test calls Get_Safety_Color on fresh main2 and main3 objects for each status
 * spelling.
 */
package com.brisarix.trialdrugsa2z;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Screens;

@RunWith(RobolectricTestRunner.class)
public class LookupRulesTest extends AppFlow {

	/** A list screen holding 400 brands, two full pages of 200, on its first page. */
	private Activity twoPages(Class<? extends Activity> list) throws Exception {
		// The extras supply an item id and name, and the brands written below replace whatever the
		// screen loaded for them.
		Intent intent = new Intent(app, list).putExtra("xyz", "999").putExtra("xyz12", "NONE")
				.putExtra("ver", "TRIAL").putExtra("app_id", "0");
		Activity screen = Screens.open(intent);
		JSONArray brands = new JSONArray();
		// Ids run from 3001 to 3400. Each brand has an empty Pricing array, so each takes one row
		// and a page of 200 brands is exactly 200 rows.
		for (int i = 1; i <= 400; i++) {
			brands.put(new JSONObject().put("Id", 3000 + i).put("Name", "BRAND " + i).put("CompanyName", "ACME")
					.put("Pricing", new JSONArray()));
		}
		set(screen, "BrandArray", brands);
		set(screen, "totalrecord", 400);
		set(screen, "fromrecord", 1);
		set(screen, "lastrecord", 200);
		set(screen, "pagedinfo", true);
		return screen;
	}

	private static void set(Activity screen, String field, Object value) throws Exception {
		// getDeclaredField looks only at the concrete class, so each screen class must declare
		// these fields itself, or NoSuchFieldException ends the test.
		java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(screen, value);
	}

	private static void page(Activity screen, int button, String info, String firstRow) {
		BrandListsTest.click(screen, button);
		assertEquals(info, BrandListsTest.pageInfo(screen));
		List<String> rows = BrandListsTest.rows(screen);
		assertEquals(200, rows.size());
		assertEquals(firstRow, rows.get(0));
	}

	@Test
	public void listsPageByTwoHundredUpToTheLastFullPage() throws Exception {
		// mainScreen runs once first, so the launch steps are done before any list screen opens.
		mainScreen();
		for (Class<? extends Activity> list : List.of(main4.class, main5.class, groupsubstitute.class, company.class)) {
			Activity screen = twoPages(list);
			// From 1-200, both pg4 and pg2 go to 201-400, and pg3 and pg1 go back to 1-200. Names
			// show in title case, so "BRAND 201" appears as "Brand 201".
			page(screen, R.id.pg4, "201 - 400 of 400", "Brand 201 | Acme");
			page(screen, R.id.pg3, "1 - 200 of 400", "Brand 1 | Acme");
			page(screen, R.id.pg2, "201 - 400 of 400", "Brand 201 | Acme");
			page(screen, R.id.pg1, "1 - 200 of 400", "Brand 1 | Acme");
		}
	}

	@Test
	public void eachSafetyStatusHasItsColour() {
		String[][] statuses = { { "safe", DBHelper.Color_Safe }, { "unsafe", DBHelper.Color_Unsafe },
				{ "un-safe", DBHelper.Color_Unsafe }, { "uncertain", DBHelper.Color_Uncertain },
				{ "un-certain", DBHelper.Color_Uncertain }, { "careful", DBHelper.Color_Careful },
				{ "carefull", DBHelper.Color_Careful }, { "", DBHelper.Color_Normal }, { "unknown", DBHelper.Color_Normal } };
		for (String[] status : statuses) {
			// Misspelt statuses map like the correct ones, and text that matches no status gets
			// Color_Normal.
			assertEquals(status[1], new main2().Get_Safety_Color(status[0]));
			assertEquals(status[1], new main3().Get_Safety_Color(status[0]));
		}
	}
}
