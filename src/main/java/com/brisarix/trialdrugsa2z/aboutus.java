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
import android.widget.ImageButton;

import java.text.SimpleDateFormat;
import java.util.Date;

public class aboutus extends Activity {
	
	/**
	 * Dates are stored as text such as "2024-03-05" under RatingLastPrompt_Date.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	String CurrentPackageName;
	SharedPreferences.Editor editor;
	SharedPreferences preferences; 
	@Override
    public void onCreate(final Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.aboutus);
		 
		 Button review=(Button)findViewById(R.id.review);
		 ImageButton btn = (ImageButton)findViewById(R.id.divider311);
		 
		 // The preferences and their editor are opened once here and reused by the review click
		 // handler.
		 preferences = this.getSharedPreferences(DBHelper.App_Pref_File_Name, MODE_PRIVATE) ;
		 editor  = preferences.edit();
		 
		 btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				aboutus.this.finish();
			}
		});
		 
		 review.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Date now = new Date();
					
					CurrentPackageName = DBHelper.Package_Name_Full;
					
					// Rating was requested, so stop prompting for it
					editor.putBoolean("HideRatePrompt",true);
					// The count is zeroed and the date stamped in the same commit as the hide
					// flag, so the three values are saved together.
					editor.putLong("RatingLastPrompt_Count",0);
					editor.putString("RatingLastPrompt_Date",formatter.format(now));
					// commit() writes to disk synchronously, so the values are saved before this
					// screen can finish.
					editor.commit();
					
					// Only trial builds switch to the trial package; any other app type keeps the
					// full package name set above.
					if(DBHelper.AppType.equals("TRIAL")){
						CurrentPackageName = DBHelper.Package_Name_Trial;
					}
					
					Uri uri = Uri.parse("market://details?id="+CurrentPackageName);
					Intent goToMarket;
					
					goToMarket = new Intent(Intent.ACTION_VIEW,uri);
					try {
						startActivity(goToMarket);
						// The screen closes only if the store opened; if startActivity throws, it
						// stays open for the dialog.
						aboutus.this.finish();
					} catch (ActivityNotFoundException e) {
						AlertDialog.Builder builder = new AlertDialog.Builder(aboutus.this);
						builder.setTitle(DBHelper.APP_TITLE);
						builder.setIcon(R.drawable.alert_3);
						// Because the dialog can't be cancelled, OK is the only way out, and it
						// also closes the screen.
						builder
						.setCancelable(false)
						.setMessage("Couldn't launch the Google App Market.")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int id) {
								aboutus.this.finish();
							}
							
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				
			});
	}
}
