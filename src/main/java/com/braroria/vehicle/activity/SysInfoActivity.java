/*
 * Shows a read-only title/value list that is built once in onCreate. With extra "type" 2 it reads
 * device, SIM and app values from MyDevice and MyApp. Otherwise, including when the extra is
 * absent and defaults to 1, it shows the company settings and the signed-in user. add appends the
 * rows in display order, a SimpleAdapter binds them, and nothing refreshes them afterwards.
 */
package com.braroria.vehicle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braroria.utils.MyApp;
import com.braroria.utils.MyDevice;
import com.braroria.vehicle.R;
import com.braroria.vehicle.impls.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统信息: extra "type" 1 the company and the user, 2 the device; title/value rows.
 */
public class SysInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * Labels indexed by the SIM state value. A value outside the table is shown as the bare
	 * number.
	 */
	private static final String[] SIM_STATES = { "未知", "缺失", "需要PIN锁定", "需要PUK锁定", "需要网络锁定", "就绪" };
	private static final String[] PHONE_TYPES = { "无", "GSM", "CDMA", "SIP" };

	/**
	 * Each map has the keys "title" and "value", which match the adapter's from-array.
	 */
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysinfo);
		findViewById(R.id.imageButtonBack).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.textViewTitle);
		if (getIntent().getIntExtra("type", 1) == 2) {
			title.setText("设备信息");
			int sim = MyDevice.getSimSate(this);
			int phone = MyDevice.getPhoneType(this);
			add("设备编号", MyDevice.getDeviceId(this));
			add("SIM卡序列号", MyDevice.getSimSerialNumber(this));
			add("SIM卡状态", sim >= 0 && sim < SIM_STATES.length ? SIM_STATES[sim] : Integer.toString(sim));
			add("网络类型", Integer.toString(MyDevice.getNetworkType(this)));
			// Same range check as the SIM state: an index past PHONE_TYPES shows the raw number.
			add("手机类型", phone >= 0 && phone < PHONE_TYPES.length ? PHONE_TYPES[phone] : Integer.toString(phone));
			add("系统版本", MyDevice.getOsVersion());
			add("存储卡", MyDevice.isHasSD() ? "有" : "无");
			add("软件版本", MyApp.getVersion(this));
			add("版本类型", MyApp.VERSION_NAME);
		} else {
			title.setText("用户信息");
			add("企业名称", Settings.getCompanyName(this));
			add("企业编号", Settings.getCompanyId(this));
			add("设备号", Settings.getDeviceNum(this));
			add("用户编号", MyApp.getInstance().UserId);
			add("用户名", MyApp.getInstance().UserName);
			add("操作员", Settings.getOperator(this));
		}
		((ListView) findViewById(R.id.listViewSysInfo)).setAdapter(new SimpleAdapter(this, rows, R.layout.list_item_sysinfo,
				new String[] { "title", "value" }, new int[] { R.id.textViewTitle, R.id.textViewContent }));
	}

	private void add(String title, String value) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("title", title);
		row.put("value", value);
		rows.add(row);
	}

	@Override
	public void onClick(View v) {
		// Only the back image button registers this listener.
		finish();
	}
}
