/*
 * Plugs the log table into RecordListActivity. load pages entries through Log.getLogList and
 * bindRow fills a list row. query turns the radio buttons of log_query into a level filter, and
 * onRowClick fetches the full entry for a dialog.
 */
package com.braroria.vehicle.activity.log;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braroria.utils.MyMsg;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.RecordListActivity;
import com.braroria.vehicle.impls.Log;
import com.braroria.vehicle.models.LogInfo;

import java.util.List;
import java.util.Map;

/**
 * 日志: the log entries newest first, queried by level (V 一般, E 错误); a tap shows the full text.
 */
public class LogActivity extends RecordListActivity {
	private Log log = new Log();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init("日志", null, R.layout.log_query, false);
	}

	@Override
	protected List<Map<String, String>> load(String selection, String[] selectionArgs, int start, int count) {
		return log.getLogList(selection, selectionArgs, start, count);
	}

	@Override
	protected void bindRow(Map<String, String> row, TextView titleLeft, TextView titleRight, TextView bodyLeft, TextView bodyRight) {
		// The content can be long, so the row keeps one line with an ellipsis. The whole text is
		// shown on tap.
		titleLeft.setSingleLine(true);
		titleLeft.setEllipsize(TextUtils.TruncateAt.END);
		titleLeft.setText(row.get("Content"));
		// Any level other than "E" gets the general label.
		titleRight.setText("E".equals(row.get("Level")) ? R.string.lab_log_e : R.string.lab_log_v);
		bodyLeft.setText("操作员：" + row.get("UserName"));
		bodyRight.setText(row.get("LogId"));
	}

	@Override
	protected String query(String selection, List<String> args) {
		// With neither button checked, selection and args pass through unchanged. Otherwise one
		// argument is added and the clause is just "Level=?".
		if (((RadioButton) queryView.findViewById(R.id.rbtVLog)).isChecked()) {
			args.add("V");
		} else if (((RadioButton) queryView.findViewById(R.id.rbtELog)).isChecked()) {
			args.add("E");
		} else {
			return selection;
		}
		return "Level=?";
	}

	@Override
	protected void clearQuery() {
		((RadioGroup) queryView.findViewById(R.id.rbtGroupLog)).clearCheck();
	}

	@Override
	protected void onRowClick(Map<String, String> row) {
		LogInfo info = log.getLogDetails(row.get("LogId"));
		// A missing entry shows nothing.
		if (info != null) {
			MyMsg.info(this, info.content);
		}
	}
}
