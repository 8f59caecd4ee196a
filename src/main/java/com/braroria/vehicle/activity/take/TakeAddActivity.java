/*
 * Collects the identity of the person taking a registered vehicle and saves it as a take record.
 * The form has two ViewPager pages: a card page and a person page. onCreate runs setView, which
 * inflates both pages and binds their fields, and then init, which resets the fields and reads the
 * registration id. Tapping a picker field opens a dictionary, date, region, card-number, reader or
 * recognition screen under its own request code, and onActivityResult writes the returned value
 * back into the matching field. The local/foreign radio group chooses which person layout and card
 * fields are shown, and every switch clears the form. Saving validates the card page and then the
 * person page for the current mode before AddTakeTask sends the form through take. GetSendInfoTask
 * can fill the form from the sender record stored under the same regId.
 */
package com.braroria.vehicle.activity.take;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braroria.utils.AESUtil;
import com.braroria.utils.AppUtil;
import com.braroria.utils.MD5Utils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MyText;
import com.braroria.utils.ReconizeCardUtil;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.CardIdActivity;
import com.braroria.vehicle.activity.DateTimeActivity;
import com.braroria.vehicle.activity.DicListActivity;
import com.braroria.vehicle.activity.RegionListActivity;
import com.braroria.vehicle.impls.Settings;
import com.braroria.vehicle.impls.Take;
import com.braroria.vehicle.models.ExchangeInfo;
import com.braroria.vehicle.models.IDCard;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加车辆领取的Activity
 */
