/*
 * Shows one drug's details. It takes a drug id, name, app version and app id from the launching
 * intent, fetches the drug record as JSON on a background task, and fills a set of text views and
 * seven colour-coded safety rows. An autocomplete box queries the local SQLite drug table by name
 * prefix. Picking or searching a name looks up its CIPL_ID locally and runs the fetch again. Two
 * toggle buttons switch between an expanded mode, where every section panel is shown, and a
 * collapsed accordion mode, where each header button opens only its own panel. When AppVersion is
 * "TRIAL", loading or passing on a drug first goes through CheckTrialVersion, which reads an
 * install date and a count from preferences that a second background request refreshes from the
 * server.
 */
package com.brisarix.trialdrugsa2z;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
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

public class main2 extends Activity {

	Context context;
	TextView crossReactionView,doseView,modeOfActionView,precautionView,sideEffectView,indic,contraindic,pregnancyView,lactationView,
	pediatricView,elderlyView,rInsufficiencyView,lInsufficiencyView,pInsufficiencyView,drugNameView;
	Typeface tfi;
	Button chk1,chk2;
	/**
	 * Working values for CheckTrialVersion: diff is the milliseconds since the stored install date
	 * and count is the stored count; both are overwritten on every trial check.
	 */
	long diff=0,count=0;
	/**
	 * Last text the autocomplete listener queried for; a change event carrying the same text is
	 * ignored, so one value is not queried twice.
	 */
	String OldName="";
	
	Cursor c=null;
	String Sql_Qry=null;
	/**
	 * Encode holds PREFIX_LENGTH random lowercase letters, built once in onCreate and inserted
	 * between app_id and drugid in the detail request path.
	 */
	String Encode="";	int PREFIX_LENGTH;

	String DrugTableName=null;
	/**
	 * Set to true around the activity's own setText("") calls so the text watcher skips the lookup
	 * that clearing the box would otherwise start.
	 */
	boolean DoNotFireActivate=false;
	/**
	 * Readable database opened in onCreate and closed in onDestroy; each query cursor is closed
	 * right after its loop.
	 */
	SQLiteDatabase newDB=null;
	String drugid=null,DrugName=null,AppVersion=null,app_id=null;
			/**
			 * CheckState is null until the first toggle, then "Expended" or "Collapse"; the
			 * section header buttons act only in "Collapse".
			 */
			String reaction,dose,indication,contraindication,modeaction,precaution,sideeffect,CheckState=null;
			/**
			 * safety holds the fetched entries as "para,status" strings; safety1 to safety7 are
			 * the split pairs for the seven rows, in response order.
			 */
			String[] safety,safety1,safety2,safety3,safety4,safety5,safety6,safety7;
			Button btn3, btn7 ,btnProfile,btnSettings,btnPrivacy,btnPrivacy1,btnPrivacy2,btnPrivacy3,btnPrivacyindication,btnPrivacycontraindication;
			private final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
			View drugdetails,panelProfile,panelSettings,panelPrivacy,panelSettings2,panelSettings3,panelSettings4,panelSettingsindication,panelSettingscontraindication;
			ImageButton about,search,hom;
			ProgressDialog dialog;
			AutoCompleteTextView myAutoComplete;
			ArrayAdapter<String> adapter1=null;
			ArrayList<String> results=null;
			/**
			 * Visibility of the tapped panel, read before all panels are hidden and used to decide
			 * whether to reopen it.
			 */
			int ButtonState;
			/**
			 * Result of the latest trial check; it is reset to true at the start of each check.
			 */
			boolean IsTrialVersionActive;
			/**Add Google Ad Object**/
			private AdView mAdMobAdView;
			InterstitialAd mAdMobInterstitialAd;
			
