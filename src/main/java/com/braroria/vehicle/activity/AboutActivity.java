/*
 * Shows a title bar and the version string from MyApp.getVersion.
 */
package com.braroria.vehicle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braroria.utils.MyApp;
import com.braroria.vehicle.R;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.textViewTitle)).setText("关于");
		findViewById(R.id.imageButtonBack).setOnClickListener(this);
		((TextView) findViewById(R.id.textViewBuild)).setText("版本：" + MyApp.getVersion(this));
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click here closes the screen.
		finish();
	}
}
