/*
 * Shows a disclaimer that has to be accepted before the main screen opens. The accept button is
 * greyed out, and the checkbox enables it and gives it the blue style only while the box is
 * ticked. Accepting saves "Disclaimer" as true in the app's shared preferences, passes the
 * incoming "ver" and "app_id" extras on to MainActivity, and closes this screen. Declining closes
 * the screen and exits the process.
 */
package com.brisarix.trialdrugsa2z;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class disclaimer extends Activity {
	CheckBox condition_u;
	Button acce, uninstall;
	 String app_id = null, AppVersion = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer);
		Intent myLocalIntent = getIntent();
		// The launching intent must carry extras; if it has none, myBundle is null and the reads
		// below fail.
		Bundle myBundle = myLocalIntent.getExtras();
		AppVersion = myBundle.getString("ver");
		app_id = myBundle.getString("app_id");

		acce = (Button) findViewById(R.id.accept);
		uninstall = (Button) findViewById(R.id.decline);
		condition_u = (CheckBox) findViewById(R.id.condition);

		acce.setBackgroundColor(Color.GRAY);

		condition_u
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Ticking the box turns on the blue background and enables the button;
						// unticking disables it and turns it grey again, as it looked at start.
						if (isChecked) {
							acce.setBackgroundResource(R.drawable.custom_button_layout_blue);
							acce.setEnabled(true);
						} else {
							acce.setEnabled(false);
							acce.setBackgroundColor(Color.GRAY);
						}
					}
				});
		uninstall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disclaimer.this.finish();
				// After the screen finishes, System.exit ends the whole process, so declining
				// leaves no part of the app running.
				System.exit(0);
			}
		});

		acce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getSharedPreferences(DBHelper.App_Pref_File_Name, MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("Disclaimer", true);
				// The flag is committed synchronously before MainActivity starts, so it is already
				// saved when the next screen opens.
				editor.commit();
				Bundle bndl = new Bundle();
				bndl.putString("ver",AppVersion);
				bndl.putString("app_id", app_id);
				Intent intent = new Intent(disclaimer.this, MainActivity.class);
				intent.putExtras(bndl);
				disclaimer.this.startActivityForResult(intent, 0);
				// Finishing right after the launch takes the disclaimer off the back stack, so
				// Back from MainActivity can't return to it.
				disclaimer.this.finish();
			}
		});

	}
}
