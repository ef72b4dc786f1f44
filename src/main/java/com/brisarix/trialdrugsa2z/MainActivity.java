/*
 * Runs the main search screen of a drug reference app. Four mode buttons choose whether the
 * auto-complete box searches brands, drugs, groups or manufacturers. Each keystroke queries the
 * local SQLite database for names starting with the typed text. Picking a suggestion or pressing
 * search looks up that name's CIPL_ID and opens the matching detail screen, but only after
 * CheckTrialVersion passes. For the TRIAL build, CheckTrialVersion reads the install date and
 * usage count from shared preferences, while a background HTTP task refreshes those two values for
 * later checks. On creation, CheckThisApp counts launches and decides whether to open the rating
 * or trial reminder screens.
 */
package com.brisarix.trialdrugsa2z;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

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

public class MainActivity extends Activity {

	private AdView mAdMobAdView;
	Button Title;
	ImageButton search;
	ImageButton about;
	AutoCompleteTextView myAutoComplete;

	/**
	 * One yyyy-MM-dd format is used both to store dates in preferences and to parse them back, so
	 * stored values are whole days and parse to midnight of that day.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd");

	// Table name for sqlite DB
	String MainTableName = null;
	String DrugTableName = null;
	// Calculation of days
	String InstallDate;
	/**
	 * Scratch values shared by CheckTrialVersion and CheckThisApp: diff holds a millisecond gap
	 * between now and a stored date, and count holds the usage count read from preferences.
	 */
	long diff = 0;
	long count = 0;

	// for saving name of autocomplete
	String OldName = null;
	/**
	 * Current search mode: "brand", "drug", "group" or "company". It is set only by the four mode
	 * buttons and read by the text watcher, item click and search handlers.
	 */
	String mActiveButtonName = null;
	// variables for Prompt settings
	long TrialLastPrompt_Count = 0;
	long RatingLastPrompt_Count = 0;
	boolean HideRatePrompt = false;
	boolean HideTrialPrompt = false;

	String TrialLastPrompt_Date = null;
	String RatingLastPrompt_Date = null;
	/**
	 * Set inside CheckThisApp. When true at the end of that method, the trial reminder screen
	 * opens with trialstatus true.
	 */
	boolean ShowDialog = false;
	boolean TrialActive = false;

	// trial status
	boolean Showtrialdialog = true;
	boolean IsTrialVersionActive = true;

	/**
	 * Raised while a mode button clears the search box, so the text change caused by clearing runs
	 * no query; it is lowered straight after.
	 */
	boolean DoNotFireActivate = false;
	String app_id = null;

	String DeviceID = "";
	String AppVersion = null;
	String AppFirstRun = null;

	/**
	 * Opened readable once in onCreate, used by every query in this class, and closed in
	 * onDestroy.
	 */
	SQLiteDatabase newDB = null;
	String Sql_Qry = null;
	String searchtext = null;

	Cursor c = null;
	ArrayAdapter<String> adapter1 = null;
	ArrayList<String> results = null;

	ProgressDialog dialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The launching intent must carry "ver" and "app_id" extras; "ver" selects TRIAL or FULL
		// behaviour throughout, and both values are passed on to every detail screen.
		Intent myLocalIntent = getIntent();
		Bundle myBundle = myLocalIntent.getExtras();
		AppVersion = myBundle.getString("ver");
		app_id = myBundle.getString("app_id");

