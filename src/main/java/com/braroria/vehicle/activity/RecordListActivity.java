/*
 * Base screen for lists of records, built on MyListView. A subclass calls init from its onCreate,
 * supplies rows through load, draws them through bindRow, and may override the query, menu and
 * action hooks. Every change (refresh, load more, query, return from edit, successful upload,
 * delete) goes through reload and ends in onBindList, which loads with the current selection and
 * arguments and rebuilds rows. selection and selectionArgs carry the query dialog's filter between
 * reloads, and defaultSelection is what the clear button restores.
 */
package com.braroria.vehicle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyMsg;
import com.braroria.vehicle.R;
import com.braroria.widgets.MyListView;
import com.braroria.widgets.MyListView.OnUpdateListListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 记录列表: records shown as TakeListActivity shows the pick-ups, a page at a time with a pull-down
 * refresh, a load-more footer and a query dialog. Where the records are not yet uploaded, a long
 * press offers upload, edit and delete. Subclasses give the rows and the actions.
 */
public abstract class RecordListActivity extends Activity implements OnClickListener, OnUpdateListListener {
	/**
	 * An edit return always reloads; an upload reloads only on RESULT_OK.
	 */
	protected static final int REQ_CODE_EDIT = 1;
	protected static final int REQ_CODE_UPLOAD = 2;

	private MyListView listView = null;
	private TextView textViewHeader = null;
	/**
	 * Backs the adapter; onBindList clears and refills it and never replaces it.
	 */
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private BaseAdapter adapter = null;
	private AlertDialog queryDlg = null;
	/**
	 * Inflated once in createQueryDialog, where subclasses read its fields in query, like and
	 * clearQuery; null when init gets no query layout.
	 */
	protected View queryView = null;
	/**
	 * Never changes after init; each query builds on it and the clear button restores it.
	 */
	private String defaultSelection = null;
	private String selection = null;
	/**
	 * Null until a query sets arguments, and again after the clear button.
	 */
	private String[] selectionArgs = null;