			@Override
		    public void onCreate(Bundle savedInstanceState) 
		    {
		        super.onCreate(savedInstanceState);

		        // The wait dialog is shown before the layout loads. It is cancelled when the first
		        // detail fetch finishes or, if there is no drug id, at the end of onCreate.
		        dialog = new ProgressDialog(main2.this,R.style.CustomDialog);
		        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 	    dialog.setInverseBackgroundForced(true);
		 	    dialog.setMessage("Please wait.");
		 	    dialog.show();

				setContentView(R.layout.main2);
				context = this;
				// Applied to the text sections by Set_Typeface after each successful fetch.
				tfi=Typeface.createFromAsset(getAssets(),"arial.ttf");
	            about=(ImageButton)findViewById(R.id.divider3m);
				search=(ImageButton)findViewById(R.id.search);
				hom=(ImageButton)findViewById(R.id.divider340);
				myAutoComplete = (AutoCompleteTextView)findViewById(R.id.autocomplete_country);
				btn3=(Button)findViewById(R.id.button3);
				btn7=(Button)findViewById(R.id.newbutton);
				chk1=(Button)findViewById(R.id.checkBox1);
				chk2=(Button)findViewById(R.id.checkBox2);
				btnProfile=(Button)findViewById(R.id.btnProfile);
				btnSettings=(Button)findViewById(R.id.btnSettings);
				btnPrivacy=(Button)findViewById(R.id.btnPrivacy);
				btnPrivacy1=(Button)findViewById(R.id.btnPrivacy1);
				btnPrivacy2=(Button)findViewById(R.id.btnPrivacy2);
				btnPrivacy3=(Button)findViewById(R.id.btnPrivacy3);
				btnPrivacyindication=(Button)findViewById(R.id.btnPrivacyindication);
				btnPrivacycontraindication=(Button)findViewById(R.id.btnPrivacycontraindication);
				drugdetails=findViewById(R.id.drugdetails);
				panelProfile = findViewById(R.id.panelProfile);	
				panelSettings = findViewById(R.id.panelSettings);
				panelPrivacy = findViewById(R.id.panelPrivacy);
				panelSettings2 = findViewById(R.id.panelSettings2);
				panelSettings3 = findViewById(R.id.panelSettings3);
				panelSettings4=findViewById(R.id.panelSettings4);
				panelSettingsindication=findViewById(R.id.panelSettingsindication);
				panelSettingscontraindication=findViewById(R.id.panelSettingscontraindication);
				drugNameView=(TextView)findViewById(R.id.Drug_Name);
				indic=(TextView)findViewById(R.id.indication);
				contraindic=(TextView)findViewById(R.id.contraindication);
				crossReactionView = (TextView) findViewById(R.id.Cross1);
				doseView = (TextView) findViewById(R.id.Dose1);
				modeOfActionView =  (TextView) findViewById(R.id.Action1);
				precautionView = (TextView) findViewById(R.id.Precaution1);
				pregnancyView = (TextView) findViewById(R.id.pregnancy);
				lactationView = (TextView) findViewById(R.id.lactation);
				pediatricView = (TextView) findViewById(R.id.pediatric);
				elderlyView = (TextView) findViewById(R.id.elderly);
				rInsufficiencyView = (TextView) findViewById(R.id.r_insufficiency);
				lInsufficiencyView=(TextView) findViewById(R.id.l_insufficiency);
				pInsufficiencyView=(TextView) findViewById(R.id.p_insufficiency);
				sideEffectView = (TextView) findViewById(R.id.sideeffect1);
				PREFIX_LENGTH = 4;
				// random lowercase prefix placed before the drug id in the request URL
				final StringBuffer sb = new StringBuffer();
				// Each character is 97 plus a random value in 0..25, so a letter from 'a' to 'z';
				// Math.random() returning 0.5 gives 97+13 = 110, which is 'n'.
				for (int x = 0; x < PREFIX_LENGTH; x++) {  
				  sb.append((char)((int)(Math.random()*26)+97));
				}
				Encode=sb.toString();
			 
		            // The extras must be present. "xyz" and "xyz12" carry the drug id and name,
		            // "ver" the version string and "app_id" the id sent to the server; a null drug
		            // id means there is no drug to load yet.
		            Intent myLocalIntent = getIntent(); 
				    Bundle myBundle = myLocalIntent.getExtras();
				    drugid = myBundle.getString("xyz");
				    DrugName = myBundle.getString("xyz12");
				    AppVersion= myBundle.getString("ver");
				    app_id= myBundle.getString("app_id");
		
				    drugNameView.setText(DrugName);
				    
				    DBHelper dbHelper = new DBHelper(getApplicationContext());
				    newDB =dbHelper.getReadableDatabase();
				    
				    myAutoComplete.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// Skipped while the activity itself is clearing the box.
							if(!DoNotFireActivate)
							{
								results = new ArrayList<String>();
								String typedText=myAutoComplete.getText().toString();

							    // isPerformingCompletion is true while a dropdown pick replaces
							    // the text, so that replacement does not start a new query.
							    if(!OldName.equals(typedText) && !myAutoComplete.isPerformingCompletion())
							    {
							    	OldName=typedText;
								    
								    // Empty text leaves DrugTableName empty so no query runs. Any
								    // typed text selects DBHelper.DrugTable, and the item click
								    // and search handlers reuse this field.
								    DrugTableName="";
									if(s.length()>0)
									{
										DrugTableName=DBHelper.DrugTable;
									}
									
									if(AppVersion!="" && DrugTableName!="" && DrugTableName!=null)
										{
											// Prefix match bound as a parameter: typing "PARA"
											// binds "PARA%" and matches every name starting with
											// those letters. SQLite LIKE ignores ASCII case by
											// default.
											Sql_Qry="SELECT Name FROM "+DrugTableName+" Where Name Like ?";
											c=newDB.rawQuery(Sql_Qry, new String[]{typedText+"%"});
											
											if (c != null )   
											{
												if  (c.moveToFirst()) 
												{
													do{
														String firstName  = c.getString(c.getColumnIndex("Name"));
														results.add(firstName);
														
													}while (c.moveToNext());
													}
											 }
											// Closed after each query because a new cursor is
											// opened on every text change.
											c.close();
										
											// A new adapter is built from the fresh results on
											// each query; threshold 1 lets the dropdown open after
											// one character.
											adapter1 = new ArrayAdapter<String>(main2.this, android.R.layout.simple_spinner_item, results);
											myAutoComplete.setAdapter(adapter1);
											myAutoComplete.setThreshold(1);
											}
							    }
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							
						}
					});
				    
				    myAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long rowId) {
					        // The trial check runs first. When it fails it has already opened the
					        // trial screen, and nothing here changes.
					        if(CheckTrialVersion())
							{
					    	String bName=myAutoComplete.getText().toString();
				    		// Exact name match. If several rows share the name, the loop leaves
				    		// drugid at the last row's CIPL_ID; with no match, drugid keeps its
				    		// previous value.
				    		Cursor c=newDB.rawQuery("SELECT CIPL_ID FROM "+DrugTableName+"  WHERE Name = ?", new String[]{bName});
							
							if (c != null)   
							 {
							  if  (c.moveToFirst()) 
							    {
		    	            	 do{
		     		          drugid = c.getString(c.getColumnIndex("CIPL_ID"));
		    	            	}while (c.moveToNext());
		    	          		}
		    	           }
							c.close();
							
							// A fresh progress dialog replaces the field; LongRunningGetIO2
							// cancels it when the fetch finishes.
							dialog = new ProgressDialog(main2.this,R.style.CustomDialog);
							dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					 	    dialog.setInverseBackgroundForced(true);
					 	    dialog.setMessage("Please wait.");
					 	    dialog.show();
					 	    // The flag wraps setText so clearing the box does not start a lookup
					 	    // through the text watcher.
					 	    DoNotFireActivate=true;
							myAutoComplete.setText("");
							DoNotFireActivate=false;
					        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					        // Switches to expanded mode so all of the reloaded details are
					        // visible.
					        chk1.performClick();
		
							new LongRunningGetIO2().execute();
							}
					    	}
					});
		
				    search.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Default id, kept when the typed name has no exact row, so the
								// fetch still runs with this id.
								drugid="0000";
								// The text is uppercased before the exact-name match. An empty box
								// short-circuits the condition, so neither a trial check nor a
								// request happens.
								String bName=myAutoComplete.getText().toString().toUpperCase();
								if(!bName.equals("") && CheckTrialVersion())
								{
									Cursor c=newDB.rawQuery("SELECT CIPL_ID FROM "+DrugTableName+"  WHERE Name = ?", new String[]{bName});
					    		    if (c != null)   
					    			 {
					    			  if  (c.moveToFirst()) 
					    			    {
				    	            	 do{
				     		          	drugid = c.getString(c.getColumnIndex("CIPL_ID"));
				    	            	}while (c.moveToNext());
				    	          		}
					    	           }
					    		    c.close();
							
									dialog = new ProgressDialog(main2.this,R.style.CustomDialog);
									dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							 	    dialog.setInverseBackgroundForced(true);
							 	    dialog.setMessage("Please wait.");
							 	    dialog.show();
							 	    DoNotFireActivate=true;
							 	    myAutoComplete.setText("");
							 	    DoNotFireActivate=false;
									InputMethodManager imm = (InputMethodManager)getSystemService(
										      Context.INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
									chk1.performClick();
		
									new LongRunningGetIO2().execute();
								}
								}
							});
		        about.setOnClickListener(new View.OnClickListener() {
					            public void onClick(View v) {
					            	Intent intent = new Intent(main2.this, aboutus.class);
					            	startActivityForResult(intent, 0);
					            }
					        });       
		      
			chk1.setOnClickListener(new View.OnClickListener() {
		
				public void onClick(View v) {
					// Selecting expanded mode highlights chk1, shows every panel and records the
					// mode, so a repeated tap does nothing.
					if(CheckState!="Expended")
					{
							chk1.setBackgroundResource(R.drawable.active);
						    chk2.setBackgroundResource(R.drawable.inactive);
					  		CheckState="Expended";
					  		Set_Controls("VISIBLE");
					  	}
				}
				});
		
			chk2.setOnClickListener(new View.OnClickListener() {
				
					public void onClick(View v) {
						// Selecting collapsed mode highlights chk2, hides every panel and records
						// the mode, which enables the header buttons.
						if(CheckState!="Collapse")
						 {
							  chk1.setBackgroundResource(R.drawable.inactive);
							  chk2.setBackgroundResource(R.drawable.active);
							  CheckState="Collapse";
							  Set_Controls("GONE");
						  }
								
					}
			});
		
			// Opens main3 with a null drug id and ends this activity, so going back does not
			// return here.
			btn7.setOnClickListener(new View.OnClickListener() {
								
						public void onClick(View v) {
							btn7.setBackgroundResource(R.drawable.active);
							btn3.setBackgroundResource(R.drawable.inactive);
							
							Bundle bndl = new Bundle();
							bndl.putString("xyz", null); 
							bndl.putString("ver", AppVersion); 
							bndl.putString("app_id", app_id); 
							Intent intent = new Intent(v.getContext(),main3.class);
							intent.putExtras(bndl); 
							startActivityForResult(intent, 0);
							finish();
						 }
			});
		
		btn3.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
									
					btn7.setBackgroundResource(R.drawable.inactive);
				    btn3.setBackgroundResource(R.drawable.active);
				   
				    // Passes the current drugid and DrugName to main4 only after the trial check.
				    // After a failed load DrugName is empty because Blank_Variables ran.
				    if(CheckTrialVersion())
					{	
					 Bundle bndl = new Bundle();
								
					 bndl.putString("xyz", drugid); 
					 bndl.putString("xyz12", DrugName); 
					 bndl.putString("ver", AppVersion); 
					 bndl.putString("app_id", app_id); 
					 Intent intent = new Intent(v.getContext(),main4.class);
					 intent.putExtras(bndl); 
					 startActivityForResult(intent, 0);
					 finish();
					}
				  }
		});
		
		hom.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {
					 finish();
					 
					  
				 }
				 });
		// Accordion toggle. The panel's visibility is read first, then all panels are hidden, then
		// the panel is reopened only if it had been hidden. A tap on an open panel closes it; a
		// tap on a closed panel leaves it as the only open one. Expanded mode ignores these taps.
		btnPrivacyindication.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(CheckState=="Collapse") 
				  {
					 ButtonState = panelSettingsindication.getVisibility();
						 			Set_Controls("GONE");
	        				if (ButtonState == View.GONE) {
	        						panelSettingsindication.setVisibility(View.VISIBLE);
	        				}
	        			}
			}
		});
		// Same accordion toggle, for the contraindication panel.
		btnPrivacycontraindication.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(CheckState=="Collapse") 
				  {
					 ButtonState = panelSettingscontraindication.getVisibility();
						 			Set_Controls("GONE");
	        				if (ButtonState == View.GONE) {
	        						panelSettingscontraindication.setVisibility(View.VISIBLE);
	        				}
	        			}
			}
		});
		// Same accordion toggle, for panelSettings2.
		btnPrivacy1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(CheckState=="Collapse") 
				  {
					 ButtonState = panelSettings2.getVisibility();
						 			Set_Controls("GONE");
	        				if (ButtonState == View.GONE) {
	        						panelSettings2.setVisibility(View.VISIBLE);
	        				}
	        			}
			}
		});
		// Same accordion toggle, for panelSettings4.
		btnPrivacy3.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							if(CheckState=="Collapse") 
							  {
								 ButtonState = panelSettings4.getVisibility();
									 			Set_Controls("GONE");
                				if (ButtonState == View.GONE) {
                						panelSettings4.setVisibility(View.VISIBLE);
                				}
                			}
			}
		});
		
		
		// Same accordion toggle, for panelSettings3.
		btnPrivacy2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(CheckState=="Collapse") 
				  {
					 ButtonState = panelSettings3.getVisibility();
						 			Set_Controls("GONE");
        	            	if (ButtonState == View.GONE) {
        	            			panelSettings3.setVisibility(View.VISIBLE);
       	            		}
        			}
            }
		    });
		// Same accordion toggle, for panelProfile.
		btnProfile.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(CheckState=="Collapse") 
		        {
		        			ButtonState = panelProfile.getVisibility();
		        			Set_Controls("GONE");
		        				if (ButtonState == View.GONE) {
		        						panelProfile.setVisibility(View.VISIBLE);
		        				}
				}
			}
		});
		
		// Same accordion toggle, for panelPrivacy.
		btnPrivacy.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(CheckState=="Collapse")
					{
					ButtonState = panelPrivacy.getVisibility();
					Set_Controls("GONE");
						if (ButtonState == View.GONE) 
						{
							panelPrivacy.setVisibility(View.VISIBLE);
						}
					}
			}
		});  
		// Same accordion toggle, for panelSettings.
		btnSettings.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				if(CheckState=="Collapse")
					{
					ButtonState = panelSettings.getVisibility();
					Set_Controls("GONE");
						if (ButtonState == View.GONE) 
						{
							panelSettings.setVisibility(View.VISIBLE);
						}
					}
			 }
		});
		drugdetails.setVisibility(View.VISIBLE);
		
		// With a drug id from the intent the view expands and loads that drug. Without one the
		// wait dialog is dismissed and the view starts collapsed; either click also sets
		// CheckState, which the header buttons rely on.
		if(drugid!=null)
		{
			chk1.performClick();	
			new LongRunningGetIO2().execute();
		}
		else
		{
		dialog.cancel();
		chk2.performClick();
		}
		
		// Create the interstitial.
	     mAdMobInterstitialAd = new InterstitialAd(this);
	     
	     // The request below marks the emulator and this device's own ANDROID_ID as test devices.
	     mAdMobInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen_ad1));
	     //ad request manager
	     AdRequest adRequest = new AdRequest.Builder() 
	          .addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // Emulator
	          .addTestDevice(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))// real device
	          .build();
	     
	     //Intersitial ad caching
	     mAdMobInterstitialAd.loadAd(adRequest);
   
	     //Intersitial add listner
	     mAdMobInterstitialAd.setAdListener(new AdListener() {
	          @Override
	          public void onAdLoaded() {//excute when cache is ready 
	               // The ad is shown as soon as its loading finishes.
	               showInterstitialAd();//show add
	          }
	     });
		}
		
