package com.brisarix.trialdrugsa2z;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TrialVersion extends Activity {
	
	String PromptStr;
	/**
	 * onCreate overwrites this from the launching intent, and both click listeners read it later
	 * to decide whether to write preferences.
	 */
	boolean IsTrialVersionActive = true;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trialversion);

		Button btn_Continue = (Button)findViewById(R.id.button1);
		Button btn_Purchase = (Button)findViewById(R.id.button2);
		// Declared final so the anonymous click listeners can read the box's checked state.
		final CheckBox Chk_Show = (CheckBox)findViewById(R.id.donotshow);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.MainLayout);
		
		TextView TvTitle = (TextView)findViewById(R.id.TvTitle);
		TextView TvPrompt1 = (TextView)findViewById(R.id.TvPrompt1);
		TextView TvPrompt2 = (TextView)findViewById(R.id.TvPrompt2);
				
		Intent myLocalIntent = getIntent();
        Bundle myBundle = myLocalIntent.getExtras();
        // The launcher must attach extras, because getExtras() returns null when there are none. A
        // missing trialstatus key reads as false, which selects the expired text and behaviour.
        IsTrialVersionActive = myBundle.getBoolean("trialstatus");
		
		
		TvTitle.setText(DBHelper.APP_TITLE);
		
		PromptStr = "Thanks for using "+DBHelper.APP_TITLE;
		TvPrompt1.setText(PromptStr);
				
		// For an active trial, the button label and checkbox stay as the layout defines them.
		if(IsTrialVersionActive==true)
		{
			PromptStr = "This Version Contains Information of all Drugs and Brands. This Version is Valid for 90 Days or 200 Launches whichever comes first.";
			PromptStr +="\n\n This Version Contains Complete Pharmacological / Clinical & General Information of about 50,000 Brands & nearly 3,000 Drugs from US/British and Indian Pharmacopeia.";
		}
		else
		{
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams params3 =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			
			btn_Continue.setText("Continue");
			// GONE also removes the checkbox's space from the layout. In this state the listeners
			// never read it, because they skip every preference write.
			Chk_Show.setVisibility(View.GONE);
			
			PromptStr= "You have reached the Maximum Limit of this Trial Version. This Trial Version has been Expired now.";
			PromptStr +="\n\n Purchase Full Version for Unlimited Drugs and Brands Info.";			
		}
		
		TvPrompt2.setText(PromptStr);
		
		
		
		// Mode 0 is the value of MODE_PRIVATE, so this opens the same private file named by
		// DBHelper.App_Pref_File_Name that the rating screen uses.
		preferences  = getSharedPreferences(DBHelper.App_Pref_File_Name, 0);
        editor    = preferences.edit();
        
		btn_Continue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// After expiry nothing is written, so the prompt counter, date and hide flag keep
				// their previous values.
				if(IsTrialVersionActive==true)
				{
					Date now = new Date();
					
					editor.putLong("TrialLastPrompt_Count", 0);
		            editor.putString("TrialLastPrompt_Date",formatter.format(now));
		            
		            if(Chk_Show.isChecked())
		    		{
		    			// This listener only ever sets the flag, so leaving the box unticked does
		    			// not undo an earlier true.
		    			editor.putBoolean("HideTrialPrompt", true);
		    		}
		            
		            editor.commit();
				}	
	            
	            TrialVersion.this.finish();
			}
		});
		
		btn_Purchase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(IsTrialVersionActive==true)
				{
					Date now = new Date();
					
					editor.putLong("TrialLastPrompt_Count", 0);
		            editor.putString("TrialLastPrompt_Date",formatter.format(now));
		            
		            if(Chk_Show.isChecked())
		    		{
		    			editor.putBoolean("HideTrialPrompt", true);
		    		}
		            
		            editor.commit();
				}
	            
	            
	            // The store id here is fixed, unlike the rating screen, which picks the package
	            // from AppType.
	            Uri uri = Uri.parse("market://details?id=com.brisarix.drugsa2z");
                            
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                
				try {
	                startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(TrialVersion.this);
                    builder1.setTitle(DBHelper.APP_TITLE);
                    builder1.setIcon(R.drawable.alert_3);
                    builder1.setCancelable(false);
                    builder1.setMessage("Couldn't launch the Google App Market.");
                    builder1.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Returning just lets the dialog dismiss as a button press normally
                            // does. Nothing else happens on Ok.
                            return ;
                        }
                    });
                    AlertDialog alert1 = builder1.create();
                    alert1.show();
				}
	                        
				// show() returns without waiting for the user, so this finish runs right after the
				// launch attempt in both cases: when the store opened and when the alert was just
				// shown.
				TrialVersion.this.finish();
			}
		});
		
        
	}
	
	

}