	/**
	 * @param selection the records shown before any query
	 * @param queryLayout the query dialog's layout, 0 for none
	 * @param menu whether a long press offers upload, edit and delete
	 */
	protected void init(String title, String selection, int queryLayout, boolean menu) {
		setContentView(R.layout.activity_take_list);
		((TextView) findViewById(R.id.textViewTitle)).setText(title);
		findViewById(R.id.imageButtonBack).setOnClickListener(this);
		textViewHeader = (TextView) findViewById(R.id.textViewHeader);
		listView = (MyListView) findViewById(R.id.listViewTake);
		this.defaultSelection = selection;
		this.selection = selection;
		if (queryLayout != 0) {
			// The query button reuses textViewMore and gets its listener only here, so onClick
			// reaches queryDlg.show only when the dialog exists.
			createQueryDialog(queryLayout);
			TextView textViewMore = (TextView) findViewById(R.id.textViewMore);
			textViewMore.setText("查询");
			textViewMore.setVisibility(View.VISIBLE);
			textViewMore.setOnClickListener(this);
		}
		adapter = new RowAdapter();
		// The Handler made here is bound to the UI thread's looper.
		listView.setAdapter(adapter, new Handler());
		listView.setonRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row comes first, so row i is at position i+1.
				if (!MyClickUtils.isFastDoubleClick()) {
					// Taps within a second of the last accepted one are dropped through the shared
					// MyClickUtils timestamp.
					onRowClick(rows.get(position - 1));
				}
			}
		});
		if (menu) {
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Returning true consumes the long press, so no click follows it.
					showMenu(rows.get(position - 1));
					return true;
				}
			});
		}
		// The first page loads as soon as init runs.
		reload(MyConstant.LIST_REFRESH);
	}

	/**
	 * count rows from start; null on failure.
	 */
	protected abstract List<Map<String, String>> load(String selection, String[] selectionArgs, int start, int count);

	protected abstract void bindRow(Map<String, String> row, TextView titleLeft, TextView titleRight, TextView bodyLeft,
			TextView bodyRight);

	/**
	 * The long-press menu's title.
	 */
	protected String rowTitle(Map<String, String> row) {
		return "";
	}

	/**
	 * The long-press menu's items that this list offers.
	 */
	protected int[] menuItems() {
		// A subclass returns a subset to drop items; showMenu hides all three before showing
		// these.
		return new int[] { R.id.menu_upload, R.id.menu_edit, R.id.menu_del };
	}

	/**
	 * The default selection with the query dialog's conditions, their values added to args.
	 */
	protected String query(String selection, List<String> args) {
		// The base adds nothing; a subclass chains like calls, e.g. like(like(s, args, "A", f1),
		// args, "B", f2).
		return selection;
	}

	/**
	 * Adds "column LIKE %text%" to the selection when the field has text.
	 */
	protected String like(String selection, List<String> args, String column, int fieldId) {
		String text = ((TextView) queryView.findViewById(fieldId)).getText().toString().trim();
		if (text.length() == 0) {
			return selection;
		}
		// E.g. "ab" in the field adds "%ab%" to args and " AND column LIKE ?" to the selection, so
		// the selection must already hold a condition.
		args.add("%" + text + "%");
		return selection + " AND " + column + " LIKE ?";
	}

	protected void clearQuery() {
	}

	protected void onRowClick(Map<String, String> row) {
	}

	protected void upload(Map<String, String> row) {
	}

	protected void edit(Map<String, String> row) {
	}

	/**
	 * @return true when the record is deleted
	 */
	protected boolean delete(Map<String, String> row) {
		// The base deletes nothing, so the confirm dialog reports failure unless a subclass
		// overrides this.
		return false;
	}

	/**
	 * Uploads one record through ComActivity; the list reloads without it.
	 */
	protected void startUpload(int type, String key) {
		Intent intent = new Intent(this, ComActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("key", key);
		// onActivityResult reloads only when ComActivity returns RESULT_OK, which it sets on a
		// state 1 message.
		startActivityForResult(intent, REQ_CODE_UPLOAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CODE_UPLOAD && resultCode == RESULT_OK) {
			reload(MyConstant.LIST_UPLOAD);
		} else if (requestCode == REQ_CODE_EDIT) {
			// Any return from an edit reloads, canceled or not, keeping as many rows as were
			// shown.
			reload(MyConstant.LIST_EDIT);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageButtonBack) {
			finish();
		} else if (v.getId() == R.id.textViewMore) {
			queryDlg.show();
		}
	}

	private void createQueryDialog(int queryLayout) {
		queryView = LayoutInflater.from(this).inflate(queryLayout, null);
		queryDlg = new AlertDialog.Builder(this).setTitle("查询").setView(queryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<String> args = new ArrayList<String>();
						// Always starts from defaultSelection, so a new query replaces the last
						// instead of adding to it.
						selection = query(defaultSelection, args);
						selectionArgs = args.toArray(new String[0]);
						reload(MyConstant.LIST_QUERY);
					}
				}).setNeutralButton("清空", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The subclass empties its fields, and then the filter falls back to the
						// default.
						clearQuery();
						selection = defaultSelection;
						selectionArgs = null;
						reload(MyConstant.LIST_QUERY);
					}
				}).setNegativeButton("取消", null).create();
	}

	private void showMenu(final Map<String, String> row) {
		// A new dialog for each long press; the listener dismisses it before acting.
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(rowTitle(row)).create();
		View view = LayoutInflater.from(this).inflate(R.layout.activity_undertake_list_click, null);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (v.getId() == R.id.menu_upload) {
					upload(row);
				} else if (v.getId() == R.id.menu_edit) {
					edit(row);
				} else {
					// Any view that is neither the upload nor the edit item is the delete item.
					confirmDelete(row);
				}
			}
		};
		// The layout is shared, so all three items are hidden first and then menuItems shows and
		// wires only its own.
		for (int id : new int[] { R.id.menu_upload, R.id.menu_edit, R.id.menu_del }) {
			view.findViewById(id).setVisibility(View.GONE);
		}
		for (int id : menuItems()) {
			view.findViewById(id).setVisibility(View.VISIBLE);
			view.findViewById(id).setOnClickListener(listener);
		}
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	private void confirmDelete(final Map<String, String> row) {
		MyMsg.confirm(this, "确定要删除吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (delete(row)) {
					// LIST_DELETE refills as many rows as were shown, so the list keeps its
					// length.
					reload(MyConstant.LIST_DELETE);
					MyMsg.toastSC(RecordListActivity.this, "删除成功");
				} else {
					MyMsg.toastSC(RecordListActivity.this, "删除失败");
				}
			}
		});
	}

	private void reload(int operFlag) {
		// onBindList's finally closes this progress dialog.
		listView.startProgressDialog();
		Bundle data = new Bundle();
		data.putInt("operFlag", operFlag);
		listView.bindList(data);
	}

	@Override
	public void onRefresh() {
		reload(MyConstant.LIST_REFRESH);
	}

	@Override
	public void onLoadMore() {
		reload(MyConstant.LIST_LOAD_MORE);
	}

	/**
	 * Load more adds the next page; anything else reloads from the top at least a page, or as many
	 * rows as were shown.
	 */
	@Override
	public void onBindList(int operFlag, int rownum) {
		try {
			int start = 0;
			// E.g. with 45 rows shown and a page size of 20: load more reads 20 from row 45,
			// refresh and query read 20 from row 0, and edit, upload and delete read 45 from row
			// 0.
			int count = Math.max(rows.size(), MyConstant.LIST_PAGE_SIZE);
			if (operFlag == MyConstant.LIST_LOAD_MORE) {
				start = rows.size();
				count = MyConstant.LIST_PAGE_SIZE;
			} else if (operFlag == MyConstant.LIST_REFRESH || operFlag == MyConstant.LIST_QUERY) {
				count = MyConstant.LIST_PAGE_SIZE;
			}
			List<Map<String, String>> data = load(selection, selectionArgs, start, count);
			// The old rows are dropped only after load returns, so a load that throws leaves the
			// list as it was.
			if (operFlag != MyConstant.LIST_LOAD_MORE) {
				rows.clear();
			}
			// A null from load empties the list on a reload and leaves it unchanged on load more.
			if (data != null) {
				rows.addAll(data);
			}
			textViewHeader.setText("当前共计：" + rows.size() + "条记录");
			adapter.notifyDataSetChanged();
			// Ends the pull-down state; the finally closes the progress dialog even when load
			// throws.
			listView.onRefreshComplete();
		} finally {
			listView.finishProgressDialog();
		}
	}

	private final class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, not record keys.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated every time and convertView is ignored; the icon column is
			// hidden for every record.
			View view = LayoutInflater.from(RecordListActivity.this).inflate(R.layout.list_item_default, null);
			view.findViewById(R.id.linearlayoutIcon).setVisibility(View.GONE);
			bindRow(rows.get(position), (TextView) view.findViewById(R.id.textViewTitleLeft),
					(TextView) view.findViewById(R.id.textViewTitleRigh), (TextView) view.findViewById(R.id.textViewBodyLeft),
					(TextView) view.findViewById(R.id.textViewBodyRight));
			return view;
		}
	}
}
