/*
 * Lists T_WORKER rows filtered by upload state, newest worker id first, showing the name, whether
 * the worker has left, the card number and the entry date. The title and the filter both come from
 * isUploaded, which subclasses override.
 */
package com.braroria.vehicle.activity.worker;

import android.os.Bundle;
import android.widget.TextView;

import com.braroria.utils.MyDateTime;
import com.braroria.vehicle.activity.RecordListActivity;
import com.braroria.vehicle.impls.Worker;

import java.util.List;
import java.util.Map;

/**
 * 已上传从业人员: the workers that are uploaded.
 */
public class WorkerUploadActivity extends RecordListActivity {

	/**
	 * onCreate calls this, so a subclass override takes effect before init picks the title and the
	 * F_IS_UPLOAD filter.
	 */
	protected boolean isUploaded() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fourth init argument is true only for the not-uploaded list.
		init(isUploaded() ? "已上传从业人员" : "未上传从业人员", isUploaded() ? "F_IS_UPLOAD='1'" : "F_IS_UPLOAD='0'", 0,
				!isUploaded());
	}

	@Override
	protected List<Map<String, String>> load(String selection, String[] selectionArgs, int start, int count) {
		return Worker.query("T_WORKER", new String[] { "F_WORKER_ID", "F_CARD_ID", "F_NAME", "F_IS_LEAVE", "F_IN_DATE" },
				selection, selectionArgs, "F_WORKER_ID DESC", start + "," + count);
	}

	@Override
	protected void bindRow(Map<String, String> row, TextView titleLeft, TextView titleRight, TextView bodyLeft, TextView bodyRight) {
		titleLeft.setText(row.get("F_NAME"));
		// Any value other than "1", null included, shows as still at work.
		titleRight.setText("1".equals(row.get("F_IS_LEAVE")) ? "已离职" : "在职");
		bodyLeft.setText("证件号码：" + row.get("F_CARD_ID"));
		bodyRight.setText(MyDateTime.toLong(row.get("F_IN_DATE")));
	}

	@Override
	protected String rowTitle(Map<String, String> row) {
		return row.get("F_NAME");
	}
}
