/*
 * Reuses the uploaded-car list for cars with F_IS_UPLOAD '0'. Returning false from isUploaded
 * switches the parent's title and filter, and the long-press actions work on the row's F_REG_ID.
 */
package com.braroria.vehicle.activity.undertake;

import android.content.Intent;

import java.util.Map;

/**
 * 未上传承接车辆: the registered cars not yet uploaded; a long press uploads, edits or deletes one.
 */
public class UndertakeNoUploadActivity extends UndertakeUploadActivity {

	@Override
	protected boolean isUploaded() {
		return false;
	}

	@Override
	protected void upload(Map<String, String> row) {
		startUpload(3, row.get("F_REG_ID"));
	}

	@Override
	protected void edit(Map<String, String> row) {
		Intent intent = new Intent(this, UndertakeEditActivity.class);
		intent.putExtra("regId", row.get("F_REG_ID"));
		startActivityForResult(intent, REQ_CODE_EDIT);
	}

	@Override
	protected boolean delete(Map<String, String> row) {
		return undertake.deleteUndertake(row.get("F_REG_ID"), false);
	}
}
