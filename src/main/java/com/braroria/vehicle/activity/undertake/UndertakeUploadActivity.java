/*
 * Lists registered cars through RecordListActivity. onCreate asks isUploaded for the title and the
 * F_IS_UPLOAD filter, so a subclass that overrides it gets the other half of the table. load pages
 * through Undertake.getUndertakeList, and query builds the search from three text fields.
 */
package com.braroria.vehicle.activity.undertake;

import android.os.Bundle;
import android.widget.TextView;

import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.RecordListActivity;
import com.braroria.vehicle.impls.Undertake;

import java.util.List;
import java.util.Map;

/**
 * 已上传承接车辆: the registered cars that are uploaded, queried by plate, owner or VIN.
 */
public class UndertakeUploadActivity extends RecordListActivity {
	/**
	 * Protected so that the subclass's delete can reach it.
	 */
	protected Undertake undertake = new Undertake();

	protected boolean isUploaded() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(isUploaded() ? "已上传承接车辆" : "未上传承接车辆", isUploaded() ? "F_IS_UPLOAD='1'" : "F_IS_UPLOAD='0'",
				R.layout.activity_undertake_query, !isUploaded());
	}

	@Override
	protected List<Map<String, String>> load(String selection, String[] selectionArgs, int start, int count) {
		return undertake.getUndertakeList(selection, selectionArgs, start, count);
	}

	@Override
	protected void bindRow(Map<String, String> row, TextView titleLeft, TextView titleRight, TextView bodyLeft, TextView bodyRight) {
		titleLeft.setText(row.get("F_CAR_ID"));
		// Only "1" counts as taken. Any other value, null included, shows 未领取.
		titleRight.setText("1".equals(row.get("F_IS_TAKE")) ? "已领取" : "未领取");
		bodyLeft.setText("车主：" + row.get("F_OWNER"));
		bodyRight.setText(row.get("F_BRAND"));
	}

	@Override
	protected String rowTitle(Map<String, String> row) {
		return row.get("F_CAR_ID");
	}

	@Override
	protected String query(String selection, List<String> args) {
		// The selection is passed through each like call in turn, letting each field add its
		// condition to what the earlier ones built.
		selection = like(selection, args, "F_CAR_ID", R.id.editCarId);
		selection = like(selection, args, "F_OWNER", R.id.editOwner);
		return like(selection, args, "F_VIN", R.id.editVin);
	}

	@Override
	protected void clearQuery() {
		((TextView) queryView.findViewById(R.id.editCarId)).setText("");
		((TextView) queryView.findViewById(R.id.editOwner)).setText("");
		((TextView) queryView.findViewById(R.id.editVin)).setText("");
	}
}
