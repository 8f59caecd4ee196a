/*
 * Reuses the worker list with isUploaded returning false, so the base onCreate shows only rows
 * with F_IS_UPLOAD='0'. A long press uploads a worker by id, or deletes it through Worker.delete
 * together with its pending departure and its photo.
 */
package com.braroria.vehicle.activity.worker;

import com.braroria.vehicle.R;
import com.braroria.vehicle.impls.Worker;

import java.util.Map;

/**
 * 未上传从业人员: the workers not yet uploaded; a long press uploads or deletes one.
 */
public class WorkerNoUploadActivity extends WorkerUploadActivity {

	@Override
	protected boolean isUploaded() {
		return false;
	}

	@Override
	protected int[] menuItems() {
		return new int[] { R.id.menu_upload, R.id.menu_del };
	}

	@Override
	protected void upload(Map<String, String> row) {
		startUpload(5, row.get("F_WORKER_ID"));
	}

	@Override
	protected boolean delete(Map<String, String> row) {
		return Worker.delete(row.get("F_WORKER_ID"), row.get("F_CARD_ID"));
	}
}
