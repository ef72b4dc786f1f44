/*
 * Shows the details of one drug brand and lets the user search for another. Typing in the
 * autocomplete box queries a local SQLite table chosen by the first typed character. Picking or
 * searching a name resolves its id, and LongRunningGetIO2 then fetches the brand as JSON from a
 * web service and fills the text views, the three tables and the coloured safety rows. Before most
 * navigations, CheckTrialVersion compares a stored install date and usage count against the trial
 * limits; LongRunningGetIO refreshes those values in the background. Fields such as brandid,
 * BrandTableName, CheckState and dialog are shared state that the listeners, the helper methods
 * and the two tasks read and overwrite.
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

public class main3 extends Activity {
	 String Sql_Qry=null;
	 
	 /**
	  * Table searched by the last autocomplete lookup: "Brands" plus the first typed character, or
	  * "Brands" plus "NN". The item-click and search handlers reuse it for their exact-name query,
	  * so they search whatever table the last lookup chose.
	  */
	 String BrandTableName=null;
	 
	 /**
	  * Set around programmatic setText calls so that the TextWatcher skips the database lookup
	  * those calls would otherwise trigger.
	  */
	 boolean DoNotFireActivate=false;
	 /**
	  * Readable database opened in onCreate, shared by every lookup and closed in onDestroy.
	  */
	 SQLiteDatabase newDB=null;
	 String pName="";
	 /**
	  * Brand id sent to the web service. It comes from the launching intent, from a name lookup or
	  * from the "Id" field of the last response, and Blank_Variables clears it before each
	  * response is parsed.
	  */
	 String brandid = null;
	 String BrandName=null;
	 String Company=null;
	 String CompanyId=null;
	 String composition=null;
	 String Dosage=null;
	 String sideeffect=null;
	 String contraindication=null;
	 String indication=null;
	 String precaution=null;
	 String TmpString=null;
	 String AppVersion=null;
	 String app_id=null;
	 boolean IsTrialVersionActive;
	 boolean TrialInfoGrouping;
	 boolean TrialInfoFormulation;
	 String TrialStringGrouping;
	 String TrialStringFormulation;
	 /**
	  * Holds "Expended" after chk1 runs (all panels shown) or "Collapse" after chk2 runs (one
	  * panel at a time); the panel header handlers act only in the second state.
	  */
	 String CheckState=null;
	 String RowBackGroundColor="#ffeaf1fa";
	 Cursor c = null;
	 ArrayAdapter<String> adapter1=null;
	 /**
	  * Suggestion list rebuilt from scratch on every lookup and handed to a new adapter.
	  */
	 ArrayList<String> results=null;
	 int PREFIX_LENGTH;
	 /**
	  * Four random lowercase letters made once in onCreate and placed between app_id and brandid
	  * in the brand request path.
	  */
	 String Encode="";
	 ImageButton search;
	 ImageButton hom;
	 ImageButton about;
	 Button btn3;
	 Button btn7;
	 Button chk1;
	 Button chk2;
	 Button btnSettings;
	 Button btnPrivacy;
	 Button btnPrivacy1;
	 Button btnPrivacy2;
	 Button btnPrivacy3;
	 Button btnPrivacy4;
	 Button btnPrivacy5;
	 Button btnPrivacy7;
	 Button btnPrivacy67;
	 Button btnPrivacy23;
		
	 View drugdetails;
	 View panelSettings;
	 TableLayout tbl1;
	 TableLayout tbl2;
	 TableLayout tbl3;
	 TextView brandNameView;
	 TextView companyView;
	 TextView compositionView;
	 TextView dosageView;
	 TextView sideEffectView;
	 TextView contraIndicationView;
	 TextView precautionView;
	 TextView pregnancyView;
	 TextView lactationView;
	 TextView pediatricView;
	 TextView elderlyView;
	 TextView rInsufficiencyView;
	 TextView lInsufficiencyView;
	 TextView pInsufficiencyView;
	 TextView rowtv; //no-name textview
	 TextView rowtv1; //no-name textview
	 TextView rowtv2; //no-name textview
	 TextView rowtv3; //no-name textview
	 TableRow  tr; //no-name Tablerow
	 SpannableString spanString; 
	 Typeface tfi;
	 View panelPrivacy;
	 View panelSettings2;
	 View panelSettings3;
	 View panelSettings4;
	 View panelSettings5;
	 View panelSettings6;
	 View panelSettings77;
	 View panelSettings8;
	 View panelSettings23;
	 AutoCompleteTextView myAutoComplete;
	 String searchtext;
	 /**
	  * Visibility a panel had before a header click hid all panels; it decides whether that panel
	  * is reopened.
	  */
	 int ButtonState;
	    /**
	     * Spinner shown while a brand loads. Each search replaces it with a new instance, and
	     * LongRunningGetIO2 cancels whichever instance the field holds when the response arrives.
	     */
	    ProgressDialog dialog; 
	    /**
	     * Milliseconds between the stored install date and now, as computed by the last
	     * CheckTrialVersion call.
	     */
	    long diff=0;
	    /**
	     * Usage count read from preferences by the last CheckTrialVersion call.
	     */
	    long count=0;
	    /**
	     * Parses and formats install dates as year-month-day; both CheckTrialVersion and the
	     * LongRunningGetIO response handler use it.
	     */
	    private final SimpleDateFormat formatter = new SimpleDateFormat(
	    		"yyyy-MM-dd");
	    private AdView mAdMobAdView;
	    InterstitialAd mAdMobInterstitialAd;
	    /**
	     * One "parameter,status" string for each Safety entry of the last response; safety1 to
	     * safety7 hold the first seven, each split into its two parts.
	     */
	    String[] safety;
	    String[] safety1;
	    String[] safety2;
	    String[] safety3;
	    String[] safety4;
	    String[] safety5;
	    String[] safety6;
	    String[] safety7;

	    /**
	     * Rows added to the table currently being built; if it is still zero after a section, a
	     * placeholder row is added instead.
	     */
	    int RowCount=0;
	    /**
	     * Last trimmed text that was looked up, so that repeated change events with the same text
	     * do not query again.
	     */
	    String OldName="";
	/**
	 * Shows a spinner at once, binds every view, reads the brand id, name, version and app id from
	 * the intent extras, and wires all listeners. It then either fetches the brand that was passed
	 * in or, with no brand id, dismisses the spinner and shows the collapsed layout. The
	 * interstitial ad is requested last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new ProgressDialog (this, R.style.CustomDialog);
	    dialog.setProgressStyle (ProgressDialog.STYLE_SPINNER);
	    dialog.setInverseBackgroundForced (true);
	    dialog.setMessage ("Please wait.");
	    dialog.show ();
	    setContentView(R.layout.main3);
		// Font loaded from the app assets; Set_Typeface and every dynamically built row use it.
		tfi=Typeface.createFromAsset(getAssets(), "arial.ttf");
		about = (ImageButton) findViewById(R.id.divider3m);
		search=(ImageButton)findViewById(R.id.search);
		hom=(ImageButton)findViewById(R.id.divider330);
		myAutoComplete = (AutoCompleteTextView) findViewById(R.id.autocomplete_country);
		
		btn3 =(Button) findViewById(R.id.button235);
		btn7 =(Button) findViewById(R.id.button236);
		chk1 =(Button) findViewById(R.id.checkBox1);
		chk2 =(Button) findViewById(R.id.checkBox2);  
		btnSettings =(Button) findViewById(R.id.btnSettings);
		btnPrivacy =(Button) findViewById(R.id.btnPrivacy);
		btnPrivacy1 =(Button) findViewById(R.id.btnPrivacy1);
		btnPrivacy2 =(Button) findViewById(R.id.btnPrivacy2);
		btnPrivacy3 =(Button) findViewById(R.id.btnPrivacy3);
		btnPrivacy4 =(Button) findViewById(R.id.btnPrivacy4);
		btnPrivacy5 =(Button) findViewById(R.id.btnPrivacy5);
		btnPrivacy7 =(Button) findViewById(R.id.btnPrivacy7);
		btnPrivacy67 =(Button) findViewById(R.id.btnPrivacy67);
		btnPrivacy23 =(Button) findViewById(R.id.btnPrivacy23);
		drugdetails=findViewById(R.id.drugdetails);
		panelSettings = findViewById(R.id.panelSettings);
		panelPrivacy= findViewById(R.id.panelPrivacy);
		panelSettings2= findViewById(R.id.panelSettings2);
		panelSettings3= findViewById(R.id.panelSettings3); 
		panelSettings4= findViewById(R.id.panelSettings4);
		panelSettings5= findViewById(R.id.panelSettings5); 
		panelSettings6= findViewById(R.id.panelSettings6); 
		panelSettings77= findViewById(R.id.panelSettings77); 
		panelSettings8= findViewById(R.id.panelSettings8); 
		panelSettings23= findViewById(R.id.panelSettings23); 
		tbl1 =(TableLayout)findViewById(R.id.main_table1);
		tbl2 =(TableLayout)findViewById(R.id.main_table2);
		tbl3 =(TableLayout)findViewById(R.id.main_table3);
		brandNameView =(TextView) findViewById(R.id.Brand_Name);  
		companyView =(TextView) findViewById(R.id.Dose1);  
		compositionView =(TextView) findViewById(R.id.prec1);
		dosageView =(TextView) findViewById(R.id.safe1);       
		sideEffectView =(TextView) findViewById(R.id.sidefect);
		contraIndicationView =(TextView) findViewById(R.id.contraindi);  
		precautionView =(TextView) findViewById(R.id.precau);
		pregnancyView =(TextView) findViewById(R.id.pregnancy);  
		lactationView =(TextView) findViewById(R.id.lactation);
		pediatricView =(TextView) findViewById(R.id.pediatric);
		elderlyView =(TextView) findViewById(R.id.elderly);
		rInsufficiencyView =(TextView) findViewById(R.id.r_insufficiency);
		lInsufficiencyView =(TextView) findViewById(R.id.l_insufficiency);
		pInsufficiencyView =(TextView) findViewById(R.id.p_insufficiency);
	    

		//Generate random lowercase string of length PREFIX_LENGTH
		PREFIX_LENGTH = 4;
		StringBuffer sb = new StringBuffer();
		for (int x = 0; x < PREFIX_LENGTH; x++) {
		// Math.random() * 26 lies in 0 to just under 26, and the cast plus 97 maps it to the
		// character codes 'a' (97) through 'z' (122); for example, 0.5 gives 13 + 97 = 110, which
		// is 'n'.
		sb.append((char) ((int) (Math.random() * 26) + 97));
		}
		Encode=sb.toString();
		Intent myLocalIntent = getIntent();
		// getExtras is dereferenced straight away, so the screen expects a bundle carrying "xyz",
		// "xyz12", "ver" and "app_id"; a missing "xyz" leaves brandid null and takes the no-brand
		// path at the end of onCreate.
		Bundle myBundle = myLocalIntent.getExtras();
		brandid = myBundle.getString("xyz");
		pName=myBundle.getString("xyz12");
		AppVersion=myBundle.getString("ver");
		app_id=myBundle.getString("app_id");
		brandNameView.setText(pName);
		// Code For Myautocomplete
		DBHelper dbHelper = new DBHelper(getApplicationContext());
		newDB = dbHelper.getReadableDatabase();
		// Rebuilds the suggestion list from the database as the user types; the other two watcher
		// callbacks are empty.
		myAutoComplete.addTextChangedListener (new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// The lookup is skipped while DoNotFireActivate is set, while the view is
		    	// inserting a chosen suggestion, when the trimmed text equals OldName and when the
		    	// text is blank.
		    	if (DoNotFireActivate==false){
		     	   results = new ArrayList<String>();
		     	   String typedText=myAutoComplete.getText().toString().trim();
		     	   if (!OldName.equals(typedText)){
		     	   if (!myAutoComplete.isPerformingCompletion()){
		     	   if (!typedText.equals("")){
		     		   OldName=typedText;
		     		 BrandTableName = "";
			         if (s.length() > 0) {
			        	 // Only the first character picks the table; the rest of the text goes
			        	 // into the LIKE pattern.
			        	 searchtext=typedText.substring(0,1);
			        	    // digits and any other character that starts no letter's table: BrandsNN
			        	    if (!searchtext.matches("[A-Za-z]"))
			        	    {
			        	    	searchtext="NN";
			        	    }
				        	  // Typing "Amox" gives "BrandsA" and "amox" gives "Brandsa", since
				        	  // the letter keeps its typed case; "5-FU" gives "BrandsNN".
				        	  BrandTableName="Brands"+searchtext;
			         }
			         if ((AppVersion!="") &&(BrandTableName !="" ) && (BrandTableName !=null)) {
		     	   // The table name is concatenated, but the typed text is bound as a parameter
		     	   // with a trailing %, so LIKE matches names that start with it; for example,
		     	   // "Amox" becomes "Amox%". SQLite's LIKE ignores ASCII letter case by default.
		     	   Sql_Qry="SELECT Name FROM "+BrandTableName +" Where Name Like ?";
		     	   c = newDB.rawQuery(Sql_Qry, new String[] { typedText + "%" });
		     	   if (c != null ) {
		     		  if  (c.moveToFirst()) {
		     			  do{
		     			  String name = c.getString(c.getColumnIndex("Name"));
		     			                    
		     			  results.add(name);   
		     			  }while (c.moveToNext());    
		     		  }
		     	   }
		     	   c.close();
		     	   // A new adapter over the fresh results replaces the old one on each lookup; a
		     	   // threshold of 1 lets suggestions appear after a single character.
		     	   adapter1 = new ArrayAdapter<String>(main3.this, android.R.layout.simple_spinner_item, results);
		     	   myAutoComplete.setAdapter(adapter1);
				myAutoComplete.setThreshold(1); 
				 }
		     	   }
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
		
		 
		// Picking a suggestion first passes a trial check. It then looks up the exact name in the
		// same table, keeps the CIPL_ID of the last matching row, and loads that brand.
		myAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		    	if(CheckTrialVersion()){
		    		String bName=myAutoComplete.getText().toString();
		            Cursor c = newDB.rawQuery("SELECT CIPL_ID FROM "+
		            		BrandTableName +"  WHERE " +
				            "Name = ?", new String[] { bName });
		            if (c != null ) {
		           		if  (c.moveToFirst()) {
		           			do{
		           			brandid = c.getString(c.getColumnIndex("CIPL_ID"));
		           			}while (c.moveToNext());
		           		}
		            }
		            c.close();
		            
		      	  // A new spinner is made for this load and stored in the shared field, which the
		      	  // task's onPostExecute cancels.
		      	  dialog = new ProgressDialog (main3.this, R.style.CustomDialog);
		  	    dialog.setProgressStyle (ProgressDialog.STYLE_SPINNER);
		  	    dialog.setInverseBackgroundForced (true);
		  	    dialog.setMessage ("Please wait.");
		  	    dialog.show ();
		  	    // The flag stops the clearing setText from starting a lookup. It can be reset on
		  	    // the next line because TextWatcher callbacks run inside setText itself.
		  	    DoNotFireActivate=true;
		  	    myAutoComplete.setText("");
		  	    DoNotFireActivate=false;
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);   
			// chk1 switches to the expanded layout before the fetch refills the views.
			chk1.performClick();
			// The task reads brandid when it runs, so the id must be set above before this call.
			new LongRunningGetIO2().execute();
				
		    }
		    }
		});	
	
		
		//End Myautocomplete Code
		
		search.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
                // Reset first so that, if no row matches the typed name exactly, the request goes
                // out with "0000".
                brandid="0000";
		             // The text is uppercased before the exact = comparison. An empty box does
		             // nothing, and a failed trial check stops the search before any query.
		             String bName=myAutoComplete.getText().toString().toUpperCase();
		            if (!bName.equals(""))
		            	if (CheckTrialVersion()){
		            		
		            	Cursor c = newDB.rawQuery("SELECT CIPL_ID FROM "+
		            			BrandTableName +"  WHERE " +
					            "Name = ?", new String[] { bName });
		            
			            if (c != null ) {
			           		if  (c.moveToFirst()) {
			           			do{
			           			brandid = c.getString(c.getColumnIndex("CIPL_ID"));
			           			}while (c.moveToNext());
			           		}
			            }
			            c.close();
			      
			      	  dialog = new ProgressDialog (main3.this, R.style.CustomDialog);
			  	    dialog.setProgressStyle (ProgressDialog.STYLE_SPINNER);
			  	    dialog.setInverseBackgroundForced (true);
			  	    dialog.setMessage ("Please wait.");
			  	    dialog.show ();
		            	    	 DoNotFireActivate=true;
		            	    	    		  	    myAutoComplete.setText("");
		           	    DoNotFireActivate=false;
		            	    	 InputMethodManager imm1 = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		         		imm1.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);   
		         		chk1.performClick();
			  	    
			      	        
		           	 		new LongRunningGetIO2().execute();	  	    
		            	}
		    }
		});
				
		// Opens the about screen; this screen stays open underneath.
		about.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {

		Intent intent1 = new Intent(main3.this,
				aboutus.class);
		startActivityForResult(intent1, 0);
		    }
		    });
		     
		// Expands the layout: marks chk1 active, chk2 inactive and shows every panel. A repeat
		// click while already expanded does nothing.
		chk1.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	if (CheckState!="Expended"){
		        chk1.setBackgroundResource(R.drawable.active);
		        chk2.setBackgroundResource(R.drawable.inactive);
		        CheckState="Expended";
		        Set_Controls("VISIBLE");
		    	}
		    }
		});
		
		// Collapses the layout: marks chk2 active and hides every panel, after which the headers
		// open panels one at a time. A repeat click while already collapsed does nothing.
		chk2.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	if (CheckState!="Collapse"){
		        chk2.setBackgroundResource(R.drawable.active);
		        chk1.setBackgroundResource(R.drawable.inactive);
		        CheckState="Collapse";
		        Set_Controls("GONE");
		    	}
		    }
		});
		
		// Opens main2 with a null "xyz" plus the version and app id, then closes this screen; no
		// trial check is made on this path.
		btn7.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	btn7.setBackgroundResource(R.drawable.active);
	   			btn3.setBackgroundResource(R.drawable.inactive);
               
	    		
	              	  	Bundle bndl = new Bundle();
	      				bndl.putString("xyz",null);
	      				bndl.putString("ver",AppVersion);
	      				bndl.putString("app_id",app_id);
	      		  	
		  	  	         Intent intent2 = new Intent(v.getContext(), main2.class);
					      intent2.putExtras(bndl);
					   	startActivityForResult(intent2, 0);
					      finish();
				    		
		    }
		});
		
		
		// After a trial check, opens main5 for the current brandid and BrandName, then closes this
		// screen.
		btn3.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	btn7.setBackgroundResource(R.drawable.inactive);
	   			btn3.setBackgroundResource(R.drawable.active);
               
	    		if(CheckTrialVersion()){
	              	  	Bundle bndl = new Bundle();
	      				bndl.putString("xyz",brandid);
	      				bndl.putString("xyz12",BrandName);
	      				bndl.putString("ver",AppVersion);
	      				bndl.putString("app_id",app_id);
	      		  	
		  	  	         Intent intent2 = new Intent(v.getContext(), main5.class);
					      intent2.putExtras(bndl);
					   	startActivityForResult(intent2, 0);
					      finish();
			    		}
		    }
		});
		
		// Closes this screen and returns to whatever started it.
		hom.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		 	   finish();
	    	}
		});
		

	     
		// In collapsed mode each header works as an accordion. It notes whether its panel was
		// hidden, hides all panels, and reopens its own panel only if it had been hidden, so a
		// second click closes it. In expanded mode header clicks do nothing.
		btnSettings.setOnClickListener(new View.OnClickListener() {          
	     	public void onClick(View v) {
	     	
	     		if (CheckState=="Collapse"){
	     		ButtonState=panelSettings.getVisibility();
	     		Set_Controls("GONE");
	     		if (ButtonState==View.GONE){
	     		panelSettings.setVisibility(View.VISIBLE);
	     		
	     		}
	     		
	     		}
	     	}
	     });
		
		// Opens the company screen only after a trial check, and only when the company name is set
		// and CompanyId parses to a positive integer; it then closes this screen.
		companyView.setOnClickListener(new View.OnClickListener() {          
	     	public void onClick(View v) {
	     if(CheckTrialVersion()){	
	    	 if (Company!=""){
	    		if (Integer.parseInt(CompanyId)>0) { 
		     	Bundle bndl = new Bundle();
					bndl.putString("xyz",CompanyId);
					bndl.putString("xyz12",Company);
					bndl.putString("ver",AppVersion);
					bndl.putString("app_id",app_id);
					Intent intent2 = new Intent(v.getContext(), company.class);
					intent2.putExtras(bndl);
					startActivityForResult(intent2, 0);
					finish();
    		}
	    	 }
	     }
	     	}
	     
	     });	
		
		
		// Each header handler from here on repeats the same toggle for its own panel: btnPrivacy
		// for panelPrivacy, btnPrivacy1 for panelSettings2, btnPrivacy2 for panelSettings3,
		// btnPrivacy3 for panelSettings4, btnPrivacy4 for panelSettings5, btnPrivacy5 for
		// panelSettings6, btnPrivacy7 for panelSettings8, btnPrivacy67 for panelSettings77 and
		// btnPrivacy23 for panelSettings23.
		btnPrivacy.setOnClickListener(new View.OnClickListener() {          
	     	public void onClick(View v) {
	     	
	     		if (CheckState=="Collapse"){
	     		ButtonState=panelPrivacy.getVisibility();
	     		Set_Controls("GONE");
	     		if (ButtonState==View.GONE){
	     		panelPrivacy.setVisibility(View.VISIBLE);
	     		}
	     		}
	     	}
	     });	
        btnPrivacy1.setOnClickListener(new View.OnClickListener() {          
	     	public void onClick(View v) {
	     		if (CheckState=="Collapse"){
	     		ButtonState=panelSettings2.getVisibility();
	     		Set_Controls("GONE");
	     		if (ButtonState==View.GONE){
	     		panelSettings2.setVisibility(View.VISIBLE);
	     		}
	     		}
	     	}
	     });	
        btnPrivacy2.setOnClickListener(new View.OnClickListener() {          
	     	public void onClick(View v) {
	     		if (CheckState=="Collapse"){
	     		ButtonState=panelSettings3.getVisibility();
	     		Set_Controls("GONE");
	     		if (ButtonState==View.GONE){
	     		panelSettings3.setVisibility(View.VISIBLE);
	     		}
	     		}
	     	}
	     });	
       btnPrivacy3.setOnClickListener(new View.OnClickListener() {          
	     	public void onClick(View v) {
	     		if (CheckState=="Collapse"){
	     		ButtonState=panelSettings4.getVisibility();
	     		Set_Controls("GONE");
	     		if (ButtonState==View.GONE){
	     		panelSettings4.setVisibility(View.VISIBLE);
	     		}
	     		}
	     	}
	     });	
      btnPrivacy4.setOnClickListener(new View.OnClickListener() {          
	     	public void onClick(View v) {
	     		if (CheckState=="Collapse"){
	     		ButtonState=panelSettings5.getVisibility();
	     		Set_Controls("GONE");
	     		if (ButtonState==View.GONE){
	     		panelSettings5.setVisibility(View.VISIBLE);
	     		}
	     		}
	     	}
	     });	
      
     btnPrivacy5.setOnClickListener(new View.OnClickListener() {          
	     	public void onClick(View v) {
	     		if (CheckState=="Collapse"){
	     		ButtonState=panelSettings6.getVisibility();
	     		Set_Controls("GONE");
	     		if (ButtonState==View.GONE){
	     		panelSettings6.setVisibility(View.VISIBLE);
	     		}
	     		}
	     	}
	     });	
     
    btnPrivacy7.setOnClickListener(new View.OnClickListener() {          
	     	public void onClick(View v) {
	     		if (CheckState=="Collapse"){
	     		ButtonState=panelSettings8.getVisibility();
	     		Set_Controls("GONE");
	     		if (ButtonState==View.GONE){
	     		panelSettings8.setVisibility(View.VISIBLE);
	     		}
	     		}
	     	}
	     });	
     
    btnPrivacy67.setOnClickListener(new View.OnClickListener() {          
	     	public void onClick(View v) {
	     		if (CheckState=="Collapse"){
	     		ButtonState=panelSettings77.getVisibility();
	     		Set_Controls("GONE");
	     		if (ButtonState==View.GONE){
	     		panelSettings77.setVisibility(View.VISIBLE);
	     		}
	     		}
	     	}
	     });	
    
    btnPrivacy23.setOnClickListener(new View.OnClickListener() {          
	     	public void onClick(View v) {
	     		if (CheckState=="Collapse"){
	     		ButtonState=panelSettings23.getVisibility();
	     		Set_Controls("GONE");
	     		if (ButtonState==View.GONE){
	     		panelSettings23.setVisibility(View.VISIBLE);
	     		}
	     		}
	     	}
	     });	
		// With a brand id from the intent, the screen expands and fetches that brand; otherwise
		// the initial spinner is dismissed and the layout collapses.
		drugdetails.setVisibility(View.VISIBLE);
		if (brandid!=null){
			chk1.performClick();		
		 new LongRunningGetIO2().execute();
		 }
		else {
			
		       	 dialog.cancel();
	       	    chk2.performClick();
		
	    }
		 // The ad request registers the emulator and this device's ANDROID_ID as test devices; the
		 // listener shows the interstitial as soon as it loads.
		 mAdMobInterstitialAd = new InterstitialAd(this);
	        mAdMobInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen_ad2));
	        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).build();

	        mAdMobInterstitialAd.loadAd(adRequest);
	        
	        mAdMobInterstitialAd.setAdListener(new AdListener() {
	            public void onAdLoaded() {
	                showInterstitialAd();
	            }
	        });	  
	}
	
	/**
	 * Shows the interstitial only once it has finished loading.
	 */
	private void showInterstitialAd() {
	    if (mAdMobInterstitialAd.isLoaded()) {
	        mAdMobInterstitialAd.show();
	    }
	}
	
	/**
	 * Shows all ten panels when the argument is "VISIBLE"; any other argument hides them all.
	 */
	protected void Set_Controls(String CtrlState){
		
		
	if (CtrlState =="VISIBLE")
	{	
		panelSettings.setVisibility(View.VISIBLE);
		panelPrivacy.setVisibility(View.VISIBLE);
		panelSettings2.setVisibility(View.VISIBLE);
		panelSettings3.setVisibility(View.VISIBLE);
		panelSettings4.setVisibility(View.VISIBLE);
		panelSettings5.setVisibility(View.VISIBLE);
		panelSettings6.setVisibility(View.VISIBLE);
		panelSettings77.setVisibility(View.VISIBLE);
		panelSettings8.setVisibility(View.VISIBLE);
		panelSettings23.setVisibility(View.VISIBLE);
	}
	else
	{	
		panelSettings.setVisibility(View.GONE);
		panelPrivacy.setVisibility(View.GONE);
		panelSettings2.setVisibility(View.GONE);
		panelSettings3.setVisibility(View.GONE);
		panelSettings4.setVisibility(View.GONE);
		panelSettings5.setVisibility(View.GONE);
		panelSettings6.setVisibility(View.GONE);
		panelSettings77.setVisibility(View.GONE);
		panelSettings8.setVisibility(View.GONE);
		panelSettings23.setVisibility(View.GONE);
	    }
     }
	
	
	/**
	 * Applies the asset font to every detail view except the brand title.
	 */
	protected void Set_Typeface(){
		 companyView.setTypeface(tfi);  
		 compositionView.setTypeface(tfi);
		 dosageView.setTypeface(tfi);       
		 sideEffectView.setTypeface(tfi);
		 contraIndicationView.setTypeface(tfi);  
		 precautionView.setTypeface(tfi);
		 pregnancyView.setTypeface(tfi);  
		 lactationView.setTypeface(tfi);
		 pediatricView.setTypeface(tfi);
		 elderlyView.setTypeface(tfi);
		 rInsufficiencyView.setTypeface(tfi);
		 lInsufficiencyView.setTypeface(tfi);
		 pInsufficiencyView.setTypeface(tfi);
	}
	
	/**
	 * Resets the parsed brand fields before each response is read, so that no value from the
	 * previous brand survives a failed or partial parse.
	 */
	protected void Blank_Variables(){
		TrialStringGrouping="";
		TrialStringFormulation="";
		TrialInfoGrouping=false;
		TrialInfoFormulation=false;
	    TmpString=null;
		brandid = "";
		BrandName = "";
		Company = "";
		CompanyId = "";
		composition = "";
		Dosage = "";
		sideeffect = "";
		contraindication = "";
		indication = "";
		precaution = "";
	}
	
	/**
	 * Shows the not-available state. The brand title gets a fixed message, every detail view is
	 * emptied, each of the three tables shrinks to one empty placeholder row, the safety colours
	 * are recomputed from the now-empty texts, and the layout collapses.
	 */
	public void Blank_Collapse(){
		
		//Blank fields in collapsible combo
		brandNameView.setText("Data Not Available"); 
		companyView.setText("");  
		compositionView.setText("");
		dosageView.setText("");      
		sideEffectView.setText("");
		contraIndicationView.setText("");  
		precautionView.setText("");
		pregnancyView.setText("");  
		lactationView.setText("");
		pediatricView.setText("");
		elderlyView.setText("");
		rInsufficiencyView.setText("");
		lInsufficiencyView.setText("");
		pInsufficiencyView.setText("");
		
		//Blank Table1
		tbl1.removeAllViews();

		// Placeholder rows reuse the fixed ids 3001 for the row and 301 for the text in all three
		// tables.
		tr = new TableRow(this);
		rowtv = new TextView(this);
			tr.setId(3001);
			tr.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			rowtv.setId(301);
			rowtv.setPadding(2, 0, 5, 0);
			tr.addView(rowtv);
			tbl1.addView(tr, new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		//Blank Table2
		tbl2.removeAllViews();

		tr = new TableRow(this);
		rowtv = new TextView(this);
			tr.setId(3001);
			tr.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			rowtv.setId(301);
			rowtv.setPadding(2, 0, 5, 0);
			tr.addView(rowtv);
			tbl2.addView(tr, new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		//Blank Table3
		tbl3.removeAllViews();

		tr = new TableRow(this);
		rowtv = new TextView(this);
			tr.setId(3001);
			tr.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			rowtv.setId(301);
			rowtv.setPadding(2, 0, 5, 0);
			tr.addView(rowtv);
			tbl3.addView(tr, new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			Set_Safety_Color();
			chk2.performClick();
			
	}
	
	/**
	 * Colours the seven safety rows. The label in the first child of tableRow1 to tableRow7 and
	 * the matching value view get the same colour, chosen from the value text in lowercase.
	 */
	protected void Set_Safety_Color()
	{
		
		TableRow tr1 ;
		TableRow tr2 ;
		TableRow tr3 ;
		TableRow tr4 ;
		TableRow tr5 ;
		TableRow tr6 ;
		TableRow tr7 ;
		TextView tv11;
		TextView tv21;
		TextView tv31;
		TextView tv41;
		TextView tv51;
		TextView tv61;
		TextView tv71;
		tr1 = (TableRow)findViewById(R.id.tableRow1);
		tr2 = (TableRow)findViewById(R.id.tableRow2);
		tr3 = (TableRow)findViewById(R.id.tableRow3);
		tr4 = (TableRow)findViewById(R.id.tableRow4);
		tr5 = (TableRow)findViewById(R.id.tableRow5);
		tr6 = (TableRow)findViewById(R.id.tableRow6);
		tr7 = (TableRow)findViewById(R.id.tableRow7);
		tv11 = (TextView) tr1.getChildAt(0);
		tv21 = (TextView) tr2.getChildAt(0);
		tv31 = (TextView) tr3.getChildAt(0);
		tv41 = (TextView) tr4.getChildAt(0);
		tv51 = (TextView) tr5.getChildAt(0);
		tv61 = (TextView) tr6.getChildAt(0);
		tv71 = (TextView) tr7.getChildAt(0);
		String textcolor=Get_Safety_Color(pregnancyView.getText().toString().toLowerCase());
		tv11.setTextColor(Color.parseColor(textcolor));	
		pregnancyView.setTextColor(Color.parseColor(textcolor));
		textcolor=Get_Safety_Color(lactationView.getText().toString().toLowerCase());
		tv21.setTextColor(Color.parseColor(textcolor));	
		lactationView.setTextColor(Color.parseColor(textcolor));
		textcolor=Get_Safety_Color(pediatricView.getText().toString().toLowerCase());
		tv31.setTextColor(Color.parseColor(textcolor));	
		pediatricView.setTextColor(Color.parseColor(textcolor));
		textcolor=Get_Safety_Color(elderlyView.getText().toString().toLowerCase());
		tv41.setTextColor(Color.parseColor(textcolor));	
		elderlyView.setTextColor(Color.parseColor(textcolor));
		textcolor=Get_Safety_Color(rInsufficiencyView.getText().toString().toLowerCase());
		tv51.setTextColor(Color.parseColor(textcolor));	
		rInsufficiencyView.setTextColor(Color.parseColor(textcolor));
		textcolor=Get_Safety_Color(lInsufficiencyView.getText().toString().toLowerCase());
		tv61.setTextColor(Color.parseColor(textcolor));	
		lInsufficiencyView.setTextColor(Color.parseColor(textcolor));
		textcolor=Get_Safety_Color(pInsufficiencyView.getText().toString().toLowerCase());
		tv71.setTextColor(Color.parseColor(textcolor));	
		pInsufficiencyView.setTextColor(Color.parseColor(textcolor));
	
	}

	/**
	 * Maps a lowercase status to a colour constant from DBHelper and accepts two spellings of each
	 * status; for example, "un-safe" and "unsafe" both give Color_Unsafe, and "carefull" counts as
	 * "careful". Any other text, including an empty string, gives Color_Normal.
	 */
	protected String Get_Safety_Color(String Safe_String )
	{
		String Safe_Color;

		if (Safe_String.equals("safe")){
			Safe_Color=DBHelper.Color_Safe;
		}
		else {
			if (Safe_String.equals("un-safe") || Safe_String.equals("unsafe")){
				Safe_Color=DBHelper.Color_Unsafe;
			}
			else {
				if (Safe_String.equals("un-certain") ||Safe_String.equals("uncertain")){
					Safe_Color=DBHelper.Color_Uncertain;
				}
				else {
					if (Safe_String.equals("careful") ||Safe_String.equals("carefull")){
						Safe_Color=DBHelper.Color_Careful;
					} 
					else
					{
						Safe_Color=DBHelper.Color_Normal;
					}
				}
			}
		}
		return Safe_Color;
	}


		
		
		/**
		 * Reports this device to the trial endpoint and stores the server's install date and usage
		 * count in the app preferences, where CheckTrialVersion reads them on its next call.
		 */
		private class LongRunningGetIO extends AsyncTask<Void, Void, String> {
			  @Override
			  protected String doInBackground(Void... params) {
			    
				  String nDeviceID = Settings.Secure.getString(getContentResolver(),
                          Settings.Secure.ANDROID_ID); 
				  // The path argument is the app id, the device ANDROID_ID and the fixed number
				  // 200, separated by commas.
				  String Argument=app_id+ "," + nDeviceID +  "," + "200";
			    HttpClient httpClient1 = new DefaultHttpClient();
			    HttpContext localContext1 = new BasicHttpContext();
			    HttpGet httpGet1 = new HttpGet("http://www.drugindex.example/appdrugidx/trialapp/"+
			    		Argument);
			    String text1 = null;
			    try {
			      HttpResponse response1 = httpClient1.execute(httpGet1, localContext1);

			      HttpEntity entity1 = response1.getEntity();
			      text1 = EntityUtils.toString(entity1);
			    } catch (Exception e) {
			      // On failure the exception message is returned in place of a body; onPostExecute
			      // ignores it unless it splits into at least three fields.
			      return e.getLocalizedMessage();
			    }
			    return text1;
			  }
			  @Override
			  protected void onPostExecute(String results) {
				  
			    if (results!=null) {
			    	 // Response is "flag|installDate|count"
			    	 String[] Tets=results.replace("\"","").split("\\|", -1);
			    	 // Quotes are stripped first, and the -1 limit keeps empty trailing fields so
			    	 // the length check counts them. For example, "x|d|37" gives three fields and
			    	 // stores a count of 37, while an empty first field stores nothing.
			    	 if (!Tets[0].equals("") && Tets.length > 2){
			       
			    	 SharedPreferences json = getSharedPreferences(DBHelper.App_Pref_File_Name, 0);
			         SharedPreferences.Editor edit = json.edit();
			         // The count is put into the editor before the date is parsed, so it is
			         // committed even when the date fails to parse.
			         long ncount=Long.parseLong(Tets[2]);
				 		edit.putLong("Count", ncount) ;
				     //Get server date and time in proper format
				 		 try {
					    	   	// Parsing and then formatting brings the date to year-month-day
					    	   	// form. A date that does not parse leaves the stored InstallDate
					    	   	// unchanged.
					    	   	Date dserver = formatter.parse(Tets[1]);
					    	    String nInstallDate = formatter.format(dserver);
					      		edit.putString("InstallDate",nInstallDate) ;
					    	} catch (ParseException e) {
					    	    e.printStackTrace();
					    	}          
				         edit.commit() ;     
			    	 }
			    
			    }
			  }
			}
		
	/**
	 * Trims and lowercases the text, then capitalises the first letter and each letter after a
	 * space. For example, "ACUTE PAIN" becomes "acute pain", index 0 gives "Acute pain", the space
	 * at 5 moves i to 6, and that gives "Acute Pain". Empty text is returned as an empty string.
	 */
	private String ToTitleCase(String SrcString){
		String SrcString1;
		SrcString=SrcString.trim();
		SrcString1=SrcString.toLowerCase();
		if (!SrcString1.equals("")){
		StringBuilder sb = new StringBuilder(SrcString1);
		int i = 0;
		 do{
		        sb.replace(i, i + 1,
		            sb.substring(i, i +  1).toUpperCase());
		         
		        // indexOf returns -1 when no space remains, which makes i zero and ends the loop;
		        // with two spaces in a row, the second space is simply uppercased unchanged.
		        i =  sb.indexOf(" ", i) + 1;
		} while (i > 0 && i  < sb.length());
		SrcString1=sb.toString();
		}
		return SrcString1;
	}
	
	/**
	 * Returns whether a guarded action may go ahead. Non-trial versions always pass. The trial
	 * version is blocked once the stored install date is over 90 days old or the stored count
	 * reaches 200, and a blocked call opens the trial screen.
	 */
	public boolean CheckTrialVersion() {
		   // The refresh runs asynchronously, so the decision below uses values stored by an
		   // earlier response, not by this one.
		   new LongRunningGetIO().execute();
		IsTrialVersionActive=true;
		  if (AppVersion.equals("TRIAL"))
		  {
		  // Get install date and usage count
		   SharedPreferences preferences = getSharedPreferences(DBHelper.App_Pref_File_Name, 0);
		   String installDate = preferences.getString("InstallDate", null);
		   count=preferences.getLong("Count", 0);
		  //Calculate days between install date and current date
		  try {
		   Date now = new Date();
		   Date before = formatter.parse(installDate);
		   diff = now.getTime() - before.getTime();
		   // 86,400,000 ms is one day, and integer division drops part-days. So 91 full days since
		   // install, or a count of 200 or more, ends the trial, while 90 days and some hours
		   // still passes.
		   if (diff/(24 * 60 * 60 * 1000)>90 || count >= 200){
			//Change Activity
			   Bundle bndl = new Bundle();
			   bndl.putBoolean("trialstatus",false);
			  
			   Intent intent = new Intent(main3.this,
						TrialVersion.class);
			   intent.putExtras(bndl);
			   
				// The trial screen gets trialstatus false and the caller gets false, so the action
				// it guarded is skipped.
				startActivityForResult(intent, 0);
				IsTrialVersionActive=false;
		   }
		   } catch (ParseException e) {
		   e.printStackTrace();
		   }
		  }       
		
		return IsTrialVersionActive;
	}
	

	 
	 /**
	  * Fetches one brand by brandid and rebuilds the whole detail view from the JSON reply. On a
	  * missing or malformed reply it shows an alert, or goes straight to the not-available state.
	  */
	 private class LongRunningGetIO2 extends AsyncTask<Void, Void, String> {
		  /**
		   * Set when the request throws, so the alert can tell a network error apart from a reply
		   * that is not the expected JSON.
		   */
		  boolean Failed = false;
		  @Override
		  protected String doInBackground(Void... params) {
		    HttpClient httpClient1 = new DefaultHttpClient();
		    HttpContext localContext1 = new BasicHttpContext();
		    // The path is app_id, the four random letters and brandid run together with no
		    // separator.
		    HttpGet httpGet1 = new HttpGet("http://www.drugindex.example/appdrugidx/brands/"+app_id+ Encode+  brandid);
		    String text1 = null;
		    try {
		      HttpResponse response1 = httpClient1.execute(httpGet1, localContext1);

		      HttpEntity entity1 = response1.getEntity();
		      text1 = EntityUtils.toString(entity1);
		    } catch (Exception e) {
		      Failed = true;
		      return e.getLocalizedMessage();
		    }
		    return text1;
		  }
		  @Override
		  protected void onPostExecute(String results) {
			  // Dismisses whichever spinner the field holds now, then clears the previous brand's
			  // values before parsing.
			  dialog.cancel();
			  Blank_Variables();
		    // A null reply skips parsing and shows the not-available state.
		    if (results!=null) {
		      JSONObject jsonObject = null;
		        try {
					jsonObject = new JSONObject(results);
		         	 // getString throws JSONException on any missing key, which ends the parse and
		         	 // falls into the alert in the catch block.
		         	 brandid=jsonObject.getString("Id");
		         	 BrandName=jsonObject.getString("Name");
		       		 Company=jsonObject.getString("CompanyName");
		       		 CompanyId=jsonObject.getString("CompanyId");
		       		 composition=jsonObject.getString("Composition");
		       		 Dosage=jsonObject.getString("Dosage");
		       		 sideeffect=jsonObject.getString("SideEffect");
		       		 contraindication=jsonObject.getString("ContraIndication");
		       		 indication=jsonObject.getString("Indication");
		       		precaution=jsonObject.getString("Precaution");
			         
		       		 //Code for Formulation
		       		 
		       		 RowCount=0;
		       		 // Formulation section: one underlined link row per entry in tbl1; each link
		       		 // opens main2.
		       		 tbl1.removeAllViews();
		       		 TmpString=jsonObject.getString("Formulation");
		       		if (TmpString!="null") {
                   JSONArray Arrformulation = jsonObject.getJSONArray("Formulation");
		       		for (int i = 0; i < Arrformulation.length(); i++) {
		            	  
		                JSONObject activedrugs = Arrformulation.getJSONObject(i);   
		                
		                tr = new TableRow(main3.this);
		        			rowtv = new TextView(main3.this);
			                int mId=Integer.parseInt(activedrugs.getString("Id"));
			                // In the trial version an entry with Id 0 or less is not a link. Its
			                // name is kept as a notice, shown only if no real rows get added.
			                if (mId<=0 && AppVersion.equals("TRIAL")){
			                	TrialInfoFormulation=true;
			                	TrialStringFormulation=activedrugs.getString("Name");
			                }
			                else{
					               // Row ids are stored 10000 lower and the click handler adds
					               // 10000 back; for example, Id 10234 becomes row id 234 and is
					               // sent on as "10234".
					               mId=mId-10000;
					                
		             
						tr.setId(mId);
						tr.setClickable(true);
						tr.setOnClickListener(new View.OnClickListener() {
							     public void onClick(View v) {
                                
							    	 // Passes a trial check, reads the id back from the row and
							    	 // the name from its first child, then opens main2 and closes
							    	 // this screen.
							    	 if(CheckTrialVersion()){
							               TableRow trv = (TableRow) v;
							               TextView trview = (TextView) trv.getChildAt(0);
							              int vId=v.getId();
							               String vId1=String.valueOf(vId+10000);
							               String vName=trview.getText().toString();
					              	  	Bundle bndl = new Bundle();
					      				bndl.putString("xyz",vId1);
					      				bndl.putString("xyz12",vName);
					      				bndl.putString("ver",AppVersion);
					      				bndl.putString("app_id",app_id);
					      		  	
						  	  	         Intent intent2 = new Intent(v.getContext(), main2.class);
									      intent2.putExtras(bndl);
									   	startActivityForResult(intent2, 0);
									      finish();
							    		}
							    }
							});
		      			tr.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							rowtv.setId(101);
							rowtv.setTypeface(tfi);
										
							// Link names are shown in title case, underlined and italic; the
							// NORMAL style span adds nothing next to the ITALIC one.
							spanString = new SpannableString(ToTitleCase(activedrugs.getString("Name"))); 
							spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
							spanString.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanString.length(), 0);
							spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanString.length(), 0);
								rowtv.setText(spanString);
								rowtv.setPadding(2, 0, 5, 0);
								rowtv.setTextColor(Color.BLACK);
								RowCount=RowCount+1;
								tr.addView(rowtv);
		               		    tbl1.addView(tr, new TableLayout.LayoutParams(
			                               LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			                   }
			               
			                }
		       		}
		       		 // With no link rows, one placeholder row is added; it carries the trial
		       		 // notice if one was seen, and is blank otherwise.
		       		 if (RowCount<=0){
		       			 tr = new TableRow(main3.this);
					        	rowtv = new TextView(main3.this);
					        		tr.setId(1001);
						            tr.setLayoutParams(new LayoutParams(
					                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					                rowtv.setId(101);
					                
									rowtv.setTypeface(tfi);
									rowtv.setPadding(2, 0, 5, 0);
									rowtv.setTextColor(Color.BLACK);
									if (TrialInfoFormulation){
										rowtv.setText(TrialStringFormulation);
									}
									tr.addView(rowtv);
								    tbl1.addView(tr, new TableLayout.LayoutParams(
			                               LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		       		 }
					//Code for Grouping
		       		 
		       		 RowCount=0;
		       		 TmpString=null;
		       		 // Grouping section: built like the formulation table but in tbl2, and its
		       		 // links open groupsubstitute.
		       		 tbl2.removeAllViews();
		       		 TmpString=jsonObject.getString("Grouping");
		       		if (TmpString!="null") {
                   JSONArray Arrgrouping = jsonObject.getJSONArray("Grouping");
		       		 for (int i = 0; i < Arrgrouping.length(); i++) {
		            	  
		                JSONObject brandgroups = Arrgrouping.getJSONObject(i);   
		                
		               
		               tr = new TableRow(main3.this);
			        	rowtv = new TextView(main3.this);
			               int mId=Integer.parseInt(brandgroups.getString("Id"));
			                
			                // Trial-version entries with Id 0 or less become the notice text
			                // rather than links, as in the formulation section.
			                if(mId<=0 && AppVersion.equals("TRIAL")){
			                	
			                	 TrialInfoGrouping=true;
			                	 TrialStringGrouping=brandgroups.getString("Name");
			                }
			                else{
			               mId=mId-10000;
					        tr.setId(mId);
						tr.setClickable(true);
						tr.setOnClickListener(new View.OnClickListener() {
							     public void onClick(View v) {
							    	 if(CheckTrialVersion()){
							               TableRow trv = (TableRow) v;
							               TextView trview = (TextView) trv.getChildAt(0);
							               // The same 10000 offset is undone here before the id is
							               // passed to groupsubstitute.
							               int vId=v.getId() ;
							               String vId1=String.valueOf(vId+10000);
							               String  vName=trview.getText().toString();
							              	  	Bundle bndl = new Bundle();
							      				bndl.putString("xyz",vId1);
							      				bndl.putString("xyz12",vName);
							      				bndl.putString("ver",AppVersion);
							      				bndl.putString("app_id",app_id);
							      		  	
								  	  	         Intent intent2 = new Intent(v.getContext(), groupsubstitute.class);
											      intent2.putExtras(bndl);
											   	startActivityForResult(intent2, 0);
											      finish();
									    		}
							    }
							});
		      			tr.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							rowtv.setId(201);
							rowtv.setTypeface(tfi);
										
							spanString = new SpannableString(ToTitleCase(brandgroups.getString("Name"))); 
							spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
							spanString.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanString.length(), 0);
							spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanString.length(), 0);
								rowtv.setText(spanString);
								rowtv.setPadding(2, 0, 5, 0);
								rowtv.setTextColor(Color.BLACK);
								RowCount=RowCount+1;
								tr.addView(rowtv);
      		                    tbl2.addView(tr, new TableLayout.LayoutParams(
		                               LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			                }
		       		 }
		       		}
		       		 // A placeholder row for the grouping table, with row id 2001, holding the
		       		 // trial notice when one was seen.
		       		 if (RowCount<=0){
		       			 tr = new TableRow(main3.this);
					        	rowtv = new TextView(main3.this);
					        		tr.setId(2001);
						            tr.setLayoutParams(new LayoutParams(
					                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					                rowtv.setId(201);
									rowtv.setTypeface(tfi);
									rowtv.setPadding(2, 0, 5, 0);
									rowtv.setTextColor(Color.BLACK);
									if (TrialInfoGrouping){
										rowtv.setText(TrialStringGrouping);	
									}										
										tr.addView(rowtv);
									    tbl2.addView(tr, new TableLayout.LayoutParams(
		                               LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		       		 }
					
		       		 //Code for pricing
   		       		 RowCount=0;
		       		 TmpString=null;
		       		 // Pricing section: one plain, non-clickable row per pack in tbl3.
		       		 tbl3.removeAllViews();
		       		 TmpString=jsonObject.getString("Pricing");
		       		if (TmpString!="null") {
                   JSONArray Arrpricing = jsonObject.getJSONArray("Pricing");
		       		 for (int i = 0; i < Arrpricing.length(); i++) {
		            	  
		                JSONObject pricing = Arrpricing.getJSONObject(i);   
		                
		               
		               tr = new TableRow(main3.this);
			        	rowtv = new TextView(main3.this);
			        	rowtv1 = new TextView(main3.this);
			        	rowtv2 = new TextView(main3.this);
			        	rowtv3 = new TextView(main3.this);
					        // Every price row shares id 3001. Its four cells are dosage form,
					        // strength, pack size and retail price; the price is prefixed with the
					        // rupee sign and right-aligned.
					        tr.setId(3001);
							tr.setClickable(false);
						tr.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							rowtv.setId(301);
							rowtv.setTypeface(tfi);
										
								rowtv.setText(pricing.getString("DosageForm"));
								rowtv.setPadding(2, 0, 5, 0);
								rowtv.setTextColor(Color.BLACK);
								
							rowtv1.setId(302);
							rowtv1.setTypeface(tfi);
											
									rowtv1.setText(pricing.getString("Strength"));
									rowtv1.setPadding(2, 0, 5, 0);
									rowtv1.setTextColor(Color.BLACK);
									
									rowtv2.setId(303);
									rowtv2.setTypeface(tfi);
												
										rowtv2.setText(pricing.getString("PackSize"));
										rowtv2.setPadding(2, 0, 5, 0);
										rowtv2.setTextColor(Color.BLACK);
										
										rowtv3.setId(304);
										rowtv3.setTypeface(tfi);
											
										rowtv3.setText("₹ " +pricing.getString("RetailPrice"));
										rowtv3.setPadding(2, 0, 5, 0);
										rowtv3.setTextColor(Color.BLACK);
										rowtv3.setGravity(Gravity.RIGHT);
										
								RowCount=RowCount+1;
								tr.addView(rowtv);
								tr.addView(rowtv1);
								tr.addView(rowtv2);
								tr.addView(rowtv3);
      		                    tbl3.addView(tr, new TableLayout.LayoutParams(
		                               LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			                }
		       		}
		       		 // With no prices, tbl3 gets a single empty placeholder row.
		       		 if (RowCount<=0){
		       			 tr = new TableRow(main3.this);
					        	rowtv = new TextView(main3.this);
					        		tr.setId(3001);
						            tr.setLayoutParams(new LayoutParams(
					                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					                rowtv.setId(301);
									rowtv.setPadding(2, 0, 5, 0);
							tr.addView(rowtv);
								    tbl3.addView(tr, new TableLayout.LayoutParams(
		                               LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		       		 }
					
		       		 //Code for Safety Criteria
		       		
		      		 JSONArray safeArray = jsonObject.getJSONArray("Safety");
		      		 // The array is sized to the Safety entries, but the views below read the
		      		 // first seven by position.
		      		 safety=new String[safeArray.length()];
		       		 for (int i = 0; i < safeArray.length(); i++) {
			            	  
		                JSONObject safepara = safeArray.getJSONObject(i);   
		                // Each entry becomes a lowercase "parameter,status" string; for example,
		                // SafetyPara "Pregnancy" with SafetyStatus "Safe" gives "pregnancy,safe".
		                safety[i]=safepara.getString("SafetyPara").toLowerCase() + "," + safepara.getString("SafetyStatus").toLowerCase() ;
			                                     
	            	    }
		       		 Set_Typeface();
		       		// The company name is shown in title case, underlined and italic;
		       		// companyView's click handler opens the company screen.
		       		spanString = new SpannableString(ToTitleCase(Company)); 
					spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
					spanString.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanString.length(), 0);
					spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanString.length(), 0);
		       		brandNameView.setText(BrandName); 
		       		companyView.setText(spanString);  
		       		compositionView.setText(composition);
		       		dosageView.setText(Dosage);      
		       		sideEffectView.setText(sideeffect);
		       		contraIndicationView.setText(contraindication);  
		       		precautionView.setText(precaution);
		       		// Entries map by position to pregnancy, lactation, pediatric, elderly, and the
		       		// three insufficiency views in view order; only the status half of each is
		       		// shown.
		       		safety1 = safety[0].split(",");
		       		safety2 = safety[1].split(",");
		       		safety3 = safety[2].split(",");
		       		safety4 = safety[3].split(",");
		       		safety5 = safety[4].split(",");
		       		safety6 = safety[5].split(",");
		       		safety7 = safety[6].split(",");
		       		pregnancyView.setText(safety1[1]);  
		       		lactationView.setText(safety2[1]);
		       		pediatricView.setText(safety3[1]);
		       		elderlyView.setText(safety4[1]);
		       		rInsufficiencyView.setText(safety5[1]);
		       		lInsufficiencyView.setText(safety6[1]);
		       		pInsufficiencyView.setText(safety7[1]);
		       		
		       		 // Must run after the safety texts are set, because each colour is chosen from
		       		 // the text already in its view.
		       		 Set_Safety_Color();
		       		 
		        } catch (JSONException e) {
		          e.printStackTrace();
		          //Alert when the brand data cannot be read or fetched
		          AlertDialog.Builder dialog = new AlertDialog.Builder(main3.this);
	                // Failed picks the connection message; otherwise the reply was not a readable
	                // brand, and the not-available message is shown.
	                dialog.setMessage(Failed ? "Brand details could not be loaded. Check your Internet Connection and try again." : "Selected Brand Not Available");
	                dialog.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int id) {
	                	 // Continue moves the screen to the not-available state and collapses the
	                	 // layout.
	                	 Blank_Collapse();
	                 	}
	                 });
	                dialog.show();
		        }
      
		    } 
		    else {
		    	Blank_Collapse();
		    }
		    
		  }
		}
	 

	@Override
	protected void onDestroy() {
		// Closes the shared database opened in onCreate before the activity is torn down.
		newDB.close();
		super.onDestroy();
	}
}