		final Button btn_Brand = (Button) findViewById(R.id.button234);
		final Button btn_Drug = (Button) findViewById(R.id.button3b);
		final Button btn_Group = (Button) findViewById(R.id.buttonGroup);
		final Button btn_Company = (Button) findViewById(R.id.buttonCMP);
		Title = (Button) findViewById(R.id.button2);
		about = (ImageButton) findViewById(R.id.divider3m);
		search = (ImageButton) findViewById(R.id.search);
		myAutoComplete = (AutoCompleteTextView) findViewById(R.id.autocomplete_country);

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myAutoComplete.getWindowToken(), 0);

		Title.setText(DBHelper.APP_TITLE);
		if (AppVersion.equals("TRIAL")) {
			DrugTableName = DBHelper.DrugTable;
		} else if (AppVersion.equals("FULL")) {
			DrugTableName = DBHelper.DrugTable;
		} else {
			// finish() only asks for the activity to close; the rest of onCreate still runs after
			// it.
			finish();
		}
		TextView describe = (TextView) findViewById(R.id.detailsd);
		String desc = "Drugs A2Z is a formulation guide and quick drug reference"
				+ " for practicing Physicians, Pharmacists and for every common man who is careful about his health and well being. "
				+ "There is information about more than 50,000 brands and 2500 plus drugs of Indian Pharmacopeia,"
				+ " British Drug Formulary and USA drugs. The information is comprehensive yet concise and is useful "
				+ "for general public too apart from the healthcare workers. It is being updated on"
				+ " weekly basis. More and more British and USA brands and drugs are being added to "
				+ "make it one common platform for all important drugs in the world.\n\nThis Trial Version Contains Complete Information of all Drugs and Brands.";
		describe.setText(desc);

		TextView websiteView = (TextView) findViewById(R.id.detail1);
		websiteView.setClickable(true);
		websiteView.setMovementMethod(LinkMovementMethod.getInstance());
		String text = "<a href='http://www.drugvendor.example'> www.drugvendor.example </a>";
		websiteView.setText(Html.fromHtml(text));

		String texts = "E-mail:contact@drugvendor.example\n011-55501234, 55505678";
		TextView contactView = (TextView) findViewById(R.id.detail2);
		contactView.setText(texts);

		DBHelper dbHelper = new DBHelper(getApplicationContext());
		newDB = dbHelper.getReadableDatabase();

		// Each mode button clears the box under DoNotFireActivate, resets OldName so the next
		// typed text counts as new, sets the hint, and shows only itself as active.
		btn_Brand.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OldName = "";
				mActiveButtonName = "brand";
				DoNotFireActivate = true;
				myAutoComplete.setText("");
				DoNotFireActivate = false;
				myAutoComplete.setHint("Search Brands By Name");

				btn_Drug.setBackgroundResource(R.drawable.inactive);
				btn_Brand.setBackgroundResource(R.drawable.active);
				btn_Group.setBackgroundResource(R.drawable.inactive);
				btn_Company.setBackgroundResource(R.drawable.inactive);
			}
		});
		btn_Drug.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OldName = "";
				mActiveButtonName = "drug";
				DoNotFireActivate = true;
				myAutoComplete.setText("");
				DoNotFireActivate = false;
				myAutoComplete.setHint("Search Drugs By Name");

				btn_Drug.setBackgroundResource(R.drawable.active);
				btn_Brand.setBackgroundResource(R.drawable.inactive);
				btn_Group.setBackgroundResource(R.drawable.inactive);
				btn_Company.setBackgroundResource(R.drawable.inactive);
			}
		});
		btn_Group.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OldName = "";
				mActiveButtonName = "group";
				DoNotFireActivate = true;
				myAutoComplete.setText("");
				DoNotFireActivate = false;
				myAutoComplete.setHint("Search Brands By Group");

				btn_Drug.setBackgroundResource(R.drawable.inactive);
				btn_Brand.setBackgroundResource(R.drawable.inactive);
				btn_Group.setBackgroundResource(R.drawable.active);
				btn_Company.setBackgroundResource(R.drawable.inactive);
			}
		});
		btn_Company.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OldName = "";
				mActiveButtonName = "company";
				DoNotFireActivate = true;
				myAutoComplete.setText("");
				DoNotFireActivate = false;
				myAutoComplete.setHint("Search Brands By Manufactrer");

				btn_Drug.setBackgroundResource(R.drawable.inactive);
				btn_Brand.setBackgroundResource(R.drawable.inactive);
				btn_Group.setBackgroundResource(R.drawable.inactive);
				btn_Company.setBackgroundResource(R.drawable.active);
			}
		});

		myAutoComplete.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Rebuilds the suggestion list from the database whenever the user changes the text.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (!DoNotFireActivate) {
					results = new ArrayList<String>();
					String typedText = myAutoComplete.getText().toString();
					// Skips the query when the text equals the last text queried, or when the
					// change comes from the box inserting a chosen suggestion, so a selection does
					// not re-query and replace the list.
					if ((!OldName.equals(typedText))
							&& (!myAutoComplete.isPerformingCompletion())) {
						OldName = typedText;
						// Empty text leaves MainTableName empty, which skips the query below and
						// leaves the previous adapter attached.
						MainTableName = "";
						if (s.length() > 0) {
							searchtext = typedText.substring(0, 1);
							// digits and any other character that starts no letter's table: BrandsNN
							if (!searchtext.matches("[A-Za-z]")) {
								searchtext = "NN";
							}

							if (mActiveButtonName.equals("brand")) {
								// Brand names are split into one table per first letter; for
								// example "Abc" → "BrandsA" and "9xy" → "BrandsNN".
								MainTableName = "Brands" + searchtext;

							} else if (mActiveButtonName.equals("drug")) {
								MainTableName = DBHelper.DrugTable;
							} else if (mActiveButtonName.equals("group")) {
								MainTableName = DBHelper.GroupTable;
							} else if (mActiveButtonName.equals("company")) {
								MainTableName = DBHelper.CompanyTable;
							}
						}
						if ((AppVersion != "") && (MainTableName != "")
								&& (MainTableName != null)) {

							Sql_Qry = "SELECT Name FROM " + MainTableName
									+ " Where Name Like ?";

							// The typed text is bound as a parameter with a trailing %, so LIKE
							// returns names that start with it. SQLite's LIKE ignores ASCII case
							// by default, so "ab" also matches "ABC".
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

							// A fresh adapter on each query replaces the list. A threshold of 1
							// lets the dropdown open after the first character.
							adapter1 = new ArrayAdapter<String>(
									MainActivity.this,
									android.R.layout.simple_spinner_item,
									results);
							myAutoComplete.setAdapter(adapter1);
							myAutoComplete.setThreshold(1);
						}
					}
				}
			}
		});

		myAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String para_id1 = null;
				// If the trial has expired, CheckTrialVersion has already opened the expired
				// screen, and nothing else happens here.
				boolean trialstatus = CheckTrialVersion(true);
				if (trialstatus) {
					String bName = myAutoComplete.getText().toString();
					// Looks up the id by exact name in the table chosen by the last text change.
					// If several rows match, the last one read wins; with no match, a null id is
					// passed on.
					Cursor c = newDB.rawQuery("SELECT CIPL_ID FROM "
							+ MainTableName + "  WHERE Name = ?",
							new String[] { bName });
					if (c != null) {
						if (c.moveToFirst()) {
							do {
								para_id1 = c.getString(c
										.getColumnIndex("CIPL_ID"));
							} while (c.moveToNext());
						}
					}
					c.close();

					// Detail screens receive the name under "xyz12", the id under "xyz", and the
					// version and app id unchanged.
					Bundle bndl = new Bundle();
					bndl.putString("xyz12", bName);
					bndl.putString("xyz", para_id1);
					bndl.putString("ver", AppVersion);
					bndl.putString("app_id", app_id);

					// The mode picks the target screen: brand → main3, drug → main2, group →
					// groupsubstitute, company → company.
					if (mActiveButtonName.equals("brand")) {
						Intent intent = new Intent(MainActivity.this,
								main3.class);
						intent.putExtras(bndl);
						startActivityForResult(intent, 0);
					} else if (mActiveButtonName.equals("drug")) {
						Intent intent = new Intent(MainActivity.this,
								main2.class);
						intent.putExtras(bndl);
						startActivityForResult(intent, 0);
					} else if (mActiveButtonName.equals("group")) {
						Intent intent = new Intent(MainActivity.this,
								groupsubstitute.class);
						intent.putExtras(bndl);
						startActivityForResult(intent, 0);
					} else if (mActiveButtonName.equals("company")) {
						Intent intent = new Intent(MainActivity.this,
								company.class);
						intent.putExtras(bndl);
						startActivityForResult(intent, 0);
					}
				}
			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String para_id1 = null;
				// The text is uppercased before the exact-name lookup, so "abc" is searched as
				// "ABC".
				String bName = myAutoComplete.getText().toString()
						.toUpperCase();
				// An empty box does nothing, not even a trial check.
				if (!bName.equals("")) {
					boolean trialstatus = CheckTrialVersion(true);
					if (trialstatus) {
						Cursor c = newDB.rawQuery("SELECT CIPL_ID FROM "
								+ MainTableName + "  WHERE Name = ?",
								new String[] { bName });
						if (c != null) {
							if (c.moveToFirst()) {
								do {
									para_id1 = c.getString(c
											.getColumnIndex("CIPL_ID"));
								} while (c.moveToNext());
							}
						}
						c.close();

						Bundle bndl = new Bundle();
						bndl.putString("xyz12", bName);
						bndl.putString("xyz", para_id1);
						bndl.putString("ver", AppVersion);
						bndl.putString("app_id", app_id);
						if (mActiveButtonName.equals("brand")) {
							Intent intent = new Intent(MainActivity.this,
									main3.class);
							intent.putExtras(bndl);
							startActivityForResult(intent, 0);
						} else if (mActiveButtonName.equals("drug")) {
							Intent intent = new Intent(MainActivity.this,
									main2.class);
							intent.putExtras(bndl);
							startActivityForResult(intent, 0);
						} else if (mActiveButtonName.equals("group")) {
							Intent intent = new Intent(MainActivity.this,
									groupsubstitute.class);
							intent.putExtras(bndl);
							startActivityForResult(intent, 0);
						} else if (mActiveButtonName.equals("company")) {
							Intent intent = new Intent(MainActivity.this,
									company.class);
							intent.putExtras(bndl);
							startActivityForResult(intent, 0);
						}

					}

				}
			}
		});

		about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, aboutus.class);

				startActivityForResult(intent, 0);

			}
		});
		// The simulated brand click sets OldName and mActiveButtonName before the text watcher can
		// run, because the watcher calls equals on both; it must stay ahead of anything that puts
		// text in the box.
		btn_Brand.performClick();
		// Runs once per creation of the activity, so each creation counts as one launch for the
		// prompt counters.
		CheckThisApp();

		mAdMobAdView = (AdView) findViewById(R.id.admob_adview);

		// Requests from the emulator and from this device's ANDROID_ID are marked as test devices,
		// so those devices receive test ads.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(
						Settings.Secure.getString(getContentResolver(),
								Settings.Secure.ANDROID_ID)).build();
		mAdMobAdView.loadAd(adRequest);

	}

	/**
	 * Back asks for confirmation instead of closing the screen; other keys take the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnvalue;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(DBHelper.APP_TITLE);
			alertDialog.setMessage("Do you really want to quit ?");
			alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent setIntent = new Intent(Intent.ACTION_MAIN);
					setIntent.addCategory(Intent.CATEGORY_HOME);
					setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(setIntent);
					// After the home screen is started, the whole app process is ended.
					android.os.Process.killProcess(android.os.Process.myPid());
					MainActivity.this.finish();
				}
			});
			alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();
			// Returning true consumes the back press, so the activity is not closed while the
			// dialog is showing.
			returnvalue = true;
		} else {
			returnvalue = super.onKeyDown(keyCode, event);
		}
		return returnvalue;
	}

	/**
	 * Returns whether the app may open detail content. FULL always returns true. TRIAL returns
	 * false once the stored install date is more than 90 days old or the stored count reaches 200.
	 */
	public boolean CheckTrialVersion(Boolean Showtrialdialog) {
		// refresh install date and usage count from the server in the background
		LongRunningGetIO task = new LongRunningGetIO();
		task.execute();
		IsTrialVersionActive = true;
		if (AppVersion.equals("TRIAL")) {
			SharedPreferences preferences = getSharedPreferences(
					DBHelper.App_Pref_File_Name, 0);
			InstallDate = preferences.getString("InstallDate", null);
			count = preferences.getLong("Count", 0);
			// for checking installed date
			try {
				// With no stored install date yet, the trial counts as active.
				if (InstallDate != null) {

					Date now = new Date();
					Date before = formatter.parse(InstallDate);

					diff = now.getTime() - before.getTime();
					// 86400000 ms is one day, and the division drops fractions. Installed 91 days
					// ago gives 91 > 90, which expires the trial even with a count of 10. Thirty
					// days with a count of 199 stays active.
					if ((diff / 86400000) <= 90 && count < 200) {
						Showtrialdialog = Showtrialdialog;
					} else {
						// Only a caller asking for the dialog opens TrialVersion with trialstatus
						// false. CheckThisApp passes false, so its check opens nothing.
						if (Showtrialdialog) {
							Bundle bndl = new Bundle();
							bndl.putBoolean("trialstatus", false);
							Intent intent = new Intent(MainActivity.this,
									TrialVersion.class);
							intent.putExtras(bndl);
							startActivityForResult(intent, 0);
						}
						IsTrialVersionActive = false;
					}
				}
			} catch (ParseException e) {
				// An unparseable stored date leaves the trial active.
				e.printStackTrace();
			}
		}
		return IsTrialVersionActive;
	}

	/**
	 * Counts this launch for the rating and trial reminders and opens RateDrugA2Z or TrialVersion
	 * when their launch and day thresholds are both met. A prompt the user has hidden is not
	 * counted or shown.
	 */
	public void CheckThisApp() {
		Date now = new Date();
		String Datestring;
		SharedPreferences preferences = getSharedPreferences(
				DBHelper.App_Pref_File_Name, 0);
		HideRatePrompt = preferences.getBoolean("HideRatePrompt", false);
		HideTrialPrompt = preferences.getBoolean("HideTrialPrompt", false);
		// Adding 1 counts this launch; the new value is stored below only while the prompt is not
		// hidden.
		RatingLastPrompt_Count = preferences.getLong("RatingLastPrompt_Count",
				0) + 1;
		RatingLastPrompt_Date = preferences.getString("RatingLastPrompt_Date",
				null);

		TrialLastPrompt_Count = preferences.getLong("TrialLastPrompt_Count", 0) + 1;
		TrialLastPrompt_Date = preferences.getString("TrialLastPrompt_Date",
				null);
		if (HideRatePrompt) {

		} else {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("RatingLastPrompt_Count", RatingLastPrompt_Count);
			// The first counted launch records today as the date the days test measures from. An
			// existing date is never rewritten here.
			if (RatingLastPrompt_Date == null) {
				Datestring = formatter.format(now);
				editor.putString("RatingLastPrompt_Date", Datestring);
				RatingLastPrompt_Date = Datestring;

			}
			editor.commit();
			try {
				diff = 0;
				Date before = formatter.parse(RatingLastPrompt_Date);
				diff = now.getTime() - before.getTime();
				// Both conditions must hold: enough launches and enough whole days since the
				// stored date.
				if ((RatingLastPrompt_Count >= DBHelper.RATINGMSG_PROMPT_LAUNCHES) && ((diff / DBHelper.ONE_DAY) >= DBHelper.RATINGMSG_PROMPT_DAYS)) {
					Intent intent = new Intent(MainActivity.this,
							RateDrugA2Z.class);
					startActivityForResult(intent, 0);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (AppVersion.equals("TRIAL")) {
			ShowDialog = false;
			// Passing false stops CheckTrialVersion from opening the expired screen during
			// startup. ShowDialog can only become true while the trial is still active.
			TrialActive = CheckTrialVersion(false);
			if (TrialActive) {
				if (HideTrialPrompt) {

				} else {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putLong("TrialLastPrompt_Count", TrialLastPrompt_Count);
					// The first counted launch always shows the reminder and stores today as its
					// reference date.
					if (TrialLastPrompt_Date == null) {
						ShowDialog = true;
						Datestring = formatter.format(now);
						editor.putString("TrialLastPrompt_Date", Datestring);
						TrialLastPrompt_Date = Datestring;

					}
					editor.commit();
					try {
						diff = 0;
						Date before = formatter.parse(TrialLastPrompt_Date);
						diff = now.getTime() - before.getTime();
						// For example, a 12th launch 6 days after the stored date shows the
						// reminder, while a 12th launch after 3 days does not.
						if ((TrialLastPrompt_Count >= 10) && ((diff / 86400000) >= 5)) {
							ShowDialog = true;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			if (ShowDialog) {
				Intent intent = new Intent(MainActivity.this, TrialVersion.class);
				intent.putExtra("trialstatus", true);
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Sends the app id and this device's ANDROID_ID to a server in the background. Back on the UI
	 * thread, it stores the returned usage count and install date in the preferences that
	 * CheckTrialVersion reads.
	 */
	private class LongRunningGetIO extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... params) {
			String nDeviceID = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			String Argument = app_id + "," + nDeviceID + "," + "200";

			/* Fetch install date and usage count from the server */
			String Results = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpGet = new HttpGet("http://www.trialserver.example/appdrugidx/trialapp/"
					+ Argument);
			try {
				HttpResponse response = httpClient
						.execute(httpGet, localContext);
				// The whole response body is read as one string, whatever the HTTP status.
				Results = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				// On any failure the exception's message, which may be null, becomes the result; a
				// message without '|' splits into one field and is ignored below.
				Results = e.getLocalizedMessage();
			}
			return Results;
		}

		protected void onPostExecute(String results) {
			if (results != null) {
				// Quotes are removed, then the text is split on '|'. The MAX_VALUE limit keeps
				// trailing empty fields, so a body shaped "x|date|15" gives three fields: date is
				// field 1 and 15 is field 2.
				String[] Tets = results.replace("\"", "").split("\\|",
						Integer.MAX_VALUE);
				// The first field must be non-empty and there must be at least three fields;
				// anything else leaves the stored values unchanged.
				if (!Tets[0].equals("") && Tets.length > 2) {
					SharedPreferences preferences = getSharedPreferences(
							DBHelper.App_Pref_File_Name, 0);
					SharedPreferences.Editor editor = preferences.edit();
					// Long.parseLong throws NumberFormatException if the third field is not a
					// whole number, and it is not caught here.
					long ncount = Long.parseLong(Tets[2]);
					editor.putLong("Count", ncount);
					Date dserver;
					String nInstallDate;
					try {
						// The date is parsed and formatted again so the stored value keeps the
						// yyyy-MM-dd form. If parsing fails, the count is still committed but the
						// install date is not.
						dserver = formatter.parse(Tets[1]);
						nInstallDate = formatter.format(dserver);
						editor.putString("InstallDate", nInstallDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					editor.commit();

				}
			}

		}

	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate; no query may run after this.
		newDB.close();
		super.onDestroy();
	}
}
