/*
 * Shows a searchable list of one dictionary table. onCreate reads the table and title extras; load
 * then refills listDic from the static query on every text change and tells the adapter to redraw.
 * query opens and closes its own connection each time. CarTypeActivity only sets the extras before
 * this onCreate runs.
 */
package com.braroria.vehicle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braroria.utils.MySqlite;
import com.braroria.vehicle.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据字典选择: lists the dic.db3 table of extra "table" (F_ID, F_NAME), filtered by the typed
 * code or name. A tap returns RESULT_OK with "value" = "F_ID F_NAME".
 */
public class DicListActivity extends Activity implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener {
	private String table = "";
	private EditText editTextFindDic = null;
	/**
	 * The adapter holds this list, so load refills it in place instead of replacing it.
	 */
	private List<Map<String, String>> listDic = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_dic);
		Intent intent = getIntent();
		// A missing extra leaves table null, and every query then fails and shows an empty list.
		table = intent.getStringExtra("table");
		((TextView) findViewById(R.id.textViewTitle)).setText(intent.getStringExtra("title"));
		findViewById(R.id.imageButtonBack).setOnClickListener(this);
		editTextFindDic = (EditText) findViewById(R.id.editTextFindDic);
		editTextFindDic.addTextChangedListener(this);
		ListView listView = (ListView) findViewById(R.id.listDic);
		adapter = new SimpleAdapter(this, listDic, R.layout.item_list_dic, new String[] { "F_ID", "F_NAME" },
				new int[] { R.id.textViewKey, R.id.textViewDic });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		load("");
	}

	/**
	 * Rows whose code or name contains key; all rows for "".
	 */
	static List<Map<String, String>> query(String table, String key) {
		List<Map<String, String>> ret = null;
		// The path is relative to the SD root that MySqlite.open adds.
		MySqlite db = MySqlite.getInstance("HDVehicle/database/dic.db3");
		if (db.open()) {
			try {
				// The text is bound as an argument, so it is not read as SQL, but a typed % or _
				// still acts as a wildcard; "" gives "%%" and matches every non-null value.
				String like = "%" + key + "%";
				ret = db.query(table, new String[] { "F_ID", "F_NAME" }, "F_ID LIKE ? OR F_NAME LIKE ?",
						new String[] { like, like }, null, null);
			} finally {
				// Closed even when query throws.
				db.close();
			}
		}
		// A missing file or a failed query gives an empty list, so load never sees null.
		return ret == null ? new ArrayList<Map<String, String>>() : ret;
	}

	private void load(String key) {
		listDic.clear();
		listDic.addAll(query(table, key));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> row = listDic.get(position);
		Intent data = new Intent();
		// The same "code name" form that MyText.getBeforeStr and getAfterStr split.
		data.putExtra("value", row.get("F_ID") + " " + row.get("F_NAME"));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageButtonBack) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every keystroke reruns the database query; trimming means spaces alone show everything.
		load(s.toString().trim());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
