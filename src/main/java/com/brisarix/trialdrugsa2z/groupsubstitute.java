/*
 * Shows the brand products available under one drug group, with their companies and pack pricing,
 * and lets the user jump to another group or open a single brand. onCreate reads the group id,
 * name, version and app id from the launching Intent and checks the group's MajorID flag in the
 * local SQLite group table. It then starts LongRunningGetIO2 to fetch a JSON brand array from the
 * server and render it into mainTable. Fields such as groupid, GroupChar, pagedinfo and
 * fromrecord/lastrecord/totalrecord are shared state: the autocomplete, search, letter and paging
 * handlers set them before each new task runs, and the task's onPostExecute reads them back. Most
 * user actions first pass through CheckTrialVersion, which gates trial builds on a stored install
 * date and usage count.
 */
package com.brisarix.trialdrugsa2z;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class groupsubstitute extends Activity {

	private AdView mAdMobAdView;
	InterstitialAd mAdMobInterstitialAd;
	ProgressDialog dialog;
	/**
	 * onPreExecute of each LongRunningGetIO2 overwrites this, so the autocomplete and search
	 * handlers can cancel whichever load was started most recently before starting an unfiltered
	 * one.
	 */
	LongRunningGetIO2 RunningTask = new LongRunningGetIO2(); // the list load started last
	AutoCompleteTextView myAutoComplete;
	TextView drugNameView;
	Typeface typeface;
	// table row views and layout parameters
	TextView brandNameView;
	TextView companyView;
	TextView dosageFormView;
	TextView packSizeView;
	TextView strengthView;
	TextView retailPriceView;
	TableRow brandRow;
	TableRow pricingRow;
	TableRow.LayoutParams brandParams;
	TableRow.LayoutParams companyParams;
	TableRow.LayoutParams dosageFormParams;
	TableRow.LayoutParams packSizeParams;
	TableRow.LayoutParams strengthParams;
	TableRow.LayoutParams retailPriceParams;

	/**
	 * Holds the whole server response for the current group and filter; the paging buttons
	 * re-render slices of it without a new request.
	 */
	JSONArray BrandArray;

	long diff = 0, count = 0;
	boolean IsTrialVersionActive;
	/**
	 * PREFIX_LENGTH sets how many random letters go into Encode; RowCount counts the brand rows
	 * actually added to the table by the latest render.
	 */
	int RowCount = 0, PREFIX_LENGTH;
	/**
	 * OldName remembers the last autocomplete text that was queried, so repeated change events for
	 * the same text do not query again.
	 */
	String OldName = "", Sql_Qry = null, Encode = "";
	/**
	 * Paging bounds are 1-based and inclusive: a page showing records 201 to 400 has fromrecord
	 * 201 and lastrecord 400, while totalrecord is the length of BrandArray.
	 */
	int fromrecord = 0, lastrecord = 0, totalrecord = 0;
	/**
	 * GroupChar is appended to the request path after the group id, either empty or a comma
	 * followed by the letters of the selected filter button; GroupStatus holds the MajorID value,
	 * where "Y" turns on lettered browsing.
	 */
	String GroupChar = "", GroupStatus = "";
	String BrandName, Company, Dosageform, PackSize, Strength, RetailPrice;
	/**
	 * True only when the loaded array has at least RECORD_PER_PAGE entries; while it is true,
	 * LongRunningGetIO2 skips the network and pages through BrandArray.
	 */
	boolean pagedinfo = false;
	/**
	 * Set when a brand is hidden in the trial build, so its name can be shown as the placeholder
	 * text if no other row was displayed.
	 */
	boolean TrialInfoBrand;
	String TrialStringBrand;
	String brandId;

	ImageButton search, about, homeButton;
	TableLayout mainTable;
	ScrollView scrollView;
	Button digitsButton, abButton, cdButton, efButton, ghButton, ijButton,
			klButton, mnButton, opButton, qrButton, stButton, uvButton,
			wxButton, yzButton, divider3b, firstPageButton, nextPageButton,
			previousPageButton, lastPageButton, pageInfoButton;
	String GroupTableName = null;
	/**
	 * Raised around programmatic clears of the autocomplete box so the TextWatcher does not run a
	 * query for them.
	 */
	boolean DoNotFireActivate = false;
	SQLiteDatabase newDB = null;
	String pName = "", groupid = null, AppVersion = null, app_id = null;
	String MainRowBackGroundColor = "#ff9facac",
			ChildRowBackGroundColor = "#ff888888";

	// Cursor
	Cursor cursor = null;

	ArrayAdapter<String> adapter1 = null;
	SpannableString spanString;
	ArrayList<String> results = null;

	// Date
	private final SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * Builds the screen, wires every handler and starts the first load, all before the
	 * interstitial ad is requested.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The spinner is shown before the layout is set; it is cancelled in
		// LongRunningGetIO2.onPostExecute, or straight away below when no group id was passed.
		this.dialog = new ProgressDialog(this, R.style.CustomDialog);
		this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.dialog.setInverseBackgroundForced(true);
		this.dialog.setMessage("Please wait.");
		this.dialog.show();

		setContentView(R.layout.groupsubstitute);

		typeface = Typeface.createFromAsset(getAssets(), "arial.ttf");
		about = (ImageButton) findViewById(R.id.divider3m);
		search = (ImageButton) findViewById(R.id.search);
		homeButton = (ImageButton) findViewById(R.id.divider301);
		myAutoComplete = (AutoCompleteTextView) findViewById(R.id.autocomplete_country);
		scrollView = (ScrollView) findViewById(R.id.ScrollView02);
		digitsButton = (Button) findViewById(R.id.ab0);
		abButton = (Button) findViewById(R.id.ab1);
		cdButton = (Button) findViewById(R.id.ab2);
		efButton = (Button) findViewById(R.id.ab3);
		ghButton = (Button) findViewById(R.id.ab4);
		ijButton = (Button) findViewById(R.id.ab5);
		klButton = (Button) findViewById(R.id.ab6);
		mnButton = (Button) findViewById(R.id.ab7);
		opButton = (Button) findViewById(R.id.ab8);
		qrButton = (Button) findViewById(R.id.ab9);
		stButton = (Button) findViewById(R.id.ab10);
		uvButton = (Button) findViewById(R.id.ab11);
		wxButton = (Button) findViewById(R.id.ab12);
		yzButton = (Button) findViewById(R.id.ab13);
		divider3b = (Button) findViewById(R.id.divider3b);
		firstPageButton = (Button) findViewById(R.id.pg1);
		nextPageButton = (Button) findViewById(R.id.pg2);
		previousPageButton = (Button) findViewById(R.id.pg3);
		lastPageButton = (Button) findViewById(R.id.pg4);
		pageInfoButton = (Button) findViewById(R.id.pg5);
		mainTable = (TableLayout) findViewById(R.id.main_table);
		drugNameView = (TextView) findViewById(R.id.Drug_Name);

		// Builds Encode from four random lowercase letters: Math.random() * 26 gives 0 up to just
		// under 26, the int cast gives 0 to 25, and adding 97 maps that onto 'a' to 'z'. Encode is
		// placed between app_id and groupid in every list request.
		PREFIX_LENGTH = 4;
		StringBuffer sb = new StringBuffer();
		for (int x = 0; x < PREFIX_LENGTH; x++) {
			sb.append((char) ((int) (Math.random() * 26) + 97));
		}
		Encode = sb.toString();

		// The launcher passes the group id under "xyz", the display name under "xyz12", the
		// version string under "ver" and the app id under "app_id"; the same keys are used when a
		// brand row opens main3.
		Intent myLocalIntent = getIntent();
		Bundle myBundle = myLocalIntent.getExtras();
		this.groupid = myBundle.getString("xyz");
		this.pName = myBundle.getString("xyz12");
		this.AppVersion = myBundle.getString("ver");
		this.app_id = myBundle.getString("app_id");

		GroupChar = "";
		pageInfoButton.setText(" - ");
		drugNameView.setText("Brands for " + this.pName);

		// A single readable database is opened here for the autocomplete and group lookups and is
		// closed in onDestroy.
		DBHelper dbHelper = new DBHelper(getApplicationContext());
		this.newDB = dbHelper.getReadableDatabase();

		myAutoComplete.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Programmatic clears after a selection or search are skipped here, so the list is
				// not rebuilt for the empty text.
				if (!DoNotFireActivate) {
					results = new ArrayList<String>();
					String typedText = myAutoComplete.getText().toString();
					// isPerformingCompletion is true while a picked suggestion is being written
					// into the box, so that write does not start another lookup.
					if (!OldName.equals(typedText)
							&& !myAutoComplete.isPerformingCompletion()) {
						OldName = typedText;
						GroupTableName = "";

						// Empty text leaves GroupTableName as "", which keeps the query below from
						// running.
						if (s.length() > 0) {
							GroupTableName = DBHelper.GroupTable;
						}
						if (AppVersion != "" && GroupTableName != ""
								&& GroupTableName != null) {
							// Prefix match with the typed text as a bound parameter; typing "PARA"
							// binds "PARA%", so every group name starting with those letters is
							// returned.
							Sql_Qry = "SELECT Name FROM " + GroupTableName
									+ " Where Name Like ?";

							cursor = newDB.rawQuery(Sql_Qry,
									new String[] { typedText + "%" });
							if (cursor != null) {
								if (cursor.moveToFirst()) {
									do {
										String Names = cursor
												.getString(cursor
														.getColumnIndex("Name"));
										results.add(Names);

									} while (cursor.moveToNext());
								}

							}
							cursor.close();

							// A new adapter is built from the fresh results on every distinct text
							// change; a threshold of 1 lets suggestions appear after the first
							// character.
							adapter1 = new ArrayAdapter<String>(
									groupsubstitute.this,
									android.R.layout.simple_spinner_item,
									results);
							myAutoComplete.setAdapter(adapter1);
							myAutoComplete.setThreshold(1);
						}
					}
				}
			}

		});
		// Choosing a suggestion switches the screen to that group, provided the trial check
		// passes.
		myAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView,
					android.view.View childView, int position, long id1) {
				if (CheckTrialVersion()) {

					String bName = myAutoComplete.getText().toString();
					GroupStatus = "";
					pagedinfo = false;
					// Exact-name lookup of the group id and its MajorID; if several rows match,
					// the loop leaves the values of the last one.
					Cursor c = newDB.rawQuery("SELECT CIPL_ID, MajorID FROM "
							+ GroupTableName + "  WHERE Name = ?",
							new String[] { bName });

					if (c != null) {
						if (c.moveToFirst()) {
							do {
								groupid = c.getString(c
										.getColumnIndex("CIPL_ID"));
								GroupStatus = c.getString(c
										.getColumnIndex("MajorID"));
							} while (c.moveToNext());
						}
					}
					c.close();
					ShowDialog();
					// The flag is raised only for the duration of the clear, so typing afterwards
					// triggers lookups again.
					DoNotFireActivate = true;
					myAutoComplete.setText("");
					DoNotFireActivate = false;
					// HIDE_IMPLICIT_ONLY toggles the soft keyboard away after the selection.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,
							0);
					pageInfoButton.setText(" - ");
					drugNameView.setText("Brands for " + bName);
					// A missing MajorID is turned into "" so the equals check below cannot meet a
					// null.
					if (GroupStatus == null || GroupStatus.isEmpty())
						GroupStatus = "";
					// Lettered groups show the letter bar and start at the AB filter; performClick
					// runs that button's handler, which sets GroupChar to ",AB" and starts the
					// load.
					if (GroupStatus.equals("Y")) {
						scrollView.setVisibility(View.VISIBLE);
						divider3b.setVisibility(View.VISIBLE);
						abButton.performClick();
					} else {
						GroupChar = "";
						scrollView.setVisibility(View.GONE);
						divider3b.setVisibility(View.GONE);
						// The previous load is cancelled so its result cannot redraw the table
						// after this unfiltered load; a cancelled AsyncTask does not run
						// onPostExecute.
						RunningTask.cancel(true);
						new LongRunningGetIO2().execute();
					}
				}
			}
		});

		// Search does the same as picking a suggestion, but takes the raw text typed in the box.
		this.search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// "0000" stays as the group id when the typed name matches no row in the group
				// table.
				groupid = "0000";
				GroupStatus = "";
				pagedinfo = false;
				// The name is uppercased before the exact match in the group table.
				String bName = myAutoComplete.getText().toString()
						.toUpperCase();
				if (!bName.equals("")) {
					if (CheckTrialVersion()) {
						Cursor c = newDB
								.rawQuery("SELECT CIPL_ID, MajorID FROM "
										+ GroupTableName + "  WHERE Name = ?",
										new String[] { bName });
						if (c != null) {
							if (c.moveToFirst()) {
								do {
									groupid = c.getString(c
											.getColumnIndex("CIPL_ID"));
									GroupStatus = c.getString(c
											.getColumnIndex("MajorID"));
								} while (c.moveToNext());
							}
						}
						c.close();
						ShowDialog();
						DoNotFireActivate = true;
						myAutoComplete.setText("");
						DoNotFireActivate = false;
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(
								InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
						pageInfoButton.setText(" - ");
						drugNameView.setText("Brands for " + bName);
						if (GroupStatus == null || GroupStatus.isEmpty())
							GroupStatus = "";
						if (GroupStatus.equals("Y")) {
							scrollView.setVisibility(View.VISIBLE);
							divider3b.setVisibility(View.VISIBLE);
							abButton.performClick();
						} else {
							GroupChar = "";
							scrollView.setVisibility(View.GONE);
							divider3b.setVisibility(View.GONE);
							RunningTask.cancel(true);
							new LongRunningGetIO2().execute();
						}
					}
				}
			}
		});

		// The result of the about screen is not used here.
		this.about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(groupsubstitute.this, aboutus.class);
				startActivityForResult(intent, 0);
			}
		});

		// Home simply closes this screen and returns to the activity beneath it.
		this.homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// LETTER BUTTONS FILTER THE BRANDS BY THEIR FIRST CHARACTER

		digitsButton.setOnClickListener(new View.OnClickListener() {
			// The digits filter sends ",0123456789" after the group id; like each letter button,
			// it resets all button colours, highlights itself with bar1 and starts a fresh load.
			public void onClick(View v) {
				SetButtonColor();
				digitsButton.setTextColor(getResources().getColor(R.color.bar1));
				GroupChar = ",0123456789";
				new LongRunningGetIO2().execute();
			}
		});

		// SetButtonColor clears pagedinfo, so the task started here always makes a new request
		// instead of paging the old array.
		abButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetButtonColor();
				abButton.setTextColor(getResources().getColor(R.color.bar1));
				GroupChar = ",AB";
				new LongRunningGetIO2().execute();
			}
		});

		cdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetButtonColor();
				cdButton.setTextColor(getResources().getColor(R.color.bar1));
				GroupChar = ",CD";
				new LongRunningGetIO2().execute();
			}
		});

		efButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetButtonColor();
				efButton.setTextColor(getResources().getColor(R.color.bar1));
				GroupChar = ",EF";
				new LongRunningGetIO2().execute();
			}
		});

		ghButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetButtonColor();
				ghButton.setTextColor(getResources().getColor(R.color.bar1));
				GroupChar = ",GH";
				new LongRunningGetIO2().execute();
			}
		});

		ijButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetButtonColor();
				ijButton.setTextColor(getResources().getColor(R.color.bar1));
				GroupChar = ",IJ";
				new LongRunningGetIO2().execute();
			}
		});

		klButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetButtonColor();
				klButton.setTextColor(getResources().getColor(R.color.bar1));
				GroupChar = ",KL";
				new LongRunningGetIO2().execute();
			}
		});

		mnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetButtonColor();
				mnButton.setTextColor(getResources().getColor(R.color.bar1));
				GroupChar = ",MN";
				new LongRunningGetIO2().execute();
			}
		});

		opButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetButtonColor();
				opButton.setTextColor(getResources().getColor(R.color.bar1));
				GroupChar = ",OP";
				new LongRunningGetIO2().execute();
			}
		});

		qrButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetButtonColor();
				qrButton.setTextColor(getResources().getColor(R.color.bar1));
				GroupChar = ",QR";
				new LongRunningGetIO2().execute();
			}
		});

		stButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetButtonColor();
				stButton.setTextColor(getResources().getColor(R.color.bar1));
				GroupChar = ",ST";
				new LongRunningGetIO2().execute();
			}
		});

		uvButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetButtonColor();
				uvButton.setTextColor(getResources().getColor(R.color.bar1));
				GroupChar = ",UV";
				new LongRunningGetIO2().execute();
			}
		});

		wxButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetButtonColor();
				wxButton.setTextColor(getResources().getColor(R.color.bar1));
				GroupChar = ",WX";
				new LongRunningGetIO2().execute();
			}
		});

		yzButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetButtonColor();
				yzButton.setTextColor(getResources().getColor(R.color.bar1));
				GroupChar = ",YZ";
				new LongRunningGetIO2().execute();
			}
		});

		// PAGED INFO 200 RECORD PER PAGE

		firstPageButton.setOnClickListener(new View.OnClickListener() {
			// Jumps back to records 1 to RECORD_PER_PAGE; on the first page fromrecord is already
			// 1, so nothing happens.
			public void onClick(View v) {
				if (pagedinfo) {
					if (fromrecord > 1) {
						fromrecord = 1;
						lastrecord = DBHelper.RECORD_PER_PAGE;
						ShowDialog();
						pageInfoButton.setText(fromrecord + " - "
								+ lastrecord + " of " + totalrecord);
						new LongRunningGetIO2().execute();
					}
				}
			}
		});

		// Moves the window forward by one page and caps it at the total. With a page size of 200
		// and 450 records, 201 to 400 becomes 401 to 600, which is cut to 401 to 450.
		nextPageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pagedinfo) {
					if (totalrecord > lastrecord) {
						fromrecord = fromrecord + DBHelper.RECORD_PER_PAGE;
						lastrecord = lastrecord + DBHelper.RECORD_PER_PAGE;
						if (totalrecord < lastrecord)
							lastrecord = totalrecord;
						ShowDialog();
						pageInfoButton.setText(fromrecord + " - " + lastrecord
								+ " of " + totalrecord);
						new LongRunningGetIO2().execute();
					}
				}
			}
		});

		// Moves the window back by one full page, so from a short last page of 401 to 450 it
		// returns to 201 to 400.
		previousPageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pagedinfo) {
					if (fromrecord > 1) {
						fromrecord = fromrecord - DBHelper.RECORD_PER_PAGE;
						lastrecord = fromrecord + DBHelper.RECORD_PER_PAGE - 1;
						ShowDialog();
						pageInfoButton.setText(fromrecord + " - " + lastrecord
								+ " of " + totalrecord);
						new LongRunningGetIO2().execute();
					}
				}
			}
		});

		// Finds the start of the last page from the total. With a page size of 200 and 450
		// records, (450 - 1) / 200 is 2, so fromrecord becomes 401 and lastrecord becomes 600,
		// which is capped to 450.
		lastPageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pagedinfo) {
					if (totalrecord > lastrecord) {
						int wholepart = (totalrecord - 1) / DBHelper.RECORD_PER_PAGE;
						fromrecord = (wholepart * DBHelper.RECORD_PER_PAGE) + 1;
						lastrecord = fromrecord + DBHelper.RECORD_PER_PAGE - 1;
						if (totalrecord < lastrecord)
							lastrecord = totalrecord;
						ShowDialog();
						pageInfoButton.setText(fromrecord + " - " + lastrecord
								+ " of " + totalrecord);
						new LongRunningGetIO2().execute();
					}
				}
			}
		});

		// CODE TO LOAD ALL THE ALTERNATE BRAND NAME OF A PARTICULAR GROUP
		GroupChar = "";
		// Paging starts disabled; onPostExecute turns it on only when the loaded array fills at
		// least one page.
		GroupStatus = "";
		pagedinfo = false;
		SetButtonEnable(false);

		// Without a group id no load is started, so the spinner shown at the top is cancelled here
		// instead.
		if (groupid != null) {
			GetGroupStatus();
			if (GroupStatus.equals("Y")) {
				scrollView.setVisibility(View.VISIBLE);
				divider3b.setVisibility(View.VISIBLE);
				abButton.performClick();
			} else {
				new LongRunningGetIO2().execute();
			}
		} else {
			dialog.cancel();
		}
		// Set up the interstitial ad.
	    mAdMobInterstitialAd = new InterstitialAd(this);
	    // The ad unit id comes from a string resource. The request marks the emulator and this
	    // device's ANDROID_ID as test devices.
	    mAdMobInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen_ad5));
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .addTestDevice(Secure.getString(getContentResolver(), Secure.ANDROID_ID))
	    .build();

		// Load ads into Interstitial Ads
	    mAdMobInterstitialAd.loadAd(adRequest);

	    // The ad is shown as soon as it finishes loading, not at a fixed point in the flow.
	    mAdMobInterstitialAd.setAdListener(new AdListener() {
	      public void onAdLoaded() {
	        showInterstitialAd();
	      }
	    });

	}

	/**
	 * Shows the interstitial only when it reports loaded; otherwise the call does nothing.
	 */
	private void showInterstitialAd() {
		  if (mAdMobInterstitialAd.isLoaded()) {
		    mAdMobInterstitialAd.show();
		  }
	}


	/**
	 * Trims and lowercases, then uppercases the first character and each character that follows a
	 * space. "  aSPIRIN tabs " becomes "Aspirin Tabs", and an empty or blank string comes back as
	 * "".
	 */
	private String ToTitleCase(String SrcString) {

		String SrcString1 = SrcString.trim().toLowerCase();

		if (!SrcString1.equals("")) {
			int i = 0;
			StringBuilder sb = new StringBuilder(SrcString1);
			do {
				sb.replace(i, i + 1, sb.substring(i, i + 1).toUpperCase());
				// indexOf returns -1 when no further space exists, so i becomes 0 and the loop
				// stops. A trailing space makes i equal the length, which also stops it, and a
				// double space only uppercases the second space.
				i = sb.indexOf(" ", i) + 1;
			} while (i > 0 && i < sb.length());
			SrcString1 = sb.toString();
		}
		return SrcString1;
	}

	/**
	 * Looks up MajorID for the current groupid and sets GroupTableName for the later name lookups.
	 * If no row matches, GroupStatus keeps its previous value, which onCreate has reset to "" just
	 * before.
	 */
	protected void GetGroupStatus() {
		GroupTableName = DBHelper.GroupTable;
		Cursor c = newDB.rawQuery("SELECT MajorID FROM "
				+ GroupTableName + "  WHERE CIPL_ID = " +groupid, null);

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					GroupStatus = c.getString(c
							.getColumnIndex("MajorID"));
				} while (c.moveToNext());
			}
		}
		c.close();

		if (GroupStatus == null || GroupStatus.isEmpty())
			GroupStatus = "";
	}

	/**
	 * A new spinner is created only when none is showing, so repeated clicks do not stack dialogs;
	 * each load's onPostExecute cancels whichever one is current.
	 */
	protected void ShowDialog() {

		if (!this.dialog.isShowing()) {
			this.dialog = new ProgressDialog(this, R.style.CustomDialog);
			this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.dialog.setInverseBackgroundForced(true);
			this.dialog.setMessage("Please wait.");
			this.dialog.show();
		}
	}

	/**
	 * Shows the spinner, forces the next load to fetch again by clearing pagedinfo, and paints
	 * every filter button with bar2. The caller then paints its own button with bar1.
	 */
	protected void SetButtonColor() {

		ShowDialog();
		pagedinfo = false;
		digitsButton.setTextColor(getResources().getColor(R.color.bar2));
		abButton.setTextColor(getResources().getColor(R.color.bar2));
		cdButton.setTextColor(getResources().getColor(R.color.bar2));
		efButton.setTextColor(getResources().getColor(R.color.bar2));
		ghButton.setTextColor(getResources().getColor(R.color.bar2));
		ijButton.setTextColor(getResources().getColor(R.color.bar2));
		klButton.setTextColor(getResources().getColor(R.color.bar2));
		mnButton.setTextColor(getResources().getColor(R.color.bar2));
		opButton.setTextColor(getResources().getColor(R.color.bar2));
		qrButton.setTextColor(getResources().getColor(R.color.bar2));
		stButton.setTextColor(getResources().getColor(R.color.bar2));
		uvButton.setTextColor(getResources().getColor(R.color.bar2));
		wxButton.setTextColor(getResources().getColor(R.color.bar2));
		yzButton.setTextColor(getResources().getColor(R.color.bar2));
	}

	/**
	 * Enables or disables all four paging buttons together; the page info button is not touched.
	 */
	protected void SetButtonEnable(boolean BtnStatus) {
		firstPageButton.setEnabled(BtnStatus);
		nextPageButton.setEnabled(BtnStatus);
		previousPageButton.setEnabled(BtnStatus);
		lastPageButton.setEnabled(BtnStatus);
	}

	// ASYNCTASK FOR FETCHING THE TRIAL INSTALL DATE AND USAGE COUNT FROM SERVER
	private class LongRunningGetIO extends AsyncTask<Void, Void, String> {

		/**
		 * Reports this install to the server with the app id, the device's ANDROID_ID and 200 as
		 * one comma-separated path segment.
		 */
		@Override
		protected String doInBackground(Void... arg0) {

			String Results = null, Argument;
			String nDeviceID = Secure.getString(
					groupsubstitute.this.getContentResolver(),
					Secure.ANDROID_ID);
			Argument = app_id + "," + nDeviceID + ",200";

			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpGet = new HttpGet(
					"http://www.drugindex.example/appdrugidx/trialapp/" + Argument);

			// On any failure the exception message becomes the result, so onPostExecute parses it
			// like a normal response and stores it only if it has the expected shape.
			try {
				HttpResponse response = httpClient.execute(httpGet,
						localContext);
				Results = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				Results = e.getLocalizedMessage();
			}

			return Results;
		}

		/**
		 * Expects a pipe-separated reply whose second field is a yyyy-MM-dd date and whose third
		 * field is the usage count; both are saved to the app preferences that CheckTrialVersion
		 * reads.
		 */
		protected void onPostExecute(String results) {

			if (results != null) {
				// Quotes are stripped first. The Integer.MAX_VALUE limit keeps trailing empty
				// fields, so "a|b|" still splits into three parts.
				String[] Tets = results.replace("\"", "").split("\\|",
						Integer.MAX_VALUE);
				// A blank first field or fewer than three fields leaves the stored values
				// untouched.
				if (!Tets[0].equals("") && Tets.length > 2) {
					SharedPreferences settings = getSharedPreferences(
							DBHelper.App_Pref_File_Name, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();

					long ncount = Long.parseLong(Tets[2]);
					editor.putLong("Count", ncount);
					try {
						// Parsing and re-formatting normalises the date to yyyy-MM-dd; if it does
						// not parse, the count is still committed without a new install date.
						Date dserver = formatter.parse(Tets[1]);
						String nInstallDate = formatter.format(dserver);
						editor.putString("InstallDate", nInstallDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					editor.commit();
				}
			}
		}
	}

	// ASYNCTASK FOR FETCHING THE RECORD FROM SERVER
	private class LongRunningGetIO2 extends AsyncTask<Void, Void, String> {
		/**
		 * Set only when the request throws, so the empty-table message can tell a network failure
		 * apart from an empty group.
		 */
		boolean Failed = false;
		/**
		 * Records this task as the running one before any background work starts, on the UI
		 * thread.
		 */
		@Override
		protected void onPreExecute() {
			RunningTask = this;
		}
		/**
		 * When pagedinfo is true the page is drawn from the BrandArray already held, so null is
		 * returned and no request is made.
		 */
		@Override
		protected String doInBackground(Void... arg0) {

			String Results = null;
			if (!pagedinfo) {
				HttpClient httpClient1 = new DefaultHttpClient();
				HttpContext localContext1 = new BasicHttpContext();
				// The path is app_id, then Encode, then groupid, then GroupChar with no
				// separators; with the AB filter it ends in the group id followed by ",AB".
				HttpGet httpGet1 = new HttpGet(
						"http://www.drugindex.example/appdrugidx/groups/" + app_id
								+ Encode + groupid + GroupChar);
				try {
					HttpResponse response1 = httpClient1.execute(httpGet1,
							localContext1);
					Results = EntityUtils.toString(response1.getEntity());
				} catch (Exception e) {
					Failed = true;
					Results = e.getLocalizedMessage();
				}
			}
			return Results;
		}

		/**
		 * Rebuilds the whole table from either the new response or the current page of BrandArray,
		 * then adds a single message row if no brand row was drawn.
		 */
		protected void onPostExecute(String results) {
			RowCount = 0;
			dialog.cancel();
			TrialInfoBrand = false;
			TrialStringBrand = "";
			// Old rows are removed first, so paging replaces the page instead of appending to it.
			mainTable.removeAllViews();
			mainTable.setStretchAllColumns(true);
			// A paging run returns null yet still renders, because BrandArray was loaded by an
			// earlier run.
			if (results != null || pagedinfo) {
				try {
					if (!pagedinfo) {
						// A fresh response resets the window to the first page; a response that is
						// not a JSON array throws and leaves the table empty.
						BrandArray = new JSONArray(results);
						fromrecord = 1;
						totalrecord = BrandArray.length();
						// Paging is enabled only when the array fills at least one page; smaller
						// results show every record and a "n of n" label.
						if (totalrecord >= DBHelper.RECORD_PER_PAGE) {
							pagedinfo = true;
							lastrecord = DBHelper.RECORD_PER_PAGE;
							SetButtonEnable(true);
							pageInfoButton.setText(fromrecord + " - "
									+ lastrecord + " of " + totalrecord);
						} else {
							pagedinfo = false;
							lastrecord = totalrecord;
							SetButtonEnable(false);
							pageInfoButton.setText(totalrecord + " of "
									+ totalrecord);
						}
					}
					// These layout params are built once per render and shared by every row. Brand
					// and company each span two columns, matching the four single-span cells of
					// each pricing row.
					brandParams = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
					companyParams = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
					brandParams.span = 2;
					companyParams.span = 2;
					companyParams.setMargins(0, 0, 1, 0);
					dosageFormParams = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
					packSizeParams = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
					strengthParams = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
					retailPriceParams = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
					dosageFormParams.span = 1;
					packSizeParams.span = 1;
					strengthParams.span = 1;
					retailPriceParams.span = 1;

					// Converts the 1-based inclusive window to array indices; records 201 to 400
					// read indices 200 to 399.
					for (int i = fromrecord - 1; i < lastrecord; i++) {
						JSONObject brands = BrandArray.getJSONObject(i);
						brandId = brands.getString("Id");
						BrandName = ToTitleCase(brands.getString("Name"));
						Company = ToTitleCase(brands.getString("CompanyName"));

						// In the trial build, brands with an Id of 0 or less are not drawn; their
						// name is kept as the fallback text instead.
						if (Integer.parseInt(brandId) > 0
								|| !AppVersion.equals("TRIAL")) {

							brandRow = new TableRow(groupsubstitute.this);
							brandNameView = new TextView(groupsubstitute.this);
							companyView = new TextView(groupsubstitute.this);
							// The brand Id is stored as the row's view id, which the click handler
							// reads back and passes on as the brand to open.
							brandRow.setId(Integer.parseInt(brandId));
							brandRow.setClickable(true);
							brandRow.setBackgroundColor(Color
									.parseColor(MainRowBackGroundColor));
							brandRow.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Opens main3 for the tapped brand, passing the name from the
									// row's first child view (the brand name view), and closes
									// this screen.
									if (CheckTrialVersion()) {
										TableRow trv = (TableRow) v;
										TextView trview = (TextView) trv
												.getChildAt(0);
										String vId = String
												.valueOf(v.getId());
										String vName = trview.getText()
												.toString();
										Bundle bndl = new Bundle();
										bndl.putString("xyz", vId);
										bndl.putString("xyz12", vName);
										bndl.putString("ver", AppVersion);
										bndl.putString("app_id", app_id);
										Intent intent2 = new Intent(
												v.getContext(), main3.class);
										intent2.putExtras(bndl);
										startActivityForResult(intent2, 0);
										finish();
									}
								}
							});
							brandRow.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT, 1.0f));
							// The brand name is underlined and italic; the NORMAL style span is
							// also set, but the ITALIC span is applied over the same range.
							spanString = new SpannableString(BrandName);
							spanString.setSpan(new UnderlineSpan(), 0,
									spanString.length(), 0);
							spanString.setSpan(
									new StyleSpan(android.graphics.Typeface.NORMAL),
									0, spanString.length(), 0);
							spanString
									.setSpan(
											new StyleSpan(
													android.graphics.Typeface.ITALIC),
											0, spanString.length(), 0);
							brandNameView.setId(101);
							brandNameView.setTypeface(typeface);
							brandNameView.setText(spanString);
							brandNameView.setTextColor(Color.BLACK);
							brandNameView.setLayoutParams(brandParams);
							brandNameView.setPadding(0, 0, 0, 0);

							companyView.setId(102);
							companyView.setTypeface(typeface);
							companyView.setText(Company);
							companyView.setTextColor(Color.BLACK);
							companyView.setGravity(Gravity.RIGHT);
							companyView.setLayoutParams(companyParams);
							companyView.setPadding(0, 0, 0, 0);
							RowCount = RowCount + 1;
							brandRow.addView(brandNameView);
							brandRow.addView(companyView);
							mainTable.addView(brandRow,
									new TableLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT));

							// Each brand is followed by one non-clickable row per entry in its
							// Pricing array.
							JSONArray BrandPricing = brands
									.getJSONArray("Pricing");
							for (int j = 0; j < BrandPricing.length(); j++) {
								JSONObject Pricing = BrandPricing
										.getJSONObject(j);
								Dosageform = Pricing.getString("DosageForm");
								PackSize = Pricing.getString("PackSize");
								Strength = Pricing.getString("Strength");
								// A price that is not above zero shows "N/A". "0" becomes "N/A",
								// while "45.50" becomes the rupee sign followed by "45.50".
								RetailPrice = "N/A";
								if (Double.parseDouble(Pricing
										.getString("RetailPrice")) > 0) {
									RetailPrice = "\u20B9 "
											+ Pricing.getString("RetailPrice");
								}

								pricingRow = new TableRow(groupsubstitute.this);
								dosageFormView = new TextView(
										groupsubstitute.this);
								packSizeView = new TextView(
										groupsubstitute.this);
								strengthView = new TextView(
										groupsubstitute.this);
								retailPriceView = new TextView(
										groupsubstitute.this);
								pricingRow.setId(201);
								pricingRow.setClickable(false);
								pricingRow
										.setLayoutParams(new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT,
												1.0f));
								dosageFormView.setId(203);
								dosageFormView.setTypeface(typeface);
								dosageFormView.setText(Dosageform);
								dosageFormView.setTextColor(Color.BLACK);
								dosageFormView
										.setLayoutParams(dosageFormParams);
								strengthView.setId(204);
								strengthView.setTypeface(typeface);
								strengthView.setText(Strength);
								strengthView.setTextColor(Color.BLACK);
								strengthView.setLayoutParams(strengthParams);
								packSizeView.setId(205);
								packSizeView.setTypeface(typeface);
								packSizeView.setText(PackSize);
								packSizeView.setTextColor(Color.BLACK);
								packSizeView.setLayoutParams(packSizeParams);
								retailPriceView.setId(206);
								retailPriceView.setTypeface(typeface);
								retailPriceView.setText(RetailPrice);
								retailPriceView.setTextColor(Color.BLACK);
								retailPriceView.setGravity(Gravity.RIGHT);
								retailPriceView
										.setLayoutParams(retailPriceParams);
								// Cells are added as dosage form, strength, pack size and then
								// price, so that is the on-screen column order.
								pricingRow.addView(dosageFormView);
								pricingRow.addView(strengthView);
								pricingRow.addView(packSizeView);
								pricingRow.addView(retailPriceView);
								mainTable.addView(pricingRow,
										new TableLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT));
							}
						} else {
							// Only the last hidden brand's name is kept; it is shown only when the
							// table ends up with no rows at all.
							TrialInfoBrand = true;
							TrialStringBrand = BrandName;
						}
					}

				} catch (JSONException e) {
					// A malformed entry stops the loop, but the rows already added stay on screen.
					e.printStackTrace();
				}
			}
			// With nothing drawn, paging is switched off and a single centred message row explains
			// why.
			if (RowCount <= 0) {
				pageInfoButton.setText(" - ");
				SetButtonEnable(false);
				brandRow = new TableRow(groupsubstitute.this);
				brandNameView = new TextView(groupsubstitute.this);
				brandRow.setId(1001);
				brandRow.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				brandNameView.setId(101);
				brandNameView.setTypeface(typeface);
				brandNameView.setTextColor(Color.BLACK);
				brandNameView.setGravity(Gravity.CENTER);
				// The trial brand name takes precedence over the network-failure text, which takes
				// precedence over the empty-group text.
				if (TrialInfoBrand)
					brandNameView.setText(TrialStringBrand);
				else if (Failed)
					brandNameView.setText("Brands could not be loaded. Check your Internet Connection and try again.");
				else
					brandNameView
							.setText("No Brands Available Under Selected Group.");
				brandRow.addView(brandNameView);
				mainTable.addView(brandRow, new TableLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}

	// CHECK WHETHER IT IS TRIAL VERSION OR LICENSED VERSION AND PERFORM THE
	// OPERATION ACCORDINGLY
	public boolean CheckTrialVersion() {

		// Starts the server sync first, but that result arrives after this method has returned, so
		// this check uses the install date and count saved earlier and the new values only count
		// on later checks.
		new LongRunningGetIO().execute();
		IsTrialVersionActive = true;
		// Only the "TRIAL" version is limited; any other version always returns true.
		if (AppVersion.equals("TRIAL")) {
			SharedPreferences settings2 = getSharedPreferences(
					DBHelper.App_Pref_File_Name, MODE_PRIVATE);
			String installDate = settings2.getString("InstallDate", null);
			count = settings2.getLong("Count", 0);
			try {
				Date now = new Date();
				// formatter.parse reads the install date saved by LongRunningGetIO; if it fails to
				// parse, the exception is printed and the trial stays active.
				Date before = formatter.parse(installDate);
				diff = now.getTime() - before.getTime();
				// The difference in milliseconds is divided by 86,400,000 to get whole days; more
				// than 90 days, or a count of 200 or more, ends the trial.
				if (diff / (24 * 60 * 60 * 1000) > 90
						|| count >= 200) {
					// The TrialVersion screen is opened with trialstatus false, and the caller is
					// told not to go on with the action.
					Bundle bndl = new Bundle();
					bndl.putBoolean("trialstatus", false);
					Intent intent = new Intent(groupsubstitute.this,
							TrialVersion.class);
					intent.putExtras(bndl);
					startActivityForResult(intent, 0);
					IsTrialVersionActive = false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return IsTrialVersionActive;
	}

	/**
	 * Closes the database opened in onCreate before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		newDB.close();
		super.onDestroy();
	}
}
