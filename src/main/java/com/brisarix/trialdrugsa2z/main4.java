/*
 * Lists the brands of one drug, each followed by its pricing rows, and lets the user switch to
 * another drug by name or page through a long list. The starting drug id, display name, version
 * flag and app id arrive in the launching intent. A local SQLite table supplies name suggestions
 * and each drug's MajorID flag, which decides whether the list is fetched whole or one letter
 * group at a time. LongRunningGetIO2 fetches brand JSON over HTTP and draws it into the table,
 * while LongRunningGetIO refreshes the trial install date and use count in shared preferences.
 * Fields such as drugid, DrugChar, pagedinfo and the record bounds are shared state that the click
 * handlers set before starting a fetch.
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
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout.LayoutParams;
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

public class main4 extends Activity {
	/**
	 * Full parsed brand list from the last network load; page turns redraw slices of it without
	 * fetching again.
	 */
	JSONArray BrandArray;
	ProgressDialog dialog;
	/**
	 * Reassigned in every LongRunningGetIO2.onPreExecute; the instance created here is never
	 * executed.
	 */
	LongRunningGetIO2 RunningTask = new LongRunningGetIO2(); // the list load started last
	long diff = 0;
	long count = 0;
	int RowCount = 0;
	String OldName = "", BrandName, b_Id, Company, RetailPrice, Dosageform,
			PackSize, Strength;
	String Sql_Qry = null, TmpString;
	TextView drugNameView;
	/**
	 * fromrecord and lastrecord are one-based, inclusive bounds of the rows on the current page;
	 * totalrecord is the size of BrandArray.
	 */
	int fromrecord = 0, lastrecord = 0, totalrecord = 0;
	/**
	 * DrugChar is appended to the brand request path: empty means the whole list, otherwise a
	 * comma and a letter group set by the ab buttons.
	 */
	String DrugChar = "", DrugStatus = "", TrialStringBrand;
	ImageButton about, search, hom;
	AutoCompleteTextView myAutoComplete;
	Typeface tfi;
	ScrollView sv01;
	Button ab0, ab1, ab2, ab3, ab4, ab5, ab6, ab7, ab8, ab9, ab10, ab11, ab12,
			ab13, divider3b, pg1, pg2, pg3, pg4, pg5;
	TableRow.LayoutParams trlpb, trlpc, trlpd, trlpp, trlps, trlpr;
	/**
	 * True when the loaded list is long enough to page; while it is set, LongRunningGetIO2 skips
	 * the network and redraws from BrandArray.
	 */
	boolean pagedinfo = false;
	SpannableString spanString;
	TableLayout tbl1;
	TableRow tr, tr2;
	TextView rowtvb, rowtvc, rowtvd, rowtvp, rowtvs, rowtvr;
	/**
	 * Shared by the trial check and the trial sync, so the stored install date is written and read
	 * in the same pattern.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd");
	int PREFIX_LENGTH;
	String Encode = "", DrugTableName = null;
	/**
	 * DoNotFireActivate mutes the text watcher while the handlers clear the search box themselves.
	 */
	boolean IsTrialVersionActive, TrialInfoBrand, DoNotFireActivate = false;
	SQLiteDatabase newDB = null;
	String pName = "", drugid = null, AppVersion = null, app_id = null;

	String MainRowBackGroundColor = "#ff9facac";
	String ChildRowBackGroundColor = "#ff888888";
	Cursor c = null;
	ArrayList<String> results = null;
	ArrayAdapter<String> adapter1 = null;
	InterstitialAd mAdMobInterstitialAd;
	private AdView mAdMobAdView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The spinner is shown straight away and is dismissed in LongRunningGetIO2.onPostExecute,
		// or further down when no drug id was passed in.
		dialog = new ProgressDialog(main4.this, R.style.CustomDialog);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setInverseBackgroundForced(true);
		dialog.setMessage("Please wait.");
		dialog.show();

		setContentView(R.layout.main4);

		tfi = Typeface.createFromAsset(getAssets(), "arial.ttf");
		about = (ImageButton) findViewById(R.id.divider3m);
		search = (ImageButton) findViewById(R.id.search);
		hom = (ImageButton) findViewById(R.id.divider320);

		myAutoComplete = (AutoCompleteTextView) findViewById(R.id.autocomplete_country);

		sv01 = (ScrollView) findViewById(R.id.ScrollView02);

		ab0 = (Button) findViewById(R.id.ab0);
		ab1 = (Button) findViewById(R.id.ab1);
		ab2 = (Button) findViewById(R.id.ab2);
		ab3 = (Button) findViewById(R.id.ab3);
		ab4 = (Button) findViewById(R.id.ab4);
		ab5 = (Button) findViewById(R.id.ab5);
		ab6 = (Button) findViewById(R.id.ab6);
		ab7 = (Button) findViewById(R.id.ab7);
		ab8 = (Button) findViewById(R.id.ab8);
		ab9 = (Button) findViewById(R.id.ab9);
		ab10 = (Button) findViewById(R.id.ab10);
		ab11 = (Button) findViewById(R.id.ab11);
		ab12 = (Button) findViewById(R.id.ab12);
		ab13 = (Button) findViewById(R.id.ab13);
		divider3b = (Button) findViewById(R.id.divider3b);

		pg1 = (Button) findViewById(R.id.pg1);
		pg2 = (Button) findViewById(R.id.pg2);
		pg3 = (Button) findViewById(R.id.pg3);
		pg4 = (Button) findViewById(R.id.pg4);
		pg5 = (Button) findViewById(R.id.pg5);

		tbl1 = (TableLayout) findViewById(R.id.main_table);

		drugNameView = (TextView) findViewById(R.id.Drug_Name);

		// Random lowercase prefix inserted into the brand request path
		PREFIX_LENGTH = 4;
		// Each pass picks a value in 0..25 and adds 97, giving a letter from a to z, so the prefix
		// is four random lowercase letters chosen once per activity instance.
		StringBuffer sb = new StringBuffer();
		for (int x = 0; x < PREFIX_LENGTH; x++)
			sb.append((char) ((int) (Math.random() * 26) + 97));

		Encode = sb.toString();

		// Keys xyz and xyz12 carry the drug id and name; a tapped brand row launches main3 with
		// the same keys.
		Intent myLocalIntent = getIntent();
		Bundle myBundle = myLocalIntent.getExtras();
		drugid = myBundle.getString("xyz");
		pName = myBundle.getString("xyz12");
		AppVersion = myBundle.getString("ver");
		app_id = myBundle.getString("app_id");
		
		DrugChar = "";
		pg5.setText(" - ");
		drugNameView.setText("Available Brands of " + pName);
		
		// Opened here for the activity's lifetime and closed in onDestroy.
		DBHelper dbHelper = new DBHelper(getApplicationContext());
		newDB = dbHelper.getReadableDatabase();
		
		myAutoComplete.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				// Skipped while a handler resets the text to empty, so clearing the box does not
				// run a query.
				if (!DoNotFireActivate) {
					
				results = new ArrayList<String>();

				String typedText = myAutoComplete.getText().toString();

				// OldName prevents a repeat query when the text did not change, and text filled in
				// by choosing a suggestion is ignored so the adapter is not rebuilt under the
				// dropdown.
				if (!OldName.equals(typedText)) {
					if (!myAutoComplete.isPerformingCompletion()) {

						OldName = typedText;

						// Empty input leaves the table name empty, which skips the query; any
						// typed text selects the drug table.
						DrugTableName = "";
						if (arg0.length() > 0)
							DrugTableName = DBHelper.DrugTable;

						if (AppVersion != "" && DrugTableName != ""
								&& DrugTableName != null) {

							Sql_Qry = "SELECT Name FROM " + DrugTableName
									+ " Where Name Like ?";

							// Prefix match: typing "par" binds "par%" and lists every name
							// starting with it.
							c = newDB.rawQuery(Sql_Qry, new String[] { typedText + "%" });
							if (c != null) {
								if (c.moveToFirst()) {
									do {
										String firstName = c.getString(c
												.getColumnIndex("Name"));

										results.add(firstName);

									} while (c.moveToNext());

								}
							}
							c.close();

							// A new adapter is built on every query; a threshold of 1 lets the
							// dropdown appear after one character.
							adapter1 = new ArrayAdapter<String>(
									main4.this,
									android.R.layout.simple_spinner_item,
									results);
							myAutoComplete.setAdapter(adapter1);
							myAutoComplete.setThreshold(1);
						}
					}
				}
			}
		}
		});

		myAutoComplete.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The trial check runs first; when it fails it has already opened the TrialVersion
				// screen, and nothing else happens here.
				if (CheckTrialVersion()) {

					String bName = myAutoComplete.getText().toString();
					DrugStatus = "";
					pagedinfo = false;

					// Looks up the chosen name exactly; when several rows match, the loop keeps
					// the last row's id and MajorID, and with no match drugid keeps its previous
					// value.
					Cursor c = newDB.rawQuery("SELECT CIPL_ID, MajorID FROM "
							+ DrugTableName + "  WHERE Name = ?",
							new String[] { bName });
					if (c != null) {
						if (c.moveToFirst()) {
							do {
								drugid = c.getString(c
										.getColumnIndex("CIPL_ID"));

								DrugStatus = c.getString(c
										.getColumnIndex("MajorID"));

							} while (c.moveToNext());
						}
					}
					c.close();
					// Shown before the box is cleared; LongRunningGetIO2 dismisses it once the
					// list is drawn.
					ShowDialog();
					// The flag brackets the reset so the text watcher ignores it.
					DoNotFireActivate = true;
					myAutoComplete.setText("");
					DoNotFireActivate = false;
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

					pg5.setText(" - ");
					drugNameView.setText("Available Brands of " + bName);

					if (DrugStatus == null || DrugStatus.isEmpty()) {
						DrugStatus = "";
					}

					// MajorID "Y" loads the list by letter group, starting with the A and B group
					// through a simulated click on ab1; any other value hides the letter bar and
					// fetches the whole list.
					if (DrugStatus.equals("Y")) {
						sv01.setVisibility(View.VISIBLE);
						divider3b.setVisibility(View.VISIBLE);
						ab1.performClick();
					} else {

						DrugChar = "";
						sv01.setVisibility(View.GONE);
						divider3b.setVisibility(View.GONE);

						// Cancelling the previous load stops its late result from redrawing the
						// table over the new drug's list.
						RunningTask.cancel(true);
						new LongRunningGetIO2().execute();
					}
				}
			}
		});

		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset so that a name with no exact match in the table is sent as 0000 rather
				// than as the previous drug's id.
				drugid = "0000";
				DrugStatus = "";
				pagedinfo = false;

				// The text is uppercased before the exact lookup, and an empty box does nothing.
				String bName = myAutoComplete.getText().toString().toUpperCase();
				if (!bName.equals(""))
					if (CheckTrialVersion()) {
						
						Cursor c = newDB.rawQuery("SELECT CIPL_ID, MajorID FROM "
								+ DrugTableName + "  WHERE Name = ?",
								new String[] { bName });
						if (c != null) {
							if (c.moveToFirst()) {
								do {
									drugid = c.getString(c
											.getColumnIndex("CIPL_ID"));

									DrugStatus = c.getString(c
											.getColumnIndex("MajorID"));

								} while (c.moveToNext());
							}
						}
						c.close();
						ShowDialog();
						DoNotFireActivate = true;
						myAutoComplete.setText("");
						DoNotFireActivate = false;
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	
						pg5.setText(" - ");
						drugNameView.setText("Available Brands of " + bName);
	
						if (DrugStatus == null || DrugStatus.isEmpty()) {
							DrugStatus = "";
						}
	
						if (DrugStatus.equals("Y")) {
							sv01.setVisibility(View.VISIBLE);
							divider3b.setVisibility(View.VISIBLE);
							ab1.performClick();
						} else {
	
							DrugChar = "";
							sv01.setVisibility(View.GONE);
							divider3b.setVisibility(View.GONE);
	
							RunningTask.cancel(true);
							new LongRunningGetIO2().execute();
						}
					}
			}
		});

		about.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(main4.this, aboutus.class);
				startActivityForResult(intent, 0);
			}
		});

		hom.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		ab0.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Resets every letter button's colour, shows the spinner and clears pagedinfo so
				// the new group is fetched rather than redrawn from the old list; the clicked
				// button is then highlighted.
				SetButtonColor();
				ab0.setTextColor(getResources().getColor(R.color.bar1));
				// The digits group; each letter button below sets its own comma-led pair of
				// letters, which LongRunningGetIO2 appends to the request path.
				DrugChar = ",0123456789";
				new LongRunningGetIO2().execute();
			}
		});

		ab1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				SetButtonColor();
				ab1.setTextColor(getResources().getColor(R.color.bar1));
				DrugChar = ",AB";
				new LongRunningGetIO2().execute();
			}
		});

		ab2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SetButtonColor();
				ab2.setTextColor(getResources().getColor(R.color.bar1));
				DrugChar = ",CD";
				new LongRunningGetIO2().execute();
			}
		});
		ab3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SetButtonColor();
				ab3.setTextColor(getResources().getColor(R.color.bar1));
				DrugChar = ",EF";
				new LongRunningGetIO2().execute();
			}
		});
		ab4.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SetButtonColor();
				ab4.setTextColor(getResources().getColor(R.color.bar1));
				DrugChar = ",GH";
				new LongRunningGetIO2().execute();
			}
		});
		ab5.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SetButtonColor();
				ab5.setTextColor(getResources().getColor(R.color.bar1));
				DrugChar = ",IJ";
				new LongRunningGetIO2().execute();
			}
		});

		ab6.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SetButtonColor();
				ab6.setTextColor(getResources().getColor(R.color.bar1));
				DrugChar = ",KL";
				new LongRunningGetIO2().execute();
			}
		});

		ab7.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SetButtonColor();
				ab7.setTextColor(getResources().getColor(R.color.bar1));
				DrugChar = ",MN";
				new LongRunningGetIO2().execute();
			}
		});

		ab8.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SetButtonColor();
				ab8.setTextColor(getResources().getColor(R.color.bar1));
				DrugChar = ",OP";
				new LongRunningGetIO2().execute();
			}
		});

		ab9.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SetButtonColor();
				ab9.setTextColor(getResources().getColor(R.color.bar1));
				DrugChar = ",QR";
				new LongRunningGetIO2().execute();
			}
		});

		ab10.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SetButtonColor();
				ab10.setTextColor(getResources().getColor(R.color.bar1));
				DrugChar = ",ST";
				new LongRunningGetIO2().execute();
			}
		});

		ab11.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SetButtonColor();
				ab11.setTextColor(getResources().getColor(R.color.bar1));
				DrugChar = ",UV";
				new LongRunningGetIO2().execute();
			}
		});

		ab12.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SetButtonColor();
				ab12.setTextColor(getResources().getColor(R.color.bar1));
				DrugChar = ",WX";
				new LongRunningGetIO2().execute();
			}
		});

		ab13.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SetButtonColor();
				ab13.setTextColor(getResources().getColor(R.color.bar1));
				DrugChar = ",YZ";
				new LongRunningGetIO2().execute();
			}
		});

		pg1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// First page: runs only when paging is on and the current page is not already the
				// first; with 20 per page this shows 1 - 20.
				if (pagedinfo && fromrecord > 1) {
					fromrecord = 1;
					lastrecord = DBHelper.RECORD_PER_PAGE;
					ShowDialog();
					pg5.setText(fromrecord + " - " + lastrecord + " of "
							+ totalrecord);
					new LongRunningGetIO2().execute();
				}
			}
		});

		pg2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Next page: both bounds move by one page and the end is clipped; with 20 per page
				// and 45 records, 1 - 20 becomes 21 - 40, then 41 - 60 clipped to 41 - 45, after
				// which lastrecord equals totalrecord and the button stops.
				if (pagedinfo && totalrecord > lastrecord) {
					fromrecord = fromrecord + DBHelper.RECORD_PER_PAGE;
					lastrecord = lastrecord + DBHelper.RECORD_PER_PAGE;
					if (totalrecord < lastrecord)
						lastrecord = totalrecord;
					ShowDialog();
					pg5.setText(fromrecord + " - " + lastrecord + " of "
							+ totalrecord);
					new LongRunningGetIO2().execute();
				}
			}
		});

		pg3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (pagedinfo && fromrecord > 1) {
					// Previous page: the end is rebuilt from the new start, which also undoes a
					// clipped last page, so 41 - 45 becomes 21 - 40.
					fromrecord = fromrecord - DBHelper.RECORD_PER_PAGE;
					lastrecord = fromrecord + DBHelper.RECORD_PER_PAGE - 1;
					ShowDialog();
					pg5.setText(fromrecord + " - " + lastrecord + " of "
							+ totalrecord);
					new LongRunningGetIO2().execute();
				}
			}
		});

		pg4.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (pagedinfo && totalrecord > lastrecord) {
					// Last page: j counts the full pages before the final one; with 45 records and
					// 20 per page, j = 44 / 20 = 2, the page starts at 41 and its end of 60 is
					// clipped to 45, while exactly 40 records give j = 1 and the page 21 - 40.
					int j = (totalrecord - 1) / DBHelper.RECORD_PER_PAGE;
					fromrecord = j * DBHelper.RECORD_PER_PAGE + 1;
					lastrecord = fromrecord + DBHelper.RECORD_PER_PAGE - 1;
					if (totalrecord < lastrecord)
						lastrecord = totalrecord;
					ShowDialog();
					pg5.setText(fromrecord + " - " + lastrecord + " of "
							+ totalrecord);
					new LongRunningGetIO2().execute();
				}
			}
		});

		// The initial load mirrors the selection handlers but reads MajorID by id through
		// GetDrugStatus, which also sets DrugTableName for later lookups.
		DrugChar = "";
		DrugStatus = "";
		pagedinfo = false;

		// Paging stays disabled until a loaded list proves long enough.
		SetButtonEnable(false);
		if (drugid != null) {
			GetDrugStatus();

			if (DrugStatus.equals("Y")) {
				sv01.setVisibility(View.VISIBLE);
				divider3b.setVisibility(View.VISIBLE);
				ab1.performClick();
			} else {
				new LongRunningGetIO2().execute();
			}
		} else {
			// With no drug id no load will run to dismiss the spinner, so it is closed here.
			dialog.cancel();
		}

		// AdMob Ad for Full Screen after Loading Main Page
		mAdMobInterstitialAd = new InterstitialAd(this);
		mAdMobInterstitialAd
				.setAdUnitId(getString(R.string.interstitial_full_screen_ad3));
		
		// The emulator and this device are registered as test devices, so ad requests from them
		// receive test ads.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice(Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID)).build();

		mAdMobInterstitialAd.loadAd(adRequest);
		// The ad is shown as soon as it finishes loading.
		mAdMobInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			
				showInterstitialAd();
			}
		});
	}

	// AdMob Ad for Full Screen after Loading Page -- Start
	private void showInterstitialAd() {
		if (mAdMobInterstitialAd.isLoaded()) {
			mAdMobInterstitialAd.show();
		}
	}

	// AdMob Ad for Full Screen after Loading Page -- End

	private String ToTitleCase(String SrcString) {
		// Trims and lowercases, then uppercases the first character and each character after a
		// space, so "PARA CETAMOL" becomes "Para Cetamol".
		SrcString = SrcString.trim();
		SrcString = SrcString.toLowerCase();

		// An empty string is returned as is, so substring never runs on an empty builder.
		if (!SrcString.equals("")) {

			int i = 0;
			StringBuilder sb = new StringBuilder(SrcString);
			while (true) {
				sb.replace(i, i + 1, sb.substring(i, i + 1).toUpperCase());
				// indexOf returns -1 when no space is left, which makes i zero and ends the loop.
				i = sb.indexOf(" ", i) + 1;
				if (i <= 0 || i >= sb.length())
					break;

			}

			SrcString = sb.toString();
		}

		return SrcString;
	}

	protected void GetDrugStatus() {
		// Sets the table name that the search and suggestion handlers also rely on.
		DrugTableName = DBHelper.DrugTable;
		

		Cursor c = newDB.rawQuery("SELECT MajorID FROM " + DrugTableName
				+ "  WHERE CIPL_ID = ?", new String[] { drugid });
		if (c != null) {
			if (c.moveToFirst()) {
				do {

					DrugStatus = c
							.getString(c.getColumnIndex("MajorID"));

				} while (c.moveToNext());

			}
		}
		c.close();
		
		// Keeps the last matching row's MajorID; null or empty becomes "" so the callers'
		// equals("Y") test needs no null check.
		if (DrugStatus == null || DrugStatus.isEmpty())
			DrugStatus = "";
	}

	protected void ShowDialog() {
		// A new dialog is built only when none is showing, so overlapping requests share one
		// spinner, and the field holds the dialog that LongRunningGetIO2 will cancel.
		if (!dialog.isShowing()) {
			dialog = new ProgressDialog(main4.this, R.style.CustomDialog);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setInverseBackgroundForced(true);
			dialog.setMessage("Please wait.");
			dialog.show();
		}
	}

	protected void SetButtonColor() {
		ShowDialog();
		// Clearing pagedinfo here forces the next LongRunningGetIO2 to fetch again.
		pagedinfo = false;

		ab0.setTextColor(getResources().getColor(R.color.bar2));
		ab1.setTextColor(getResources().getColor(R.color.bar2));
		ab2.setTextColor(getResources().getColor(R.color.bar2));
		ab3.setTextColor(getResources().getColor(R.color.bar2));
		ab4.setTextColor(getResources().getColor(R.color.bar2));
		ab5.setTextColor(getResources().getColor(R.color.bar2));
		ab6.setTextColor(getResources().getColor(R.color.bar2));
		ab7.setTextColor(getResources().getColor(R.color.bar2));
		ab8.setTextColor(getResources().getColor(R.color.bar2));
		ab9.setTextColor(getResources().getColor(R.color.bar2));
		ab10.setTextColor(getResources().getColor(R.color.bar2));
		ab11.setTextColor(getResources().getColor(R.color.bar2));
		ab12.setTextColor(getResources().getColor(R.color.bar2));
		ab13.setTextColor(getResources().getColor(R.color.bar2));
	}

	protected void SetButtonEnable(boolean btnStatus) {
		// Covers the four navigation buttons; the pg5 range label is set separately.
		pg1.setEnabled(btnStatus);
		pg2.setEnabled(btnStatus);
		pg3.setEnabled(btnStatus);
		pg4.setEnabled(btnStatus);
	}

	public boolean CheckTrialVersion() {

		// Starts the server sync, but its result lands in preferences only after this method has
		// returned, so this check uses the values stored by an earlier sync.
		new LongRunningGetIO().execute();
		IsTrialVersionActive = true;
		// Any version other than TRIAL passes.
		if (AppVersion.equals("TRIAL")) {

			SharedPreferences preferences = getSharedPreferences(
					DBHelper.App_Pref_File_Name, 0);
			String installDate = preferences.getString("InstallDate", null);
			count = preferences.getLong("Count", 0);

			Date now = new Date();
			try {
				Date before = formatter.parse(installDate);

				// Whole days since install come from integer division: 90 days and 23 hours count
				// as 90 and still pass, 91 days fail, and a stored count of 200 or more also
				// fails.
				diff = now.getTime() - before.getTime();
				if (((diff / (24 * 60 * 60 * 1000)) > 90) || count >= 200) {

					Bundle bndl = new Bundle();
					bndl.putBoolean("trialstatus", false);
					Intent intent = new Intent(main4.this,
							TrialVersion.class);

					intent.putExtras(bndl);
					// The TrialVersion screen opens with trialstatus false, and the caller
					// receives false.
					startActivityForResult(intent, 0);
					IsTrialVersionActive = false;

				}
			} catch (ParseException e) {
				// A stored date that cannot be parsed leaves the trial active.
				e.printStackTrace();
			}
		}

		return IsTrialVersionActive;
	}

	/**
	 * Fetches the server's trial record for this app and device and stores its install date and
	 * use count for CheckTrialVersion.
	 */
	private class LongRunningGetIO extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String text = null;

			String nDeviceID = android.provider.Settings.Secure.getString(
					getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);

			// The request path carries the app id, this device's Android ID and the fixed value
			// 200, joined by commas.
			String Argument = app_id + "," + nDeviceID + ",200";

			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpGet = new HttpGet(
					"http://www.drugindex.example/appdrugidx/trialapp/" + Argument);

			try {

			
				HttpResponse response = httpClient.execute(httpGet,
						localContext);
				
				text = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				// An exception message replaces the body and is stored only if it passes the same
				// checks as a real reply.
				text = e.getLocalizedMessage();
			}

			return text;
		}

		@Override
		protected void onPostExecute(String results) {
			if (results != null) {
				

				// Quotes are stripped and the reply is split on "|" with no limit, so empty
				// trailing fields are kept; field 0 must be non-empty, field 1 is the install date
				// and field 2 the use count.
				String[] Tets = results.replace("\"", "").split("\\|",
						Integer.MAX_VALUE);

				if (Tets.length >= 3 && !Tets[0].equals("")) {

					SharedPreferences preferences = getSharedPreferences(
							DBHelper.App_Pref_File_Name, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// The count is put before the date is parsed, so if the date fails the count
					// is still committed and the old date kept.
					long ncount = Long.parseLong(Tets[2]);
					editor.putLong("Count", ncount);

					Date dserver;
					try {
						dserver = formatter.parse(Tets[1]);
						// Round-tripping through the formatter stores the date in the pattern
						// CheckTrialVersion parses.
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

	/**
	 * Loads the brand list for drugid and the current letter group, or redraws one page of the
	 * cached list, then fills the table.
	 */
	private class LongRunningGetIO2 extends AsyncTask<Void, Void, String> {
		/**
		 * Set only when the HTTP request throws, so the empty-table message can tell a network
		 * failure from an empty list.
		 */
		boolean Failed = false;
		@Override
		protected void onPreExecute() {
			// Registered before the background work starts so that a later selection can cancel
			// this load.
			RunningTask = this;
		}

		@Override
		protected String doInBackground(Void... params) {
			String text = null;

			// Page turns reuse BrandArray and return null here; onPostExecute then draws from the
			// cache.
			if (!pagedinfo) {

				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				// The path is the app id, the random prefix, the drug id and the letter group
				// joined without separators, so drug id 123 with group ",AB" ends in "123,AB".
				HttpGet httpGet = new HttpGet(
						"http://www.drugindex.example/appdrugidx/drugbrands/" + app_id
						+ Encode + drugid + DrugChar);

				try {

					HttpResponse response = httpClient.execute(httpGet,
							localContext);
					text = EntityUtils.toString(response.getEntity());

				} catch (Exception e) {
					Failed = true;
					text = e.getLocalizedMessage();
				}
			}
			return text;
		}

		@Override
		protected void onPostExecute(String results) {
			// Every run clears the table and the row counter, and the spinner is dismissed
			// whatever the outcome.
			RowCount = 0;
			dialog.cancel();
			TrialInfoBrand = false;
			TrialStringBrand = "";
			tbl1.removeAllViews();
			tbl1.setStretchAllColumns(true);
			if (results != null || pagedinfo) {
				
				try {
					// A fresh list resets to page one; paging turns on when the list holds at
					// least one full page, so with 20 per page, 20 records show 1 - 20 of 20,
					// while 19 records show 19 of 19 with navigation disabled.
					if (!pagedinfo) {
						BrandArray = new JSONArray(results);
						fromrecord = 1;
						totalrecord = BrandArray.length();

						pagedinfo = (totalrecord >= DBHelper.RECORD_PER_PAGE);

						if (pagedinfo) {
							lastrecord = DBHelper.RECORD_PER_PAGE;
							
							SetButtonEnable(true);
							pg5.setText(fromrecord + " - " + lastrecord + " of "
									+ totalrecord);
						} else {
							pagedinfo = false;
							lastrecord = totalrecord;
							SetButtonEnable(false);
							pg5.setText(totalrecord + " of " + totalrecord);
						}

					}

					// Brand name and company each span two columns, filling the same four columns
					// as a pricing row's dosage, strength, pack size and price.
					trlpb = new TableRow.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 1.0f);
					trlpc = new TableRow.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 1.0f);
					trlpb.span = 2;
					trlpc.span = 2;

					trlpc.setMargins(0, 0, 1, 0);

					trlpd = new TableRow.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 1.0f);
					trlpp = new TableRow.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 1.0f);
					trlps = new TableRow.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 1.0f);
					trlpr = new TableRow.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 1.0f);
					trlpd.span = 1;
					trlpp.span = 1;
					trlps.span = 1;
					trlpr.span = 1;
					
					// Converts the one-based page bounds to indices, so page 21 - 40 reads entries
					// 20 through 39.
					for (int i = fromrecord - 1; i < lastrecord; ++i) {
						
						JSONObject brands = BrandArray.getJSONObject(i);

						b_Id = brands.getString("Id");
						BrandName = ToTitleCase(brands.getString("Name"));
						Company = ToTitleCase(brands.getString("CompanyName"));

						// In the trial version a brand with a non-positive id is not drawn; its
						// name is kept and shown only if no other brand row ends up in the table.
						if (Integer.parseInt(b_Id) <= 0
								&& AppVersion.equals("TRIAL")) {
							TrialInfoBrand = true;
							TrialStringBrand = BrandName;

						} else {
							tr = new TableRow(main4.this);

							rowtvb = new TextView(main4.this);
							rowtvc = new TextView(main4.this);

							// The row id carries the brand id for the click handler.
							tr.setId(Integer.parseInt(b_Id));
							tr.setClickable(true);

							tr.setBackgroundColor(Color
									.parseColor(MainRowBackGroundColor));

							tr.setOnClickListener(new OnClickListener() {

								public void onClick(View v) {
									// Tapping a brand opens main3 with that brand's id and the
									// name read from the row's first cell, then closes this
									// screen.
									if (CheckTrialVersion()) {

										TableRow trv = (TableRow) v;
										TextView trview = (TextView) trv
												.getChildAt(0);
										
										String vId = String.valueOf(v.getId());
										String vName = trview.getText()
												.toString();

										Bundle bndl = new Bundle();
										bndl.putString("xyz", vId);
										bndl.putString("xyz12", vName);
										bndl.putString("ver", AppVersion);
										bndl.putString("app_id", app_id);
										Intent intent = new Intent(
												v.getContext(),
												main3.class);

										intent.putExtras(bndl);
										startActivityForResult(intent, 0);
										finish();

									}

								}

							});

							tr.setLayoutParams(new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT, 1.0f));

							spanString = new SpannableString(BrandName);

							spanString.setSpan(new UnderlineSpan(), 0,
									spanString.length(), 0);
							spanString.setSpan(new StyleSpan(Typeface.NORMAL),
									0, spanString.length(), 0);
							spanString.setSpan(new StyleSpan(Typeface.ITALIC),
									0, spanString.length(), 0);

							rowtvb.setId(101);
							rowtvb.setTypeface(tfi);
							rowtvb.setText(spanString);
							rowtvb.setTextColor(Color.BLACK);
							rowtvb.setLayoutParams(trlpb);
							rowtvb.setPadding(0, 0, 0, 0);

							rowtvc.setId(102);
							rowtvc.setTypeface(tfi);
							rowtvc.setText(Company);
							rowtvc.setTextColor(Color.BLACK);
							rowtvc.setGravity(Gravity.NO_GRAVITY
									| Gravity.RIGHT);
							rowtvc.setLayoutParams(trlpc);
							rowtvc.setPadding(0, 0, 0, 0);

							RowCount = RowCount + 1;

							tr.addView(rowtvb);
							tr.addView(rowtvc);

							tbl1.addView(tr, new TableLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT));

							JSONArray BrandPricing = brands
									.getJSONArray("Pricing");
							for (int j = 0; j < BrandPricing.length(); j++) {

								JSONObject Pricing = BrandPricing
										.getJSONObject(j);

								Dosageform = Pricing.getString("DosageForm");
								PackSize = Pricing.getString("PackSize");
								Strength = Pricing.getString("Strength");

								// A price of zero or less shows N/A; a positive price gets a
								// currency sign prefix.
								RetailPrice = "N/A";
								if (Double.parseDouble(Pricing
										.getString("RetailPrice")) > 0) {
									RetailPrice = "\u20b9 "
											+ Pricing.getString("RetailPrice");

								}

								tr2 = new TableRow(main4.this);
								rowtvd = new TextView(main4.this);
								rowtvp = new TextView(main4.this);
								rowtvs = new TextView(main4.this);
								rowtvr = new TextView(main4.this);

								tr2.setId(201);
								tr2.setClickable(false);
								tr2.setLayoutParams(new LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT, 1.0f));

								rowtvd.setId(203);
								rowtvd.setTypeface(tfi);
								rowtvd.setText(Dosageform);
								rowtvd.setTextColor(Color.BLACK);
								rowtvd.setLayoutParams(trlpd);

								rowtvs.setId(204);
								rowtvs.setTypeface(tfi);
								rowtvs.setText(Strength);
								rowtvs.setTextColor(Color.BLACK);
								rowtvs.setLayoutParams(trlps);

								rowtvp.setId(205);
								rowtvp.setTypeface(tfi);
								rowtvp.setText(PackSize);
								rowtvp.setTextColor(Color.BLACK);
								rowtvp.setLayoutParams(trlpp);

								rowtvr.setId(206);
								rowtvr.setTypeface(tfi);
								rowtvr.setText(RetailPrice);
								rowtvr.setTextColor(Color.BLACK);
								rowtvr.setGravity(Gravity.NO_GRAVITY
										| Gravity.RIGHT);
								rowtvr.setLayoutParams(trlpr);

								// The columns are added as dosage form, strength, pack size and
								// price, which differs from the order the views were created in.
								tr2.addView(rowtvd);
								tr2.addView(rowtvs);
								tr2.addView(rowtvp);
								tr2.addView(rowtvr);

								tbl1.addView(tr2, new TableLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT));

							}

						}

					}

				} catch (JSONException e) {
					// A body that is not a JSON array, such as an exception message, lands here
					// with no rows drawn.
					e.printStackTrace();
				}
			}

			// When nothing was drawn, the trial notice takes priority, then the network error,
			// then the plain empty message.
			if (RowCount <= 0) {
				pg5.setText(" - ");
				SetButtonEnable(false);

				tr = new TableRow(main4.this);
				rowtvb = new TextView(main4.this);
				tr.setId(1001);
				tr.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));

				rowtvb.setId(101);
				rowtvb.setTypeface(tfi);
				rowtvb.setTextColor(Color.BLACK);
				rowtvb.setGravity(Gravity.CENTER);
				if (TrialInfoBrand) {
					rowtvb.setText(TrialStringBrand);
				} else if (Failed) {
					rowtvb.setText("Brands could not be loaded. Check your Internet Connection and try again.");
				} else {
					rowtvb.setText("No Brands Available for Selected Drug.");
				}
				tr.addView(rowtvb);
				tbl1.addView(tr, new TableLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate.
		newDB.close();
		super.onDestroy();
	}
}
