/*
 * Lets the user type an ID number with digit, X and delete keys, and returns it only when
 * MyIDCard.parser accepts it; Cancel returns RESULT_CANCELED.
 */
package com.braroria.vehicle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyMsg;
import com.braroria.vehicle.R;

/**
 * 身份证号输入: an on-screen keypad over a read-only field. OK returns RESULT_OK with "cardid"
 * only for a number that MyIDCard.parser accepts.
 */
public class CardIdActivity extends Activity implements View.OnClickListener {
	/**
	 * Ordered so that a key's index in the array is the digit it types.
	 */
	private static final int[] KEYS = { R.id.buttonNum0, R.id.buttonNum1, R.id.buttonNum2, R.id.buttonNum3,
			R.id.buttonNum4, R.id.buttonNum5, R.id.buttonNum6, R.id.buttonNum7, R.id.buttonNum8, R.id.buttonNum9 };
	private EditText editTextCardId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardid);
		editTextCardId = (EditText) findViewById(R.id.editTextCardId);
		String cardId = getIntent().getStringExtra("cardid");
		// An incoming number is shown trimmed; null gives an empty field.
		editTextCardId.setText(cardId == null ? "" : cardId.trim());
		for (int id : KEYS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.buttonX).setOnClickListener(this);
		findViewById(R.id.buttonDel).setOnClickListener(this);
		findViewById(R.id.buttonOK).setOnClickListener(this);
		findViewById(R.id.buttonCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String text = editTextCardId.getText().toString();
		int vId = v.getId();
		if (vId == R.id.buttonOK) {
			if (MyIDCard.parser(text) != null) {
				Intent data = new Intent();
				// Upper-cased so that a lower-case x from the incoming extra is returned as X.
				data.putExtra("cardid", text.toUpperCase());
				setResult(RESULT_OK, data);
				finish();
			} else {
				MyMsg.info(this, "身份证号码不正确");
			}
		} else if (vId == R.id.buttonCancel) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (vId == R.id.buttonDel) {
			if (text.length() > 0) {
				editTextCardId.setText(text.substring(0, text.length() - 1));
			}
		} else if (text.length() < 18) {
			// buttonX matches no entry of KEYS, so the default X stands; buttonNum7 sits at index
			// 7 and types "7".
			String key = "X";
			for (int i = 0; i < KEYS.length; i++) {
				if (KEYS[i] == vId) {
					key = Integer.toString(i);
				}
			}
			editTextCardId.setText(text + key);
		}
	}
}
