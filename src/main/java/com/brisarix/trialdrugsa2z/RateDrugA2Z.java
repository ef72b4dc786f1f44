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
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RateDrugA2Z extends Activity {
	
	String PromptStr,CurrentPackageName;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Formats dates as year-month-day with no time part, so the stored prompt dates only record
     * the day.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_rating);

		Button btn_Rate  = (Button)findViewById(R.id.button1);
		Button btn_Later = (Button)findViewById(R.id.button2);
		Button btn_Avoid = (Button)findViewById(R.id.button3);
		
		TextView TvTitle = (TextView)findViewById(R.id.TvTitle);
		TextView TvPrompt1 = (TextView)findViewById(R.id.TvPrompt1);
		TextView TvPrompt2 = (TextView)findViewById(R.id.TvPrompt2);
		TextView TvPrompt3 = (TextView)findViewById(R.id.TvPrompt3);
		
		
		TvTitle.setText(DBHelper.APP_TITLE);
		
		btn_Rate.setText("Rate "+DBHelper.APP_TITLE);
		PromptStr = "Like "+DBHelper.APP_TITLE+"?";
		TvPrompt1.setText(PromptStr);
		
		PromptStr = "Please took a moment and rate us in the App Store.";
		TvPrompt2.setText(PromptStr);
		
		PromptStr = "Thanks for your support";
		TvPrompt3.setText(PromptStr);
		
		// MODE_PRIVATE keeps this preferences file readable only by this app.
		preferences  = getSharedPreferences(DBHelper.App_Pref_File_Name, MODE_PRIVATE);
        editor    = preferences.edit();
		
        
        
		btn_Rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Date now = new Date();
				
				// The full package id is the default. It is swapped for the trial id below only
				// when AppType equals "TRIAL" exactly, since equals is case-sensitive.
				CurrentPackageName = DBHelper.Package_Name_Full;
				
				editor.putBoolean("HideRatePrompt", true);
	            editor.putLong("RatingLastPrompt_Count", 0);
	            editor.putString("RatingLastPrompt_Date",formatter.format(now));
	            // commit() writes synchronously before the store is opened, so HideRatePrompt
	            // stays true even if the launch fails.
	            editor.commit();
	            
				if(DBHelper.AppType.equals("TRIAL"))
				{
					CurrentPackageName = DBHelper.Package_Name_Trial;
				}
				
				
				Uri uri = Uri.parse("market://details?id="+CurrentPackageName);
                            
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                
				try {
	                startActivity(goToMarket);
	                // The screen closes here only when startActivity did not throw. On failure,
	                // the dialog's Ok button closes it instead, and setCancelable(false) stops
	                // Back from dismissing the dialog.
	                RateDrugA2Z.this.finish();
				} catch (ActivityNotFoundException e) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(RateDrugA2Z.this);
                    builder1.setTitle(DBHelper.APP_TITLE);
                    builder1.setIcon(R.drawable.alert_3);
                    builder1.setCancelable(false);
                    builder1.setMessage("Couldn't launch the Google App Market.");
                    builder1.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            RateDrugA2Z.this.finish();
                        }
                    });
                    AlertDialog alert1 = builder1.create();
                    alert1.show();
				}
			}
		});
		
		btn_Later.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Date now = new Date();
				
	            // Unlike the other two buttons, this one writes nothing to HideRatePrompt, so that
	            // flag keeps any earlier value.
	            editor.putLong("RatingLastPrompt_Count", 0);
	            editor.putString("RatingLastPrompt_Date",formatter.format(now));
	            editor.commit();
	            
	            RateDrugA2Z.this.finish();
			}
		});
		
		btn_Avoid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Date now = new Date();
				
				editor.putBoolean("HideRatePrompt", true);
	            editor.putLong("RatingLastPrompt_Count", 0);
	            editor.putString("RatingLastPrompt_Date",formatter.format(now));
	            editor.commit();
				
				RateDrugA2Z.this.finish();
			}
		});
		
	}
	
		
}