//Function to Show Intersitial Ad
		
		private void showInterstitialAd() {
			// show() is called only once the ad reports it has loaded.
			if(mAdMobInterstitialAd.isLoaded()){
				mAdMobInterstitialAd.show();
			}
		}
	
			/**
			 * Any value other than "VISIBLE" hides all eight panels; the callers here pass
			 * "VISIBLE" or "GONE".
			 */
			protected void Set_Controls(String CtrlState) 
			{					
				if(CtrlState=="VISIBLE")
					{
					    panelProfile.setVisibility(View.VISIBLE);		        			
					    panelSettings.setVisibility(View.VISIBLE);
					    panelPrivacy.setVisibility(View.VISIBLE);
					    panelSettings2.setVisibility(View.VISIBLE);
					    panelSettings3.setVisibility(View.VISIBLE);
					    panelSettings4.setVisibility(View.VISIBLE);
					    panelSettingsindication.setVisibility(View.VISIBLE);
					    panelSettingscontraindication.setVisibility(View.VISIBLE);
					}
				else
					{
					    panelProfile.setVisibility(View.GONE);		        			
					    panelSettings.setVisibility(View.GONE);
					    panelPrivacy.setVisibility(View.GONE);
					    panelSettings2.setVisibility(View.GONE);
					    panelSettings3.setVisibility(View.GONE);
					    panelSettings4.setVisibility(View.GONE);
					    panelSettingsindication.setVisibility(View.GONE);
					    panelSettingscontraindication.setVisibility(View.GONE);
					}
			}
			/**
			 * Called after each successful fetch, before the texts are set; the seven safety views
			 * keep their layout font.
			 */
			protected void Set_Typeface() 
			{
				
			    crossReactionView.setTypeface(tfi);
			    doseView.setTypeface(tfi);
			    modeOfActionView.setTypeface(tfi);
			    precautionView.setTypeface(tfi);
			    sideEffectView.setTypeface(tfi);
			    indic.setTypeface(tfi);
			    contraindic.setTypeface(tfi);
			}
			/**
			 * Cleared before each response is parsed, so a failed load leaves these fields empty
			 * instead of holding the previous drug; drugid is not cleared.
			 */
			protected void Blank_Variables() 
			{
				DrugName="";
				reaction="";
				dose="";
				indication="";
				contraindication="";
				modeaction="";
				precaution="";
				sideeffect="";
			}
			/**
			 * Used when a fetch yields no data or after the error dialog. The title reads "Data
			 * Not Available", every section is emptied, the safety colours are reset and the view
			 * collapses.
			 */
			public void Blank_Collapse() 
			{
	 			drugNameView.setText("Data Not Available");
				indic.setText("");
				contraindic.setText("");
				crossReactionView.setText("");
				doseView.setText("");
				modeOfActionView.setText("");
				precautionView.setText("");
				pregnancyView.setText("");
				lactationView.setText("");
				pediatricView.setText("");
				elderlyView.setText("");
				rInsufficiencyView.setText("");
				lInsufficiencyView.setText("");
				pInsufficiencyView.setText("");
				sideEffectView.setText("");
				// Empty texts map to DBHelper.Color_Normal, so every safety row goes back to the
				// default colour.
				Set_Safety_Color();
				chk2.performClick();
			}
			/**
			 * Each of tableRow1 to tableRow7 must have a TextView as its first child. That label
			 * and its matching value view get the colour chosen from the value's lowercased text.
			 * Color.parseColor throws IllegalArgumentException for a string it cannot read as a
			 * colour.
			 */
			protected void Set_Safety_Color()
			{
				TableRow tr1 = (TableRow) findViewById(R.id.tableRow1);
				TableRow tr2 = (TableRow) findViewById(R.id.tableRow2);
				TableRow tr3 = (TableRow) findViewById(R.id.tableRow3);
				TableRow tr4 = (TableRow) findViewById(R.id.tableRow4);
				TableRow tr5 = (TableRow) findViewById(R.id.tableRow5);
				TableRow tr6 = (TableRow) findViewById(R.id.tableRow6);
				TableRow tr7 = (TableRow) findViewById(R.id.tableRow7);
				
				TextView tv11 = (TextView)tr1.getChildAt(0);
				TextView tv21 = (TextView)tr2.getChildAt(0);
				TextView tv31 = (TextView)tr3.getChildAt(0);
				TextView tv41 = (TextView)tr4.getChildAt(0);
				TextView tv51 = (TextView)tr5.getChildAt(0);
				TextView tv61 = (TextView)tr6.getChildAt(0);
				TextView tv71 = (TextView)tr7.getChildAt(0);
				String textcolor = Get_Safety_Color(pregnancyView.getText().toString().toLowerCase());
				tv11.setTextColor(Color.parseColor(textcolor));
				pregnancyView.setTextColor(Color.parseColor(textcolor));
				textcolor = Get_Safety_Color(lactationView.getText().toString().toLowerCase());
				tv21.setTextColor(Color.parseColor(textcolor));
				lactationView.setTextColor(Color.parseColor(textcolor));
				textcolor = Get_Safety_Color(pediatricView.getText().toString().toLowerCase());
				tv31.setTextColor(Color.parseColor(textcolor));
				pediatricView.setTextColor(Color.parseColor(textcolor));
				textcolor = Get_Safety_Color(elderlyView.getText().toString().toLowerCase());
				tv41.setTextColor(Color.parseColor(textcolor));
				elderlyView.setTextColor(Color.parseColor(textcolor));
				textcolor = Get_Safety_Color(rInsufficiencyView.getText().toString().toLowerCase());
				tv51.setTextColor(Color.parseColor(textcolor));
				rInsufficiencyView.setTextColor(Color.parseColor(textcolor));
				textcolor = Get_Safety_Color(lInsufficiencyView.getText().toString().toLowerCase());
				tv61.setTextColor(Color.parseColor(textcolor));
				lInsufficiencyView.setTextColor(Color.parseColor(textcolor));
				textcolor = Get_Safety_Color(pInsufficiencyView.getText().toString().toLowerCase());
				tv71.setTextColor(Color.parseColor(textcolor));
				pInsufficiencyView.setTextColor(Color.parseColor(textcolor));
			}
			/**
			 * Expects lowercased text and accepts two spellings per status. For example "Un-Safe"
			 * arrives as "un-safe" and gets Color_Unsafe; any other text, including an empty one,
			 * gets Color_Normal.
			 */
			protected String Get_Safety_Color(String Safe_String)
			{
				String Safe_Color;	
				if (Safe_String.equals("safe"))
				{
					Safe_Color=DBHelper.Color_Safe;
				}
				else if (Safe_String.equals("un-safe") || Safe_String.equals("unsafe"))
				{
					Safe_Color=DBHelper.Color_Unsafe;
				}
				else if (Safe_String.equals("un-certain") || Safe_String.equals("uncertain"))
				{
					Safe_Color=DBHelper.Color_Uncertain;
				}
				else if (Safe_String.equals("careful") || Safe_String.equals("carefull"))
				{
					Safe_Color=DBHelper.Color_Careful;
				}
				else{
					Safe_Color=DBHelper.Color_Normal;
				}
				return Safe_Color;	
			}
			
			// Trial ends after more than 90 days since install or 200 uses
			public boolean CheckTrialVersion() 
			{
				// Starts a server refresh of the stored install date and count. The decision below
				// reads the preferences as they are now, so refreshed values only take effect at
				// the next check.
				new LongRunningGetIO().execute();
				IsTrialVersionActive=true;
				
				// Only the "TRIAL" version is limited; any other version string returns true.
				if(AppVersion.equals("TRIAL"))
					{
					SharedPreferences prefs = this.getSharedPreferences(
						   DBHelper.App_Pref_File_Name, Context.MODE_PRIVATE);
					String installDate = prefs.getString("InstallDate", null);
					count = prefs.getLong("Count", 0);
										
					try {
					    Date currentDate = new Date();
					    Date prevDate = formatter.parse(installDate);
					    
					    // diff is in milliseconds, and dividing by 86,400,000 gives whole days. 91
					    // days gives 91 > 90 and ends the trial, while exactly 90 does not; a
					    // count of 199 passes and 200 ends it.
					    diff = currentDate.getTime() - prevDate.getTime();
										    
						if(diff/(1000*60*60*24)>90 || count>=200)
							{
								Bundle bndl = new Bundle(); 
								bndl.putBoolean("trialstatus", false);
								
								// The trial screen starts with trialstatus false, and the method
								// returns false so the caller skips its action.
								Intent intent = new Intent(this, TrialVersion.class);
								intent.putExtras(bndl);
								startActivityForResult(intent, 0);
								
								IsTrialVersionActive = false;
							}
					} catch (ParseException e) {
					    // An install date that cannot be parsed is only logged, and the trial
					    // stays active.
					    e.printStackTrace();
					}
					}
				return IsTrialVersionActive;
			}
			
			/**
			 * Sends app_id, the device's ANDROID_ID and 200 as one comma-separated path segment,
			 * and stores the server's answer in preferences.
			 */
			private class LongRunningGetIO extends AsyncTask<Void, Void, String> 
				    {
		    	        @Override
	    			    protected String doInBackground(Void... params)
		    	        {
	    	                String nDeviceID=Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
			    	    	String Argument=app_id+","+nDeviceID+","+200+"";
			    	    	
			    	    	HttpClient httpClient = new DefaultHttpClient();
		    	    	    HttpContext localContext = new BasicHttpContext();
		    	    	    HttpGet httpGet = new HttpGet("http://www.drugindex.example/appdrugidx/trialapp/"+Argument);
		    	    	   String text = null;
		    	    	   try {
		    	    	      HttpResponse response = httpClient.execute(httpGet, localContext);
		    	
		    	    	      text = EntityUtils.toString(response.getEntity());
		    	    	   } 
		    	    	   catch (Exception e) {
		    	    	     // On a request failure the exception message becomes the result, and
		    	    	     // onPostExecute parses it like a response.
		    	    	     text = e.getLocalizedMessage();
		    	    	   }
	    	                
	    			       return text;
	    			    }
		    	        @Override
	    			    protected void onPostExecute(String result) 
		    	        {
		    	        	if(result!=null)
			    			{
		    	        		// Quotes are stripped and the text is split on '|' with no limit,
		    	        		// so trailing empty fields are kept. A non-empty first field marks
		    	        		// an answer whose second field is a yyyy-MM-dd date and whose
		    	        		// third is a count; for example a|<date>|12 stores a Count of 12.
		    	        		String[] Tets=result.replace("\"", "").split("\\|", Integer.MAX_VALUE); 
		    	        		
			    				if(!Tets[0].equals(""))
								  {
				            		SharedPreferences prefs = getSharedPreferences(
											   DBHelper.App_Pref_File_Name, Context.MODE_PRIVATE);
				            		SharedPreferences.Editor editor = prefs.edit();
									// The third field must parse as a long.
									long ncount = Long.parseLong(Tets[2]);
									editor.putLong("Count",ncount);
									
									Date Dserver;
									try {
										// Parsing and then formatting stores the date in the same
										// yyyy-MM-dd form that CheckTrialVersion parses. If
										// parsing fails, only the date is skipped and the count is
										// still committed.
										Dserver = formatter.parse(Tets[1]);
										String nInstallDate=formatter.format(Dserver);
										editor.putString("InstallDate", nInstallDate);
									} catch (ParseException e) {
										e.printStackTrace();
									}
									
									editor.commit();
								  }
			    			}
		    	        }
				    }
			private class LongRunningGetIO2 extends AsyncTask<Void, Void, String> 
				    {
		    	        /**
		    	         * Records whether the request itself threw, which picks the message of the
		    	         * error dialog.
		    	         */
		    	        boolean Failed = false;
		    	        @Override
	    			    protected String doInBackground(Void... params)
		    	        {
	    	        		HttpClient httpClient = new DefaultHttpClient();
	    		    	   HttpContext localContext = new BasicHttpContext();
	    		    	   // The path is app_id, the random prefix and drugid joined with no
	    		    	   // separator.
	    		    	   HttpGet httpGet = new HttpGet("http://www.drugindex.example/appdrugidx/drugs/"+app_id+Encode+drugid);
	    		    	   String text = null;
	    		    	   try {
	    		    	      HttpResponse response = httpClient.execute(httpGet, localContext);
	    		 
	    		    	      text = EntityUtils.toString(response.getEntity());
	    		    	      
	    		    	   } 
	    		    	   catch (Exception e) {
	    		    	     Failed = true;
	    		    	     text = e.getLocalizedMessage();
	    		    	   }
	    	                
	    			       return text;
	    			    }
		    	        @Override
	    			    protected void onPostExecute(String result) 
		    	        {
		    	        	// The wait dialog is dismissed first, so every outcome, errors
		    	        	// included, clears it.
		    	        	dialog.cancel();
							Blank_Variables();
		    	        	// A null result comes from a failed request with no exception message;
		    	        	// it skips the error dialog and blanks the screen directly.
		    	        	if(result!=null)
			    			{
				    			try {
				    	            // When Failed is set the result is an exception message rather
				    	            // than JSON, so this throws JSONException and the alert below
				    	            // shows the connection message.
				    	            JSONObject jsonObject = new JSONObject(result);
				    	            drugid = jsonObject.getString("Id");
				    	            DrugName = jsonObject.getString("Name");
									reaction = jsonObject.getString("Crossreaction");
									dose = jsonObject.getString("Dose");
									indication = jsonObject.getString("Indication");
									contraindication = jsonObject.getString("ContraIndication");
									modeaction  = jsonObject.getString("Modeofaction");
									precaution = jsonObject.getString("Precaution");
									sideeffect = jsonObject.getString("Sideeffect");
									
									JSONArray safeArray = jsonObject.getJSONArray("Safety");
									safety = new String[safeArray.length()];
									
								   for (int i = 0; i < safeArray.length(); i++) 
								   {
					    	            JSONObject safep = safeArray.getJSONObject(i);
					    	            // Each entry becomes "para,status" in lowercase;
					    	            // SafetyPara "Pregnancy" with SafetyStatus "Unsafe" gives
					    	            // "pregnancy,unsafe".
					    	            safety[i]=safep.getString("SafetyPara").toLowerCase()+","+safep.getString("SafetyStatus").toLowerCase();
				    	         	};
				    	         	
				    	         	Set_Typeface();
				    	         	
					    	   		drugNameView.setText(DrugName);
									crossReactionView.setText(reaction);
									doseView.setText(dose);
									modeOfActionView.setText(modeaction);
									precautionView.setText(precaution);
									sideEffectView.setText(sideeffect);
									indic.setText(indication);
									contraindic.setText(contraindication);
									
									// The seven rows are filled by array position, not by
									// SafetyPara name, so the response needs at least seven
									// entries in row order. Index 1 after splitting on ',' is the
									// status.
									safety1=safety[0].split(",");
									safety2=safety[1].split(",");
									safety3=safety[2].split(",");
									safety4=safety[3].split(",");
									safety5=safety[4].split(",");
									safety6=safety[5].split(",");
									safety7=safety[6].split(",");
									
						     		pregnancyView.setText(safety1[1]);
						     		lactationView.setText(safety2[1]);
						     		pediatricView.setText(safety3[1]);
									elderlyView.setText(safety4[1]);
									rInsufficiencyView.setText(safety5[1]);
									lInsufficiencyView.setText(safety6[1]);
									pInsufficiencyView.setText(safety7[1]);
									// Runs after all seven texts are set, because it colours each
									// row from its current text.
									Set_Safety_Color();
									
								} catch (JSONException e) {
									e.printStackTrace();
									// This local builder shadows the dialog field; the progress
									// dialog was already cancelled above.
									AlertDialog.Builder dialog = new AlertDialog.Builder(main2.this);
									dialog.setMessage(Failed ? "Drug details could not be loaded. Check your Internet Connection and try again." : "Selected Drug Not Available");
									dialog.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
										
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Continue resets the screen to the empty, collapsed
												// state.
												Blank_Collapse();
											}
										});
									dialog.show();
								}
			    			}
				    		else
				    		 {
								Blank_Collapse();
				    		 }
    			    	}
						
	    	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate; the background tasks do not query it.
		newDB.close();
		super.onDestroy();
	}
}
