/*
 * Shows the brands and pack prices of one company in a paged table, using a JSON list fetched over
 * HTTP. onCreate reads the company id, display name, version and app id from the launching intent
 * and opens the local SQLite database. It then wires an autocomplete and a search button that look
 * up another company by name in that database, fourteen letter-group buttons, and four paging
 * buttons. Each of these starts LongRunningGetIO2, which downloads the list into BrandArray, or
 * re-renders the cached array when pagedinfo is true, and redraws the page between fromrecord and
 * lastrecord. Opening a company or a brand first passes CheckTrialVersion, which starts
 * LongRunningGetIO to refresh the stored usage count and install date.
 */
package com.brisarix.trialdrugsa2z;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import org.apache.http.HttpEntity;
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

public class company extends Activity
{
	Button ab0, ab1, ab2, ab3, ab4, ab5, ab6, ab7, ab8, ab9, ab10, ab11, ab12, ab13, divider3b, pg1, pg2, pg3, pg4, pg5;
	TextView rowtvb, rowtvd, rowtvp, rowtvs, rowtvr, rowtvc, drugNameView;
	TableRow tr, tr2;
	ProgressDialog dialog;
	LongRunningGetIO2 RunningTask = new LongRunningGetIO2(); // the list load started last
	TableLayout tbl1;
	TableRow.LayoutParams trlpb, trlpc, trlpd, trlpp, trlps, trlpr;
	ScrollView sv01;
	private AdView mAdMobAdView;
	Typeface tfi;
	InterstitialAd mAdMobInterstitialAd;
	ImageButton about, search, hom;
	/**
	 * Parsed list from the last network load; paging re-renders slices of it without fetching
	 * again.
	 */
	JSONArray BrandArray;
	SpannableString spanString;
	long diff = 0, count = 0;
	int RowCount = 0;	
	/**
	 * OldName keeps the last text the watcher queried, so repeated change events for the same text
	 * run no second query.
	 */
	String b_Id, BrandName, Company, Dosageform, PackSize, RetailPrice, Strength, OldName = "";
	AutoCompleteTextView myAutoComplete;	
	String Sql_Qry = null;
	/**
	 * One-based, inclusive bounds of the page on screen and the size of BrandArray; the paging
	 * buttons shift these, and onPostExecute renders indices fromrecord-1 through lastrecord-1.
	 */
	int fromrecord = 0, lastrecord = 0, totalrecord = 0;
	/**
	 * Suffix appended to the list URL: a comma plus the letter group of the selected button, or
	 * empty for a company shown without letter filters.
	 */
	String CompanyChar = "";
	String CompanyStatus = "";
	boolean IsTrialVersionActive;
	/**
	 * True only while the loaded list fills at least one page; while it is true LongRunningGetIO2
	 * skips the network and redraws from BrandArray, so every fresh fetch must clear it first.
	 */
	boolean pagedinfo = false;
	/**
	 * Four random lowercase letters made once per activity instance in onCreate and inserted
	 * between app_id and the company id in the list URL.
	 */
	String Encode = "";
	int PREFIX_LENGTH;
	String CompanyTableName = null;
	/**
	 * Raised around programmatic edits of the autocomplete text so the watcher runs no database
	 * query for them.
	 */
	boolean DoNotFireActivate = false;
	/**
	 * Set when a trial-only placeholder entry is found in the list; TrialStringBrand keeps its
	 * name for the empty-table message.
	 */
	boolean TrialInfoBrand;
	String TrialStringBrand;
	SQLiteDatabase newDB = null;
	String pName = "";
	String companyid = null;
	String AppVersion = null;	
	String app_id = null;
	String MainRowBackGroundColor = "#ff9facac";
	String ChildRowBackGroundColor = "#ff888888";
	Cursor c = null;
	ArrayAdapter<String> adapter1 = null;
	ArrayList<String> results = null;
	// Format of the stored install date
	private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The spinner is shown before any loading starts; it is dismissed either by
		// LongRunningGetIO2.onPostExecute or, when no company id arrives, near the end of this
		// method.
		super.onCreate(savedInstanceState);
		 dialog = new ProgressDialog(this, R.style.CustomDialog);
		 dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		 dialog.setInverseBackgroundForced(true);
		 dialog.setMessage("Please wait.");
		 dialog.show();
	        	        	
