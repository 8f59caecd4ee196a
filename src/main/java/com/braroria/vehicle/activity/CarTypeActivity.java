package com.braroria.vehicle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braroria.utils.MyConstant;
import com.braroria.vehicle.R;

import java.util.List;
import java.util.Map;

/**
 * 车辆类型选择: lists dic.db3's T_CarType; a tap returns RESULT_OK with "value" = "code name".
 */
public class CarTypeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private List<Map<String, String>> listCarType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_cartype);
		((TextView) findViewById(R.id.textViewTitle)).setText("车辆类型");
		findViewById(R.id.imageButtonBack).setOnClickListener(this);
		listCarType = DicListActivity.query(MyConstant.DIC_CAR_TYPE, "");
		ListView listView = (ListView) findViewById(R.id.listViewCarType);
		listView.setAdapter(new SimpleAdapter(this, listCarType, R.layout.item_list_dic, new String[] { "F_ID",
				"F_NAME" }, new int[] { R.id.textViewKey, R.id.textViewDic }));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> row = listCarType.get(position);
		Intent data = new Intent();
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
}
