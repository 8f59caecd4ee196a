/*
 * Shows or edits the stored record of who took a vehicle, keyed by a registration id from the
 * launching intent. onCreate binds three pager pages (car, card, person). init then sets which
 * fields can be edited, resets defaults, and starts LoadTakeInfoTask, which fetches car and take
 * data through a Take instance off the UI thread and fills the fields. Taps on picker fields
 * launch other activities, and onActivityResult routes their results back by request code; card
 * reader and recognition results fill the local person form. Saving checks the card page, then the
 * local or foreign form chosen by the radios, asks for confirmation, and sends an ExchangeInfo
 * built from the fields through UpdateTakeInfoTask.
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
import com.braroria.vehicle.models.CarInfo;
import com.braroria.vehicle.models.ExchangeInfo;
import com.braroria.vehicle.models.IDCard;

import java.util.ArrayList;
import java.util.List;

/**
 * View fields below are bound once in setView and then read and written directly by init, the
 * click handler, onActivityResult and both inner tasks, so setView has to run before any of them.
 */
public class TakeUpdateActivity extends Activity implements View.OnClickListener {

	// 更多部分
	private ImageButton imageButtonBack;
	private TextView textViewTitle;
	private TextView textViewMore;

	// 介绍视图
	private ScrollView scrollViewLocal;
	private ScrollView scrollViewForeign;

	// 指示视图
	private TextView textViewCar;
	private View viewCar;
	private TextView textViewCard;
	private View viewCard;
	private TextView textViewPerson;
	private View viewPerson;

	// 主视图
	private ViewPager viewPager;
	/**
	 * The three inflated pages; the adapter serves them from this list and the VIEW_ constants
	 * index into it, so its order and the constants must agree.
	 */
	private List<View> viewList;
	private LayoutInflater pagerInflater;
	private ViewPagerAdapter pagerAdapter;
	/**
	 * Pager positions, used both to pick a page from viewList and to map a selected page back to
	 * its tab in onPageSelected.
	 */
	private static final int VIEW_CAR = 0;
	private static final int VIEW_CARD = 1;
	private static final int VIEW_PERSON = 2;

	// 结果代码
	private final int REQ_CODE_CARD_TYPE = 1;
	/**
	 * Each request code must stay distinct, because onActivityResult matches a returned result to
	 * its field only by this code together with RESULT_OK.
	 */
	private final int REQ_CODE_VISA_TYPE = 2;
	private final int REQ_CODE_CARDID = 3;
	private final int REQ_CODE_LOCAL_SEX = 4;
	private final int REQ_CODE_LOCAL_NATION = 5;
	private final int REQ_CODE_LOCAL_BIRTHDAY = 6;
	private final int REQ_CODE_LOCAL_REGION = 7;
	private final int REQ_CODE_FOREIGN_COUNTRY = 8;
	private final int REQ_CODE_FOREIGN_SEX = 9;
	private final int REQ_CODE_FOREIGN_BIRTHDAY = 10;
	private final int REQ_CODE_ENTRY_DATE = 11;
	private final int REQ_CODE_ENTRY_PORT = 12;
	private final int REQ_CODE_STAY_DATE = 13;
	private final int REQ_CODE_STAY_REASON = 14;
	private final int REQ_CODE_READER = 15;
	private final int REQ_CODE_CI = 16;

	// 车辆信息
	private EditText editTextCarNum = null;
	private EditText editTextHost = null;
	private EditText editTextCarType = null;
	private EditText editTextBrand = null;
	private EditText editTextColor = null;
	private EditText editTextCarVin = null;

	// 证件信息
	private RadioGroup radioGroupPersonType = null;
	private RadioButton radioLocal;
	private RadioButton radioForeign;
	private EditText editTextCardType = null;
	private EditText editTextCardId = null;
	private EditText editTextVisaType = null;
	private EditText editTextVisaId = null;
	private Button buttonReader = null;
	private Button buttonRecognizeReader=null;
	private Button buttonSame = null;

	// 本地人员信息
	private EditText editTextLname = null;
	private EditText editTextLsex = null;
	private EditText editTextLnation = null;
	private EditText editTextLbirthday = null;
	private EditText editTextLregion = null;
	private EditText editTextLaddress = null;
	private EditText editTextLtel = null;

	// 外籍人员信息
	private EditText editTextFsurname = null;
	private EditText editTextFname = null;
	private EditText editTextFnation = null;
	private EditText editTextFsex = null;
	private EditText editTextFbirthday = null;
	private EditText editTextFentryDate = null;
	private EditText editTextFport = null;
	private EditText editTextFstayDate = null;
	private EditText editTextFstayReason = null;
	private EditText editTextFtel = null;

	// 通用信息
	private Take take = null;
	/**
	 * Read from the reg_id extra in init; both the load and the update use it to address the same
	 * record.
	 */
	private String regId = "";
	/**
	 * True for read-only viewing: init hides the save action and reader buttons and disables the
	 * inputs, and loadExchangeInfo keeps the reader hidden.
	 */
	private Boolean isDetails = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// setView binds every view before init reads the intent and starts filling them; calling
		// init first would use unbound fields.
		setView();

