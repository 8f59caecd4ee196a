/*
 * Shows a paged list of vehicle take records from Take, filtered to uploaded or not-uploaded rows
 * by the is_upload extra, and lets the user query, open, edit, upload or delete them. Every reload
 * goes through MyOnRefreshListener: onNoticeBindList packs an operation flag and a row count into
 * a Bundle for MyListView, and onBindList works out the row window, reloads listTake from Take
 * with the current selection and refreshes the shared adapter. The query dialog rewrites
 * selection, and later reloads reuse it. Edit, upload and date picking run as child activities
 * whose results come back through onActivityResult; delete runs in an AsyncTask.
 */
package com.braroria.vehicle.activity.take;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.utils.MyApp;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyProgressDlg;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.ComActivity;
import com.braroria.vehicle.activity.DateTimeActivity;
import com.braroria.vehicle.impls.Take;
import com.braroria.widgets.MyListView;
import com.braroria.widgets.MyListView.OnUpdateListListener;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TakeListActivity extends Activity implements OnClickListener{
/*变量定义*/
	private final int REQ_CODE_UPDATE=1;//修改
	/**
	 * Request codes are matched in onActivityResult, and a result is acted on only when it comes
	 * back with RESULT_OK.
	 */
	private final int REQ_CODE_UPLOAD=2;//上传
	private final int REQ_CODE_DATE_MIN=3;//日期
	private final int REQ_CODE_DATE_MAX=4;//日期

	/* 菜单ID */
	private final int MENU_UPDATE = 2;// 修改信息
	/**
	 * Item IDs added in onCreateContextMenu and matched in onMenuItemSelected.
	 */
	private final int MENU_UPLOAD = 3;// 上传信息
	private final int MENU_DELETE = 4;// 删除信息
	/* 控件变量 */
	private TextView textViewMore = null;
	private TextView textViewTitle = null;
	private ImageButton imageButtonBack = null;
	/**
	 * Row map of the last long-pressed row, set by createListViewDialog and read by
	 * ListLongListener; it stays null until the first long press.
	 */
	private Map<String, String> currentItem=null;//当前选中行
	private AlertDialog listviewDlg = null;
	private View listViewLongClickView = null;
	private TextView textViewHeader = null;
	
	/* 车辆领取信息列表 */
	private MyListView listViewTake = null;
	
	/*查询对话框*/
	private AlertDialog queryDlg = null;
	private View queryView = null;
	private EditText editTextCarNum = null;
	private EditText editTextHost = null;
	private EditText editTextVin=null;
	private EditText editTextTakePerson = null;
	private EditText editTextTakeCardId = null;
	private EditText editTextStartDate = null;
	private EditText editTextEndDate = null;
	
	
	
	/* 其他变量 */
	private int startRowIndex = 0;// SQL开始行
	/**
	 * Row window passed to Take.getTakeList and recomputed by onBindList before each load;
	 * endRowIndex is set to sizes, not to offsets past startRowIndex, as load-more uses
	 * listTake.size() with LIST_PAGE_SIZE.
	 */
	private int endRowIndex = 0;// SQL终止行
	/**
	 * The same list object is held by adapterList, so onBindList edits it in place and then
	 * notifies the adapter; onDestroy sets it to null, which DelTakInfoTask checks.
	 */
	private List<Map<String, String>> listTake=null;//车辆领取列表数据源
	private MyListViewAdapter adapterList = null;// 车辆领取列表数据源适配器
	private MyOnRefreshListener listenerRefresh = null;// 加载更多监听器
	private Context curContext = null;// 当前上下文
	private Handler handlerList = null;// 线程通信句柄
	/* 类变量 */
	private Take take = null;// 车辆领取信息对象
	private String  selection="";//查询条件 
	/**
	 * defaultSelection is the upload-state filter fixed in init; selection always restarts from
	 * it, and getQuery appends AND clauses to it.
	 */
	private String  defaultSelection="";//默认查询条件 
	/**
	 * Passed to getTakeList with selection; this class only ever sets it to null, so every filter
	 * value is written into selection itself.
	 */
	private String[]  selectionArgs=null;

	
	
/*主函数*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		init();
	}

	/*程序被销毁时调用*/
	@Override
	protected void onDestroy() {
		take= null;
		listTake=null;
		adapterList=null;
		handlerList=null;
		selectionArgs=null;
		super.onDestroy();
	}
	
	
/*基础事件函数*/
	/*Activity回调函数*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Edit reloads as many rows as were loaded; upload reads the rownum extra (0 if absent) so
		// the reload fetches that many fewer rows.
		if( requestCode==REQ_CODE_UPDATE && RESULT_OK==resultCode){
			listenerRefresh.onNoticeBindList(MyConstant.LIST_EDIT);
		}else if(requestCode==REQ_CODE_UPLOAD && RESULT_OK==resultCode){
			int uploadRownum = data.getIntExtra("rownum", 0);
			listenerRefresh.onNoticeBindList(MyConstant.LIST_UPLOAD, uploadRownum);
		}else if( requestCode==REQ_CODE_DATE_MIN && RESULT_OK==resultCode){
			// Picked dates only fill the query dialog's fields; getQuery reads them when 确定 is
			// pressed.
			this.editTextStartDate.setText(data.getExtras().getString("date"));
		}else if( requestCode==REQ_CODE_DATE_MAX && RESULT_OK==resultCode){
			this.editTextEndDate.setText(data.getExtras().getString("date"));
		}
	}
	
	/*返回按钮调用函数*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
			// The result is set to cancelled before the default key handling closes the screen, so
			// the caller sees RESULT_CANCELED.
			this.setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}

	/* On Click事件函数 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.imageButtonBack) {// 返回键
			this.setResult(RESULT_CANCELED);
			this.finish();
		} else if (vId == R.id.textViewMore) {// 查询键
			queryDlg.show();
		} else if (vId == R.id.editTextStartDate) {// 开始日期键
			Intent intent = new Intent(this, DateTimeActivity.class);
			this.startActivityForResult(intent, REQ_CODE_DATE_MIN);
		} else if (vId == R.id.editTextEndDate) {// 结束日期键
			Intent intent = new Intent(this, DateTimeActivity.class);
			this.startActivityForResult(intent, REQ_CODE_DATE_MAX);
		}
	}
	
	

	/* 列表控件长按事件 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// List positions include one leading row ahead of the data, so position 1 maps to listTake
		// index 0; the long-click listener in init applies the same offset.
		int position = ((AdapterContextMenuInfo) menuInfo).position - 1;// 获取当前行号
		menu.setHeaderTitle(this.listTake.get(position).get("F_CAR_ID").toString());// 设置标题
		menu.add(Menu.NONE, MENU_UPLOAD, 0, "上传信息");
		menu.add(Menu.NONE, MENU_UPDATE, 1, "修改信息");
		menu.add(Menu.NONE, MENU_DELETE, 2, "删除信息");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/* 上下文菜单选中事件函数 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean ret = false;
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		// Key and upload flag are read back from the hidden textViewKey and textViewValue that
		// MyListViewAdapter.getView filled; an empty key skips every action and returns false.
		String key = ((TextView) info.targetView.findViewById(R.id.textViewKey)).getText().toString();
		if (key != null && key.length() > 0) {
			String strUploadFlag = "N";// 是否上传
			String upFlag = ((TextView) info.targetView.findViewById(R.id.textViewValue)).getText().toString();
			// Flag "1" becomes prefix "U", anything else "N"; listUpload prepends it to the key,
			// so flag "0" with key "123" sends "N123".
			if (upFlag.equals("1")) {
				strUploadFlag = "U";
			} else {
				strUploadFlag = "N";
			}
			switch (item.getItemId()) {
			case MENU_UPLOAD:// 上传信息
				this.listUpload(strUploadFlag, key);
				break;
			case MENU_UPDATE:// 修改信息
				this.listEdit(key);
				break;
			case MENU_DELETE:// 删除信息
				this.listDel(key);
				break;
			}
			ret = super.onMenuItemSelected(featureId, item);
		}
		return ret;
	}
	
	/* 加载全部控件 */
	private void setView() {
		// 设定窗口模式
		this.setContentView(R.layout.activity_take_list);
		// 生成布局文件对象
		textViewMore = (TextView) findViewById(R.id.textViewMore);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		textViewHeader = (TextView) this.findViewById(R.id.textViewHeader);
		listViewTake = (MyListView) this.findViewById(R.id.listViewTake);
		// 初始化查询对话框
		curContext = this;
		// queryView is inflated once and reused by the dialog, so typed criteria survive closing
		// it until 清空 resets them.
		queryView = LayoutInflater.from(curContext).inflate(R.layout.activity_take_query, null);
		editTextCarNum = (EditText) queryView.findViewById(R.id.editTextCarNum);
		editTextHost = (EditText) queryView.findViewById(R.id.editTextHost);
		editTextVin= (EditText) queryView.findViewById(R.id.editTextVin);
		editTextTakePerson = (EditText) queryView.findViewById(R.id.editTextTakePerson);
		editTextTakeCardId = (EditText) queryView.findViewById(R.id.editTextTakeCardId);
		editTextStartDate = (EditText) queryView.findViewById(R.id.editTextStartDate);
		editTextEndDate = (EditText) queryView.findViewById(R.id.editTextEndDate);
		createQueryDialog();
		// 生成点击菜单
		listViewLongClickView = LayoutInflater.from(curContext).inflate(R.layout.activity_undertake_list_click, null);
		// 设置具体控件
		this.textViewMore.setText("查询");
		this.textViewMore.setVisibility(View.VISIBLE);
		// 设置监听器
		this.imageButtonBack.setOnClickListener(this);// 返回键
		this.textViewMore.setOnClickListener(this);// 查询键
		editTextStartDate.setOnClickListener(this);// 点击事件
		editTextEndDate.setOnClickListener(this);// 点击事件
	}
	
	
	/*初始化功能函数*/
	private void init(){
		// 初始化变量
		Intent intent = this.getIntent();
		// Only the not-uploaded list gets long-press actions: up to MyApp.LIST_DIALOG_MIN_VERSION
		// through the system context menu, above it through the custom dialog from
		// createListViewDialog.
		boolean isUpload = intent.getExtras().getBoolean("is_upload");
		// 设置标题&加载事件&查询条件
		if (isUpload) {// 已上传
			textViewTitle.setText("已上传车辆领取记录");
			// 设置查询条件
			this.defaultSelection="F_TAKE_UPLOAD='1'";
		} else {// 未上传
			textViewTitle.setText("未上传车辆领取记录");
			// 设置查询条件
			this.defaultSelection="F_TAKE_UPLOAD='0'";
			
			// 设置长按监听
			if (Build.VERSION.SDK_INT <= MyApp.LIST_DIALOG_MIN_VERSION) {
				registerForContextMenu(listViewTake);
			} else {
				//动态生成长按事件
				listViewTake.setOnItemLongClickListener(new OnItemLongClickListener(){
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
						createListViewDialog(listTake.get(position-1));
						return true;
					}});
			}
		}
		selection=defaultSelection;
		// The list and Handler exist before setAdapter, and take is created before the first
		// LIST_REFRESH, because onBindList reads both.
		this.listTake = new ArrayList<Map<String, String>>();
		this.handlerList = new Handler();//创建Handler对象
		this.adapterList = new MyListViewAdapter(this,listTake);
		this.listenerRefresh = new MyOnRefreshListener();
		this.listViewTake.setAdapter(adapterList, handlerList);
		this.listViewTake.setonRefreshListener(listenerRefresh);
		this.listViewTake.setOnItemClickListener(new MyListItemOnClickListener());
		this.listViewTake.setFastScrollEnabled(true);// 快速滚动
		// 类初始化
		take = new Take();
		selectionArgs=null;
		//列表初始化
        listenerRefresh.onNoticeBindList(MyConstant.LIST_REFRESH);
	}
	
	/* 清空查询功能函数 */
	private void clearQureyDlg() {// 清空查询
		// Only fields and selection are reset; nothing reloads, so the list keeps the last query's
		// rows until 确定 is pressed.
		this.editTextCarNum.setText("");
		this.editTextHost.setText("");
		this.editTextVin.setText("");
		this.editTextTakePerson.setText("");
		this.editTextTakeCardId.setText("");
		this.editTextStartDate.setText("");
		this.editTextEndDate.setText("");
		//清空查询条件
		selection=defaultSelection;
	}

	/*获取查询条件*/
	private void getQuery() {
		// Each non-empty trimmed field appends one LIKE clause. In a MessageFormat pattern ''
		// yields one literal quote, and replace doubles any quote the user typed, so car number
		// AB'1 on the not-uploaded list gives F_TAKE_UPLOAD='0' AND F_CAR_ID LIKE '%AB''1%'.
		selection=defaultSelection;
		//拼接查询条件(单引号转义)
		if (this.editTextCarNum.getText().toString().trim().length() > 0) {
			selection=MessageFormat.format("{0} AND F_CAR_ID LIKE ''%{1}%''",selection,editTextCarNum.getText().toString().trim().replace("'", "''"));
		}
		if (this.editTextHost.getText().toString().trim().length() > 0) {
			selection=MessageFormat.format("{0} AND F_OWNER LIKE ''%{1}%''",selection,this.editTextHost.getText().toString().trim().replace("'", "''"));
		}
		if (this.editTextVin.getText().toString().trim().length() > 0) {
			selection=MessageFormat.format("{0} AND F_VIN LIKE ''%{1}%''",selection,this.editTextVin.getText().toString().trim().replace("'", "''"));
		}
		if (this.editTextTakePerson.getText().toString().trim().length() > 0) {
			selection=MessageFormat.format("{0} AND F_TAKE_NAME LIKE ''%{1}%''",selection,this.editTextTakePerson.getText().toString().trim().replace("'", "''"));
		}
		if (this.editTextTakeCardId.getText().toString().trim().length() > 0) {
			selection=MessageFormat.format("{0} AND F_TAKE_CARD_ID LIKE ''%{1}%''",selection,this.editTextTakeCardId.getText().toString().trim().replace("'", "''"));
		}
		// Dates pass through MyDateTime.toShort and get 000000 or 235959 appended, covering the
		// whole start and end days; both dates give a BETWEEN, one date gives an open bound.
		String startDate=MyDateTime.toShort(this.editTextStartDate.getText().toString().trim());
		String endDate=MyDateTime.toShort(this.editTextEndDate.getText().toString().trim());
		if (startDate.trim().length() > 0 && endDate.trim().length() > 0) {
			selection=MessageFormat.format("{0} AND (F_TAKE_TIME BETWEEN ''{1}000000'' AND ''{2}235959'')",selection,startDate,endDate);
		} else if (startDate.trim().length() > 0) {
			selection=MessageFormat.format("{0} AND F_TAKE_TIME>=''{1}000000''",selection,startDate);
		} else if (endDate.trim().length() > 0) {
			selection=MessageFormat.format("{0} AND F_TAKE_TIME<=''{1}235959''",selection,endDate);
		}
	}
	
	/* 构建长按动态列表 */
	private void createListViewDialog(Map<String, String> rowdata) {
		// A fresh dialog and menu view are built on every long press, and the row is stored in
		// currentItem before showing so ListLongListener acts on it.
		listviewDlg = new AlertDialog.Builder(this).create();
		listviewDlg.setTitle(rowdata.get("F_CAR_ID"));
		// 生成布局文件对象
		listViewLongClickView = LayoutInflater.from(curContext).inflate(R.layout.activity_undertake_list_click, null);
		TextView menu_upload = (TextView) listViewLongClickView.findViewById(R.id.menu_upload);//上传信息
		TextView menu_edit = (TextView) listViewLongClickView.findViewById(R.id.menu_edit);//修改信息
		TextView menu_del = (TextView) listViewLongClickView.findViewById(R.id.menu_del);//删除信息
		ListLongListener listener = new ListLongListener();
		menu_upload.setOnClickListener(listener);
		menu_edit.setOnClickListener(listener);
		menu_del.setOnClickListener(listener);
		listviewDlg.setView(listViewLongClickView, 0, 0, 0, 0);
		currentItem=rowdata;
		listviewDlg.show();
	}
	
	/* 列表上传操作 */
	private void listUpload(String upFlag, String key) {
		// ComActivity gets type 4 and the flag-prefixed key; its result returns under
		// REQ_CODE_UPLOAD.
		Intent intent = new Intent(this, ComActivity.class);
		intent.putExtra("type", 4);
		intent.putExtra("key", upFlag + key);
		this.startActivityForResult(intent, REQ_CODE_UPLOAD);
	}

	/* 列表修改操作 */
	private void listEdit(String key) {
		// is_details false opens TakeUpdateActivity for editing with a result expected, unlike the
		// item click, which passes true and expects none.
		Intent intent = new Intent(this, TakeUpdateActivity.class);
		intent.putExtra("reg_id", key);
		intent.putExtra("is_details", false);
		this.startActivityForResult(intent, REQ_CODE_UPDATE);
	}

	/* 列表删除操作 */
	private void listDel(final String key) {
		MyMsg.confirm(this, "确定要删除吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The task starts only after the user confirms, with the record key as its single
				// parameter.
				DelTakInfoTask task=new DelTakInfoTask(TakeListActivity.this);
				try {
					task.execute(key);
				} catch (Exception x) {
					MyLog.e("TakeListActivity->onMenuItemSelected()" + x.getMessage());
				}
			}});
	}
	
	
    
    /*创建查询对话框*/
	private void createQueryDialog(){
		queryDlg = new AlertDialog.Builder(this).create();
		queryDlg.setTitle("车辆领取信息查询");
		queryDlg.setView(queryView, 0, 0, 0, 0);
		// 取消按钮
		queryDlg.setButton("取消", new DialogInterface.OnClickListener() {
			// 设置单击事件监听器
			@Override
			public void onClick(DialogInterface dialog, int which) {
				controlDialog(dialog, true);
			}
		});
		// 确定按钮
		queryDlg.setButton2("确定", new DialogInterface.OnClickListener() {
			// 设置单击事件监听器
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The selection is rebuilt before the reload so onBindList uses the new filter.
				getQuery();
				// LIST_QUERY reloads the first 50 rows that match the new selection.
				listenerRefresh.onNoticeBindList(MyConstant.LIST_QUERY);
				controlDialog(dialog, true);
			}
		});
		// 清空按钮
		queryDlg.setButton3("清空", new DialogInterface.OnClickListener() {
			// 设置单击事件监听器
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearQureyDlg();
				// Passing false keeps the dialog on screen after clearing so new criteria can be
				// entered.
				controlDialog(dialog, false);
			}
		});
	}
	
	/* 界面控制：通过反射设置mShowing，控制按钮点击后对话框是否关闭 */
	private void controlDialog(DialogInterface dialog, boolean flag) {
		try {
			// Reflection writes mShowing on the dialog's superclass. Set to false before the
			// button's own dismissal, it makes the dialog act as already closed, so it stays
			// visible; true lets 取消 and 确定 close it. Any reflection failure only prints the stack
			// trace.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, flag);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
	
	/*自定义异步删除事件*/
	class DelTakInfoTask extends AsyncTask<String, Void, Void> {
		private Context context = null;// 自定义的上下文
		private MyProgressDlg progress = null;// 进度条
		/**
		 * Written in doInBackground and read in onPostExecute afterwards; it stays false if
		 * deleteTakeInfo throws, which leads to the failure toast.
		 */
		private boolean taskRet=false;//返回值
		
		public DelTakInfoTask(Context context) {
			this.context = context;
			// Created with an empty message; onPreExecute sets the text before showing it.
			progress = new MyProgressDlg(this.context, "");
		}

		@Override
		protected void onPreExecute() {
			progress.setMessage("正在删除车辆领取信息...");
			progress.show();
        }
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				// params[0] is the key passed by listDel.
				taskRet=take.deleteTakeInfo(params[0]);
			} catch (Exception x) {
				MyLog.e("TakeListActivity->doInBackground()" + x.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
	        // This runs on the UI thread. Once onDestroy has run, the list and the dialog's window
	        // are gone, so nothing is shown.
	        if (listTake == null) {
	        	return;
	        }
	        // A successful delete reloads one row fewer (LIST_DELETE), and the progress dialog is closed
	        // on both paths.
	        if(taskRet){
	        	listenerRefresh.onNoticeBindList(MyConstant.LIST_DELETE);
	        	progress.close();
				progress=null;
				MyMsg.toastSC(context, "删除成功");
	        }else{
	        	progress.close();
				progress=null;
				MyMsg.toastSC(context, "删除失败");
	        }
	    }
	}
	
	/*自定义长点击事件函数*/
	public class ListLongListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (currentItem==null) {
				Toast.makeText(curContext,"错误代码 101",Toast.LENGTH_LONG).show();
			} else {
				// Uses the row map's F_REG_ID and F_IS_UPLOAD, the fields the adapter puts into
				// textViewKey and textViewValue, so both menu paths send the same key and flag.
				String key = currentItem.get("F_REG_ID");
				String strUploadFlag = currentItem.get("F_IS_UPLOAD");
				if ("1".equals(strUploadFlag)) {
					strUploadFlag = "U";
				} else { 
					strUploadFlag = "N";
				}
				switch (v.getId()) {
				case R.id.menu_upload:
					TakeListActivity.this.listUpload(strUploadFlag, key);
					break;
				case R.id.menu_edit:
					TakeListActivity.this.listEdit(key);
					break;
				case R.id.menu_del:
					TakeListActivity.this.listDel(key);
					break;
				}
				// The menu dialog closes after any action starts; listDel's confirmation is a
				// separate dialog.
				listviewDlg.hide();
				listviewDlg.dismiss();
			}
		}
	}
	
	
	/* 自定义异步列表OnItemClick事件函数 */
	private final class MyListItemOnClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Taps that MyClickUtils reports as a fast double click are dropped; the details
			// screen opens with no result expected, and the clicked row's offset is restored
			// afterwards.
			if (!MyClickUtils.isFastDoubleClick()) {
				Intent intent = new Intent(curContext, TakeUpdateActivity.class);
				intent.putExtra("reg_id", ((TextView) view.findViewById(R.id.textViewKey)).getText());
				intent.putExtra("is_details", true);
				startActivity(intent);
				listViewTake.setSelectionFromTop(position, view.getTop());
			}
		}
	}

	
	/*自定义异步列表适配器*/
	private final class MyListViewAdapter extends BaseAdapter {
		private Context context = null;
		private List<Map<String, String>> data = null;

		public MyListViewAdapter(Context cont, List<Map<String, String>> list) {
			this.context = cont;
			this.data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is ignored and a new row is inflated on each call; the hidden textViewKey
		 * and textViewValue carry F_REG_ID and F_IS_UPLOAD for the menu handlers.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 生成布局文件对象
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_default, null);
			
			//获取控件
			LinearLayout linearlayoutIcon = (LinearLayout) convertView.findViewById(R.id.linearlayoutIcon);
			ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
			TextView textViewTitleLeft = (TextView) convertView.findViewById(R.id.textViewTitleLeft);
			TextView textViewTitleRigh = (TextView) convertView.findViewById(R.id.textViewTitleRigh);
			TextView textViewBodyLeft = (TextView) convertView.findViewById(R.id.textViewBodyLeft);
			TextView textViewBodyRight = (TextView) convertView.findViewById(R.id.textViewBodyRight);
			TextView textViewKey = (TextView) convertView.findViewById(R.id.textViewKey);
			TextView textViewValue = (TextView) convertView.findViewById(R.id.textViewValue);
			
			//样式调整
			imageViewIcon.setImageResource(R.drawable.home_info_receive);
			linearlayoutIcon.setVisibility(View.GONE);
			
			// A binding failure is logged and the row is still returned with whatever text was
			// already set.
			try {
				String key = data.get(position).get("F_REG_ID");// key
				String carId = data.get(position).get("F_CAR_ID");
				String takeName = data.get(position).get("F_TAKE_NAME");
				String takeTime = data.get(position).get("F_TAKE_TIME");
				String uploadFlag = data.get(position).get("F_IS_UPLOAD");
				textViewTitleLeft.setText(carId);
				textViewTitleRigh.setText(MyDateTime.toLong(takeTime));
				textViewBodyLeft.setText("取车人：" + takeName);
				textViewBodyRight.setText("");
				textViewKey.setText(key);
				textViewValue.setText(uploadFlag);
			} catch (Exception e) {
				MyLog.e("MyListViewAdapter->getView()" + e.getMessage());
			}
			return convertView;
		}
	}
	
	/* 自定义异步加载更多监听器 */
	private final class MyOnRefreshListener implements OnUpdateListListener {
		/* 通知线程刷新列表 */
		public void onNoticeBindList(int operFlag) {
			// Plain flags carry rownum 0; among the flags onBindList handles, only LIST_UPLOAD
			// reads it.
			this.onNoticeBindList(operFlag, 0);
		}

		/* 通知线程刷新列表(按上传数目进行) */
		public void onNoticeBindList(int operFlag, int rownum) {
			// The progress indicator starts here and is closed in onBindList's finally block.
			listViewTake.startProgressDialog();// 启动进度条
			Bundle dataBundle = new Bundle();
			dataBundle.putInt("operFlag", operFlag);
			dataBundle.putInt("rownum", rownum);
			listViewTake.bindList(dataBundle);
		}

		/* 刷新 */
		@Override
		public void onRefresh() {
			listenerRefresh.onNoticeBindList(MyConstant.LIST_REFRESH);
		}

		/* 加载更多 */
		@Override
		public void onLoadMore() {
			listenerRefresh.onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}

		/* 绑定列表数据 */
		@Override
		public void onBindList(int operFlag, int rownum) {
			// With 30 rows loaded: refresh and query ask from 0 for LIST_PAGE_SIZE, load-more from
			// 30 for LIST_PAGE_SIZE, edit from 0 for 30, delete from 0 for 29, and upload with
			// rownum 3 from 0 for 27. LIST_ADD asks for LIST_PAGE_SIZE while fewer rows are
			// loaded, else one more than loaded. Every flag but load-more clears the list first.
			try {
				// 根据不同的动作确定开始行和结束行
				if (MyConstant.LIST_REFRESH == operFlag) {// 刷新
					startRowIndex = 0;
					endRowIndex = MyConstant.LIST_PAGE_SIZE;
					listTake.clear();
				} else if (MyConstant.LIST_LOAD_MORE == operFlag) {// 加载更多
					startRowIndex = listTake.size();
					endRowIndex = MyConstant.LIST_PAGE_SIZE;
				} else if (MyConstant.LIST_ADD == operFlag) {
					startRowIndex = 0;
					endRowIndex = (listTake.size() < MyConstant.LIST_PAGE_SIZE ? MyConstant.LIST_PAGE_SIZE : listTake.size() + 1);
					listTake.clear();
				} else if (MyConstant.LIST_EDIT == operFlag) {// 修改
					startRowIndex = 0;
					endRowIndex = listTake.size();
					listTake.clear();
				} else if (MyConstant.LIST_DELETE == operFlag) {// 删除
					startRowIndex = 0;
					endRowIndex = listTake.size() - 1;
					listTake.clear();
				} else if (MyConstant.LIST_QUERY == operFlag) {// 查询
					startRowIndex = 0;
					endRowIndex = MyConstant.LIST_PAGE_SIZE;
					listTake.clear();
				} else if (MyConstant.LIST_UPLOAD == operFlag) {// 上传
					startRowIndex = 0;
					endRowIndex = listTake.size() - rownum;
					listTake.clear();
				}
				// 获取参数
				List<Map<String, String>> listData = take.getTakeList(selection, selectionArgs, startRowIndex, endRowIndex);
				// A null or empty result leaves listTake cleared or unchanged, and the header
				// count still updates.
				if (listData != null && listData.size() > 0) {
					if (MyConstant.LIST_LOAD_MORE == operFlag) {
						for(Map<String, String> row:listData){
							listTake.add(row);
						}
					} else {
						listTake.addAll(listData);
					}
				}
				// 更新适配器
				textViewHeader.setText("当前共计：" + listTake.size() + "条记录");
				adapterList.notifyDataSetChanged();
				listViewTake.onRefreshComplete();
				// Only refresh and query scroll back to the top; edit, delete, upload and
				// load-more keep the position.
				if (MyConstant.LIST_REFRESH == operFlag || MyConstant.LIST_QUERY == operFlag) {
					listViewTake.setSelectionFromTop(0, 0);
				}
			} finally {
				// The finally block closes the progress indicator even when getTakeList or the
				// flag handling throws.
				listViewTake.finishProgressDialog();// 关闭进度条
			}
		}
	}
}
