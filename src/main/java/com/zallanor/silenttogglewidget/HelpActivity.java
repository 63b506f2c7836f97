/*
 * Shows the help screen without a title bar, using the widget's yellow icon; a tap anywhere on the
 * main layout closes it.
 */
package com.zallanor.silenttogglewidget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class HelpActivity extends Activity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		
		ImageView image = findViewById(R.id.help_image);
		image.setImageResource(R.drawable.silent_yellow);
		
		LinearLayout mainLayout = findViewById(R.id.main_layout);
		mainLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Finishing on pause means leaving the screen by any route closes it instead of leaving it
		// to be resumed later.
		finish();
	}
}
