/*
 * Lists the "config" preferences as title/value rows and edits them in place. show rebuilds the
 * rows from ITEMS in order, so a row's list position is its ITEMS index. onItemClick uses that
 * index to pick the editor, and the dictionary pickers carry it as the request code that
 * onActivityResult maps back to a key. Every editor commits straight to the preferences. show runs
 * again on resume or after a dialog, so the list reflects the stored values.
 */
package com.braroria.vehicle.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braroria.utils.MyMsg;
import com.braroria.utils.MyText;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.ComActivity;
import com.braroria.vehicle.activity.DicListActivity;
import com.braroria.vehicle.impls.Login;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统设置: the "config" preferences of Login.initConfig, a row each; a tap edits one in a small
 * dialog or a dictionary. The company rows only show, since activation alone writes them; the last
 * row runs the activation.
 */
public class SettingsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/* title, key, dictionary table */
	private static final String[][] ITEMS = { { "企业名称", "company_name" }, { "企业编号", "company_id" },
			{ "设备号", "device_num" }, { "操作员", "operator" }, { "登录密码", "user_pwd" }, { "服务器地址", "server_ip" },
			{ "端口", "server_port" }, { "超时(秒)", "server_timeout" }, { "批量上传条数", "upload_max_num" },
			{ "日志保留条数", "log_max_num" }, { "车牌省份", "prefix_region", "T_Region" },
			{ "车牌字母", "prefix_letter", "T_Letter" }, { "默认国籍", "nationality", "T_Country" },
			{ "默认入境口岸", "entry_port", "T_Port" }, { "身份证校验级别", "cardId_check_level" },
			{ "激活手机号", "active_phone" }, { "激活设备", "" } };
	/**
	 * Positions below this (company name, company id, device number) ignore taps.
	 */
	private static final int READ_ONLY = 3;
	/**
	 * Keys stored with putInt and accepted only as positive integers. Every other edited key is
	 * stored as a string.
	 */
	private static final List<String> INTS = Arrays.asList("server_timeout", "upload_max_num", "log_max_num");
	/* cardId_check_level 1 to 3 */
	private static final String[] LEVELS = { "低", "中", "高" };

	private SharedPreferences config = null;
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysinfo);
		((TextView) findViewById(R.id.textViewTitle)).setText("系统设置");
		findViewById(R.id.imageButtonBack).setOnClickListener(this);
		config = getSharedPreferences("config", Context.MODE_PRIVATE);
		ListView listView = (ListView) findViewById(R.id.listViewSysInfo);
		adapter = new SimpleAdapter(this, rows, R.layout.list_item_sysinfo, new String[] { "title", "value" },
				new int[] { R.id.textViewTitle, R.id.textViewContent });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so a value saved from a dictionary is already in
		// the preferences when the list is rebuilt here.
		show();
	}

	private void show() {
		rows.clear();
		Map<String, ?> all = config.getAll();
		for (String[] item : ITEMS) {
			// A key never written, such as the empty key of the activation row, shows as an empty
			// value.
			Object value = all.get(item[1]);
			String text = value == null ? "" : value.toString();
			if (item[1].equals("user_pwd")) {
				text = "******";
			} else if (value instanceof Integer && item[1].equals("cardId_check_level")) {
				// The stored level is clamped to 1–3 before indexing, so 0 shows 低, 2 shows 中 and
				// 7 shows 高. A level stored as a string is shown as it is.
				text = LEVELS[Math.max(1, Math.min(3, (Integer) value)) - 1];
			}
			Map<String, String> row = new HashMap<String, String>();
			row.put("title", item[0]);
			row.put("value", text);
			rows.add(row);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String[] item = ITEMS[position];
		// The order of checks matters: read-only rows first, then rows with a dictionary table,
		// then the empty-key activation row, then the special keys. Everything else gets the plain
		// text editor.
		if (position < READ_ONLY) {
			return;
		} else if (item.length > 2) {
			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", item[0]);
			intent.putExtra("table", item[2]);
			startActivityForResult(intent, position);
		} else if (item[1].length() == 0) {
			Intent intent = new Intent(this, ComActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("key", "");
			startActivity(intent);
		} else if (item[1].equals("user_pwd")) {
			editPassword();
		} else if (item[1].equals("cardId_check_level")) {
			new AlertDialog.Builder(this).setTitle(item[0]).setSingleChoiceItems(LEVELS,
					config.getInt("cardId_check_level", 3) - 1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							config.edit().putInt("cardId_check_level", which + 1).commit();
							dialog.dismiss();
							show();
						}
					}).show();
		} else {
			edit(item[0], item[1]);
		}
	}

	/**
	 * The plate prefix keeps the name alone; nationality and entry port keep "code name".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is the ITEMS index given in onItemClick. A cancelled picker changes nothing.
		if (resultCode == RESULT_OK && requestCode < ITEMS.length) {
			String key = ITEMS[requestCode][1];
			String value = data.getStringExtra("value");
			config.edit().putString(key, key.startsWith("prefix_") ? MyText.getAfterStr(value, " ") : value).commit();
		}
	}

	private void edit(String title, final String key) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_settings_edit1, null);
		final EditText edit = (EditText) view.findViewById(R.id.edit_text);
		final boolean number = INTS.contains(key);
		// server_port gets a numeric keyboard but is still saved as text, because it is not in
		// INTS.
		if (number || key.equals("server_port")) {
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// Read through getAll so that an int value and a string value can both be shown.
		Object value = config.getAll().get(key);
		edit.setText(value == null ? "" : value.toString());
		new AlertDialog.Builder(this).setTitle(title).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = edit.getText().toString().trim();
						if (!number) {
							config.edit().putString(key, text).commit();
						} else if (text.matches("[0-9]{1,9}") && Integer.parseInt(text) > 0) {
							config.edit().putInt(key, Integer.parseInt(text)).commit();
						} else {
							MyMsg.toastSC(SettingsActivity.this, "请输入大于0的整数");
							// Returning here skips show, so the list keeps the old value.
							return;
						}
						show();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void editPassword() {
		final View view = LayoutInflater.from(this).inflate(R.layout.dialog_settings_edit2, null);
		new AlertDialog.Builder(this).setTitle("修改登录密码").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String old = text(view, R.id.edit_user_old_pwd);
						String pwd = text(view, R.id.edit_user_new_pwd1);
						// The old password is checked first with Login.checkPwd. The new one must
						// then be non-empty and typed the same twice before it is written.
						if (!Login.checkPwd(old, SettingsActivity.this)) {
							MyMsg.toastSC(SettingsActivity.this, "原密码不正确");
						} else if (pwd.length() == 0 || !pwd.equals(text(view, R.id.edit_user_new_pwd2))) {
							MyMsg.toastSC(SettingsActivity.this, "新密码为空或两次输入不一致");
						} else {
							// No refresh is needed, since this row always shows the mask.
							config.edit().putString("user_pwd", pwd).commit();
							MyMsg.toastSC(SettingsActivity.this, "密码修改成功");
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private static String text(View view, int id) {
		// Trimmed, so leading or trailing spaces never reach the password checks.
		return ((EditText) view.findViewById(id)).getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
