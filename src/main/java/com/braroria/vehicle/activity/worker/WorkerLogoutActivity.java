/*
 * Lists departures queued in T_LEAVE joined to their worker's name, and lets the user register a
 * new one through a dialog form that is built once in onCreate and then reused. Tapping the card
 * field opens CardIdActivity, and its result is looked up in T_WORKER to fill the name. Tapping
 * the date field opens DateTimeActivity. Confirming calls register, which needs both a name and a
 * date before Worker.leave writes the departure and the list is refreshed. A long press uploads a
 * row by its card number.
 */
package com.braroria.vehicle.activity.worker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyMsg;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.CardIdActivity;
import com.braroria.vehicle.activity.DateTimeActivity;
import com.braroria.vehicle.activity.RecordListActivity;
import com.braroria.vehicle.impls.Worker;

import java.util.List;
import java.util.Map;

/**
 * 离职登记: the departures waiting for upload (T_LEAVE); "登记" registers one for a worker found by
 * card number, and a long press uploads one.
 */
public class WorkerLogoutActivity extends RecordListActivity {
	private static final int REQ_CODE_CARDID = 3;
	private static final int REQ_CODE_DATE = 4;

	/**
	 * The dialog's content view is inflated once, and every field read and write goes through it,
	 * so entries survive between showings of the dialog.
	 */
	private View form = null;
	private AlertDialog formDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init("离职登记", null, 0, true);
		TextView add = (TextView) findViewById(R.id.textViewMore);
		add.setText("登记");
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(this);
		// It is inflated with no parent because the AlertDialog, not the activity layout, hosts
		// it.
		form = getLayoutInflater().inflate(R.layout.activity_worker_logout, null);
		form.findViewById(R.id.etCardId).setOnClickListener(this);
		form.findViewById(R.id.etLogoutDate).setOnClickListener(this);
		formDlg = new AlertDialog.Builder(this).setTitle("离职登记").setView(form)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						register();
					}
				}).setNegativeButton("取消", null).create();
	}

	private EditText field(int id) {
		return (EditText) form.findViewById(id);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textViewMore) {
			formDlg.show();
		} else if (v.getId() == R.id.etCardId) {
			// The current card text is passed as "cardid" so CardIdActivity can start from it.
			startActivityForResult(new Intent(this, CardIdActivity.class).putExtra("cardid", field(R.id.etCardId).getText()
					.toString()), REQ_CODE_CARDID);
		} else if (v.getId() == R.id.etLogoutDate) {
			startActivityForResult(new Intent(this, DateTimeActivity.class), REQ_CODE_DATE);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one returning no data, leaves the form untouched.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQ_CODE_DATE) {
			field(R.id.etLogoutDate).setText(data.getStringExtra("date"));
		} else if (requestCode == REQ_CODE_CARDID) {
			String cardId = data.getStringExtra("cardid");
			field(R.id.etCardId).setText(cardId);
			// The name is cleared before the lookup, so a name left from an earlier card cannot
			// pass register's check when the new card is not found.
			field(R.id.etName).setText("");
			// At most one worker row is read for the card number, with "1" as the limit.
			List<Map<String, String>> list = Worker.query("T_WORKER", new String[] { "F_NAME", "F_IS_LEAVE" }, "F_CARD_ID=?",
					new String[] { cardId }, null, "1");
			if (list == null || list.size() == 0) {
				MyMsg.info(this, "没有该证件号码的从业人员");
			} else if ("1".equals(list.get(0).get("F_IS_LEAVE"))) {
				MyMsg.info(this, list.get(0).get("F_NAME") + "已登记离职");
			} else {
				field(R.id.etName).setText(list.get(0).get("F_NAME"));
			}
		}
	}

	private void register() {
		// The picked date is converted by MyDateTime.toShort, and an empty result means no date
		// was chosen.
		String date = MyDateTime.toShort(field(R.id.etLogoutDate).getText().toString());
		// An empty name means no worker still at work was found for this card, because only that
		// case in onActivityResult fills it.
		if (field(R.id.etName).getText().length() == 0) {
			MyMsg.info(this, "请选择在职人员的证件号码");
		} else if (date.length() == 0) {
			MyMsg.info(this, "请选择离职日期");
		} else if (Worker.leave(field(R.id.etCardId).getText().toString(), date)) {
			// The form is emptied only on success, so after a failure the entries stay for another
			// try.
			field(R.id.etCardId).setText("");
			field(R.id.etName).setText("");
			field(R.id.etLogoutDate).setText("");
			MyMsg.toastSC(this, "登记成功");
			onRefresh();
		} else {
			MyMsg.info(this, "登记失败");
		}
	}

	@Override
	protected List<Map<String, String>> load(String selection, String[] selectionArgs, int start, int count) {
		// The LEFT JOIN keeps a departure even when its worker row is gone, in which case F_NAME
		// is null. The card column is aliased so rows carry it as F_CARD_ID. The limit string is
		// "start,count", so start 20 and count 10 give "20,10", read newest date first.
		return Worker.query("T_LEAVE L LEFT JOIN T_WORKER W ON L.F_CARD_ID=W.F_CARD_ID", new String[] {
				"L.F_CARD_ID AS F_CARD_ID", "F_DATE", "F_NAME" }, selection, selectionArgs, "F_DATE DESC", start + "," + count);
	}

	@Override
	protected void bindRow(Map<String, String> row, TextView titleLeft, TextView titleRight, TextView bodyLeft, TextView bodyRight) {
		titleLeft.setText(row.get("F_NAME"));
		titleRight.setText("离职：" + MyDateTime.toLong(row.get("F_DATE")));
		bodyLeft.setText("证件号码：" + row.get("F_CARD_ID"));
	}

	@Override
	protected String rowTitle(Map<String, String> row) {
		return row.get("F_NAME");
	}

	@Override
	protected int[] menuItems() {
		return new int[] { R.id.menu_upload };
	}

	@Override
	protected void upload(Map<String, String> row) {
		// The row's card number is handed on as the upload key.
		startUpload(6, row.get("F_CARD_ID"));
	}
}