        setContentView(R.layout.company);
        tfi = Typeface.createFromAsset(getAssets(), "arial.ttf");
        about = (ImageButton) findViewById(R.id.divider3m);
        search = (ImageButton) findViewById(R.id.search);
        hom = (ImageButton) findViewById(R.id.divider3001);
        myAutoComplete = (AutoCompleteTextView) findViewById(R.id.autocomplete_country);
        sv01 = (ScrollView)findViewById(R.id.ScrollView02);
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
        divider3b = (Button)findViewById(R.id.divider3b);
        pg1 = (Button) findViewById(R.id.pg1);
        pg2 = (Button) findViewById(R.id.pg2);
        pg3 = (Button) findViewById(R.id.pg3);
        pg4 = (Button) findViewById(R.id.pg4);
        pg5 = (Button) findViewById(R.id.pg5);
        tbl1 = (TableLayout) findViewById(R.id.main_table);       
        drugNameView = (TextView) findViewById(R.id.Drug_Name);
        
      //Generate Password instructions
		PREFIX_LENGTH = 4;
		// (int)(Math.random() * 26) lies in 0..25, and adding 97 maps it onto 'a'..'z', so the
		// four picks form a string such as "qkfa".
		StringBuffer sb = new StringBuffer();
		for (int x = 0; x < PREFIX_LENGTH; x++)
		{
			sb.append((char) ((int) (Math.random() * 26) + 97));
		}

		Encode = sb.toString();
		
        // The launching intent must carry extras, read under the keys "xyz" (company id), "xyz12"
        // (title), "ver" and "app_id"; the brand rows below pass the same keys on.
        Intent myLocalIntent = getIntent();
        Bundle myBundle = myLocalIntent.getExtras();
        companyid = myBundle.getString("xyz");
        pName = myBundle.getString("xyz12");
        AppVersion = myBundle.getString("ver");
        app_id = myBundle.getString("app_id");
        
        CompanyChar = "";
    	pg5.setText(" - ");
    	drugNameView.setText("Brands for " + pName);
    	
    	//Create DataBaseHandle
    	DBHelper dbHelper = new DBHelper(getApplicationContext());
    	// One readable database handle serves every lookup in this activity and is closed in
    	// onDestroy.
    	newDB = dbHelper.getReadableDatabase();
    	