public class TakeAddActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private ImageButton imageButtonBack;// Action Bar中的返回按钮
	private TextView textViewMore;// Action Bar中的保存按钮
	private TextView textViewTitle;// Action Bar中的标题
	/**
	 * setView assigns this twice, first from the activity layout and then from the person page,
	 * and the person page's copy is the one kept. scrollViewForeign is handled the same way.
	 */
	private ScrollView scrollViewLocal;// 本地人布局
	private ScrollView scrollViewForeign;// 外国人布局

	/**
	 * Used only in setView, to inflate the two pager pages.
	 */
	private LayoutInflater pagerInflater;// ViewPager显示的view
	/**
	 * Holds the inflated pages in the order card page, then person page, so VIEW_CARD and
	 * VIEW_PERSON index into it. The adapter reads this list directly, and onDestroy clears it.
	 */
	private List<View> viewList;// ViewPager的List
	private ViewPagerAdapter pagerAdapter;// ViewPagerAdapter
	private ViewPager viewPager;// ViewPager
	
	/**
	 * These page indices must match the order in which setView adds pages to viewList, because
	 * PagerChangeListener and the check methods rely on them.
	 */
	private static final int VIEW_CARD = 0;// 卡号界面
	private static final int VIEW_PERSON = 1;// 个人信息界面

	/**
	 * The card tab's label and its companion view are marked selected or unselected together by
	 * setTabItemState.
	 */
	private TextView textViewCard = null;// 卡号界面标签
	private View viewCard = null;
	private TextView textViewPerson = null;// 个人信息界面标签
	private View viewPerson = null;
	
	/**
	 * Each picker launch uses one of these codes, and onActivityResult picks its branch by
	 * comparing against them, so the values must stay distinct. They currently run from 1 to 16.
	 */
	private final int REQ_CODE_CARD_TYPE = 1;
	private final int REQ_CODE_VISA_TYPE = 2;
	private final int REQ_CODE_CARDID = 3;
	private final int REQ_CODE_READER = 4;
	private final int REQ_CODE_LOCAL_SEX = 5;
	private final int REQ_CODE_LOCAL_NATION = 6;
	private final int REQ_CODE_LOCAL_BIRTHDAY = 7;
	private final int REQ_CODE_LOCAL_REGION = 8;
	private final int REQ_CODE_FOREIGN_COUNTRY = 9;
	private final int REQ_CODE_FOREIGN_SEX = 10;
	private final int REQ_CODE_FOREIGN_BIRTHDAY = 11;
	private final int REQ_CODE_ENTRY_DATE = 12;
	private final int REQ_CODE_ENTRY_PORT = 13;
	private final int REQ_CODE_STAY_DATE = 14;
	private final int REQ_CODE_STAY_REASON = 15;
	private final int REQ_CODE_CI = 16;

	private RadioGroup radioGroupPersonType = null;// 是本地人还是外国人的RadioGroup
	private RadioButton radioLocal = null;// 本地人
	private RadioButton radioForeign = null;// 外国人
	// 通用信息
	private EditText editTextCardType = null;// 证件类型
	/**
	 * This field is made non-focusable in local mode when the card type code is 11 or 72. A tap
	 * then reaches onClick, which opens CardIdActivity instead of the keyboard.
	 */
	private EditText editTextCardId = null;// 证件号码
	/**
	 * The visa type and visa number fields are shown only in foreign mode. The visa number is also
	 * hidden when the visa type code is M.
	 */
	private EditText editTextVisaType = null;// 签证类型
	private EditText editTextVisaId = null;// 签证号码
	/**
	 * Shown only in local mode. It launches an external card reader whose JSON result is handled
	 * under REQ_CODE_READER.
	 */
	private Button buttonReader = null;// 读卡按钮
	private Button buttonRecognizeReader = null;// 身份证识别接口按钮
	/**
	 * Fills the form from the sender record through GetSendInfoTask.
	 */
	private Button buttonSame = null;// 和送车人信息相同按钮
	// 本地人信息
	private EditText editTextLname = null;// 姓名
	private EditText editTextLsex = null;// 性别
	private EditText editTextLnation = null;// 民族
	private EditText editTextLbirthday = null;// 出生日期
	private EditText editTextLregion = null;// 户籍所在地
	private EditText editTextLaddress = null;// 户籍详址
	private EditText editTextLtel = null;// 电话
	// 外国人信息
	private EditText editTextFsurname = null;// 英文姓
	private EditText editTextFname = null;// 英文名
	private EditText editTextFnation = null;// 国籍
	private EditText editTextFsex = null;// 性别
	private EditText editTextFbirthday = null;// 出生日期
	private EditText editTextFentryDate = null;// 入境日期
	private EditText editTextFport = null;// 入境口岸
	private EditText editTextFstayDate = null;// 在华停留期至
	private EditText editTextFstayReason = null;// 在华停留事由
	private EditText editTextFtel = null;// 电话

	/**
	 * Created in init and shared by both background tasks and by the region-name lookups in
	 * onActivityResult. onDestroy sets it to null.
	 */
	private Take take = null;// 本组件后台处理类
	
	/**
	 * Read from the launching Intent's "regId" extra in init. It is sent with the saved record and
	 * used as the key when looking up the sender.
	 */
	private String regId = "";// 车辆登记ID

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setView must run before init, because init's clear methods write into the views that
		// setView binds.
		super.onCreate(savedInstanceState);

		// 初始化View
		this.setView();

		// 初始化业务数据
		this.init();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Drops the page list, the adapter and the take instance before the framework tears down
		// the activity.
		if (viewList != null) {
			viewList.clear();
			viewList = null;
		}
		pagerAdapter = null;
		take = null;
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch requires RESULT_OK, so a cancelled picker leaves all fields unchanged.
		// Dictionary pickers return their text under "value", and date pickers return theirs under
		// "date".
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CODE_CARD_TYPE && resultCode == RESULT_OK) {
			// 证件类型
			String strCardType = data.getExtras().getString("value");
			editTextCardType.setText(strCardType);
			// Keeps only the code before the first space, for example "72" from "72 驾驶证", so the
			// comparisons below work on the code alone.
			strCardType = MyText.getBeforeStr(strCardType, " ");
			// The two branches keep the card-number field consistent with onClick. For local 11 or
			// 72, tapping opens the ID reader screen. For any other type or for foreign mode, the
			// field is focusable in touch mode so it can be typed into.
			if (radioLocal.isChecked() && (strCardType.equals("11") || strCardType.equals("72"))) {
				// 如果是中国身份证或驾驶证，证件号码置为不可编辑
				editTextCardId.setFocusable(Boolean.FALSE);
			} else {
				// 如果不是中国身份证或驾驶证，证件号码置为可编辑
				editTextCardId.setFocusable(Boolean.TRUE);
				editTextCardId.setFocusableInTouchMode(Boolean.TRUE);
			}
		} else if (requestCode == REQ_CODE_VISA_TYPE && resultCode == RESULT_OK) {
			// 签证类型
			String strVisaType = data.getExtras().getString("value");
			editTextVisaType.setText(strVisaType);
			// Both branches empty the visa number, so changing the visa type always discards a
			// number already typed. checkCardInfo requires a visa number only while this field is
			// visible.
			if (MyText.getBeforeStr(strVisaType, " ").equals("M")) {
				editTextVisaId.setText("");
				editTextVisaId.setVisibility(View.GONE);
			} else {
				editTextVisaId.setText("");
				editTextVisaId.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == REQ_CODE_CARDID && resultCode == RESULT_OK) {
			// 读取到身份证号码
			editTextCardId.setText(data.getExtras().getString("cardid"));
			// MyIDCard.parser splits the returned number into region, sex and birthday. Sex "1" is
			// shown as "1 男" and any other value as "<code> 女". The region field shows "code
			// name", and the address is prefilled with the region name so only the detail needs
			// adding.
			MyIDCard.ParseResult ret = MyIDCard.parser(editTextCardId.getText().toString().trim());
			String regionName = take.getRegionNameById(ret.region);
			editTextLsex.setText(ret.sex.equals("1") ? ret.sex + " 男" : ret.sex + " 女");
			editTextLbirthday.setText(MyDateTime.toLong(ret.birthday));
			editTextLregion.setText(ret.region + " " + regionName);
			editTextLaddress.setText(regionName);
		} else if (requestCode == REQ_CODE_READER && resultCode == RESULT_OK) {
			// The reader returns its data as JSON under "idcard", which Gson maps onto IDCard. A
			// missing or blank string leaves the form untouched.
			String strCardInfo = data.getStringExtra("idcard");
			if (strCardInfo != null && strCardInfo.trim().length() > 0) {
				Gson gson = new Gson();
				IDCard idcard = gson.fromJson(strCardInfo, IDCard.class);
				if (idcard != null) {
					editTextCardId.setText(idcard.id);
					editTextLname.setText(idcard.name);
					editTextLsex.setText(idcard.sexCode + " " + idcard.sex);
					editTextLnation.setText(idcard.nationCode + " " + idcard.nation);
					editTextLbirthday.setText(MyDateTime.toLong(idcard.birthday));
					// The first six characters of the card number are used as the region code, and
					// take looks up the region's display name.
					editTextLregion.setText(idcard.id.substring(0, 6) + " "
							+ take.getRegionNameById(idcard.id.substring(0, 6)));
					editTextLaddress.setText(idcard.address);
				}
			}
			
		} else if (requestCode == REQ_CODE_CI && resultCode == RESULT_OK) {
			// The recognition result arrives in the same JSON shape as the reader result. Fields
			// are filled only when it parses and carries a non-blank id.
			String strCardInfo = data.getStringExtra("idcard");
			if (strCardInfo != null && strCardInfo.trim().length() > 0) {
				Gson gson = new Gson();
				IDCard idcard = gson.fromJson(strCardInfo, IDCard.class);
				if (idcard != null) {
					
					if(idcard.id.trim().length() > 0){
						String packageName = "com.hdic.ci.v2.extend";
						String name = "";
						String id = "";
						try {
							// When the recognition app is installed with version code above 10,
							// name and id come back AES-encrypted with a key derived from a fixed
							// string by MD5Utils.encrypt16. Otherwise they arrive as plain text.
							// If decryption throws, the user is told and no field is touched.
							if (AppUtil.isAppInstalled(TakeAddActivity.this, packageName)
									&& AppUtil.getAppVersionCode(TakeAddActivity.this, packageName) > 10) {
								name = AESUtil.Decrypt(idcard.name, MD5Utils.encrypt16("CertificateRecognition"));
								id = AESUtil.Decrypt(idcard.id, MD5Utils.encrypt16("CertificateRecognition"));
							}else{
								name = idcard.name;
								id = idcard.id;
							}
						} catch (Exception e) {
							e.printStackTrace();
							MyMsg.toastSC(this, "证件识别失败");
							return;
						}
						
						// The card type is forced to "11 身份证", whatever type was chosen before, so
						// the type matches the recognised number. The focusability of the
						// card-number field is not changed here.
						editTextCardType.setText("11 身份证");
						editTextCardId.setText(id);
						editTextLname.setText(name);
						editTextLsex.setText(idcard.sexCode + " " + idcard.sex);
						editTextLnation.setText(idcard.nationCode + " " + idcard.nation);
						// The birthday is written as returned. The reader branch, by contrast,
						// passes it through MyDateTime.toLong.
						editTextLbirthday.setText(idcard.birthday);
						// Like the reader branch, this uses the first six characters of the
						// decrypted id as the region code and looks up its name.
						editTextLregion.setText(id.substring(0, 6) + " "
								+ take.getRegionNameById(id.substring(0, 6)));
						editTextLaddress.setText(idcard.address);
					}
				}
			}
		}  else if (requestCode == REQ_CODE_LOCAL_SEX && resultCode == RESULT_OK) {
			// 性别
			editTextLsex.setText(data.getExtras().getString("value"));
		} else if (requestCode == REQ_CODE_LOCAL_NATION && resultCode == RESULT_OK) {
			// 民族
			editTextLnation.setText(data.getExtras().getString("value"));
		} else if (requestCode == REQ_CODE_LOCAL_BIRTHDAY && resultCode == RESULT_OK) {
			// 出生日期
			editTextLbirthday.setText(data.getExtras().getString("date"));
		} else if (requestCode == REQ_CODE_LOCAL_REGION && resultCode == RESULT_OK) {
			// 户籍所在地
			String region = data.getExtras().getString("region_id") + " " + data.getExtras().getString("region_name");
			// The region picker returns an id and a name separately. The region field shows them
			// joined by a space, and the address starts as the region name.
			editTextLregion.setText(region);
			editTextLaddress.setText(data.getExtras().getString("region_name"));
		} else if (requestCode == REQ_CODE_FOREIGN_COUNTRY && resultCode == RESULT_OK) {
			// 国籍
			editTextFnation.setText(data.getExtras().getString("value"));
		} else if (requestCode == REQ_CODE_FOREIGN_SEX && resultCode == RESULT_OK) {
			// 性别
			editTextFsex.setText(data.getExtras().getString("value"));
		} else if (requestCode == REQ_CODE_FOREIGN_BIRTHDAY && resultCode == RESULT_OK) {
			// 出生日期
			editTextFbirthday.setText(data.getExtras().getString("date"));
		} else if (requestCode == REQ_CODE_ENTRY_DATE && resultCode == RESULT_OK) {
			// 入境日期
			editTextFentryDate.setText(data.getExtras().getString("date"));
		} else if (requestCode == REQ_CODE_ENTRY_PORT && resultCode == RESULT_OK) {
			// 入境口岸
			editTextFport.setText(data.getExtras().getString("value"));
		} else if (requestCode == REQ_CODE_STAY_DATE && resultCode == RESULT_OK) {
			// 在华停留期至
			editTextFstayDate.setText(data.getExtras().getString("date"));
		} else if (requestCode == REQ_CODE_STAY_REASON && resultCode == RESULT_OK) {
			// 在华停留事由
			editTextFstayReason.setText(data.getExtras().getString("value"));
		}
	}

	/**
	 * 按下系统键的事件处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and only opens a confirmation dialog. Only pressing the
		// dialog's confirm button finishes the activity, with RESULT_CANCELED. Any other key falls
		// through to the default handling. The action bar back button in onClick finishes without
		// asking.
		boolean isKeySuccess = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回按钮
			isKeySuccess = true;
			MyMsg.confirm(this, "确定要取消领取操作吗？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_CANCELED);
					TakeAddActivity.this.finish();
				}
			});
			break;
		}
		if (isKeySuccess)
			return isKeySuccess;
		else
			return super.onKeyDown(keyCode, event);
	}

	/*************************** TakeAddActivity OnClickListener ***************************/
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Most picker cases start a screen for a result and
		// let onActivityResult fill the field later.
		switch (v.getId()) {
		case R.id.textViewCard: // 卡号
			viewPager.setCurrentItem(VIEW_CARD);
			break;
		case R.id.textViewPerson: // 个人信息
			viewPager.setCurrentItem(VIEW_PERSON);
			break;
		// The dictionary table depends on the current mode, so local and foreign people choose
		// from different card type lists.
		case R.id.editTextCardType: {// 证件类型
			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "证件类型");
			if (radioLocal.isChecked()) {
				intent.putExtra("table", "T_CardType_Local");
			} else {
				intent.putExtra("table", "T_CardType_Foreign");
			}		
			startActivityForResult(intent, REQ_CODE_CARD_TYPE);
		}
			break;
		case R.id.editTextCardId: {// 证件号码
			// When the type is not 11 or 72, or the mode is foreign, nothing is launched and the
			// tap just edits the focusable field. The current number is passed along so the reader
			// screen can start from it.
			String strCardType = MyText.getBeforeStr(editTextCardType.getText().toString().trim(), " ");
			if (radioLocal.isChecked() && (strCardType.equals("11") || strCardType.equals("72"))) {
				// 如果是中国身份证或驾驶证，证件号码可以读取身份证
				Intent intent = new Intent(this, CardIdActivity.class);
				intent.putExtra("cardid", editTextCardId.getText().toString());
				startActivityForResult(intent, REQ_CODE_CARDID);
			}
		}
			break;
		case R.id.editTextVisaType: {// 签证类型
			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "签证类型");
			intent.putExtra("table", "T_VisaType");
			startActivityForResult(intent, REQ_CODE_VISA_TYPE);
		}
			break;
		case R.id.buttonReader: {// 读卡按钮
			// This is an implicit action. If nothing handles it, startActivityForResult throws
			// ActivityNotFoundException, and the user is told no reader is installed.
			try {
				Intent intent = new Intent("com.braroria.action.CVR");
				intent.putExtra("save", Boolean.FALSE);
				startActivityForResult(intent, REQ_CODE_READER);
			} catch (Exception e) {
				MyMsg.info(this, "未安装读卡器");
			}

		}
		break;
		case R.id.buttonRecognizeReader: {// 识别
			// Starts recognition under REQ_CODE_CI. Its JSON result is handled, and decrypted when
			// needed, in onActivityResult.
			ReconizeCardUtil.startReconizeActivity(this, REQ_CODE_CI);
		}
		break;	
		case R.id.buttonSame: {// 和送车人信息相同按钮
			getSendInfo();
		}
			break;	
		case R.id.editTextLsex: {// 性别
			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "性别");
			intent.putExtra("table", "T_Sex");
			startActivityForResult(intent, REQ_CODE_LOCAL_SEX);
		}
			break;
		case R.id.editTextLnation: {// 民族
			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "民族");
			intent.putExtra("table", "T_Nation");
			startActivityForResult(intent, REQ_CODE_LOCAL_NATION);
		}
			break;
		case R.id.editTextLbirthday: {// 出生日期
			Intent intent = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_LOCAL_BIRTHDAY);
		}
			break;
		case R.id.editTextLregion: {// 户籍所在地
			Intent intent = new Intent(this, RegionListActivity.class);
			// The region picker starts at the four characters at indices 3 to 6 of the company id.
			// For example, a company id "ABC1234XYZ" gives "1234". Level 0 is passed with it.
			intent.putExtra("region", Settings.getCompanyId(this).substring(3, 7));
			intent.putExtra("level", 0);
			startActivityForResult(intent, REQ_CODE_LOCAL_REGION);
		}
			break;	
		case R.id.editTextFnation: {// 国籍
			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "国籍");
			intent.putExtra("table", "T_Country");
			startActivityForResult(intent, REQ_CODE_FOREIGN_COUNTRY);
		}
			break;
		case R.id.editTextFsex: {// 性别
			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "性别");
			intent.putExtra("table", "T_Sex");
			startActivityForResult(intent, REQ_CODE_FOREIGN_SEX);
		}
			break;
		case R.id.editTextFbirthday: {// 出生日期
			Intent intent = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_FOREIGN_BIRTHDAY);
		}
			break;
		case R.id.editTextFentryDate: {// 入境日期
			Intent intent = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_ENTRY_DATE);
		}
			break;
		case R.id.editTextFport: {// 入境口岸
			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "入境口岸");
			intent.putExtra("table", "T_Port");
			startActivityForResult(intent, REQ_CODE_ENTRY_PORT);
		}
			break;
		case R.id.editTextFstayDate: {// 在华停留期至
			Intent intent = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_STAY_DATE);
		}
			break;
		case R.id.editTextFstayReason: {// 在华停留事由
			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "在华停留事由");
			intent.putExtra("table", "T_StayReason");
			startActivityForResult(intent, REQ_CODE_STAY_REASON);
		}
			break;
		case R.id.imageButtonBack:// Action Bar中的返回事件
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		// The card page is checked first, then the person page for the current mode. Because &&
		// stops at the first failure, only one message appears, and the failing check has already
		// switched the pager to its page.
		case R.id.textViewMore:// Action Bar中的保存事件
			if (radioLocal.isChecked()) {
				if (checkCardInfo() && checkLocalInfo()) {
					addTakeInfo();
				}
			} else {
				if (checkCardInfo() && checkForeignInfo()) {
					addTakeInfo();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * RadioGroup的选择事件
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Acts only when the button named by checkedId is the one now checked. Every mode switch
		// clears the card, local and foreign fields, so values typed in one mode never reach a
		// save in the other.
		if (checkedId == R.id.radioLocal && radioLocal.isChecked()) {// 本地人
			editTextVisaType.setVisibility(View.GONE);
			editTextVisaId.setVisibility(View.GONE);
			scrollViewLocal.setVisibility(View.VISIBLE);
			scrollViewForeign.setVisibility(View.GONE);
			buttonReader.setVisibility(View.VISIBLE);
			buttonRecognizeReader.setVisibility(View.VISIBLE);
			// clearCard reads the radio state again and sets the local default card type, "72
			// 驾驶证", and makes the card-number field non-focusable.
			this.clearCard();
			this.clearLocal();
			this.clearForeign();
		} else if (checkedId == R.id.radioForeign && radioForeign.isChecked()) {// 外国人
			editTextVisaType.setVisibility(View.VISIBLE);
			// The visa number is hidden when the current visa type begins with M. The clearCard
			// call below then resets both visa fields for foreign mode.
			if (editTextVisaType.getText().toString().startsWith("M")) {
				editTextVisaId.setVisibility(View.GONE);
			} else {
				editTextVisaId.setVisibility(View.VISIBLE);
			}
			scrollViewLocal.setVisibility(View.GONE);
			scrollViewForeign.setVisibility(View.VISIBLE);
			buttonReader.setVisibility(View.GONE);
			buttonRecognizeReader.setVisibility(View.GONE);
			// clearCard picks the foreign default card type, "60 边境通行证", and makes the card number
			// editable.
			this.clearCard();
			this.clearLocal();
			this.clearForeign();
		}
	}

	/*************************** TakeAddActivity private Function ***************************/
	/**
	 * 初始化View
	 */
	private void setView() {
		// The activity layout holds the action bar, the tabs and the pager. Each page's fields are
		// looked up inside that page's own inflated view.
		setContentView(R.layout.activity_take_add);

		imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		textViewMore = (TextView) findViewById(R.id.textViewMore);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		scrollViewLocal = (ScrollView) findViewById(R.id.scrollViewLocal);
		scrollViewForeign = (ScrollView) findViewById(R.id.scrollViewForeign);

		imageButtonBack.setOnClickListener(this);
		textViewMore.setOnClickListener(this);

		// Tab
		textViewCard = (TextView) findViewById(R.id.textViewCard);
		viewCard = findViewById(R.id.viewCard);
		textViewPerson = (TextView) findViewById(R.id.textViewPerson);
		viewPerson = findViewById(R.id.viewPerson);
		textViewCard.setOnClickListener(this);
		textViewPerson.setOnClickListener(this);
		// Starts with the card tab selected, matching the pager's first page.
		this.setTabItemState(textViewCard);

		viewList = new ArrayList<View>();
		pagerInflater = getLayoutInflater();
		viewList.add(pagerInflater.inflate(R.layout.activity_take_card, null));
		viewList.add(pagerInflater.inflate(R.layout.activity_take_person, null));

		pagerAdapter = new ViewPagerAdapter();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The offscreen limit equals the page count, so both pages stay attached while swiping.
		// The field references bound below therefore keep pointing at live views.
		viewPager.setOffscreenPageLimit(viewList.size());
		viewPager.setAdapter(pagerAdapter);
		// Keeps the tab highlight in sync when the user swipes instead of tapping a tab.
		viewPager.setOnPageChangeListener(new PagerChangeListener());

		// 初始化卡号信息
		View cardView = viewList.get(VIEW_CARD);
		radioGroupPersonType = (RadioGroup) cardView.findViewById(R.id.radioGroupPersonType);
		radioLocal = (RadioButton) cardView.findViewById(R.id.radioLocal);
		radioForeign = (RadioButton) cardView.findViewById(R.id.radioForeign);
		editTextCardType = (EditText) cardView.findViewById(R.id.editTextCardType);
		editTextCardId = (EditText) cardView.findViewById(R.id.editTextCardId);
		editTextVisaType = (EditText) cardView.findViewById(R.id.editTextVisaType);
		editTextVisaId = (EditText) cardView.findViewById(R.id.editTextVisaId);
		buttonReader = (Button) cardView.findViewById(R.id.buttonReader);
		buttonRecognizeReader = (Button) cardView.findViewById(R.id.buttonRecognizeReader);
		buttonSame = (Button) cardView.findViewById(R.id.buttonSame);
		radioGroupPersonType.setOnCheckedChangeListener(this);
		// 默认本地人
		radioLocal.setChecked(true);
		// The card-number field gets a click listener, so it reacts to taps while it is
		// non-focusable.
		editTextCardType.setOnClickListener(this);
		editTextCardId.setOnClickListener(this);
		editTextVisaType.setOnClickListener(this);
		editTextVisaId.setOnClickListener(this);
		buttonReader.setOnClickListener(this);
		buttonRecognizeReader.setOnClickListener(this);
		buttonSame.setOnClickListener(this);

		// 个人信息
		View personView = viewList.get(VIEW_PERSON);
		
		// This replaces the reference found in the activity layout with the person page's own
		// local layout.
		scrollViewLocal = (ScrollView) personView.findViewById(R.id.scrollViewLocal);
		editTextLname = (EditText) personView.findViewById(R.id.editTextLname);
		editTextLsex = (EditText) personView.findViewById(R.id.editTextLsex);
		editTextLnation = (EditText) personView.findViewById(R.id.editTextLnation);
		editTextLbirthday = (EditText) personView.findViewById(R.id.editTextLbirthday);
		editTextLregion = (EditText) personView.findViewById(R.id.editTextLregion);
		editTextLaddress = (EditText) personView.findViewById(R.id.editTextLaddress);
		editTextLtel = (EditText) personView.findViewById(R.id.editTextLtel);
		// Only the picker-driven local fields get click listeners. Name, address and telephone are
		// typed directly.
		editTextLsex.setOnClickListener(this);
		editTextLnation.setOnClickListener(this);
		editTextLbirthday.setOnClickListener(this);
		editTextLregion.setOnClickListener(this);
		
		scrollViewForeign = (ScrollView) personView.findViewById(R.id.scrollViewForeign);
		editTextFsurname = (EditText) personView.findViewById(R.id.editTextFsurname);
		editTextFname = (EditText) personView.findViewById(R.id.editTextFname);
		editTextFnation = (EditText) personView.findViewById(R.id.editTextFnation);
		editTextFsex = (EditText) personView.findViewById(R.id.editTextFsex);
		editTextFbirthday = (EditText) personView.findViewById(R.id.editTextFbirthday);
		editTextFentryDate = (EditText) personView.findViewById(R.id.editTextFentryDate);
		editTextFport = (EditText) personView.findViewById(R.id.editTextFport);
		editTextFstayDate = (EditText) personView.findViewById(R.id.editTextFstayDate);
		editTextFstayReason = (EditText) personView.findViewById(R.id.editTextFstayReason);
		editTextFtel = (EditText) personView.findViewById(R.id.editTextFtel);
		// Surname, given name and telephone are typed. Every other foreign field is filled through
		// a picker.
		editTextFnation.setOnClickListener(this);
		editTextFsex.setOnClickListener(this);
		editTextFbirthday.setOnClickListener(this);
		editTextFentryDate.setOnClickListener(this);
		editTextFport.setOnClickListener(this);
		editTextFstayDate.setOnClickListener(this);
		editTextFstayReason.setOnClickListener(this);
	}

	/**
	 * 初始业务数据
	 */
	private void init() {
		// The action bar's extra text is turned into the OK button, which triggers the save path
		// in onClick.
		textViewMore.setVisibility(View.VISIBLE);
		textViewMore.setText(R.string.btn_ok);
		textViewTitle.setText(R.string.title_activity_take_person);
		
		// Resets the card page and both person layouts to their defaults for the current radio
		// state.
		this.clearCard();
		this.clearLocal();
		this.clearForeign();
		
		take = new Take();
		
		Intent intent = this.getIntent();
		// The registration id comes from the "regId" extra. It is sent with the record and used to
		// look up the sender.
		regId = intent.getExtras().getString("regId");
	}
	
	/**
	 * 清除卡号数据
	 */
	private void clearCard() {
		// Chooses defaults from the current radio state. Local mode gets the 72 card type, a
		// non-focusable card number and the reader button. Foreign mode gets the 60 card type, an
		// editable card number and the visa fields. Both modes then empty the card number and the
		// visa fields.
		if(radioLocal.isChecked()) {// 本地人
			radioLocal.setChecked(true);
			radioForeign.setChecked(false);
			editTextCardType.setText("72 驾驶证");
			editTextCardId.setFocusable(false);
			scrollViewLocal.setVisibility(View.VISIBLE);
			scrollViewForeign.setVisibility(View.GONE);
			buttonReader.setVisibility(View.VISIBLE);
			editTextVisaType.setVisibility(View.GONE);
			editTextVisaId.setVisibility(View.GONE);
		} else {
			radioLocal.setChecked(false);
			radioForeign.setChecked(true);
			editTextCardType.setText("60 边境通行证");
			editTextCardId.setFocusable(true);
			editTextCardId.setFocusableInTouchMode(true);
			scrollViewLocal.setVisibility(View.GONE);
			scrollViewForeign.setVisibility(View.VISIBLE);
			buttonReader.setVisibility(View.GONE);
			editTextVisaType.setVisibility(View.VISIBLE);
			editTextVisaId.setVisibility(View.VISIBLE);
		}
		// Runs for both modes, so any earlier card or visa number is always dropped.
		editTextCardId.setText("");
		editTextVisaType.setText("");
		editTextVisaId.setText("");
	}
	
	/**
	 * 检查卡号数据
	 */
	private boolean checkCardInfo() {
		// Stops at the first problem: a blank type, a blank number, a number over the length
		// limit, an invalid 11/72 number, or in foreign mode a blank visa type or a blank visible
		// visa number. Each failure switches to the card page and shows a message.
		boolean isCheckSuccess = Boolean.FALSE;
		// 证件类型
		if (editTextCardType.getText().toString().trim().length() <= 0) {
			viewPager.setCurrentItem(VIEW_CARD);
			MyMsg.toastSC(this, "请选择证件类型");
		} else {
			// 证件号码
			if (editTextCardId.getText().toString().trim().length() <= 0) {
				viewPager.setCurrentItem(VIEW_CARD);
				MyMsg.toastSC(this, "请输入证件号码");
			} else if (MyText.length(editTextCardId.getText().toString().trim()) > 30) {
				viewPager.setCurrentItem(VIEW_CARD);
				MyMsg.toastSC(this, "您输入的证件号码过长");
			} else {
				String strCardType = MyText.getBeforeStr(editTextCardType.getText().toString(), " ");
				// The number check for codes 11 and 72 applies in both modes, whatever the radio
				// selection.
				if ("11".equals(strCardType) || "72".equals(strCardType)) {
					if (!MyIDCard.check(editTextCardId.getText().toString().trim(), 3)) {
						MyMsg.toastS(this, "请填写正确的证件号码");
						viewPager.setCurrentItem(VIEW_CARD);
						return isCheckSuccess;
					}
				}
				// 外国人
				if (radioForeign.isChecked()) {
					// 签证类型
					if (editTextVisaType.getText().toString().trim().length() <= 0) {
						viewPager.setCurrentItem(VIEW_CARD);
						MyMsg.toastSC(this, "请选择签证类型");
						return isCheckSuccess;
					} else {
						// 签证号码
						if (editTextVisaId.getVisibility() == View.VISIBLE
								&& editTextVisaId.getText().toString().trim().length() <= 0) {
							viewPager.setCurrentItem(VIEW_CARD);
							MyMsg.toastSC(this, "请输入签证号码");
							return isCheckSuccess;
						}
					}
				}
				isCheckSuccess = Boolean.TRUE;
			}
		}
		return isCheckSuccess;
	}
	
	/**
	 * 清除本地人数据
	 */
	private void clearLocal() {
		// Sex and nation are reset to the first dictionary entries, in the same "code label"
		// format that the pickers return.
		editTextLname.setText("");
		editTextLsex.setText("1 男");
		editTextLnation.setText("01 汉");
		editTextLbirthday.setText("");
		editTextLregion.setText("");
		editTextLaddress.setText("");
		editTextLtel.setText("");
	}
	
	/**
	 * 检查本地人数据
	 */
	private boolean checkLocalInfo() {
		// Name, sex, nation, birthday, region and address are checked in that order, and the first
		// blank one stops the check. Telephone is optional. Any failure switches to the person
		// page.
		boolean isCheckSuccess = Boolean.FALSE;
		// 姓名
		if (editTextLname.getText().toString().trim().length() <= 0) {
			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请输入姓名");
		} else {
			// 性别
			if (editTextLsex.getText().toString().trim().length() <= 0) {
				viewPager.setCurrentItem(VIEW_PERSON);
				MyMsg.toastSC(this, "请选择性别");
			} else {
				// 民族
				if (editTextLnation.getText().toString().trim().length() <= 0) {
					viewPager.setCurrentItem(VIEW_PERSON);
					MyMsg.toastSC(this, "请选择民族");
				} else {
					// 出生日期
					if (editTextLbirthday.getText().toString().trim().length() <= 0) {
						viewPager.setCurrentItem(VIEW_PERSON);
						MyMsg.toastSC(this, "请选择出生日期");
					} else {
						// 户籍所在地
						if (editTextLregion.getText().toString().trim().length() <= 0) {
							viewPager.setCurrentItem(VIEW_PERSON);
							MyMsg.toastSC(this, "请选择户籍区划");
						} else {
							// 户籍地址
							if (editTextLaddress.getText().toString().trim().length() <= 0) {
								viewPager.setCurrentItem(VIEW_PERSON);
								MyMsg.toastSC(this, "请输入户籍详址");
							} else {
								isCheckSuccess = Boolean.TRUE;
							}
						}
					}
				}
			}
		}
		return isCheckSuccess;
	}
	
	/**
	 * 清除外国人数据
	 */
	private void clearForeign() {
		// Nationality and entry port are preset from Settings rather than left blank. This method
		// does not reset the telephone field.
		editTextFsurname.setText("");
		editTextFname.setText("");
		editTextFnation.setText(Settings.getNationality(this));
		editTextFsex.setText("1 男");
		editTextFbirthday.setText("");
		editTextFentryDate.setText("");
		editTextFport.setText(Settings.getEntryPort(this));
		editTextFstayDate.setText("");
		editTextFstayReason.setText("");
	}
	
	/**
	 * 检查外国人数据
	 */
	private boolean checkForeignInfo() {
		// Every foreign field except telephone must be non-blank. Visa data is checked in
		// checkCardInfo instead.
		boolean isCheckSuccess = Boolean.FALSE;
		// 英文姓
		if (editTextFsurname.getText().toString().trim().length() <= 0) {
			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请输入英文姓");
		} else {
			// 英文名
			if (editTextFname.getText().toString().trim().length() <= 0) {
				viewPager.setCurrentItem(VIEW_PERSON);
				MyMsg.toastSC(this, "请输入英文名");
			} else {
				// 国籍
				if (editTextFnation.getText().toString().trim().length() <= 0) {
					viewPager.setCurrentItem(VIEW_PERSON);
					MyMsg.toastSC(this, "请选择国籍");
				} else {
					// 性别
					if (editTextFsex.getText().toString().trim().length() <= 0) {
						viewPager.setCurrentItem(VIEW_PERSON);
						MyMsg.toastSC(this, "请选择性别");
					} else {
						// 出生日期
						if (editTextFbirthday.getText().toString().trim().length() <= 0) {
							viewPager.setCurrentItem(VIEW_PERSON);
							MyMsg.toastSC(this, "请选择出生日期");
						} else {
							// 入境日期
							if (editTextFentryDate.getText().toString().trim().length() <= 0) {
								viewPager.setCurrentItem(VIEW_PERSON);
								MyMsg.toastSC(this, "请选择入境日期");
							} else {
								// 入境口岸
								if (editTextFport.getText().toString().trim().length() <= 0) {
									viewPager.setCurrentItem(VIEW_PERSON);
									MyMsg.toastSC(this, "请选择入境口岸");
								} else {
									// 在华停留期至
									if (editTextFstayDate.getText().toString().trim().length() <= 0) {
										viewPager.setCurrentItem(VIEW_PERSON);
										MyMsg.toastSC(this, "请选择在华停留期至");
									} else {
										// 在华停留事由
										if (editTextFstayReason.getText().toString().trim().length() <= 0) {
											viewPager.setCurrentItem(VIEW_PERSON);
											MyMsg.toastSC(this, "请选在华停留事由");
										} else {
											isCheckSuccess = Boolean.TRUE;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return isCheckSuccess;
	}

	/**
	 * 设置标签状态
	 * 
	 * @param v
	 */
	private void setTabItemState(TextView v) {
		// All four views are unselected first, so exactly one tab pair ends up selected. An
		// unknown id leaves none selected.
		textViewCard.setSelected(false);
		viewCard.setSelected(false);
		textViewPerson.setSelected(false);
		viewPerson.setSelected(false);

		switch (v.getId()) {
		case R.id.textViewCard:
			textViewCard.setSelected(true);
			viewCard.setSelected(true);

			textViewPerson.setSelected(false);
			viewPerson.setSelected(false);
			break;
		case R.id.textViewPerson:
			textViewCard.setSelected(false);
			viewCard.setSelected(false);

			textViewPerson.setSelected(true);
			viewPerson.setSelected(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取送车人信息
	 */
	private void getSendInfo() {
		// A new task is built on each press, because an AsyncTask instance can execute only once.
		// Any exception from starting it is only logged.
		GetSendInfoTask task = new GetSendInfoTask(this);
		try {
			task.execute();
		} catch (Exception x) {
			MyLog.e("TakeActivity->getSendInfo()" + x.getMessage());
		}
	}
	
	/**
	 * 保存车辆领取
	 */
	private void addTakeInfo() {
		// Starts a fresh save task. Validation has already passed in onClick before this is
		// called.
		AddTakeTask task = new AddTakeTask(this);
		try {
			task.execute();
		} catch (Exception x) {
			MyLog.e("TakeActivity->addTakeInfo()" + x.getMessage());
		}
	}

	/*************************** TakeAddActivity private Class ***************************/
	/**
	 * ViewPager适配器
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		/**
		 * The page count comes straight from viewList, so it is 2 while the activity is alive.
		 */
		@Override
		public int getCount() {
			return viewList.size();
		}

		/**
		 * Adds the page view itself to the pager and returns the same view as the page key.
		 * isViewFromObject can therefore compare by identity.
		 */
		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(viewList.get(position), 0);
			return viewList.get(position);
		}

		/**
		 * Removes the page's view from the pager.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView(viewList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * ViewPager滑动换页监听器
	 */
	private class PagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg) {
			// Maps the selected page index back to its tab so the highlight follows the swipe.
			if (arg == VIEW_CARD) {
				setTabItemState(textViewCard);
			} else if (arg == VIEW_PERSON) {
				setTabItemState(textViewPerson);
			}
		}
	}
	
	/**
	 * 车辆领取保存
	 *
	 * Inner class that reads the activity's fields. The form is read in onPreExecute on the UI
	 * thread, so doInBackground only sends the prepared record.
	 */
	class AddTakeTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The context is used for the progress dialog, the messages and the Settings lookups. The
		 * task also reads the activity's fields directly.
		 */
		private Context context = null;
		private MyProgressDlg progress = null;
		private ExchangeInfo exchangeInfo = null;

		/**
		 * Stays false when takeCar throws, so onPostExecute reports a failure in that case.
		 */
		private boolean retTask = false;

		public AddTakeTask(Context context) {
			this.context = context;
			progress = new MyProgressDlg(context, "");
		}

		@Override
		protected void onPreExecute() {
			progress.setMessage("正在保存车辆领取信息...");
			progress.show();

			// takeType "0" means local and "1" means foreign. Card type and number are stored
			// exactly as shown, so the type keeps its label, for example "72 驾驶证".
			exchangeInfo = new ExchangeInfo();
			// 类型
			exchangeInfo.takeType = "0";
			if(radioForeign.isChecked()) {
				exchangeInfo.takeType = "1";
			} 
			// 登记ID
			exchangeInfo.regId = regId;
			// 证件类型
			exchangeInfo.takeCardType = editTextCardType.getText().toString().trim();
			// 证件号码
			exchangeInfo.takeCardId = editTextCardId.getText().toString().trim();
			
			// Local fields are copied as displayed. Dates go through MyDateTime.toShort, and the
			// region keeps its "code name" text.
			if(exchangeInfo.takeType.equals("0")) {// 本地人
				// 姓名
				exchangeInfo.takeName = editTextLname.getText().toString().trim();
				// 性别
				exchangeInfo.takeSex = editTextLsex.getText().toString().trim();
				// 民族
				exchangeInfo.takeNationality = editTextLnation.getText().toString().trim();
				// 出生日期
				exchangeInfo.takeBirthday = MyDateTime.toShort(editTextLbirthday.getText().toString().trim());
				// 户籍区划
				exchangeInfo.takeRegion = editTextLregion.getText().toString().trim();
				// 户籍详址
				exchangeInfo.takeAddress = editTextLaddress.getText().toString().trim();
				// 电话
				exchangeInfo.takeTel = editTextLtel.getText().toString().trim();
			} else {
				// Foreign names are uppercased and joined surname first into takeName. For
				// example, "smith" and "john" become "SMITH JOHN".
				exchangeInfo.takeEnSurname = editTextFsurname.getText().toString().trim().toUpperCase();
				exchangeInfo.takeEnName = editTextFname.getText().toString().trim().toUpperCase();
				// 姓名
				exchangeInfo.takeName = exchangeInfo.takeEnSurname + " " + exchangeInfo.takeEnName;
				// 性别
				exchangeInfo.takeSex = editTextFsex.getText().toString().trim();
				// 民族(国籍)
				exchangeInfo.takeNationality = editTextFnation.getText().toString().trim();
				// 出生日期
				exchangeInfo.takeBirthday = MyDateTime.toShort(editTextFbirthday.getText().toString().trim());
				// 电话
				exchangeInfo.takeTel = editTextFtel.getText().toString().trim();
				// 签证类型
				exchangeInfo.takeViseType = editTextVisaType.getText().toString().trim();
				// 签证号
				exchangeInfo.takeVisenNum = editTextVisaId.getText().toString().trim();
				// 在华期至
				exchangeInfo.takeStayDate = MyDateTime.toShort(editTextFstayDate.getText().toString().trim());
				// 入境日期
				exchangeInfo.takeEntryDate = MyDateTime.toShort(editTextFentryDate.getText().toString().trim());
				// 入境口岸
				exchangeInfo.takeEntryPort = editTextFport.getText().toString().trim();
				// 接收机构
				exchangeInfo.takeReceiveOrg = Settings.getCompanyName(context);
				// 在华停留事由
				exchangeInfo.takeStayWhy = editTextFstayReason.getText().toString().trim();
			}
			// 领取时间
			exchangeInfo.takeTime = MyDateTime.getNowShort(Boolean.TRUE);
			// 经手人
			exchangeInfo.takeOperator = Settings.getOperator(context);
		}

		/**
		 * Runs off the UI thread and only sends the record that onPreExecute prepared.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception is logged and leaves retTask false.
				retTask = take.takeCar(exchangeInfo);
			} catch (Exception x) {
				MyLog.e("AddTakeTask->doInBackground()" + x.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog closes on both outcomes. On success the activity returns RESULT_OK and
			// finishes. On failure it shows a message and keeps the form open for another attempt.
			progress.close();
			progress = null;
			exchangeInfo = null;

			if (retTask) {
				MyMsg.toastSC(context, "车辆领取成功");
				setResult(RESULT_OK);
				TakeAddActivity.this.finish();
			} else {
				MyMsg.info(context, "车辆领取失败");
			}
		}
	}
	
	/**
	 * 获取送车人信息
	 */
	class GetSendInfoTask extends AsyncTask<Void, Void, Void> {
		private Context context = null;
		private MyProgressDlg progress = null;
		private ExchangeInfo exchangeInfo = null;

		public GetSendInfoTask(Context context) {
			this.context = context;
			progress = new MyProgressDlg(context, "");
		}

		@Override
		protected void onPreExecute() {
			progress.setMessage("正在查找送车人信息...");
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A null result or an exception both leave exchangeInfo null, which onPostExecute
				// reports as no sender found.
				exchangeInfo = take.getSendInfo(regId);
			} catch (Exception x) {
				MyLog.e("GetSendInfoTask-doInBackground()" + x.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Both branches close the progress dialog.
			if(exchangeInfo == null) {
				progress.close();
				progress = null;
				MyMsg.info(context, "没有找到送车人信息");
			} else {
				// sendType "0" fills the local layout, and any other value fills the foreign
				// layout. The radio buttons are set before the fields are written, because a mode
				// change runs onCheckedChanged and clears every field. Values written afterwards
				// are kept.
				if(exchangeInfo.sendType.equals("0")) {
					editTextVisaType.setVisibility(View.GONE);
					editTextVisaId.setVisibility(View.GONE);
					scrollViewLocal.setVisibility(View.VISIBLE);
					scrollViewForeign.setVisibility(View.GONE);
					buttonReader.setVisibility(View.VISIBLE);
					clearForeign();
					
					radioLocal.setChecked(true);
					radioForeign.setChecked(false);
					
					// The card number is editable by default and becomes non-focusable for types
					// 11 and 72, the same rule onActivityResult applies.
					editTextCardId.setFocusable(true);
					editTextCardId.setFocusableInTouchMode(true);
					editTextCardType.setText(exchangeInfo.sendCardType);
					if(MyText.getBeforeStr(exchangeInfo.sendCardType, " ").equals("11") || MyText.getBeforeStr(exchangeInfo.sendCardType, " ").equals("72")) {
						editTextCardId.setFocusable(false);
						editTextCardId.setFocusableInTouchMode(false);
					}
					editTextCardId.setText(exchangeInfo.sendCardId);
					editTextLname.setText(exchangeInfo.sendName);
					editTextLsex.setText(exchangeInfo.sendSex);
					editTextLnation.setText(exchangeInfo.sendNationality);
					// Stored dates are converted with MyDateTime.toLong for display. AddTakeTask
					// converts them back with toShort on save.
					editTextLbirthday.setText(MyDateTime.toLong(exchangeInfo.sendBirthday));
					// The region field is rebuilt as the code plus the name that take looks up for
					// it.
					editTextLregion.setText(exchangeInfo.sendRegion + " " + take.getRegionNameById(exchangeInfo.sendRegion));
					editTextLaddress.setText(exchangeInfo.sendAddress);
					editTextLtel.setText(exchangeInfo.sendTel);
				} else {
					radioLocal.setChecked(false);
					radioForeign.setChecked(true);
					
					// As in onActivityResult, a visa type starting with M hides the visa number
					// field.
					if (exchangeInfo.sendViseType.startsWith("M")) {
						editTextVisaId.setVisibility(View.GONE);
					} else {
						editTextVisaId.setVisibility(View.VISIBLE);
					}
					editTextVisaType.setVisibility(View.VISIBLE);
					scrollViewLocal.setVisibility(View.GONE);
					scrollViewForeign.setVisibility(View.VISIBLE);
					buttonReader.setVisibility(View.GONE);
					// Clears the local layout so no local data sits behind the hidden view.
					clearLocal();
					
					editTextCardId.setFocusable(true);
					editTextCardId.setFocusableInTouchMode(true);
					
					// The card and visa values are copied as stored, with no focus restriction,
					// because foreign card numbers are always typed.
					editTextCardType.setText(exchangeInfo.sendCardType);
					editTextCardId.setText(exchangeInfo.sendCardId);
					editTextVisaType.setText(exchangeInfo.sendViseType);
					editTextVisaId.setText(exchangeInfo.sendVisenNum);
					editTextFsurname.setText(exchangeInfo.sendEnSurname);
					editTextFname.setText(exchangeInfo.sendEnName);
					editTextFnation.setText(exchangeInfo.sendNationality);
					editTextFsex.setText(exchangeInfo.sendSex);
					editTextFbirthday.setText(MyDateTime.toLong(exchangeInfo.sendBirthday));
					editTextFentryDate.setText(MyDateTime.toLong(exchangeInfo.sendEntryDate));
					editTextFport.setText(exchangeInfo.sendEntryPort);
					editTextFstayDate.setText(MyDateTime.toLong(exchangeInfo.sendStayDate));
					editTextFstayReason.setText(exchangeInfo.sendStayWhy);
					editTextFtel.setText(exchangeInfo.sendTel);
				}
				// Clears the task's references once the form has been filled.
				progress.close();
				progress = null;
				exchangeInfo = null;
			}
		}
	}
	
}
