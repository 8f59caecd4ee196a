/*
 * Picks a date with a DatePicker and returns it in display form; any button other than OK cancels.
 */
package com.braroria.vehicle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.braroria.utils.MyDateTime;
import com.braroria.vehicle.R;

import java.util.Locale;

/**
 * 日期选择: OK returns RESULT_OK with "date" in the long form (yyyy-MM-dd) that
 * MyDateTime.toShort turns back into yyyyMMdd.
 */
public class DateTimeActivity extends Activity implements View.OnClickListener {
	private DatePicker datePickerDate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datetime);
		datePickerDate = (DatePicker) findViewById(R.id.datePickerDate);
		findViewById(R.id.buttonOK).setOnClickListener(this);
		findViewById(R.id.buttonCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonOK) {
			// DatePicker months count from 0, hence the +1, so month index 0 becomes "01".
			String date = String.format(Locale.US, "%04d%02d%02d", datePickerDate.getYear(),
					datePickerDate.getMonth() + 1, datePickerDate.getDayOfMonth());
			Intent data = new Intent();
			// The date is built in the short form so that MyDateTime.toLong does the reformatting;
			// Locale.US keeps the digits ASCII.
			data.putExtra("date", MyDateTime.toLong(date));
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
