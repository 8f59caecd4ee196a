/*
 * Lets the user pick an administrative region from T_Region in region.db3, one level at a time.
 * load fills the list for the current prefix and stores it in prefix, which hasChildren,
 * onItemClick and the back button all read. A tap either goes two code digits deeper or returns
 * the chosen code and name to the caller, and the back button strips two digits to climb a level.
 * Each query opens the database and closes it in a finally block.
 */
package com.braroria.vehicle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braroria.utils.MySqlite;
import com.braroria.vehicle.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 行政区划选择: walks region.db3's T_Region by its 6-digit codes (XX0000 province, XXYY00 city,
 * XXYYZZ county), starting under the prefix of extra "region" ("", 2 or 4 characters). A row with
 * rows under it opens them; any other row returns RESULT_OK with "region_id" and "region_name".
 */
public class RegionListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Zero, two or four code digits: the province and city digits already chosen. Its length is
	 * the current depth.
	 */
	private String prefix = "";
	private List<Map<String, String>> listRegion = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter = null;
	private Button buttonBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_region);
		((TextView) findViewById(R.id.textViewTitle)).setText("行政区划");
		findViewById(R.id.imageButtonBack).setOnClickListener(this);
		buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listViewRegion);
		adapter = new SimpleAdapter(this, listRegion, R.layout.item_list_region, new String[] { "F_ID", "F_NAME" },
				new int[] { R.id.textViewId, R.id.textViewName });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The depth follows the prefix length; "level" (always 0 from the callers) adds nothing.
		String region = getIntent().getStringExtra("region");
		// An odd length is cut down to an even one, so "3201" stays, "320" becomes "32" and "3"
		// becomes "". A region longer than four characters falls back to the province list.
		load(region == null || region.length() > 4 ? "" : region.substring(0, region.length() / 2 * 2));
	}

	/**
	 * The rows one level under p: provinces for "", the cities of a province, the counties of a
	 * city.
	 */
	private void load(String p) {
		prefix = p;
		// LIKE's "_" matches one character, so "" gives every XX0000 province, "32" gives 32__00
		// and "3201" gives 3201__.
		String pattern = (p.length() == 0) ? "__0000" : (p.length() == 2 ? p + "__00" : p + "__");
		// The parent's own code, for example "32" becomes "320000". It also matches the pattern,
		// so the query excludes it.
		String self = (p + "000000").substring(0, 6);
		listRegion.clear();
		MySqlite db = MySqlite.getInstance("HDVehicle/database/region.db3");
		// When the database does not open, the list ends up empty but is still refreshed and the
		// back button still updated.
		if (db.open()) {
			try {
				List<Map<String, String>> ret = db.query("T_Region", new String[] { "F_ID", "F_NAME" },
						"F_ID LIKE ? AND F_ID<>?", new String[] { pattern, self }, "F_ID ASC", null);
				if (ret != null) {
					listRegion.addAll(ret);
				}
			} finally {
				db.close();
			}
		}
		adapter.notifyDataSetChanged();
		buttonBack.setEnabled(p.length() > 0);
	}

	/**
	 * Looks for any row other than id that starts with id's digits one level deeper. At the top,
	 * "320000" checks "32%"; under "32", "320100" checks "3201%". A row at county depth never has
	 * children.
	 */
	private boolean hasChildren(String id) {
		if (prefix.length() >= 4) {
			return false;
		}
		boolean ret = false;
		MySqlite db = MySqlite.getInstance("HDVehicle/database/region.db3");
		if (db.open()) {
			try {
				String child = id.substring(0, prefix.length() + 2);
				ret = db.isExist("T_Region", "F_ID", "F_ID LIKE ? AND F_ID<>?", new String[] { child + "%", id });
			} finally {
				db.close();
			}
		}
		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> row = listRegion.get(position);
		String regionId = row.get("F_ID");
		if (hasChildren(regionId)) {
			// The new prefix is cut from the tapped code before load replaces prefix, so "320100"
			// tapped under "32" opens "3201".
			load(regionId.substring(0, prefix.length() + 2));
		} else {
			Intent data = new Intent();
			data.putExtra("region_id", regionId);
			data.putExtra("region_name", row.get("F_NAME"));
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonBack) {// 返回上级
			if (prefix.length() > 0) {
				// Dropping two digits climbs one level, so "3201" becomes "32" and "32" becomes
				// "".
				load(prefix.substring(0, prefix.length() - 2));
			}
		} else if (v.getId() == R.id.imageButtonBack) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