    	myAutoComplete.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// A text change from a programmatic clear or from choosing a suggestion returns
				// here without a query.
				if(!DoNotFireActivate)
				{
					results = new ArrayList<String>();
					String typedText;
					typedText = myAutoComplete.getText().toString();
					if((!OldName.equals(typedText)) && (!myAutoComplete.isPerformingCompletion()))
					{
						OldName = typedText;
						CompanyTableName = "";
						// The table name is set only for non-empty text, so clearing the box
						// leaves CompanyTableName empty and the query block is skipped.
						if (s.length() > 0) { CompanyTableName = DBHelper.CompanyTable; }
						
						if(AppVersion != "" && CompanyTableName != "" && CompanyTableName != null)
						{
							// The bound parameter plus "%" makes a prefix match: typing "AB" lists
							// every company name that starts with "AB".
							Sql_Qry = "SELECT Name FROM " + CompanyTableName + " Where Name Like ?";
							  	c = newDB.rawQuery(Sql_Qry, new String[] { typedText + "%" });
					
							   if (c != null && c.moveToFirst()) 
							   {
							        do 
							        {	
							        	String firstName = c.getString(c.getColumnIndex("Name"));
							        	results.add(firstName);			    
							        } while(c.moveToNext()); 
							   }
							   c.close();
			    	
							   // A new adapter is built for each query; a threshold of 1 lets the
							   // dropdown open after a single typed character.
							   adapter1 = new ArrayAdapter<String>(company.this,android.R.layout.simple_spinner_item, results);
				        	   myAutoComplete.setAdapter(adapter1);
				        	   myAutoComplete.setThreshold(1);
							
						}
					}
				}				
			}
						
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
						
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
			
		
		//when selects one value from the auto complete
		myAutoComplete.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
			{
				// Nothing happens when the trial has run out; CheckTrialVersion then opens the
				// trial screen itself.
				if(CheckTrialVersion())
				{
					String bName = myAutoComplete.getText().toString();
					CompanyStatus = "";
					pagedinfo = false;
					
					// Exact-name lookup of the picked suggestion; if several rows share the name,
					// the loop leaves the values of the last row.
					Cursor c = newDB.rawQuery("SELECT CIPL_ID, MajorID FROM " + CompanyTableName + "  WHERE Name = ?", new String[] { bName });
					if (c != null && c.moveToFirst()) 
				    {
				        do 
				        {	
				        	companyid = c.getString(c.getColumnIndex("CIPL_ID"));
							CompanyStatus = c.getString(c.getColumnIndex("MajorID"));
				        } while(c.moveToNext()); 
				    }
					c.close();
					
					ShowDialog();   
					// The flag brackets setText("") so that clearing the box does not trigger a
					// new prefix query.
					DoNotFireActivate = true;
					myAutoComplete.setText("");
					DoNotFireActivate = false;
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					
		         	pg5.setText(" - ");
		         	drugNameView.setText("Brands for " + bName);
					
					// A null or empty MajorID is normalised to "" so the equals check below cannot
					// throw.
					if(CompanyStatus == null || CompanyStatus.isEmpty()) {CompanyStatus = "";}
					
					// Companies whose MajorID is "Y" get the letter-group bar, and the simulated
					// click on ab1 loads the ",AB" group; any other company is loaded in full with
					// no letter suffix.
					if(CompanyStatus.equals("Y"))
		            {
		            	sv01.setVisibility(View.VISIBLE);
		          		divider3b.setVisibility(View.VISIBLE);
		          		
		          		ab1.performClick();
		            }
		            else
		            {
		            	CompanyChar = "";
		           	    sv01.setVisibility(View.GONE);
		          		divider3b.setVisibility(View.GONE);
		          		
			        	// A cancelled AsyncTask skips onPostExecute, so the previous load cannot
			        	// redraw the table after the new one starts.
			        	RunningTask.cancel(true);
		        		new LongRunningGetIO2().execute();
		        		            	
		            }
				}
			}
			});
		
		//SEARCH BUTTON
		search.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// "0000" is the id sent when the typed name matches no row in the company table.
				companyid = "0000";
				CompanyStatus = "";
				pagedinfo = false;
				
				// The typed text is uppercased before the exact-name match, so the lookup depends
				// on names being stored in upper case.
				String bName = myAutoComplete.getText().toString().toUpperCase();				
	    		
	    		// An empty box or an expired trial ends the click here.
	    		if(!bName.equals("")&& CheckTrialVersion())
	    		{
					Cursor c = newDB.rawQuery("SELECT CIPL_ID, MajorID FROM " + CompanyTableName + "  WHERE Name = ?", new String[] { bName });
					if (c != null && c.moveToFirst()) 
				    {
				        do 
				        {	
				        	companyid = c.getString(c.getColumnIndex("CIPL_ID"));
							CompanyStatus = c.getString(c.getColumnIndex("MajorID"));
				        } while(c.moveToNext()); 
				    }
					c.close();
					
					ShowDialog();
					DoNotFireActivate = true;
					myAutoComplete.setText("");
					DoNotFireActivate = false;
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					
		         	pg5.setText(" - ");
		         	drugNameView.setText("Brands for " + bName);
					
					if(CompanyStatus == null || CompanyStatus.isEmpty()) {CompanyStatus = "";}
					
					if(CompanyStatus.equals("Y"))
		            {
		            	sv01.setVisibility(View.VISIBLE);
		          		divider3b.setVisibility(View.VISIBLE);
		          		
		          		ab1.performClick();
		            }
		            else
		            {
		            	CompanyChar = "";
		           	    sv01.setVisibility(View.GONE);
		          		divider3b.setVisibility(View.GONE);
		          		
			        	RunningTask.cancel(true);
		        		new LongRunningGetIO2().execute();
		        		            	
		            }
				}
			}
		});
		
      //ABOUT BUTTON
		about.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(company.this, aboutus.class);
		        startActivityForResult(intent, 0);
			}
		});
		
      //HOME BUTTON
		hom.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		          
        //0 - 9
        ab0.setOnClickListener(new OnClickListener()
        {
        	// Each letter button follows the same order: SetButtonColor shows the spinner, clears
        	// pagedinfo so the next load fetches, and greys all buttons; then the clicked button
        	// is highlighted, its group is stored in CompanyChar, and a fresh load starts.
        	@Override
        	public void onClick(View v)
        	{
        		SetButtonColor();
        		ab0.setTextColor(getResources().getColor(R.color.bar1));
        		
        		// Digits are sent as one group for names that start with a number.
        		CompanyChar = ",0123456789";
        		new LongRunningGetIO2().execute();
        		
        	}
        });
        
        //AB
        ab1.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		SetButtonColor();
        		ab1.setTextColor(getResources().getColor(R.color.bar1));
        		        		
        		CompanyChar = ",AB";
        		new LongRunningGetIO2().execute();
        	}
        });
        
        //CD
        ab2.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		SetButtonColor();
        		ab2.setTextColor(getResources().getColor(R.color.bar1));        		
        		
        		CompanyChar = ",CD";
        		new LongRunningGetIO2().execute();
        	}
        });        
        
        //EF
        ab3.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		SetButtonColor();
        		ab3.setTextColor(getResources().getColor(R.color.bar1));
        		
        		CompanyChar = ",EF";
        		new LongRunningGetIO2().execute();
        	}
        });
        
        //GH
        ab4.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		SetButtonColor();
        		ab4.setTextColor(getResources().getColor(R.color.bar1));
        		
        		CompanyChar = ",GH";
        		new LongRunningGetIO2().execute();
        	}
        });
        
        //IJ
        ab5.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		SetButtonColor();
        		ab5.setTextColor(getResources().getColor(R.color.bar1));        		
        		
        		CompanyChar = ",IJ";
        		new LongRunningGetIO2().execute();
        	}
        });
        
        //KL
        ab6.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		SetButtonColor();
        		ab6.setTextColor(getResources().getColor(R.color.bar1));        		
        		
        		CompanyChar = ",KL";
        		new LongRunningGetIO2().execute();
        	}
        });
        
        //MN
        ab7.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		SetButtonColor();
        		ab7.setTextColor(getResources().getColor(R.color.bar1));
        		
        		CompanyChar = ",MN";
        		new LongRunningGetIO2().execute();
        	}
        });
        
        //OP
        ab8.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		SetButtonColor();
        		ab8.setTextColor(getResources().getColor(R.color.bar1));        		
        		
        		CompanyChar = ",OP";
        		new LongRunningGetIO2().execute();
        	}
        });
        
        //QR
        ab9.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		SetButtonColor();
        		ab9.setTextColor(getResources().getColor(R.color.bar1));        		
        		
        		CompanyChar = ",QR";
        		new LongRunningGetIO2().execute();
        	}
        });
        
        //ST
        ab10.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		SetButtonColor();
        		ab10.setTextColor(getResources().getColor(R.color.bar1));        		
        		
        		CompanyChar = ",ST";
        		new LongRunningGetIO2().execute();
        	}
        });
        
        //UV
        ab11.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		SetButtonColor();
        		ab11.setTextColor(getResources().getColor(R.color.bar1));        		
        		
        		CompanyChar = ",UV";
        		new LongRunningGetIO2().execute();
        	}
        });
        
        //WX
        ab12.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		SetButtonColor();
        		ab12.setTextColor(getResources().getColor(R.color.bar1));        		
        		
        		CompanyChar = ",WX";
        		new LongRunningGetIO2().execute();
        	}
        });
        
        //YZ
        ab13.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		SetButtonColor();
        		ab13.setTextColor(getResources().getColor(R.color.bar1));
        		        		
        		CompanyChar = ",YZ";
        		new LongRunningGetIO2().execute();
        	}
        });
        
        // PG1 BUTTON
    	pg1.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				// First page: only while paging is active and the current page is not already the
				// first.
				if(pagedinfo && fromrecord > 1)
				{
					fromrecord = 1;
					lastrecord = DBHelper.RECORD_PER_PAGE;
					
					ShowDialog();		
					pg5.setText(fromrecord + " - " + lastrecord + " of " + totalrecord);
					new LongRunningGetIO2().execute();
				}
			}
    		
    	});
    	
    	// PG2 BUTTON
    	pg2.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				if(pagedinfo && totalrecord > lastrecord)
				{
					// Next page: both bounds move forward one page, and the end is clipped to the
					// total. With 10 per page and 23 records, 11-20 becomes 21-30, which is
					// clipped to 21-23.
					fromrecord = fromrecord + DBHelper.RECORD_PER_PAGE;
					lastrecord = lastrecord + DBHelper.RECORD_PER_PAGE;
					if(totalrecord < lastrecord) {lastrecord = totalrecord;}
					
					ShowDialog();
					pg5.setText(fromrecord + " - " + lastrecord + " of " + totalrecord);
					new LongRunningGetIO2().execute();
				}
			}    		
    	});
    	
    	// PG3 BUTTON
    	pg3.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				if(pagedinfo && fromrecord > 1)
				{
					// Previous page: lastrecord is rebuilt from the new start rather than shifted
					// back, so leaving a clipped last page restores a full page. With 10 per page,
					// 21-23 becomes 11-20.
					fromrecord = fromrecord - DBHelper.RECORD_PER_PAGE;
					lastrecord = fromrecord + DBHelper.RECORD_PER_PAGE -1;
					
					ShowDialog();		
					pg5.setText(fromrecord + " - " + lastrecord + " of " + totalrecord);
					new LongRunningGetIO2().execute();
				}
			}
    		
    	});
    	
    	// PG4 BUTTON
    	pg4.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				if(pagedinfo && totalrecord > lastrecord)
				{
					// Last page: the start is the first record of the final full or partial page.
					// With 10 per page and 23 records, (23-1)/10 = 2, so the start is 21 and the
					// end, 30, is clipped to 23.
					int wholepart = (totalrecord - 1) / DBHelper.RECORD_PER_PAGE ;
					fromrecord = wholepart * DBHelper.RECORD_PER_PAGE + 1;
					lastrecord = fromrecord + DBHelper.RECORD_PER_PAGE - 1;
					
					if(totalrecord < lastrecord) {lastrecord = totalrecord;}
					
					ShowDialog();
					pg5.setText(fromrecord + " - " + lastrecord + " of " + totalrecord);
					new LongRunningGetIO2().execute();
				}
			}    		
    	});
        
        //Initialize Parameters        		
    	CompanyChar = "";
    	// Clean starting state; the paging buttons stay disabled until a load returns at least one
    	// full page.
    	CompanyStatus = "";
    	pagedinfo = false;
    	SetButtonEnable(false);
    	
    	if(companyid != null)
		{			
			// Besides reading MajorID, this sets CompanyTableName, which the autocomplete and
			// search lookups use afterwards.
			GetCompanyStatus(); 
			
    		if(CompanyStatus.equals("Y"))
            {
            	sv01.setVisibility(View.VISIBLE);
          		divider3b.setVisibility(View.VISIBLE);
          		
          		ab1.performClick();
            }
            else
            {
            	new LongRunningGetIO2().execute();
            }
		}
		else
		{
			// With no company to load, nothing else will dismiss the spinner.
			dialog.cancel();
		}	
    	
    	
      //LOAD AD
   		mAdMobInterstitialAd = new InterstitialAd(company.this);
   	    mAdMobInterstitialAd
   	    		.setAdUnitId(getString(R.string.interstitial_full_screen_ad6));
   	    // The emulator and the current device's ANDROID_ID are registered as test devices for the
   	    // request.
   	    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(Secure.getString(getContentResolver(), Secure.ANDROID_ID)).build();
   	    mAdMobInterstitialAd.loadAd(adRequest);

   	    // The listener shows the interstitial as soon as it finishes loading.
   	    mAdMobInterstitialAd.setAdListener(new AdListener() 
   	    {
   	        @Override
   	        public void onAdLoaded() 
   	        {
   	        	showInterstitialAd();
   	        }
   	    });
   	    
					
	}
	
	/**
	 * Shows the interstitial only once it has loaded; the call does nothing otherwise.
	 */
	private void showInterstitialAd()
	{
	    if(mAdMobInterstitialAd.isLoaded())
	    {
	    	mAdMobInterstitialAd.show();
	    }
	}
	
	//TO CAPITALIZE THE FIRST LETTER OF EACH WORD IN A STRING
			private String ToTitleCase(String SrcString)
			{
				// The input is trimmed and lowercased; then the first character and each character
				// after a space are uppercased. For example, "ABC LABS" becomes "abc labs" and
				// then "Abc Labs". The loop ends when indexOf finds no further space, which makes
				// i equal to 0. Empty or all-space input returns "".
				String SrcString1 = SrcString.trim().toLowerCase();
				
				if(!SrcString1.equals(""))
	    		{
					StringBuilder sb = new StringBuilder(SrcString1);
					
					int i = 0;
				    do
				    {
				        sb.replace(i, i + 1,
				        sb.substring(i, i + 1).toUpperCase());
				        i =  sb.indexOf(" ", i) + 1;
				    } while (i > 0 && i < sb.length());
		
				    SrcString1 = sb.toString();				    
	    		}
				
			    return  SrcString1;
			}
	
	
	/**
	 * Points CompanyTableName at the company table and reads MajorID for companyid; if several
	 * rows match, the last one wins. When no row matches, CompanyStatus keeps its earlier value,
	 * which onCreate sets to "" before calling here.
	 */
	protected void GetCompanyStatus()
	{
		CompanyTableName = DBHelper.CompanyTable;

    	Cursor c = newDB.rawQuery("SELECT MajorID FROM " + CompanyTableName + "  WHERE CIPL_ID = ?", new String[] { companyid });

    if (c != null && c.moveToFirst()) 
    {
        do 
        {	
        	CompanyStatus = c.getString(c.getColumnIndex("MajorID"));
        } while(c.moveToNext()); 
    }
    c.close();
	
	if(CompanyStatus == null || CompanyStatus.isEmpty())
	{CompanyStatus = "";} 
	}
	
	/**
	 * Creates a new spinner only when none is showing, so repeated calls do not stack dialogs; the
	 * field always holds the latest one, and onPostExecute cancels that one.
	 */
	protected void ShowDialog()
	{
		if(!dialog.isShowing())
		{
			 dialog = new ProgressDialog(this, R.style.CustomDialog);
			 dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
			 dialog.setInverseBackgroundForced(true);
			 dialog.setMessage("Please wait.");
			 dialog.show();
		}
	}
	
	/**
	 * Also shows the spinner and clears pagedinfo; the letter buttons rely on this so that their
	 * load goes to the network instead of re-rendering the cached page.
	 */
	protected void SetButtonColor()
	{
		ShowDialog();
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
	
	protected void SetButtonEnable(boolean btnStatus)
	{
		pg1.setEnabled(btnStatus);
		pg2.setEnabled(btnStatus);
		pg3.setEnabled(btnStatus);
		pg4.setEnabled(btnStatus);
	}
	
	/**
	 * Starts a background refresh of the stored trial data and then checks the values already
	 * stored, since the refresh finishes later. A "TRIAL" version is blocked once more than 90
	 * days have passed since InstallDate or Count reaches 200. For example, an install 100 days
	 * ago gives diff/86,400,000 = 100 > 90, so the trial screen opens and false is returned. A
	 * date that fails to parse leaves the result true.
	 */
	public boolean CheckTrialVersion()
	{
		new LongRunningGetIO().execute();
		
		IsTrialVersionActive = true;
		if(AppVersion.equals("TRIAL"))
		{
		    SharedPreferences preferences = getSharedPreferences(DBHelper.App_Pref_File_Name, Context.MODE_PRIVATE);
		    String installDate = preferences.getString("InstallDate", null);
		    count = preferences.getLong("Count", 0);
		    	
		    	try
		    	{
		    		Date now = new Date();
		    		Date before = formatter.parse(installDate);
		    		diff = now.getTime() - before.getTime();
		    		if(diff/(24 * 60 * 60 * 1000) > 90 || count >= 200)
		    		{
		    			Bundle bndl = new Bundle();
		        		bndl.putBoolean("trialstatus", false);
		        		
		        		Intent intent = new Intent(company.this, TrialVersion.class);
		        		intent.putExtras(bndl);
			    		startActivityForResult(intent, 0);
			    		
			    		IsTrialVersionActive = false;
		    		}
		    	}
		    	catch (ParseException e)
		    	{
		    		e.printStackTrace();
		    	}
		}
		return IsTrialVersionActive;	
	}

	/**
	 * Sends the app id, the device ANDROID_ID and ",200" as one comma-separated path segment to
	 * the trial endpoint. On any exception it returns the exception message instead of a body, and
	 * onPostExecute handles that text like a reply.
	 */
	private class LongRunningGetIO extends AsyncTask<Void, Void, String>
	{
		@Override
		  protected String doInBackground(Void... params)
		  {
			String nDeviceID = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
			String ConnectionString = "http://www.drugindex.example" + "/appdrugidx/trialapp/";
			String Argument = app_id + "," + nDeviceID + ",200";
			HttpClient httpClient1 = new DefaultHttpClient();
		    HttpContext localContext1 = new BasicHttpContext();	    
		    HttpGet httpGet1 = new HttpGet(ConnectionString + Argument);
			String text1;
			try
		  	{
				HttpResponse response1 = httpClient1.execute(httpGet1, localContext1);
				HttpEntity entity1 = response1.getEntity();
				text1 = EntityUtils.toString(entity1);
		  	}
			catch (Exception e)
			{
				text1 = e.getLocalizedMessage();
			}
			
			return text1;
		  }

		@Override
		protected void onPostExecute(String result)
		{
			 if(result != null)
			 {
				 // Quotes are stripped and the reply is split on '|'; the limit keeps trailing
				 // empty fields. A reply is used only when it has at least three fields and the
				 // first is non-empty: field 1 is the install date and field 2 the usage count.
				 String[] Tets = result.replace("\"", "").split("\\|", Integer.MAX_VALUE);
				
				 if (Tets.length > 2 && !Tets[0].equals("")) 
				 {
					 SharedPreferences preferences = getSharedPreferences(DBHelper.App_Pref_File_Name, Context.MODE_PRIVATE);
					 Editor editor = preferences.edit();
					 //Editor Count directly
					 long ncount = Long.parseLong(Tets[2]);
					 editor.putLong("Count", ncount);
					 
					 //Convert nInstallDate into Date from String and again convert back to string and store it
					 Date dserver;
					try
					{
						// The parse-and-format round trip stores the date in yyyy-MM-dd form. If
						// the date cannot be parsed, InstallDate keeps its old value, but the new
						// Count is still committed.
						dserver = formatter.parse(Tets[1]);
						String nInstallDate = formatter.format(dserver);
						editor.putString("InstallDate", nInstallDate);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
					 editor.commit();
				 }
				 
			 }
		}
	}
		
	/**
	 * Fetches or re-renders the brand list and rebuilds the table on the UI thread. Failed records
	 * a network exception so the empty-table message can name it.
	 */
	private class LongRunningGetIO2 extends AsyncTask<Void, Void, String>
	{
		boolean Failed = false;
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before the fetch, so RunningTask always points at the most
			// recently started load.
			RunningTask = this;
		}
		@Override
		  protected String doInBackground(Void... params)
		  {
			String text1 = null;
			// While paging, no request is made and null is returned; onPostExecute then renders
			// from BrandArray.
			if(!pagedinfo)
			{
				  String ConnectionString = "http://www.drugindex.example" + "/appdrugidx/company/";
			      HttpClient httpClient1 = new DefaultHttpClient();
	              HttpContext localContext1 = new BasicHttpContext();
	      	    // The URL is app_id, Encode, companyid and CompanyChar joined with no separator
	      	    // between them.
	      	    HttpGet httpGet1 = new HttpGet(ConnectionString + app_id + Encode + companyid + CompanyChar);
	      	          		
	          		try
	          		{
	          			HttpResponse response1 = httpClient1.execute(httpGet1, localContext1);
	                        		
	          			HttpEntity entity1 = response1.getEntity();
	          			text1 = EntityUtils.toString(entity1);
	          		}
	          		catch (Exception e)
	          		{
	          			Failed = true;
	          			text1 = e.getLocalizedMessage();
	          		}
			}
			
			return text1;
		  }

		@Override
		protected void onPostExecute(String result)
		{
			// Every run starts from an empty table and a zero row count, and dismisses the spinner
			// whatever the outcome.
			RowCount = 0;
			dialog.cancel();
			TrialInfoBrand = false;
			TrialStringBrand = "";
			
			tbl1.removeAllViews();
			tbl1.setStretchAllColumns(true); // else we would need to specify the exact column width
			
			// Proceeds for a network reply or for a paging redraw; an error message or malformed
			// JSON throws JSONException, which leaves RowCount at 0 and leads to the placeholder
			// row below.
			if(result != null || pagedinfo)
			 {
				 try
				 {
					 if(!pagedinfo)
					 {
						 BrandArray = new JSONArray(result);
						 fromrecord = 1;
						 totalrecord = BrandArray.length();
						
						 // A list filling at least one page turns paging on and shows "1 - N of
						 // total". A shorter list shows everything, for example "7 of 7" for 7
						 // records with 10 per page, and disables the paging buttons.
						 if(totalrecord >= DBHelper.RECORD_PER_PAGE)
						 {
							 pagedinfo = true;
							 lastrecord = DBHelper.RECORD_PER_PAGE;
							 SetButtonEnable(true);
							 pg5.setText(fromrecord + " - " + lastrecord + " of " + totalrecord);
						 }
						 else
						 {
							 pagedinfo = false;
							 lastrecord = totalrecord;
							 SetButtonEnable(false);
							 pg5.setText(totalrecord  + " of " + totalrecord);
						 }
					 }
					
					// Brand name and company each span two columns, and the four price cells span
					// one each, so a brand row and its price rows line up on the same four
					// columns.
					trlpb = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
	           		trlpc = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
	           		
	           		trlpb.span = 2;
	           		trlpc.span = 2;
	           		trlpc.setMargins(0, 0, 1, 0);
	           		
	           		trlpd = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
	           		trlpp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
	           		trlps = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
	           		trlpr = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
	           		
	           		trlpd.span = 1;
	           		trlpp.span = 1;
	           		trlps.span = 1;
	           		trlpr.span = 1;
	           		
					// The one-based page bounds become zero-based indices; for the page 11-20 this
					// renders BrandArray[10] through BrandArray[19].
					for(int i = fromrecord - 1; i < lastrecord; i++)
					{
						JSONObject brands = BrandArray.getJSONObject(i);
						
						b_Id = brands.getString("Id");
						BrandName = ToTitleCase(brands.getString("Name"));
						Company = ToTitleCase(brands.getString("CompanyName"));
						
						// In the trial version a non-positive Id marks a placeholder entry: it
						// gets no row, and its name is kept for the empty-table message. If there
						// are several, only the last name is kept.
						if(Integer.parseInt(b_Id) <= 0 && AppVersion.equals("TRIAL"))
						{
							TrialInfoBrand = true;
							TrialStringBrand = BrandName;
						}
						else
						{
							tr = new TableRow(company.this);
							rowtvb = new TextView(company.this);
							rowtvc = new TextView(company.this);
					
							// The row id carries the brand Id, which the click handler reads back
							// with getId().
							tr.setId(Integer.parseInt(b_Id));
							tr.setClickable(true);
							tr.setBackgroundColor(Color.parseColor(MainRowBackGroundColor));
					   
							tr.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// A row click, once the trial check passes, sends the brand id
									// and the text of the row's first cell, along with the version
									// and app id, to the next screen, and then closes this one.
									if(CheckTrialVersion())
									{
									
										TableRow trv = (TableRow) v;
										TextView trview = (TextView) trv.getChildAt(0);
										String vId = String.valueOf(v.getId());
										String vName = trview.getText().toString();
									
										Bundle bndl = new Bundle();
										bndl.putString("xyz", vId);
								  		bndl.putString("xyz12", vName);
								  		bndl.putString("ver", AppVersion);
								  		bndl.putString("app_id", app_id);
								  		   
								  		Intent intent2 = new Intent(v.getContext(), main3.class);
								  		intent2.putExtras(bndl);
								  		startActivityForResult(intent2, 0);
				           
								  		finish();
									}
								}
							});					
				   
							tr.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));					
							// The brand name is underlined and italic, marking the row as
							// tappable.
							spanString = new SpannableString(BrandName);
							spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
							spanString.setSpan(new StyleSpan(Typeface.NORMAL),0,spanString.length(), 0);
							spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanString.length(), 0);
						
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
							rowtvc.setGravity(Gravity.RIGHT);
							rowtvc.setLayoutParams(trlpc);
							rowtvc.setPadding(0, 0, 0, 0);
							
							// Only brand rows are counted, not their price sub-rows; a count of
							// zero triggers the placeholder row.
							RowCount++;

							tr.addView(rowtvb);
							tr.addView(rowtvc);
							tbl1.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					
							//Add Subrows
							JSONArray BrandPricing = brands.getJSONArray("Pricing");
					
							// One non-clickable sub-row per pricing entry goes under its brand
							// row, in the column order dosage form, strength, pack size and price.
							for(int j = 0; j < BrandPricing.length(); j++) 
							{
								JSONObject Pricing = BrandPricing.getJSONObject(j);								 

								Dosageform = Pricing.getString("DosageForm");
								PackSize = Pricing.getString("PackSize");
								Strength = Pricing.getString("Strength");
						    
								RetailPrice = "N/A";
						    
								// A price above zero is shown after the currency symbol in the
								// escape; zero or a negative price shows "N/A".
								if(Double.parseDouble(Pricing.getString("RetailPrice")) > 0){RetailPrice = "\u20b9 " + Pricing.getString("RetailPrice");}
	   
								tr2 = new TableRow(company.this);
								rowtvd = new TextView(company.this);
								rowtvp = new TextView(company.this);
								rowtvs = new TextView(company.this);
								rowtvr = new TextView(company.this);
								
								tr2.setId(201);
								tr2.setClickable(false);
								tr2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));						
       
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
								rowtvr.setGravity(Gravity.RIGHT);
								rowtvr.setLayoutParams(trlpr);
	 
								tr2.addView(rowtvd);
								tr2.addView(rowtvs);
								tr2.addView(rowtvp);
								tr2.addView(rowtvr);
	   
								tbl1.addView(tr2, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));											 
							}
							
						}
					}
				 }
				 catch (JSONException e)
				 {
					 e.printStackTrace();
				 }
			 }	
			 
			// When no brand row was drawn, the paging buttons are disabled and a single centred
			// message is shown. The trial placeholder name takes priority, then the
			// network-failure text, and then the "no brands" text.
			if(RowCount <= 0)
			{
				pg5.setText(" - ");
				SetButtonEnable(false);
				
				tr = new TableRow(company.this);
				rowtvb = new TextView(company.this);
			
				tr.setId(1001);
				tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
				
				rowtvb.setId(101);
				rowtvb.setTypeface(tfi);
				rowtvb.setTextColor(Color.BLACK);
				rowtvb.setGravity(Gravity.CENTER);
			
				if(TrialInfoBrand)
				{
					rowtvb.setText(TrialStringBrand);
				}
				else if(Failed)
				{
					rowtvb.setText("Brands could not be loaded. Check your Internet Connection and try again.");
				}
				else
				{
					rowtvb.setText("No Brands Available for Selected Company.");
				}
				tr.addView(rowtvb);
				
				tbl1.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
				
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Closes the database handle opened in onCreate before the activity is torn down.
		newDB.close();
		super.onDestroy();
	}
}