		init();
	}

	@Override
	protected void onDestroy() {

		// Drops the page list, adapter and Take so the destroyed activity no longer refers to
		// them.
		if (viewList != null) {

			viewList.clear();
			viewList = null;
		}
		pagerAdapter = null;
		take = null;

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Every branch also needs RESULT_OK, so a cancelled picker leaves the fields unchanged;
		// getExtras() is dereferenced directly, so each picker is expected to return extras.
		if (requestCode == REQ_CODE_CARD_TYPE && resultCode == RESULT_OK) {

			String cardType = data.getExtras().getString("value");

			editTextCardType.setText(cardType);

			// Only the code before the first space matters, so "72 驾驶证" gives 72. For a local
			// person with card type 11 or 72 the id field stops taking focus, so a tap reaches
			// onClick and opens CardIdActivity instead of the keyboard.
			cardType = MyText.getBeforeStr(cardType, " ");
			if (radioLocal.isChecked() && (cardType.equals("11") || cardType.equals("72"))) {

				editTextCardId.setFocusable(false);
			} else {

				// Any other type, or a foreign person, goes back to direct typing.
				editTextCardId.setFocusable(true);
				editTextCardId.setFocusableInTouchMode(true);
			}
		} else if (requestCode == REQ_CODE_VISA_TYPE && resultCode == RESULT_OK) {

			String visaType = data.getExtras().getString("value");

			editTextVisaType.setText(visaType);
			// Visa type code M hides the visa number, and checkCardInfo skips the number check
			// while it is hidden; in both branches the old number is cleared so it cannot carry
			// over to the new type.
			if (MyText.getBeforeStr(visaType, " ").equals("M")) {

				editTextVisaId.setText("");
				editTextVisaId.setVisibility(View.GONE);
			} else {
				editTextVisaId.setText("");
				editTextVisaId.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == REQ_CODE_CARDID && resultCode == RESULT_OK) {

			editTextCardId.setText(data.getExtras().getString("cardid"));

			// Parses the returned id to derive sex, birthday and region; sex code 1 gets the 男
			// label and any other code gets 女. Take turns the region code into a name, which also
			// prefills the address.
			MyIDCard.ParseResult ret = MyIDCard.parser(editTextCardId.getText().toString().trim());
			String regionName = take.getRegionNameById(ret.region);

			editTextLsex.setText(ret.sex.equals("1") ? ret.sex + " 男" : ret.sex + " 女");
			editTextLbirthday.setText(MyDateTime.toLong(ret.birthday));
			editTextLregion.setText(ret.region + " " + regionName);
			editTextLaddress.setText(regionName);
		} else if (requestCode == REQ_CODE_LOCAL_SEX && resultCode == RESULT_OK) {

			editTextLsex.setText(data.getExtras().getString("value"));
		} else if (requestCode == REQ_CODE_LOCAL_NATION && resultCode == RESULT_OK) {

			editTextLnation.setText(data.getExtras().getString("value"));
		} else if (requestCode == REQ_CODE_LOCAL_BIRTHDAY && resultCode == RESULT_OK) {

			editTextLbirthday.setText(data.getExtras().getString("date"));
		} else if (requestCode == REQ_CODE_LOCAL_REGION && resultCode == RESULT_OK) {

			// The region field holds "id name", so the id can later be read before the first space
			// like the picker fields; the address starts out as the name alone.
			String region = data.getExtras().getString("region_id") + " " + data.getExtras().getString("region_name");

			editTextLregion.setText(region);
			editTextLaddress.setText(data.getExtras().getString("region_name"));
		} else if (requestCode == REQ_CODE_FOREIGN_COUNTRY && resultCode == RESULT_OK) {

			editTextFnation.setText(data.getExtras().getString("value"));
		} else if (requestCode == REQ_CODE_FOREIGN_SEX && resultCode == RESULT_OK) {

			editTextFsex.setText(data.getExtras().getString("value"));
		} else if (requestCode == REQ_CODE_FOREIGN_BIRTHDAY && resultCode == RESULT_OK) {

			editTextFbirthday.setText(data.getExtras().getString("date"));
		} else if (requestCode == REQ_CODE_ENTRY_DATE && resultCode == RESULT_OK) {

			editTextFentryDate.setText(data.getExtras().getString("date"));
		} else if (requestCode == REQ_CODE_ENTRY_PORT && resultCode == RESULT_OK) {

			editTextFport.setText(data.getExtras().getString("value"));
		} else if (requestCode == REQ_CODE_STAY_DATE && resultCode == RESULT_OK) {

			editTextFstayDate.setText(data.getExtras().getString("date"));
		} else if (requestCode == REQ_CODE_STAY_REASON && resultCode == RESULT_OK) {

			editTextFstayReason.setText(data.getExtras().getString("value"));
		} else if (requestCode == REQ_CODE_READER && resultCode == RESULT_OK) {

			// The reader returns an IDCard as JSON; a missing or blank extra is ignored, and so is
			// JSON that parses to null.
			String idcardJson = data.getStringExtra("idcard");
			if (idcardJson != null && idcardJson.trim().length() > 0) {

				Gson gson = new Gson();
				IDCard idcard = gson.fromJson(idcardJson, IDCard.class);
				if (idcard != null) {

					editTextCardId.setText(idcard.id);
					editTextLname.setText(idcard.name);
					editTextLsex.setText(idcard.sexCode + " " + idcard.sex);
					editTextLnation.setText(idcard.nationCode + " " + idcard.nation);
					editTextLbirthday.setText(MyDateTime.toLong(idcard.birthday));
					// The first six characters of the id number serve as the region code, and Take
					// supplies its name.
					editTextLregion.setText(idcard.id.substring(0, 6) + " " + take.getRegionNameById(idcard.id.substring(0, 6)));
					editTextLaddress.setText(idcard.address);
				}
			}
		}else if (requestCode == REQ_CODE_CI && resultCode == RESULT_OK) {
			
			// Same JSON shape as the reader result, but it is accepted only when the id is
			// non-blank, and this path also forces the card type to 11.
			String cardJson = data.getStringExtra("idcard");
			if (cardJson != null && cardJson.trim().length() > 0) {
				
				Gson gson = new Gson();
				IDCard idcard = gson.fromJson(cardJson, IDCard.class);
				if (idcard != null&&idcard.id.trim().length()>0) {
					
					String packageName  ="com.hdic.ci.v2.extend";
					String name="";
					String id="";
					
					// If the version lookup or either decryption throws, the user is told and no
					// field is touched.
					try {
						
						// newer versions of the recognition app deliver name and id AES-encrypted
						if (AppUtil.isAppInstalled(this, packageName)&&AppUtil.getAppVersionCode(this, packageName)>10) {
							
							// Name and id are decrypted with the same AES key, built by
							// MD5Utils.encrypt16 from a fixed string.
							name=AESUtil.Decrypt(idcard.name, MD5Utils.encrypt16("CertificateRecognition"));
							id=AESUtil.Decrypt(idcard.id, MD5Utils.encrypt16("CertificateRecognition"));
						}else {
							
							// When the app is missing or its version code is 10 or lower, the
							// values are used as plain text.
							name=idcard.name;
							id=idcard.id;
						}
					} catch (Exception e) {
						e.printStackTrace();
						MyMsg.toastSC(this, "证件识别失败");
						return;
					}
					
					// The recognised card is entered as type 11, so the id field follows the local
					// 11 or 72 rules elsewhere. The birthday is copied as delivered, without the
					// MyDateTime.toLong step the reader path uses, and the region comes from the
					// first six characters of the decrypted id.
					editTextCardType.setText("11 身份证");
					editTextCardId.setText(id);
					editTextLname.setText(name);
					editTextLsex.setText(idcard.sexCode + " " + idcard.sex);
					editTextLnation.setText(idcard.nationCode + " " + idcard.nation);
					editTextLbirthday.setText(idcard.birthday);
					editTextLregion.setText(id.substring(0, 6) + " " + take.getRegionNameById(id.substring(0, 6)));
					editTextLaddress.setText(idcard.address);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key leaves without saving: RESULT_CANCELED is set before the default back
		// handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			setResult(RESULT_CANCELED);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.imageButtonBack) {

			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.textViewMore) {

			// Save runs the card checks first, then only the form that matches the checked radio;
			// updateTakeInfo runs only when both pass. Each check moves the pager to the failing
			// page and shows a toast.
			if (checkCardInfo()) {

				if (radioLocal.isChecked() && checkLocalInfo()) {

					updateTakeInfo();
				} else if (radioForeign.isChecked() && checkForeignInfo()) {

					updateTakeInfo();
				}
			}
		} else if (id == R.id.textViewCar) {

			viewPager.setCurrentItem(VIEW_CAR);
		} else if (id == R.id.textViewCard) {

			viewPager.setCurrentItem(VIEW_CARD);
		} else if (id == R.id.textViewPerson) {

			viewPager.setCurrentItem(VIEW_PERSON);
		} else if (id == R.id.editTextCardType) {

			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "证件类型");
			// The dictionary table depends on the person type, so local and foreign card types
			// come from separate lists.
			if (radioLocal.isChecked()) {

				intent.putExtra("table", "T_CardType_Local");
			} else {

				intent.putExtra("table", "T_CardType_Foreign");
			}
			startActivityForResult(intent, REQ_CODE_CARD_TYPE);
		} else if (id == R.id.editTextCardId) {

			// A tap on the id opens CardIdActivity, with the current id, only for a local card of
			// type 11 or 72. For other types the field is typed directly.
			String cardType = editTextCardType.getText().toString().trim();
			cardType = MyText.getBeforeStr(cardType, " ");
			if (radioLocal.isChecked() && (cardType.equals("11") || cardType.equals("72"))) {

				Intent intent = new Intent(this, CardIdActivity.class);
				intent.putExtra("cardid", editTextCardId.getText().toString());
				startActivityForResult(intent, REQ_CODE_CARDID);
			}
		} else if (id == R.id.editTextVisaType) {

			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "签证类型");
			intent.putExtra("table", "T_VisaType");
			startActivityForResult(intent, REQ_CODE_VISA_TYPE);
		} else if (id == R.id.editTextLsex) {

			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "性别");
			intent.putExtra("table", "T_Sex");
			startActivityForResult(intent, REQ_CODE_LOCAL_SEX);
		} else if (id == R.id.editTextLnation) {

			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "民族");
			intent.putExtra("table", "T_Nation");
			startActivityForResult(intent, REQ_CODE_LOCAL_NATION);
		} else if (id == R.id.editTextLbirthday) {

			Intent intent = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_LOCAL_BIRTHDAY);
		} else if (id == R.id.editTextLregion) {

			Intent intent = new Intent(this, RegionListActivity.class);
			// Characters 3 to 6 of the company id, end index 7 exclusive, give the starting region
			// at level 0. The company id therefore needs at least 7 characters.
			intent.putExtra("region", Settings.getCompanyId(this).substring(3, 7));
			intent.putExtra("level", 0);
			startActivityForResult(intent, REQ_CODE_LOCAL_REGION);
		} else if (id == R.id.editTextFnation) {

			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "国籍");
			intent.putExtra("table", "T_Country");
			startActivityForResult(intent, REQ_CODE_FOREIGN_COUNTRY);
		} else if (id == R.id.editTextFsex) {

			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "性别");
			intent.putExtra("table", "T_Sex");
			startActivityForResult(intent, REQ_CODE_FOREIGN_SEX);
		} else if (id == R.id.editTextFbirthday) {

			Intent intent = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_FOREIGN_BIRTHDAY);
		} else if (id == R.id.editTextFentryDate) {

			Intent intent = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_ENTRY_DATE);
		} else if (id == R.id.editTextFport) {

			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "入境口岸");
			intent.putExtra("table", "T_Port");
			startActivityForResult(intent, REQ_CODE_ENTRY_PORT);
		} else if (id == R.id.editTextFstayDate) {

			Intent intent = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_STAY_DATE);
		} else if (id == R.id.editTextFstayReason) {

			Intent intent = new Intent(this, DicListActivity.class);
			intent.putExtra("title", "在华停留事由");
			intent.putExtra("table", "T_StayReason");
			startActivityForResult(intent, REQ_CODE_STAY_REASON);
		}else if (id == R.id.buttonReader) {
			
			// The reader is started through an implicit action. If no installed activity handles
			// it, startActivityForResult throws, and the catch tells the user that no reader is
			// installed.
			try {
				
				Intent intent =new Intent("com.braroria.action.CVR");
				startActivityForResult(intent, REQ_CODE_READER);
			} catch (Exception e) {
				MyMsg.info(this, "未安装读卡器");					
			}
		}else if (id == R.id.buttonRecognizeReader) {

			// ReconizeCardUtil starts the recognition screen; its result comes back under
			// REQ_CODE_CI.
			ReconizeCardUtil.startReconizeActivity(this, REQ_CODE_CI);
		}
	}

	private void setView() {

		// The layout must be set before the findViewById calls below can find anything.
		setContentView(R.layout.activity_take_update);

		// 更多部分
		imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewMore = (TextView) findViewById(R.id.textViewMore);
		imageButtonBack.setOnClickListener(this);
		textViewMore.setOnClickListener(this);

		// 介绍视图
		scrollViewLocal = (ScrollView) findViewById(R.id.scrollViewLocal);
		scrollViewForeign = (ScrollView) findViewById(R.id.scrollViewForeign);

		// 指示视图
		textViewCar = (TextView) findViewById(R.id.textViewCar);
		viewCar = findViewById(R.id.viewCar);
		textViewCard = (TextView) findViewById(R.id.textViewCard);
		viewCard = findViewById(R.id.viewCard);
		textViewPerson = (TextView) findViewById(R.id.textViewPerson);
		viewPerson = findViewById(R.id.viewPerson);
		textViewCar.setOnClickListener(this);
		textViewCard.setOnClickListener(this);
		textViewPerson.setOnClickListener(this);
		setTabItemState(textViewCar);

		// 主视图
		viewList = new ArrayList<View>();
		pagerInflater = getLayoutInflater();
		// Page order here must match VIEW_CAR, VIEW_CARD and VIEW_PERSON, which the lookups below use.
		viewList.add(pagerInflater.inflate(R.layout.activity_take_carinfo, null));
		viewList.add(pagerInflater.inflate(R.layout.activity_take_card, null));
		viewList.add(pagerInflater.inflate(R.layout.activity_take_person, null));
		pagerAdapter = new ViewPagerAdapter();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// A limit equal to the page count keeps every page attached, so destroyItem is not called
		// for pages that are off screen.
		viewPager.setOffscreenPageLimit(viewList.size());
		viewPager.setAdapter(pagerAdapter);
		// The listener keeps the tab highlight in step with swipes.
		viewPager.setOnPageChangeListener(new PagerChangeListener());

		// 车辆信息
		View carView = viewList.get(VIEW_CAR);
		editTextCarNum = (EditText) carView.findViewById(R.id.editTextCarNum);
		editTextHost = (EditText) carView.findViewById(R.id.editTextHost);
		editTextCarType = (EditText) carView.findViewById(R.id.editTextCarType);
		editTextBrand = (EditText) carView.findViewById(R.id.editTextBrand);
		editTextColor = (EditText) carView.findViewById(R.id.editTextColor);
		editTextCarVin = (EditText) carView.findViewById(R.id.editTextCarVin);

		// 证件信息
		View cardView = viewList.get(VIEW_CARD);
		// init hides the radio group, so the person type is set only by clearCard and by the
		// loaded record.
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
		editTextCardType.setOnClickListener(this);
		editTextCardId.setOnClickListener(this);
		editTextVisaType.setOnClickListener(this);
		buttonReader.setOnClickListener(this);
		buttonRecognizeReader.setOnClickListener(this);
		
		// 本地人员信息
		View personView = viewList.get(VIEW_PERSON);
		// Rebinds both scroll views to the ones inside the person page; all later visibility
		// changes act on these.
		scrollViewLocal = (ScrollView) personView.findViewById(R.id.scrollViewLocal);
		editTextLname = (EditText) personView.findViewById(R.id.editTextLname);
		editTextLsex = (EditText) personView.findViewById(R.id.editTextLsex);
		editTextLnation = (EditText) personView.findViewById(R.id.editTextLnation);
		editTextLbirthday = (EditText) personView.findViewById(R.id.editTextLbirthday);
		editTextLregion = (EditText) personView.findViewById(R.id.editTextLregion);
		editTextLaddress = (EditText) personView.findViewById(R.id.editTextLaddress);
		editTextLtel = (EditText) personView.findViewById(R.id.editTextLtel);
		editTextLsex.setOnClickListener(this);
		editTextLnation.setOnClickListener(this);
		editTextLbirthday.setOnClickListener(this);
		editTextLregion.setOnClickListener(this);

		// 外籍人员信息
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
		editTextFnation.setOnClickListener(this);
		editTextFsex.setOnClickListener(this);
		editTextFbirthday.setOnClickListener(this);
		editTextFentryDate.setOnClickListener(this);
		editTextFport.setOnClickListener(this);
		editTextFstayDate.setOnClickListener(this);
		editTextFstayReason.setOnClickListener(this);
	}

	private void init() {

		Intent intent = getIntent();
		// Both extras are read from getExtras() with no null check, so the caller must pass an
		// extras bundle; a missing is_details reads as false.
		regId = intent.getExtras().getString("reg_id");
		isDetails = intent.getExtras().getBoolean("is_details");

		// In details mode the save action and both reader buttons are hidden; otherwise the save
		// label is set and shown.
		if (isDetails) {

			textViewTitle.setText("车辆领取详情");
			textViewMore.setVisibility(View.GONE);
			buttonReader.setVisibility(View.GONE);
			buttonRecognizeReader.setVisibility(View.GONE);
		} else {

			textViewTitle.setText("车辆领取信息修改");
			textViewMore.setText("修改");
			textViewMore.setVisibility(View.VISIBLE);
			buttonReader.setVisibility(View.VISIBLE);
			
		}

		// Take is created before loadTakeInfo, because the background task and the region lookups
		// in onActivityResult both use it.
		take = new Take();

		// 车辆信息
		editTextCarNum.setFocusable(false);
		editTextCarNum.setFocusableInTouchMode(false);
		editTextHost.setFocusable(false);
		editTextHost.setFocusableInTouchMode(false);
		editTextCarType.setFocusable(false);
		editTextCarType.setFocusableInTouchMode(false);
		editTextBrand.setFocusable(false);
		editTextBrand.setFocusableInTouchMode(false);
		editTextColor.setFocusable(false);
		editTextColor.setFocusableInTouchMode(false);
		editTextCarVin.setFocusable(false);
		editTextCarVin.setFocusableInTouchMode(false);

		// The car fields can never be edited in either mode; only the data about the person taking
		// the vehicle can change.
		editTextCarNum.setEnabled(false);
		editTextHost.setEnabled(false);
		editTextCarType.setEnabled(false);
		editTextBrand.setEnabled(false);
		editTextColor.setEnabled(false);
		editTextCarVin.setEnabled(false);

		// 证件信息
		clearCard();
		// The person type toggle is hidden; the radios are set from the stored take type in
		// loadExchangeInfo.
		radioGroupPersonType.setVisibility(View.GONE);
		editTextCardType.setFocusable(false);
		editTextCardType.setFocusableInTouchMode(false);
		// This makes the card id focusable again after clearCard turned focus off;
		// loadExchangeInfo turns it off once more for local 11 or 72 cards.
		editTextCardId.setFocusable(true);
		editTextCardId.setFocusableInTouchMode(true);
		editTextVisaType.setFocusable(false);
		editTextVisaType.setFocusableInTouchMode(false);
		editTextVisaId.setFocusable(!isDetails);
		editTextVisaId.setFocusableInTouchMode(!isDetails);

		editTextCardType.setEnabled(!isDetails);
		editTextCardId.setEnabled(!isDetails);
		editTextVisaType.setEnabled(!isDetails);
		editTextVisaId.setEnabled(!isDetails);
		// Hides the reader after clearCard showed it; loadExchangeInfo shows it again for local
		// records outside details mode.
		buttonSame.setVisibility(View.GONE);
		buttonReader.setVisibility(View.GONE);

		// 本地人员信息
		clearLocal();
		// Only the free-text fields are made focusable here; picker fields are only enabled or
		// disabled, and their taps go through onClick.
		editTextLname.setFocusable(!isDetails);
		editTextLname.setFocusableInTouchMode(!isDetails);
		editTextLaddress.setFocusable(!isDetails);
		editTextLaddress.setFocusableInTouchMode(!isDetails);
		editTextLtel.setFocusable(!isDetails);
		editTextLtel.setFocusableInTouchMode(!isDetails);

		editTextLname.setEnabled(!isDetails);
		editTextLsex.setEnabled(!isDetails);
		editTextLnation.setEnabled(!isDetails);
		editTextLbirthday.setEnabled(!isDetails);
		editTextLregion.setEnabled(!isDetails);
		editTextLaddress.setEnabled(!isDetails);
		editTextLtel.setEnabled(!isDetails);

		// 外籍人员信息
		clearForeign();
		editTextFsurname.setFocusable(!isDetails);
		editTextFsurname.setFocusableInTouchMode(!isDetails);
		editTextFname.setFocusable(!isDetails);
		editTextFname.setFocusableInTouchMode(!isDetails);
		editTextFtel.setFocusable(!isDetails);
		editTextFtel.setFocusableInTouchMode(!isDetails);

		editTextFsurname.setEnabled(!isDetails);
		editTextFname.setEnabled(!isDetails);
		editTextFnation.setEnabled(!isDetails);
		editTextFsex.setEnabled(!isDetails);
		editTextFbirthday.setEnabled(!isDetails);
		editTextFentryDate.setEnabled(!isDetails);
		editTextFport.setEnabled(!isDetails);
		editTextFstayDate.setEnabled(!isDetails);
		editTextFstayReason.setEnabled(!isDetails);
		editTextFtel.setEnabled(!isDetails);

		// Loading comes last, so the loaded values overwrite the defaults set by the clear
		// methods.
		loadTakeInfo();
	}

	/**
	 * Resets the card page to a local person with card type 72, shows the local form and hides the
	 * visa fields.
	 */
	private void clearCard() {

		radioLocal.setChecked(true);
		radioForeign.setChecked(false);
		editTextCardType.setText("72 驾驶证");
		editTextCardId.setText("");
		editTextVisaType.setText("");
		editTextVisaId.setText("");
		editTextCardId.setFocusable(false);
		scrollViewLocal.setVisibility(View.VISIBLE);
		scrollViewForeign.setVisibility(View.GONE);
		buttonReader.setVisibility(View.VISIBLE);
		editTextVisaType.setVisibility(View.GONE);
		editTextVisaId.setVisibility(View.GONE);
	}

	/**
	 * Returns true only when the card data is complete. The type and id must be present, the id
	 * must be at most 30 by MyText.length, types 11 and 72 must pass MyIDCard.check, and a foreign
	 * person needs a visa type plus a visa number when that field is shown. On the first failure
	 * it shows the card page and a toast.
	 */
	private boolean checkCardInfo() {

		boolean result = false;
		if (editTextCardType.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_CARD);
			MyMsg.toastSC(this, "请选择证件类型");
		} else if (editTextCardId.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_CARD);
			MyMsg.toastSC(this, "请输入证件号码");
		} else if (MyText.length(editTextCardId.getText().toString().trim()) > 30) {

			viewPager.setCurrentItem(VIEW_CARD);
			MyMsg.toastSC(this, "您输入的证件号码过长");
		} else {

			String cardType = MyText.getBeforeStr(editTextCardType.getText().toString(), " ");
			// Only types 11 and 72 get the MyIDCard.check test; other ids pass on the empty and
			// length checks alone.
			if (("11".equals(cardType) || "72".equals(cardType))
					&& !MyIDCard.check(editTextCardId.getText().toString().trim(), 3)) {
				MyMsg.toastS(this, "请填写正确的证件号码");
				viewPager.setCurrentItem(VIEW_CARD);
			} else {

				if (radioForeign.isChecked()) {

					if (editTextVisaType.getText().toString().trim().length() <= 0) {

						viewPager.setCurrentItem(VIEW_CARD);
						MyMsg.toastSC(this, "请选择签证类型");
						return result;
					} else {

						// A hidden visa number, as for type M, is not required.
						if (editTextVisaId.getVisibility() == View.VISIBLE

								&& editTextVisaId.getText().toString().trim().length() <= 0) {

							viewPager.setCurrentItem(VIEW_CARD);
							MyMsg.toastSC(this, "请输入签证号码");
							return result;
						}
					}
				}
				result = true;
			}
		}

		return result;
	}

	/**
	 * Sex defaults to "1 男" and nation to "01 汉", in the code-then-label form the pickers return.
	 */
	private void clearLocal() {

		editTextLname.setText("");
		editTextLsex.setText("1 男");
		editTextLnation.setText("01 汉");
		editTextLbirthday.setText("");
		editTextLregion.setText("");
		editTextLaddress.setText("");
		editTextLtel.setText("");
	}

	/**
	 * Checks the local fields in form order and stops at the first empty one. The telephone is
	 * never checked, so it may be left blank.
	 */
	private boolean checkLocalInfo() {

		boolean result = false;
		if (editTextLname.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请输入姓名");
		} else if (editTextLsex.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请选择性别");
		} else if (editTextLnation.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请选择民族");
		} else if (editTextLbirthday.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请选择出生日期");
		} else if (editTextLregion.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请选择户籍区划");
		} else if (editTextLaddress.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请输入户籍详址");
		} else {

			result = true;
		}

		return result;
	}

	private void clearForeign() {

		editTextFsurname.setText("");
		editTextFname.setText("");
		editTextFnation.setText("");
		editTextFsex.setText("1 男");
		editTextFbirthday.setText("");
		editTextFentryDate.setText("");
		editTextFport.setText("");
		editTextFstayDate.setText("");
		editTextFstayReason.setText("");
	}

	/**
	 * Same first-empty-field rule for the foreign form. The telephone is optional here too.
	 */
	private boolean checkForeignInfo() {

		boolean result = false;
		if (editTextFsurname.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请输入英文姓");
		} else if (editTextFname.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请输入英文名");
		} else if (editTextFnation.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请选择国籍");
		} else if (editTextFsex.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请选择性别");
		} else if (editTextFbirthday.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请选择出生日期");
		} else if (editTextFentryDate.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请选择入境日期");
		} else if (editTextFport.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请选择入境口岸");
		} else if (editTextFstayDate.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请选择在华停留期至");
		} else if (editTextFstayReason.getText().toString().trim().length() <= 0) {

			viewPager.setCurrentItem(VIEW_PERSON);
			MyMsg.toastSC(this, "请选在华停留事由");
		} else {

			result = true;
		}

		return result;
	}

	/**
	 * Clears every tab, then selects the label and indicator pair that matches v. An id that
	 * matches no tab leaves all of them cleared.
	 */
	private void setTabItemState(TextView v) {

		textViewCar.setSelected(false);
		viewCar.setSelected(false);

		textViewCard.setSelected(false);
		viewCard.setSelected(false);

		textViewPerson.setSelected(false);
		viewPerson.setSelected(false);

		int id = v.getId();
		if (id == R.id.textViewCar) {

			textViewCar.setSelected(true);
			viewCar.setSelected(true);

			textViewCard.setSelected(false);
			viewCard.setSelected(false);

			textViewPerson.setSelected(false);
			viewPerson.setSelected(false);
		} else if (id == R.id.textViewCard) {

			textViewCar.setSelected(false);
			viewCar.setSelected(false);

			textViewCard.setSelected(true);
			viewCard.setSelected(true);

			textViewPerson.setSelected(false);
			viewPerson.setSelected(false);
		} else if (id == R.id.textViewPerson) {

			textViewCar.setSelected(false);
			viewCar.setSelected(false);

			textViewCard.setSelected(false);
			viewCard.setSelected(false);

			textViewPerson.setSelected(true);
			viewPerson.setSelected(true);
		}
	}

	/**
	 * Errors while starting the task are only logged; the task reports its own failures.
	 */
	private void loadTakeInfo() {

		LoadTakeInfoTask task = new LoadTakeInfoTask(this);
		try {

			task.execute();
		} catch (Exception x) {

			MyLog.e("TakeUpdateActivity->loadTakeInfo()" + x.getMessage());
		}
	}

	/**
	 * Fetches car and take data off the UI thread, then fills the fields in onPostExecute. As an
	 * inner class it reads take and regId and writes the activity's views.
	 */
	class LoadTakeInfoTask extends AsyncTask<Void, Void, Void> {

		private Context context = null;
		private MyProgressDlg progress = null;
		private CarInfo carInfo = null;
		private ExchangeInfo exchangeInfo = null;

		public LoadTakeInfoTask(Context context) {

			this.context = context;
			progress = new MyProgressDlg(context, "");
		}

		@Override
		protected void onPreExecute() {

			progress.setMessage("正在加载车辆领取信息...");
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// Both calls use regId. If either throws, the result it was meant to produce stays
				// null, which onPostExecute reports as no data.
				carInfo = take.getCarInfo(regId);
				exchangeInfo = take.getTakeInfo(regId);
			} catch (Exception x) {

				MyLog.e("LoadTakeInfoTask->doInBackground()" + x.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Fields are filled only when both parts arrived; a partial result is treated the same
			// as none.
			if (carInfo != null && exchangeInfo != null) {

				loadCarInfo();
				loadExchangeInfo();
				progress.close();
				progress = null;
			} else {

				progress.close();
				progress = null;
				MyMsg.toastSC(context, "没有车辆领取信息");
			}
			// The results are dropped after use, so the task keeps nothing once it has finished.
			carInfo = null;
			exchangeInfo = null;
		}

		private void loadCarInfo() {

			editTextCarNum.setText(carInfo.carId);
			editTextHost.setText(carInfo.owner);
			editTextCarType.setText(carInfo.type);
			editTextBrand.setText(carInfo.brand);
			editTextColor.setText(carInfo.color);
			editTextCarVin.setText(carInfo.vin);

		}

		/**
		 * takeType "0" means a local person and anything else a foreign one. The branch sets the
		 * radios, fills the matching form and shows only that form's scroll view.
		 */
		private void loadExchangeInfo() {

			editTextCardType.setText(exchangeInfo.takeCardType);
			editTextCardId.setText(exchangeInfo.takeCardId);
			if (exchangeInfo.takeType.equals("0")) {

				// Stored local cards of type 11 or 72 lose direct focus, so edits go through
				// CardIdActivity, as after a pick in onActivityResult.
				if (MyText.getBeforeStr(exchangeInfo.takeCardType, " ").equals("11")
						|| MyText.getBeforeStr(exchangeInfo.takeCardType, " ").equals("72")) {

					editTextCardId.setFocusable(false);
					editTextCardId.setFocusableInTouchMode(false);
				}

				radioLocal.setChecked(true);
				radioForeign.setChecked(false);

				editTextLname.setText(exchangeInfo.takeName);
				editTextLsex.setText(exchangeInfo.takeSex);
				editTextLnation.setText(exchangeInfo.takeNationality);
				editTextLbirthday.setText(MyDateTime.toLong(exchangeInfo.takeBirthday));
				editTextLregion.setText(exchangeInfo.takeRegion);
				editTextLaddress.setText(exchangeInfo.takeAddress);
				editTextLtel.setText(exchangeInfo.takeTel);

				editTextVisaType.setVisibility(View.GONE);
				editTextVisaId.setVisibility(View.GONE);
				scrollViewLocal.setVisibility(View.VISIBLE);
				scrollViewForeign.setVisibility(View.GONE);
				if(isDetails){
					
					buttonReader.setVisibility(View.GONE);
				}else {

					buttonReader.setVisibility(View.VISIBLE);
				}
			} else {

				editTextCardId.setFocusable(true);
				editTextCardId.setFocusableInTouchMode(true);

				radioLocal.setChecked(false);
				radioForeign.setChecked(true);

				editTextVisaType.setText(exchangeInfo.takeViseType);
				// A visa type starting with M hides and empties the visa number, in line with the
				// picker rule in onActivityResult.
				if (editTextVisaType.getText().toString().startsWith("M")) {

					editTextVisaId.setText("");
					editTextVisaId.setVisibility(View.GONE);
				} else {

					editTextVisaId.setText(exchangeInfo.takeVisenNum);
					editTextVisaId.setVisibility(View.VISIBLE);
				}
				editTextFsurname.setText(exchangeInfo.takeEnSurname);
				editTextFname.setText(exchangeInfo.takeEnName);
				editTextFnation.setText(exchangeInfo.takeNationality);
				editTextFsex.setText(exchangeInfo.takeSex);
				editTextFbirthday.setText(MyDateTime.toLong(exchangeInfo.takeBirthday));
				editTextFentryDate.setText(MyDateTime.toLong(exchangeInfo.takeEntryDate));
				editTextFport.setText(exchangeInfo.takeEntryPort);
				editTextFstayDate.setText(MyDateTime.toLong(exchangeInfo.takeStayDate));
				editTextFstayReason.setText(exchangeInfo.takeStayWhy);
				editTextFtel.setText(exchangeInfo.takeTel);

				editTextVisaType.setVisibility(View.VISIBLE);
				scrollViewLocal.setVisibility(View.GONE);
				scrollViewForeign.setVisibility(View.VISIBLE);
				buttonReader.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Asks for confirmation before saving; UpdateTakeInfoTask starts only from the dialog's click
	 * listener, and errors while starting it are only logged.
	 */
	private void updateTakeInfo() {

		MyMsg.confirm(this, "确定要修改吗？", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				UpdateTakeInfoTask task = new UpdateTakeInfoTask(TakeUpdateActivity.this);
				try {

					task.execute();
				} catch (Exception x) {

					MyLog.e("TakeUpdateActivity->updateTakeInfo()" + x.getMessage());
				}
			}
		});
	}

	/**
	 * Copies the form in onPreExecute, sends it in doInBackground and reports the outcome in
	 * onPostExecute.
	 */
	class UpdateTakeInfoTask extends AsyncTask<Void, Void, Void> {

		private Context context = null;
		private MyProgressDlg progress = null;
		private ExchangeInfo exchangeInfo = null;
		private boolean uploadRet = false;

		public UpdateTakeInfoTask(Context context) {

			this.context = context;
			progress = new MyProgressDlg(context, "");
		}

		@Override
		protected void onPreExecute() {

			progress.setMessage("正在修改车辆领取信息...");
			progress.show();

			// The form is read here rather than in doInBackground because Android views should
			// only be touched on the UI thread.
			exchangeInfo = new ExchangeInfo();

			exchangeInfo.regId = regId;

			exchangeInfo.takeCardType = editTextCardType.getText().toString().trim();
			exchangeInfo.takeCardId = editTextCardId.getText().toString().trim();
			// Local records get takeType "0" with name, region and address; foreign records get
			// "1" with visa and entry data. Fields that belong to the other form stay unset.
			if (radioLocal.isChecked()) {

				exchangeInfo.takeType = "0";

				exchangeInfo.takeName = editTextLname.getText().toString().trim();
				exchangeInfo.takeSex = editTextLsex.getText().toString().trim();
				exchangeInfo.takeNationality = editTextLnation.getText().toString().trim();
				exchangeInfo.takeBirthday = MyDateTime.toShort(editTextLbirthday.getText().toString().trim());
				exchangeInfo.takeTel = editTextLtel.getText().toString().trim();

				exchangeInfo.takeRegion = editTextLregion.getText().toString().trim();
				exchangeInfo.takeAddress = editTextLaddress.getText().toString().trim();
			} else {

				exchangeInfo.takeType = "1";

				exchangeInfo.takeViseType = editTextVisaType.getText().toString().trim();
				exchangeInfo.takeVisenNum = editTextVisaId.getText().toString().trim();
				// English names are upper-cased, and takeName joins them as surname, space, name:
				// "smith" and "john" become "SMITH JOHN".
				exchangeInfo.takeEnSurname = editTextFsurname.getText().toString().trim().toUpperCase();
				exchangeInfo.takeEnName = editTextFname.getText().toString().trim().toUpperCase();
				exchangeInfo.takeName = exchangeInfo.takeEnSurname + " " + exchangeInfo.takeEnName;
				exchangeInfo.takeSex = editTextFsex.getText().toString().trim();
				exchangeInfo.takeNationality = editTextFnation.getText().toString().trim();
				exchangeInfo.takeBirthday = MyDateTime.toShort(editTextFbirthday.getText().toString().trim());
				exchangeInfo.takeTel = editTextFtel.getText().toString().trim();
				exchangeInfo.takeEntryPort = editTextFport.getText().toString().trim();
				exchangeInfo.takeEntryDate = MyDateTime.toShort(editTextFentryDate.getText().toString().trim());
				exchangeInfo.takeStayDate = MyDateTime.toShort(editTextFstayDate.getText().toString().trim());
				exchangeInfo.takeStayWhy = editTextFstayReason.getText().toString().trim();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// If the call throws, uploadRet stays false, so the error is reported like a
				// rejected update.
				uploadRet = take.updateTakeInfo(exchangeInfo);
			} catch (Exception x) {

				MyLog.e("UpdateTakeInfoTask->doInBackground()" + x.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			exchangeInfo = null;
			progress.close();
			progress = null;

			// On success the activity returns RESULT_OK and closes. On failure it sets
			// RESULT_CANCELED but stays open so the user can try again.
			if (uploadRet) {

				setResult(RESULT_OK);// 修改成功

				MyMsg.toastSC(context, "修改成功");
				TakeUpdateActivity.this.finish();
			} else {

				setResult(RESULT_CANCELED);// 取消修改

				MyMsg.toastSC(context, "修改失败");
			}
		}
	}

	// ViewPager视图适配器
	private class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Pages come straight from viewList. instantiateItem adds the stored view and returns it
		 * as the page key, so isViewFromObject only needs an identity check.
		 */
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			((ViewPager) collection).addView(viewList.get(position), 0);
			return viewList.get(position);
		}

		/**
		 * Removes the stored view from the pager; the view stays in viewList for reuse.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {

			((ViewPager) collection).removeView(viewList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return (view == object);
		}
	}

	// ViewPager页面改变监听
	private class PagerChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Keeps the tab highlight in step with swipes and with the setCurrentItem calls made by
		 * tab clicks and the validators; an unknown position changes nothing.
		 */
		@Override
		public void onPageSelected(int position) {

			switch (position) {
			case VIEW_CAR:

				setTabItemState(textViewCar);
				break;
			case VIEW_CARD:

				setTabItemState(textViewCard);
				break;
			case VIEW_PERSON:

				setTabItemState(textViewPerson);
				break;
			default:
				break;
			}
		}

		/**
		 * Scroll progress and scroll state changes are not used.
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}
}
