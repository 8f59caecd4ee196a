/*
 * Collects one vehicle intake registration across four swipeable pages (the vehicle, the person
 * delivering it, accident details and suspicion details) and saves it through Undertake. onCreate
 * inflates the pages into mViews and binds their fields. Taps, tab checks and picker replies all
 * return to this one activity: each picker or camera is started with a REQ_CODE constant, and
 * onActivityResult matches the reply back to its field. Photos are staged as fixed-name files
 * under HDVehicle/temp on the SD path, and a photo slot counts as filled while its delete icon is
 * visible. Saving runs checkInfo first, then SaveInfoTask reads the form on the UI thread and
 * writes the four records in the background.
 */
package com.braroria.vehicle.activity.undertake;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braroria.utils.AESUtil;
import com.braroria.utils.AppUtil;
import com.braroria.utils.MD5Utils;
import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyText;
import com.braroria.utils.ReconizeCardUtil;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.CarTypeActivity;
import com.braroria.vehicle.activity.CardIdActivity;
import com.braroria.vehicle.activity.DateTimeActivity;
import com.braroria.vehicle.activity.DicListActivity;
import com.braroria.vehicle.activity.RegionListActivity;
import com.braroria.vehicle.impls.Settings;
import com.braroria.vehicle.impls.Undertake;
import com.braroria.vehicle.models.AccidentInfo;
import com.braroria.vehicle.models.CarInfo;
import com.braroria.vehicle.models.ExchangeInfo;
import com.braroria.vehicle.models.IDCard;
import com.braroria.vehicle.models.SuspectInfo;

import java.util.ArrayList;

/**
 * 车辆及车主承接Activity
 */
public class UndertakeActivity extends Activity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener {

	/**
	 * 常量定义
	 *
	 * Page indexes. These values must match the order the pages are added to mViews in
	 * iniVariable.
	 */
	private static final int VIEW_CAR = 0;
	private static final int VIEW_SEND = 1;
	private static final int VIEW_ACCIDENT = 2;
	private static final int VIEW_SUSPECT = 3;
	
	/**
	 * Each request code must stay distinct. They are compile-time constants used as case labels in
	 * onActivityResult, so a repeated value would not compile, and a reply is routed only by this
	 * number.
	 */
	private final int REQ_CODE_PREFIX = 1;
	private final int REQ_CODE_COLOR = 2;
	private final int REQ_CODE_SEND_CARD_TYPE = 3;
	private final int REQ_CODE_INTERNAL_BIRTHDAY = 4;
	private final int REQ_CODE_FOREIGN_BIRTHDAY = 5;
	private final int REQ_CODE_PART = 6;
	private final int REQ_CODE_SUSPECT_TYPE = 7;
	private final int REQ_CODE_TYPE = 8;
	private final int REQ_CODE_CAR_CAMERA = 9;
	private final int REQ_CODE_SEND_CAMERA = 10;
	private final int REQ_CODE_ACCIDENT_CAMERA = 11;
	private final int REQ_CODE_NATION = 12;
	private final int REQ_CODE_NATIONALITY = 13;
	private final int REQ_CODE_VISA_TYPE = 14;
	private final int REQ_CODE_READCARD = 15;
	private final int REQ_CODE_SEND_CARDID = 16;
	private final int REQ_CODE_LETTER = 17;
	private final int REQ_CODE_REGION = 18;
	private final int REQ_CODE_STAY_DATE = 19;
	private final int REQ_CODE_STAY_WHY = 20;
	private final int REQ_CODE_ENTRY_DATE = 21;
	private final int REQ_CODE_ENTRY_PORT = 22;
	private final int REQ_CODE_INTERNAL_SEX = 23;
	private final int REQ_CODE_FOREIGN_SEX = 24;
	private final int REQ_CODE_BRAND = 25;
	private final int REQ_CODE_CI = 26;
	/**
	 * Request codes for the second and third vehicle photo slots, started by shootPhoto with types
	 * 3 and 4.
	 */
	private final int REQ_CODE_CAR_CAMERA1 = 27;
	private final int REQ_CODE_CAR_CAMERA2 = 28;
	
	/**
	 * 控件变量定义
	 */
	private ImageButton mBack = null;
	private TextView mMore = null;
	private TextView mTxtTitle = null;

	/**
	 * Tab strip over the pager: buttons 1 to 4 and underline images 1 to 4 pair with pages
	 * VIEW_CAR to VIEW_SUSPECT in that order.
	 */
	private RadioGroup mRadioGroup = null;
	private RadioButton mRadioButton1 = null;
	private RadioButton mRadioButton2 = null;
	private RadioButton mRadioButton3 = null;
	private RadioButton mRadioButton4 = null;
	private ImageView mImageView1 = null;
	private ImageView mImageView2 = null;
	private ImageView mImageView3 = null;
	private ImageView mImageView4 = null;
	private ViewPager mViewPager = null;
	/**
	 * The four inflated page roots in VIEW_* order; the pager adapter and every findViewById for
	 * page fields index into this list.
	 */
	private ArrayList<View> mViews = null;
	
	/** 车辆承接相关控件*/
	private EditText editTextOwner = null;//车主
	private EditText editTextCarId = null;//车牌号码
	private EditText editTextColor = null;//车辆主色
	private EditText editTextEngineId = null;//发动机号
	private EditText editTextType = null;//车辆类型
	private EditText editTextVin = null;//车辆识别代号
	private EditText editTextPrefix = null;//车牌号码省份
	private EditText editTextLetter = null;//车牌号码字母
	private EditText editTextBrand = null;//车辆品牌
	/**
	 * Each photo has a delete icon whose visibility doubles as the "photo taken" flag read by
	 * onClick and checkInfo.
	 */
	private ImageView imageViewCarPhoto = null;//车辆照片
	private ImageView imageViewCarDelete = null;//删除车辆照片
	private ImageView imageViewCarPhoto1 = null;//车辆照片
	private ImageView imageViewCarDelete1 = null;//删除车辆照片
	private ImageView imageViewCarPhoto2 = null;//车辆照片
	private ImageView imageViewCarDelete2 = null;//删除车辆照片
	private Button btnFindCarId = null;//查找车牌
	private Button btnFindBrand = null;//选择车辆品牌

	/** 送车人信息相关控件*/
	private LinearLayout internalLayout = null;
	private LinearLayout foreignLayout = null;
	private RadioGroup mRadioGroupPersonType = null;//人员类型
	private RadioButton radioButtonInternal = null;//国内人员
	private RadioButton radioButtonForeign = null;//国外人员
	
	private EditText editTextSendCardType = null;//证件类型
	private EditText editTextSendCardId = null;//证件号码
	private EditText editTextSendName = null;//姓名
	private EditText editTextInternalBirthday = null;//国内出生日期
	private EditText editTextInternalSex = null;//国内人员性别
	private EditText editTextSendNation = null; //民族
	private EditText editTextSendTel = null;//人员电话
	private EditText editTextSendRegion = null;//户籍区划
	private EditText editTextSendRegionId = null;//区划代码
	private EditText editTextSendAddress = null;//户籍详址
	private ImageView imageViewSendPhoto = null;//人员照片
	private ImageView imageViewSendDelete = null;//删除人员照片
	private Button btnReadCard = null;//读卡
	private Button btnRecognitionCard = null;//证件识别按钮
	
	/**
	 * Foreign-person fields, validated in checkInfo and saved by SaveInfoTask only while the
	 * foreign radio button is checked.
	 */
	private EditText editTextSendNameFirst = null;//英文名
	private EditText editTextSendSurname = null;//姓
	private EditText editTextSendNationality = null;//国籍
	private EditText editTextForeignBirthday = null;//国外出生日期
	private EditText editTextForeignSex = null;//国外人员性别
	private EditText editTextSendVisaType = null;//签证类型
	private EditText editTextSendVisaNum = null;//签证号码
	private EditText editTextSendStayDate = null;//停留日期
	private EditText editTextSendEntryDate = null;//入境日期
	private EditText editTextSendEntryPort = null;//入境口岸
	private EditText editTextSendStayWhy = null;//停留事由

	
	/** 事故信息相关控件*/
	private EditText editTextAccidentId = null;//事故编号
	private EditText editTextManageUnit = null;//事故出具单位
	private EditText editTextPart = null;//损毁部位
	private EditText editTextAccidentComment = null;//事故描述
	private ImageView imageViewAccidentPhoto = null;//事故照片
	private  ImageView imageViewAccidentDelete = null;//删除事故照片
	private RadioGroup mRadioGroupAccident = null;//是否为事故车
	private RadioButton radioButtonAccident = null;//是否为事故车
	private RadioButton radioButtonNotAccident = null;//是否为事故车
	/**
	 * Shown only while the accident radio button is checked; its fields are validated and saved
	 * only in that case.
	 */
	private LinearLayout accidentLayout = null;
	
	
	/** 可疑登记信息相关控件*/
	private EditText editTextSuspectType = null;//可疑情况类别
	private EditText editTextSuspectComment = null;//可疑描述
	private RadioGroup mRadioGroupSuspect = null;//是否为可疑
	private RadioButton radioButtonSuspect = null;//是否为可疑
	private RadioButton radioButtonNotSuspect = null;//是否为可疑
	private LinearLayout suspectLayout = null;
	
	/**
	 * 变量定义
	 */
	Undertake mUndertakeObj = null;//对外接口
	

	/*
	 * 重写Activity部分方法
	 * onCreate(),onDestroy(),onKeyDown()
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setView must run before init, because init's findViewById calls need the content view
		// that setView installs.
		setView();
		init();
	}

	@Override
	protected void onDestroy() {
		mViews = null;
		mUndertakeObj = null;
		
		super.onDestroy();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	// Most cases act only on RESULT_OK and read a "value" or "date" extra. The camera cases
    	// also require a "src" extra. The card-reader and recognition cases accept any result
    	// except RESULT_CANCELED.
    	switch(requestCode)
    	{
    		case REQ_CODE_PREFIX:
    			if(resultCode == Activity.RESULT_OK){
    				// The picked value and a space go through MyText.getAfterStr. The result fills
    				// the prefix field and replaces the whole plate text, so a later letter pick
    				// appends after it, and the cursor moves to the end.
    				String ret = MyText.getAfterStr(data.getExtras().getString("value")," ");
    				editTextPrefix.setText(ret);
    				editTextCarId.setText(ret);
    				editTextCarId.setSelection(ret.length());
    			}
    			break;
    		case REQ_CODE_COLOR:
    		    if(resultCode == Activity.RESULT_OK){
    			    editTextColor.setText(data.getExtras().getString("value"));
    		    }
    			break;
    		case REQ_CODE_TYPE:
    			if(resultCode == Activity.RESULT_OK){    				
    				editTextType.setText(data.getExtras().getString("value"));
    			}
    			break;
    		case REQ_CODE_CAR_CAMERA:
    			// The camera wrote to the temp path given in shootPhoto. The photo is decoded for
    			// the preview and copied to photoCar.jpg, the path SaveInfoTask records as
    			// car.photo. The temp file is then deleted so the next shot starts empty. The
    			// now-visible delete icon marks the slot as filled.
    			if (Activity.RESULT_OK == resultCode
    					&& data.hasExtra("src")) {
    				String path = data.getStringExtra("src");
    				
    				imageViewCarPhoto.setImageBitmap(BitmapFactory.decodeFile(path));
    				imageViewCarDelete.setVisibility(View.VISIBLE);
    				
    				MyFile.copyFile(path, MyFile.getSDPath()+"HDVehicle/temp/"+"photoCar.jpg");
    				MyFile.deleteFile(path);
    			}
    			break;
    			
    		// Same flow as the first car slot, staged as photoCar1.jpg, which SaveInfoTask records
    		// as car.photo1.
    		case REQ_CODE_CAR_CAMERA1:
    			if (Activity.RESULT_OK == resultCode
    					&& data.hasExtra("src")) {
    				String path = data.getStringExtra("src");
    				
    				imageViewCarPhoto1.setImageBitmap(BitmapFactory.decodeFile(path));
    				imageViewCarDelete1.setVisibility(View.VISIBLE);
    				
    				MyFile.copyFile(path, MyFile.getSDPath()+"HDVehicle/temp/"+"photoCar1.jpg");
    				MyFile.deleteFile(path);
    			}
    			break;
    			
    		// Same flow again for the third car slot, staged as photoCar2.jpg and recorded as
    		// car.photo2.
    		case REQ_CODE_CAR_CAMERA2:
    			if (Activity.RESULT_OK == resultCode
    					&& data.hasExtra("src")) {
    				String path = data.getStringExtra("src");
    				
    				imageViewCarPhoto2.setImageBitmap(BitmapFactory.decodeFile(path));
    				imageViewCarDelete2.setVisibility(View.VISIBLE);
    				
    				MyFile.copyFile(path, MyFile.getSDPath()+"HDVehicle/temp/"+"photoCar2.jpg");
    				MyFile.deleteFile(path);
    			}
    			break;
    			
    		case REQ_CODE_SEND_CARD_TYPE:
    			if(resultCode == Activity.RESULT_OK){
    			    String cardType = data.getExtras().getString("value");
    			    editTextSendCardType.setText(cardType);
    			    // For these two card types the number field is made non-focusable, so a tap
    			    // reaches onClick, which opens CardIdActivity only for them. Any other type
    			    // makes the field typeable.
    			    if (cardType.equals("11 身份证") || cardType.equals("72 驾驶证")) {
    			    	editTextSendCardId.setFocusable(false);
    				}else {
    					editTextSendCardId.setFocusableInTouchMode(true);
    				}
    			    
    			}
    			break;
    		case REQ_CODE_SEND_CARDID:
    			if(resultCode == Activity.RESULT_OK){
    			    // CardIdActivity returns the corrected number in "cardid". Only that number
    			    // changes if MyIDCard.parser returns null for it.
    			    editTextSendCardId.setText(data.getExtras().getString("cardid"));
    			    
    			    MyIDCard.ParseResult ret =  MyIDCard.parser(editTextSendCardId.getText().toString().trim());
    			    if (ret != null) {
						editTextInternalBirthday.setText(MyDateTime.toLong(ret.birthday));
						// A sex code of "1" becomes "1 男"; any other code gets " 女" appended, so
						// "2" becomes "2 女".
						editTextInternalSex.setText(ret.sex.equals("1")?ret.sex+" 男":ret.sex+" 女");
						
						// The region code from the parsed number is looked up to a name. The name
						// also seeds the address field, so only the street detail needs adding.
						String region = mUndertakeObj.getAddress(ret.region);
						editTextSendRegion.setText(region);
						editTextSendRegionId.setText(ret.region);
						editTextSendAddress.setText(region);
						
					}
    			}
    			break;
    		case REQ_CODE_NATION:
    			if(resultCode == Activity.RESULT_OK){
    			    editTextSendNation.setText(data.getExtras().getString("value"));
    			}
    			break;
    		case REQ_CODE_ACCIDENT_CAMERA:
    			if (Activity.RESULT_OK == resultCode
    					&& data.hasExtra("src")) {
    				String path = data.getStringExtra("src");
    				
    				imageViewAccidentPhoto.setImageBitmap(BitmapFactory.decodeFile(path));
    				imageViewAccidentDelete.setVisibility(View.VISIBLE);
    				
    				MyFile.copyFile(path, MyFile.getSDPath()+"HDVehicle/temp/"+"photoAccident.jpg");
    				MyFile.deleteFile(path);
    			}
    			break;
    		case REQ_CODE_PART:
    			if(resultCode == Activity.RESULT_OK){
    				editTextPart.setText(data.getExtras().getString("value"));
    			}
    			break;
    		case REQ_CODE_SUSPECT_TYPE:
    			if(resultCode == Activity.RESULT_OK){
    				editTextSuspectType.setText(data.getExtras().getString("value"));
    			}
    			break;
    		case REQ_CODE_SEND_CAMERA:
    			if (Activity.RESULT_OK == resultCode
    					&& data.hasExtra("src")) {
    				String path = data.getStringExtra("src");
    				
    				imageViewSendPhoto.setImageBitmap(BitmapFactory.decodeFile(path));
    				imageViewSendDelete.setVisibility(View.VISIBLE);
    				
    				MyFile.copyFile(path, MyFile.getSDPath()+"HDVehicle/temp/"+"photoSend.jpg");
    				MyFile.deleteFile(path);
    			}
    			break;
    		case REQ_CODE_LETTER:
    			if(resultCode == Activity.RESULT_OK){
    				String letter = MyText.getAfterStr(data.getExtras().getString("value")," ");
    				editTextLetter.setText(letter);
    				editTextCarId.setText(editTextCarId.getText().toString()+letter);
    				editTextCarId.setSelection(editTextCarId.getText().toString().trim().length());
    			}
    			break;
    		case REQ_CODE_INTERNAL_BIRTHDAY:
    			if(resultCode == Activity.RESULT_OK){
    				editTextInternalBirthday.setText(data.getExtras().getString("date"));
    			}
    			break;
    		case REQ_CODE_FOREIGN_BIRTHDAY:
    			if(resultCode == Activity.RESULT_OK){
    				editTextForeignBirthday.setText(data.getExtras().getString("date"));
    			}
    			break;
    		case REQ_CODE_NATIONALITY:
    			if(resultCode == Activity.RESULT_OK){
    				editTextSendNationality.setText(data.getExtras().getString("value"));
    			}
    			break;
    		case REQ_CODE_VISA_TYPE:
    			if(resultCode == Activity.RESULT_OK){
    				String ret = data.getExtras().getString("value");
    				editTextSendVisaType.setText(ret);
    				// The part before the space decides visibility: a type starting "M " hides the
    				// visa number, and any other type shows it. Both paths clear the old number,
    				// and checkInfo demands it only while it is visible.
    				if (MyText.getBeforeStr(ret," ").equals("M")) {
    					editTextSendVisaNum.setText("");
    					editTextSendVisaNum.setVisibility(View.GONE);
					}else {
						editTextSendVisaNum.setText("");
						editTextSendVisaNum.setVisibility(View.VISIBLE);
					}
    			}
    			break;
    		case REQ_CODE_REGION:
    			if(resultCode == Activity.RESULT_OK){
    				// The picker returns both the name and the code. Both are stored, since
    				// checkInfo requires the code as well as the name, and the address is seeded
    				// with the name.
    				editTextSendRegion.setText(data.getExtras().getString("region_name"));
    				editTextSendRegionId.setText(data.getExtras().getString("region_id"));
    				
    				editTextSendAddress.setText(editTextSendRegion.getText().toString());
    			}
    			break;
    		case REQ_CODE_STAY_DATE:
    			if(resultCode == Activity.RESULT_OK){
    				editTextSendStayDate.setText(data.getExtras().getString("date"));
    			}
    			break;
    		case REQ_CODE_STAY_WHY:
    			if(resultCode == Activity.RESULT_OK){
    				editTextSendStayWhy.setText(data.getExtras().getString("value"));
    			}
    			break;
    		case REQ_CODE_ENTRY_DATE:
    			if(resultCode == Activity.RESULT_OK){
    				editTextSendEntryDate.setText(data.getExtras().getString("date"));
    			}
    			break;
    		case REQ_CODE_ENTRY_PORT:
    			if(resultCode == Activity.RESULT_OK){
    				editTextSendEntryPort.setText(data.getExtras().getString("value"));
    			}
    			break;
    		case REQ_CODE_READCARD:
    			// The reader's JSON arrives in the "idcard" extra and is parsed with Gson. A
    			// missing or blank string leaves idcard null, so the form is left unchanged.
    			String recardJson = "";
				IDCard idcard = null;
    			if (resultCode != RESULT_CANCELED) {
					recardJson = data.getStringExtra("idcard");
					
					if (recardJson != null && recardJson.trim().length() > 0) {
						Gson gson = new Gson();
						idcard = gson.fromJson(recardJson, IDCard.class);
					}
    			}
    			
    			if (idcard != null) {
    				editTextSendCardId.setText(idcard.id);
    				editTextSendName.setText(idcard.name);
    				editTextInternalBirthday.setText(MyDateTime.toLong(idcard.birthday));
    				editTextInternalSex.setText(idcard.sexCode+" "+idcard.sex);
    				editTextSendNation.setText(idcard.nationCode+" "+idcard.nation);
    				// The region code is the first six characters of the card number. For example,
    				// an 18-character number yields characters 0 to 5, and that code is looked up
    				// for the region name.
    				editTextSendRegionId.setText(idcard.id.substring(0, 6));
    				
    				editTextSendRegion.setText(mUndertakeObj.getAddress(idcard.id.substring(0, 6)));
    				editTextSendAddress.setText(idcard.address);
    				// The reader's photo is moved, not copied, into photoSend.jpg, the path
    				// SaveInfoTask records as exchange.sendPhoto, and the delete icon marks the
    				// sender photo as taken.
    				if (MyFile.isExistFile(idcard.photoPath)) {
    					imageViewSendPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
        				MyFile.moveFile(idcard.photoPath, MyFile.getSDPath()+"HDVehicle/temp/"+"photoSend.jpg");
        				imageViewSendDelete.setVisibility(View.VISIBLE);
					}
				}
    			
    			break;
    		case REQ_CODE_INTERNAL_SEX:
    			if(resultCode == Activity.RESULT_OK){
    				editTextInternalSex.setText(data.getExtras().getString("value"));
    			}
    			break;
    		case REQ_CODE_FOREIGN_SEX:
    			if(resultCode == Activity.RESULT_OK){
    				editTextForeignSex.setText(data.getExtras().getString("value"));
    			}
    			break;
    		case REQ_CODE_BRAND:
    			if(resultCode == Activity.RESULT_OK){    				
    				editTextBrand.setText(MyText.getAfterStr(data.getExtras().getString("value")," "));
    			}
    			break;
    		case REQ_CODE_CI:
    			// Parsing matches the card-reader case, but the form is filled only when the
    			// parsed id is also non-blank.
    			String ciJson = "";
				IDCard cardCi = null;
    			if (resultCode != RESULT_CANCELED) {
    				ciJson = data.getStringExtra("idcard");
					if (ciJson != null && ciJson.trim().length() > 0) {
						Gson gson = new Gson();
						cardCi = gson.fromJson(ciJson, IDCard.class);
					}
    			}
    			
    			if (cardCi != null && cardCi.id.trim().length() > 0) {
    				String pkgName = "com.hdic.ci.v2.extend";//证件识别应用包名
    				String name ="";//姓名
    				String idNum ="";//证件号
    				// The decrypting branch runs only when the recognizer package is installed
    				// with a version code above 10; version 11 decrypts, while version 10 uses the
    				// fields as given. Name and number are decrypted with the same key, derived
    				// through MD5Utils.encrypt16.
    				try {
    					// 新版识别应用返回的姓名和证件号为加密数据
    					if (AppUtil.isAppInstalled(this, pkgName) && (AppUtil.getAppVersionCode(this, pkgName)>10)) {
    						name = AESUtil.Decrypt(cardCi.name, MD5Utils.encrypt16("CertificateRecognition"));//姓名
    	    				idNum = AESUtil.Decrypt(cardCi.id, MD5Utils.encrypt16("CertificateRecognition"));//证件号
						}else {
							name = cardCi.name;
	    					idNum = cardCi.id;
						}
    					
					} catch (Exception e) {
						e.printStackTrace();
						// An unreadable result leaves the form as it was.
						MyMsg.toastSC(this, "证件识别失败");
						return;
					}
    				// A recognized card always sets the type to "11 身份证", whatever was selected
    				// before. Unlike the reader case, the birthday is copied as given, without
    				// MyDateTime.toLong.
    				editTextSendCardType.setText("11 身份证");
    				editTextSendCardId.setText(idNum);
    				editTextSendName.setText(name);
    				editTextInternalBirthday.setText(cardCi.birthday);
    				editTextInternalSex.setText(cardCi.sexCode+" "+cardCi.sex);
    				editTextSendNation.setText(cardCi.nationCode+" "+cardCi.nation);
    				// The region code is taken from the first six characters of the decrypted
    				// number, not the raw field.
    				editTextSendRegionId.setText(idNum.substring(0, 6));
    				
    				editTextSendRegion.setText(mUndertakeObj.getAddress(idNum.substring(0, 6)));
    				editTextSendAddress.setText(cardCi.address);
    				if (MyFile.isExistFile(cardCi.photoPath)) {
    					imageViewSendPhoto.setImageBitmap(BitmapFactory.decodeFile(cardCi.photoPath));
        				MyFile.moveFile(cardCi.photoPath, MyFile.getSDPath()+"HDVehicle/temp/"+"photoSend.jpg");
        				imageViewSendDelete.setVisibility(View.VISIBLE);
					}
				}
    			break;
    		default:
    			break;
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. Only confirming the dialog sets RESULT_CANCELED and
		// finishes; dismissing it keeps the form. Other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			MyMsg.confirm(UndertakeActivity.this, "确定要放弃本次登记吗？", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 重写OnClickListener部分方法
	 * onClick()
	 */
    @Override
	public void onClick(View v) {
    	// Taps arriving too quickly after the previous one are dropped before any case runs. This
    	// also stops a double tap from opening two pickers or starting two saves.
    	if (MyClickUtils.isFastDoubleClick()) {
			return;
		}
    	
		switch (v.getId()) {
		
			case R.id.imageButtonBack://返回按钮
				MyMsg.confirm(UndertakeActivity.this, "确定要放弃本次登记吗？", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {					
						setResult(RESULT_CANCELED);
						UndertakeActivity.this.finish();
					}
				});
				break;
				
			case R.id.textViewMore://保存按钮
				// checkInfo reports the first problem and shows its page. Only when it passes does
				// a new SaveInfoTask run; an AsyncTask instance can execute only once, so one is
				// created per tap.
				if (checkInfo()) {
					SaveInfoTask task = new SaveInfoTask(UndertakeActivity.this);
					try {
						task.execute();
					} catch (Exception x) {
						MyLog.e("UndertakeActivity->saveInfo():" + x.getMessage());
					}
				}			
				break;
				
			case R.id.btnFindCarId://查找车牌按钮
				// A blank plate is rejected with a toast. Otherwise the trimmed plate is the
				// task's single parameter, read as params[0].
				String carId = editTextCarId.getText().toString().trim();
				if (carId.length() <= 0) {
					MyMsg.toastS(UndertakeActivity.this, "请输入车牌号");
					break;
				}
				
				FindHistoryTask taskFind = new FindHistoryTask(UndertakeActivity.this);
				try {
					taskFind.execute(carId);
				} catch (Exception x) {
					MyLog.e("UndertakeActivity->onClick():" + x.getMessage());
				}
				break;
				
			case R.id.btnFindBrand://查找车辆品牌按钮
				Intent intentBrand = new Intent(UndertakeActivity.this, DicListActivity.class);
				intentBrand.putExtra("title", "车辆品牌");
				intentBrand.putExtra("table", "T_Brand");
				startActivityForResult(intentBrand, REQ_CODE_BRAND);
				break;
				
			case R.id.imageViewCarPhoto1://车辆照片按钮
				// A tap on a photo toggles by the delete icon: visible means a photo is held, so
				// the tap asks to delete it; otherwise it opens the camera. The slot numbers (0
				// car, 1 sender, 2 accident, 3 and 4 extra car photos) are shared by shootPhoto
				// and deletePhoto.
				if (imageViewCarDelete1.getVisibility() == View.VISIBLE) {
					deletePhoto(3);
				}else {
					shootPhoto(3);
				}
				break;	
				
			case R.id.imageViewCarPhoto2://车辆照片按钮
				if (imageViewCarDelete2.getVisibility() == View.VISIBLE) {
					deletePhoto(4);
				}else {
					shootPhoto(4);
				}
				break;	
				
			case R.id.imageViewCarPhoto://车辆照片按钮
				if (imageViewCarDelete.getVisibility() == View.VISIBLE) {
					deletePhoto(0);
				}else {
					shootPhoto(0);
				}
				break;	
				
			case R.id.editTextType://车辆类型
				Intent intentType = new Intent(UndertakeActivity.this, CarTypeActivity.class);  						
				startActivityForResult(intentType, REQ_CODE_TYPE);
				break;	
				
			case R.id.btnReadCard://读卡器读取卡
				try {
					// The reader is started by an implicit action. When no activity handles it,
					// startActivityForResult throws ActivityNotFoundException, which lands in the
					// catch and shows the message. The reply is handled under REQ_CODE_READCARD.
					Intent intent = new Intent("com.braroria.action.CVR");
					intent.putExtra("save", false);
					startActivityForResult(intent, REQ_CODE_READCARD);						
				}catch (Exception x) {
					MyMsg.info(UndertakeActivity.this, "未安装读卡器");
				}
				break;
				
			case R.id.btnRecognitionCard://证件识别
				// The recognizer's reply comes back under REQ_CODE_CI, where its id, name and
				// photo fill the sender page.
				ReconizeCardUtil.startReconizeActivity(UndertakeActivity.this, REQ_CODE_CI);
				break;
				
			case R.id.editTextColor://车辆颜色
				// Each dictionary picker takes a "title" and a "table" extra and replies with the
				// picked text in "value", as read in onActivityResult.
				Intent intentColor = new Intent(UndertakeActivity.this, DicListActivity.class);
				intentColor.putExtra("title", "车身主色");
				intentColor.putExtra("table", "T_Color");
				startActivityForResult(intentColor, REQ_CODE_COLOR);
				break;
				
			case R.id.editTextPrefix://车牌号码省份
				Intent intentPrefix = new Intent(UndertakeActivity.this, DicListActivity.class);
				intentPrefix.putExtra("title", "车牌号-地区");
				intentPrefix.putExtra("table", "T_Region");							
				startActivityForResult(intentPrefix, REQ_CODE_PREFIX);
				break;
				
				
			case R.id.editTextLetter://车牌号码字母
				Intent intentLetter = new Intent(UndertakeActivity.this, DicListActivity.class);
				intentLetter.putExtra("title", "车牌号-字母");
				intentLetter.putExtra("table", "T_Letter");							
				startActivityForResult(intentLetter, REQ_CODE_LETTER);			
				break;
				
			case R.id.imageViewSenderPhoto://送车人照片
				if (imageViewSendDelete.getVisibility() == View.VISIBLE) {
					deletePhoto(1);
				}else {
					shootPhoto(1);
				}
		
				break;
				
			case R.id.editTextSendCardType://证件类型
				// The card-type list depends on the person type: T_CardType_Local for internal,
				// T_CardType_Foreign for foreign.
				String table = radioButtonInternal.isChecked() ? "T_CardType_Local" : "T_CardType_Foreign";
				
				Intent intentSendType = new Intent(UndertakeActivity.this, DicListActivity.class);
				intentSendType.putExtra("title", "证件类型");
				intentSendType.putExtra("table", table);							
				startActivityForResult(intentSendType, REQ_CODE_SEND_CARD_TYPE);
				break;
				
			case R.id.editTextSendCardId://证件号码，用于启动身份证号码校正
				// The correction screen opens only for "11 身份证" and "72 驾驶证". For any other type
				// the click returns and the field stays typeable, as set in the card-type reply.
				if (!editTextSendCardType.getText().toString().equals("11 身份证") && !editTextSendCardType.getText().toString().equals("72 驾驶证")) {
					return;
				}
				
				Intent intentSendCardId = new Intent();
				intentSendCardId.putExtra("cardid", editTextSendCardId.getText().toString());				
				intentSendCardId.setClass(UndertakeActivity.this, CardIdActivity.class);
				startActivityForResult(intentSendCardId, REQ_CODE_SEND_CARDID);
				break;
				
			case R.id.editTextSendNation://民族
				Intent intentNation = new Intent(UndertakeActivity.this, DicListActivity.class);
				intentNation.putExtra("title", "民族");
				intentNation.putExtra("table", "T_Nation");							
				startActivityForResult(intentNation, REQ_CODE_NATION);
				break;
				
			case R.id.editTextInternalSex://国内人员性别
				Intent intentInternalSex = new Intent(UndertakeActivity.this, DicListActivity.class);
				intentInternalSex.putExtra("title", "性别");
				intentInternalSex.putExtra("table", "T_Sex");							
				startActivityForResult(intentInternalSex, REQ_CODE_INTERNAL_SEX);
				break;
				
			case R.id.editTextInternalBirthday://人员出生日期
				Intent intentInternalBirthday = new Intent(UndertakeActivity.this, DateTimeActivity.class);							
				startActivityForResult(intentInternalBirthday, REQ_CODE_INTERNAL_BIRTHDAY);
				break;
				
			case R.id.editTextSendRegion://户籍区划
				Intent intentNowRegion = new Intent(UndertakeActivity.this, RegionListActivity.class);
				// The region picker starts from characters 3 to 6 of the company id
				// (substring(3,7), four characters). The company id must therefore be at least
				// seven characters long.
				intentNowRegion.putExtra("region", Settings.getCompanyId(UndertakeActivity.this).substring(3,7));
				intentNowRegion.putExtra("level", 0);
				startActivityForResult(intentNowRegion, REQ_CODE_REGION);
				break;
				
			case R.id.editTextSendNationality://国籍
				Intent intentNationnality = new Intent(UndertakeActivity.this, DicListActivity.class);
				intentNationnality.putExtra("title", "国籍");
				intentNationnality.putExtra("table", "T_Country");							
				startActivityForResult(intentNationnality, REQ_CODE_NATIONALITY);
				break;
				
			case R.id.editTextForeignSex://国外人员性别
				Intent intentForeignSex = new Intent(UndertakeActivity.this, DicListActivity.class);
				intentForeignSex.putExtra("title", "性别");
				intentForeignSex.putExtra("table", "T_Sex");							
				startActivityForResult(intentForeignSex, REQ_CODE_FOREIGN_SEX);
				break;
				
			case R.id.editTextForeignBirthday://人员出生日期
				Intent intentForeignBirthday = new Intent(UndertakeActivity.this, DateTimeActivity.class);							
				startActivityForResult(intentForeignBirthday, REQ_CODE_FOREIGN_BIRTHDAY);			
				break;
				
			case R.id.editTextSendVisaType://签证类型
				Intent intentVisaType = new Intent(UndertakeActivity.this, DicListActivity.class);
				intentVisaType.putExtra("title", "签证类型");
				intentVisaType.putExtra("table", "T_VisaType");							
				startActivityForResult(intentVisaType, REQ_CODE_VISA_TYPE);	
				break;	
				
			case R.id.editTextSendStayDate://停留时间
				Intent intentStayDate = new Intent(UndertakeActivity.this, DateTimeActivity.class);							
				startActivityForResult(intentStayDate, REQ_CODE_STAY_DATE);
				break;

			case R.id.editTextSendEntryDate://入境时间
				Intent intentEntryDate = new Intent(UndertakeActivity.this, DateTimeActivity.class);							
				startActivityForResult(intentEntryDate, REQ_CODE_ENTRY_DATE);
				break;
				
			case R.id.editTextSendEntryPort://入境口岸
				Intent intentEntryPort = new Intent(UndertakeActivity.this, DicListActivity.class);
				intentEntryPort.putExtra("title", "入境口岸");
				intentEntryPort.putExtra("table", "T_Port");							
				startActivityForResult(intentEntryPort, REQ_CODE_ENTRY_PORT);	
				break;
				
			case R.id.editTextSendStayWhy://停留事由
				Intent intentStayWhy = new Intent(UndertakeActivity.this, DicListActivity.class);
				intentStayWhy.putExtra("title", "停留事由");
				intentStayWhy.putExtra("table", "T_StayReason");							
				startActivityForResult(intentStayWhy, REQ_CODE_STAY_WHY);	
				break;
				
			case R.id.imageViewAccidentPhoto://事故车照片
				if (imageViewAccidentDelete.getVisibility() == View.VISIBLE) {
					deletePhoto(2);
				}else {
					shootPhoto(2);
				}
				
				break;	
				
			case R.id.editTextPart://事故部位
				Intent intentPart = new Intent(UndertakeActivity.this, DicListActivity.class);
				intentPart.putExtra("title", "车辆损毁部位");
				intentPart.putExtra("table", "T_Part");							
				startActivityForResult(intentPart, REQ_CODE_PART);
				break;
				
			case R.id.editTextSuspectType://可疑类别
				Intent intentSuspectType = new Intent(UndertakeActivity.this, DicListActivity.class);
				intentSuspectType.putExtra("title", "可疑情况类别");
				intentSuspectType.putExtra("table", "T_SuspectType");							
				startActivityForResult(intentSuspectType, REQ_CODE_SUSPECT_TYPE);			
				break;
				
			default:
				break;

		}
	}

    /*
	 * 重写OnCheckedChangeListener部分方法
	 * onCheckedChanged()
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One handler serves four groups, told apart by identity: the tab strip, the accident
		// group, the suspect group and the person-type group.
		if (group == this.mRadioGroup) {
			// All tabs are reset to white text and the dark underline before the checked one is
			// highlighted, so exactly one tab looks selected.
			initColor();
			
			if (checkedId == R.id.btn1) {
				mRadioButton1.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
				mImageView1.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
		
				// Moving the pager fires onPageSelected, which clicks this same radio button. It
				// is already checked, so no second change event follows and the two listeners do
				// not loop.
				mViewPager.setCurrentItem(0);
			}
			else if (checkedId == R.id.btn2) {
				mRadioButton2.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
				mImageView2.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
				
				mViewPager.setCurrentItem(1);
			}
			else if (checkedId == R.id.btn3) {
				mRadioButton3.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
				mImageView3.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
				
				mViewPager.setCurrentItem(2);
			}
			else if (checkedId == R.id.btn4) {
				mRadioButton4.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
				mImageView4.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
				
				mViewPager.setCurrentItem(3);
			}
		}
		else if (group == this.mRadioGroupAccident) {
			if (checkedId == R.id.rbtAccident) {
				accidentLayout.setVisibility(View.VISIBLE);
			}else if (checkedId == R.id.rbtNotAccident) {
				accidentLayout.setVisibility(View.GONE);
			}
		}
		else if (group == this.mRadioGroupSuspect) {
			if (checkedId == R.id.rbtSuspect) {
				suspectLayout.setVisibility(View.VISIBLE);
			}else if (checkedId == R.id.rbtNotSuspect) {
				suspectLayout.setVisibility(View.GONE);
			}
		}
		else if (group == this.mRadioGroupPersonType) {
			// Internal shows the local fields and both card-input buttons, and defaults the type
			// to "72 驾驶证" with a non-focusable number. Foreign hides both buttons, defaults the
			// type to "60 边境通行证" and makes the number typeable.
			if (checkedId == R.id.rbtInternal) {
				this.internalLayout.setVisibility(View.VISIBLE);
				this.foreignLayout.setVisibility(View.GONE);
				this.btnReadCard.setVisibility(View.VISIBLE);
				this.btnRecognitionCard.setVisibility(View.VISIBLE);
				this.editTextSendCardType.setText("72 驾驶证");
				editTextSendCardId.setFocusable(false);
			}
			else if (checkedId == R.id.rbtForeign) {
				this.internalLayout.setVisibility(View.GONE);
				this.foreignLayout.setVisibility(View.VISIBLE);
				this.btnReadCard.setVisibility(View.GONE);	
				this.btnRecognitionCard.setVisibility(View.GONE);	
				this.editTextSendCardType.setText("60 边境通行证");
				this.editTextSendCardId.setFocusableInTouchMode(true);
			}
			
			// The number entered for the previous person type is cleared in either branch, because
			// it no longer matches the card type just set.
			this.editTextSendCardId.setText("");
		}
	}

	/*
	 * 定义常规功能方法
	 * setView(),init()
	 */
	private void setView() {
		// Both title-bar controls route to onClick, where imageButtonBack asks to abandon and
		// textViewMore saves.
		setContentView(R.layout.activity_undertake);
		
		mBack = (ImageButton) findViewById(R.id.imageButtonBack);
		mMore = (TextView) findViewById(R.id.textViewMore);
		mMore.setVisibility(View.VISIBLE);
		mTxtTitle = (TextView) findViewById(R.id.textViewTitle);
		
		mMore.setText(R.string.btn_save);
		mTxtTitle.setText(getString(R.string.title_activity_undertake));
		
		mBack.setOnClickListener(this);
		mMore.setOnClickListener(this);
	}

	private void init() {
		// Order matters: iniController binds the tab strip, iniVariable inflates the pages and
		// binds their fields, and initView then sets defaults that touch views from both.
		iniController();
		iniVariable();
		initView();
		
		// The data interface is created last; no step above uses it. onActivityResult and both
		// tasks do.
		mUndertakeObj = new Undertake();
	}

	/*
	 * 定义其他功能方法
	 */
	private void iniController() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
		mRadioButton4 = (RadioButton) findViewById(R.id.btn4);
		mImageView1 = (ImageView) findViewById(R.id.img1);
		mImageView2 = (ImageView) findViewById(R.id.img2);
		mImageView3 = (ImageView) findViewById(R.id.img3);
		mImageView4 = (ImageView) findViewById(R.id.img4);
		
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	private void initView() {
		// Checking the first tab runs onCheckedChanged, which highlights it and shows page 0.
		mRadioButton1.setChecked(true);
		mViewPager.setCurrentItem(0);
		
		// Stored plate defaults are applied the same way as picks: a prefix "X" and a letter "Y"
		// give the plate "XY", with the cursor at the end. An empty setting is skipped.
		String prefix = Settings.getCarIdRegion(UndertakeActivity.this);
		String letter = Settings.getCarIdLetter(UndertakeActivity.this);
		if (prefix.length() > 0) {
			editTextPrefix.setText(prefix);
			editTextCarId.setText(prefix);
			editTextCarId.setSelection(prefix.length());
		}
		if (letter.length() > 0) {
			editTextLetter.setText(letter);
			editTextCarId.setText(editTextCarId.getText().toString()+letter);
			editTextCarId.setSelection(editTextCarId.getText().toString().trim().length());
		}
		
		editTextSendNationality.setText(Settings.getNationality(UndertakeActivity.this));
		editTextSendEntryPort.setText(Settings.getEntryPort(UndertakeActivity.this));		
		
		// Hiding every delete icon marks all photo slots as empty, which checkInfo reads as "no
		// photo taken".
		imageViewCarDelete.setVisibility(View.GONE);
		imageViewCarDelete1.setVisibility(View.GONE);
		imageViewCarDelete2.setVisibility(View.GONE);
		
		imageViewSendDelete.setVisibility(View.GONE);
			
		imageViewAccidentDelete.setVisibility(View.GONE);
		
		// These checks pass through the group listeners registered in iniVariable, which show or
		// hide the matching layouts.
		this.radioButtonInternal.setChecked(true);
		this.radioButtonForeign.setChecked(false);
		
		this.radioButtonAccident.setChecked(false);
		this.radioButtonNotAccident.setChecked(true);
		
		this.radioButtonSuspect.setChecked(false);
		this.radioButtonNotSuspect.setChecked(true);
		
		// Defaults use the same "code label" format the pickers return. This lets checkInfo split
		// off the code, as with "72" from "72 驾驶证".
		this.editTextType.setText("K33 轿车");
		this.editTextInternalSex.setText("1 男");
		this.editTextForeignSex.setText("1 男");
		this.editTextSendCardType.setText("72 驾驶证");
		this.editTextSendNation.setText("01 汉");
		this.editTextSendCardId.setFocusable(false);
	}
	
	private void iniVariable() {
		
		// The pages are inflated in VIEW_* order, because the VIEW_* constants and onPageSelected
		// index mViews by those positions.
		mViews = new ArrayList<View>();
		mViews.add(getLayoutInflater().inflate(R.layout.activity_undertake_car, null));
		mViews.add(getLayoutInflater().inflate(R.layout.activity_undertake_sender, null));
		mViews.add(getLayoutInflater().inflate(R.layout.activity_undertake_accident, null));
		mViews.add(getLayoutInflater().inflate(R.layout.activity_undertake_suspect, null));
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The offscreen limit equals the page count, so every page stays attached and keeps its
		// input while the user swipes between them.
		mViewPager.setOffscreenPageLimit(mViews.size());
		mViewPager.setAdapter(new MyPagerAdapter());
		MyPagerOnPageChangeListener myPagerOnPageChangeListener = new MyPagerOnPageChangeListener();
		mViewPager.setOnPageChangeListener(myPagerOnPageChangeListener);
		
		// All page fields are bound once here from the inflated roots, so they are valid even
		// before a page is first shown.
		View vCar = mViews.get(VIEW_CAR);
		editTextOwner = (EditText)vCar.findViewById(R.id.editTextCarOwner);
		editTextCarId = (EditText)vCar.findViewById(R.id.editTextCarId);
		editTextColor = (EditText)vCar.findViewById(R.id.editTextColor);
		editTextEngineId = (EditText)vCar.findViewById(R.id.editTextEngineId);
		editTextType = (EditText)vCar.findViewById(R.id.editTextType);
		editTextBrand = (EditText)vCar.findViewById(R.id.editTextBrand);
		editTextVin = (EditText)vCar.findViewById(R.id.editTextCarVin);
		editTextPrefix = (EditText)vCar.findViewById(R.id.editTextPrefix);
		editTextLetter = (EditText)vCar.findViewById(R.id.editTextLetter);
		imageViewCarPhoto = (ImageView)vCar.findViewById(R.id.imageViewCarPhoto);
		imageViewCarDelete = (ImageView)vCar.findViewById(R.id.imageViewCarDelete);
		btnFindCarId = (Button)vCar.findViewById(R.id.btnFindCarId);
		btnFindBrand = (Button)vCar.findViewById(R.id.btnFindBrand);
		imageViewCarPhoto1 = (ImageView)vCar.findViewById(R.id.imageViewCarPhoto1);
		imageViewCarDelete1 = (ImageView)vCar.findViewById(R.id.imageViewCarDelete1);
		imageViewCarPhoto2 = (ImageView)vCar.findViewById(R.id.imageViewCarPhoto2);
		imageViewCarDelete2 = (ImageView)vCar.findViewById(R.id.imageViewCarDelete2);
		
		editTextCarId.setOnClickListener(this);
		editTextPrefix.setOnClickListener(this);
		editTextLetter.setOnClickListener(this);
		editTextColor.setOnClickListener(this);
		editTextType.setOnClickListener(this);
		imageViewCarPhoto.setOnClickListener(this);
		imageViewCarPhoto1.setOnClickListener(this);
		imageViewCarPhoto2.setOnClickListener(this);
		btnFindCarId.setOnClickListener(this);
		btnFindBrand.setOnClickListener(this);
		
		View vSend = mViews.get(VIEW_SEND);
		this.mRadioGroupPersonType = (RadioGroup)vSend.findViewById(R.id.rbtGroupType);
		this.radioButtonForeign = (RadioButton)vSend.findViewById(R.id.rbtForeign);
		this.radioButtonInternal = (RadioButton)vSend.findViewById(R.id.rbtInternal);
		editTextSendCardType = (EditText)vSend.findViewById(R.id.editTextSendCardType);
		editTextSendCardId = (EditText)vSend.findViewById(R.id.editTextSendCardId);
		editTextSendName = (EditText)vSend.findViewById(R.id.editTextSendName);
		editTextInternalBirthday = (EditText)vSend.findViewById(R.id.editTextInternalBirthday);
		editTextInternalSex = (EditText)vSend.findViewById(R.id.editTextInternalSex);
		editTextSendNation = (EditText)vSend.findViewById(R.id.editTextSendNation);
		editTextSendTel = (EditText)vSend.findViewById(R.id.editTextSendTel);
		editTextSendRegion = (EditText)vSend.findViewById(R.id.editTextSendRegion);
		editTextSendRegionId = (EditText)vSend.findViewById(R.id.editTextSendRegionId);
		editTextSendAddress = (EditText)vSend.findViewById(R.id.editTextSendAddress);
		btnReadCard = (Button)vSend.findViewById(R.id.btnReadCard);
		btnRecognitionCard = (Button)vSend.findViewById(R.id.btnRecognitionCard);
		imageViewSendPhoto = (ImageView)vSend.findViewById(R.id.imageViewSenderPhoto);
		imageViewSendDelete = (ImageView)vSend.findViewById(R.id.imageViewSenderDelete);
		
		editTextSendNameFirst = (EditText)vSend.findViewById(R.id.editTextSendNameFirst);
		editTextSendSurname = (EditText)vSend.findViewById(R.id.editTextSendSurname);
		editTextSendNationality = (EditText)vSend.findViewById(R.id.editTextSendNationality);
		editTextForeignBirthday = (EditText)vSend.findViewById(R.id.editTextForeignBirthday);
		editTextForeignSex = (EditText)vSend.findViewById(R.id.editTextForeignSex);
		editTextSendVisaType = (EditText)vSend.findViewById(R.id.editTextSendVisaType);
		editTextSendVisaNum = (EditText)vSend.findViewById(R.id.editTextSendVisaNum);
		editTextSendStayDate = (EditText)vSend.findViewById(R.id.editTextSendStayDate);
		editTextSendEntryDate = (EditText)vSend.findViewById(R.id.editTextSendEntryDate);
		editTextSendEntryPort = (EditText)vSend.findViewById(R.id.editTextSendEntryPort);
		editTextSendStayWhy = (EditText)vSend.findViewById(R.id.editTextSendStayWhy);
		internalLayout = (LinearLayout)vSend.findViewById(R.id.layoutInternal);
		foreignLayout = (LinearLayout)vSend.findViewById(R.id.layoutForeign);
		
		editTextSendCardType.setOnClickListener(this);
		editTextSendCardId.setOnClickListener(this);
		editTextInternalBirthday.setOnClickListener(this);
		editTextInternalSex.setOnClickListener(this);
		editTextForeignBirthday.setOnClickListener(this);
		editTextForeignSex.setOnClickListener(this);
		editTextSendRegion.setOnClickListener(this);
		editTextSendNation.setOnClickListener(this);
		imageViewSendPhoto.setOnClickListener(this);
		btnReadCard.setOnClickListener(this);
		btnRecognitionCard.setOnClickListener(this);
		editTextSendNationality.setOnClickListener(this);
		editTextSendVisaType.setOnClickListener(this);
		editTextSendStayDate.setOnClickListener(this);
		editTextSendEntryDate.setOnClickListener(this);
		editTextSendEntryPort.setOnClickListener(this);
		editTextSendStayWhy.setOnClickListener(this);
		mRadioGroupPersonType.setOnCheckedChangeListener(this);//人员类型改变监听器
		
		View vAccident = mViews.get(VIEW_ACCIDENT);
		editTextAccidentId = (EditText)vAccident.findViewById(R.id.editTextAccidentId);
		editTextManageUnit = (EditText)vAccident.findViewById(R.id.editTextManageUnit);
		editTextPart = (EditText)vAccident.findViewById(R.id.editTextPart);
		editTextAccidentComment = (EditText)vAccident.findViewById(R.id.editTextAccidentComment);
		radioButtonAccident = (RadioButton)vAccident.findViewById(R.id.rbtAccident);
		radioButtonNotAccident = (RadioButton)vAccident.findViewById(R.id.rbtNotAccident);
		imageViewAccidentPhoto = (ImageView)vAccident.findViewById(R.id.imageViewAccidentPhoto);
		imageViewAccidentDelete = (ImageView)vAccident.findViewById(R.id.imageViewAccidentDelete);
		accidentLayout = (LinearLayout)vAccident.findViewById(R.id.layoutAccident);
		mRadioGroupAccident = (RadioGroup)vAccident.findViewById(R.id.rbtGroupAccident);
		mRadioGroupAccident.setOnCheckedChangeListener(this);
		editTextPart.setOnClickListener(this);
		imageViewAccidentPhoto.setOnClickListener(this);
		
		View vSuspect = mViews.get(VIEW_SUSPECT);
		editTextSuspectType = (EditText)vSuspect.findViewById(R.id.editTextSuspectType);
		editTextSuspectComment = (EditText)vSuspect.findViewById(R.id.editTextSuspectComment);
		radioButtonSuspect = (RadioButton)vSuspect.findViewById(R.id.rbtSuspect);
		radioButtonNotSuspect = (RadioButton)vSuspect.findViewById(R.id.rbtNotSuspect);
		suspectLayout = (LinearLayout)vSuspect.findViewById(R.id.layoutSuspect);
		mRadioGroupSuspect = (RadioGroup)vSuspect.findViewById(R.id.rbtGroupSuspect);
		mRadioGroupSuspect.setOnCheckedChangeListener(this);
		editTextSuspectType.setOnClickListener(this);
	}

	/**
	 * This is the unselected tab style: white text, and each underline set to the same fixed
	 * opaque colour value.
	 */
	private void initColor() {
		mRadioButton1.setTextColor(Color.WHITE);
		mRadioButton2.setTextColor(Color.WHITE);
		mRadioButton3.setTextColor(Color.WHITE);
		mRadioButton4.setTextColor(Color.WHITE);

		mImageView1.setBackgroundColor(0xFF3B3F43);
		mImageView2.setBackgroundColor(0xFF3B3F43);
		mImageView3.setBackgroundColor(0xFF3B3F43);
		mImageView4.setBackgroundColor(0xFF3B3F43);
	}

	//拍摄照片
	private void shootPhoto(int type) {	
		// Without an SD card only a message is shown. Otherwise the temp directory is created if
		// missing.
		if (!MyDevice.isHasSD()) {
			MyMsg.info(UndertakeActivity.this, "请插入存储卡");
		}else {
			String path = MyFile.getSDPath();
			if (!MyFile.isExistPath(path+"HDVehicle/temp/")) {
				MyFile.createDirectory(path+"HDVehicle/temp/");
			}
			
			String tempPath = path+"HDVehicle/temp/"+"tempphoto.jpg";
			// Any old tempphoto.jpg is removed first, so a stale file cannot be taken for the new
			// shot.
			MyFile.deleteFile(tempPath);
			
			Intent intent = new Intent(UndertakeActivity.this,MyCameraPic.class);
			intent.putExtra("src", tempPath);
		
			// The slot type picks the request code, which routes the camera reply to the right
			// preview. Types outside 0 to 4 start nothing.
			if (0 == type) {
				startActivityForResult(intent, REQ_CODE_CAR_CAMERA);
			}else if (1 == type) {
				startActivityForResult(intent, REQ_CODE_SEND_CAMERA);
			}else if (2 == type) {
				startActivityForResult(intent, REQ_CODE_ACCIDENT_CAMERA);
			}else if (3 == type) {
				startActivityForResult(intent, REQ_CODE_CAR_CAMERA1);
			}else if (4 == type) {
				startActivityForResult(intent, REQ_CODE_CAR_CAMERA2);
			}
		}
		
	}
	
	//删除照片
	private void deletePhoto(final int type) {
		// Nothing changes until the user confirms. Then photo.jpg is removed and, for slots 0, 3
		// and 4, the staged file too. The slot's preview returns to the camera placeholder and its
		// delete icon is hidden, which checkInfo reads as no photo.
		MyMsg.confirm(UndertakeActivity.this, "确定要删除照片吗？", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {					
				MyFile.deleteFile(MyFile.getSDPath()+"HDVehicle/temp/"+"photo.jpg");						
				if (0==type) {
					MyFile.deleteFile(MyFile.getSDPath()+"HDVehicle/temp/"+"photoCar.jpg");
					imageViewCarPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
					imageViewCarDelete.setVisibility(View.GONE);
				}else if (1 == type) {
					imageViewSendPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
					imageViewSendDelete.setVisibility(View.GONE);
				}else if (2 == type) {
					imageViewAccidentPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
					imageViewAccidentDelete.setVisibility(View.GONE);
				}else if (3 == type) {
					MyFile.deleteFile(MyFile.getSDPath()+"HDVehicle/temp/"+"photoCar1.jpg");
					imageViewCarPhoto1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
					imageViewCarDelete1.setVisibility(View.GONE);
				}else if (4 == type) {
					MyFile.deleteFile(MyFile.getSDPath()+"HDVehicle/temp/"+"photoCar2.jpg");
					imageViewCarPhoto2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
					imageViewCarDelete2.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 校验输入信息
	 * @return 信息完整有效时返回true
	 */
	private boolean checkInfo() {
		// Checks run page by page (vehicle, sender, accident, suspect). The first failure shows a
		// toast, switches to its page and returns false.
		if (editTextCarId.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(UndertakeActivity.this, "请填写车牌号");
			mViewPager.setCurrentItem(VIEW_CAR);
			return false;
		}else if (MyText.length(editTextCarId.getText().toString().trim())>15) {
			MyMsg.toastS(UndertakeActivity.this, "车牌号码过长");
			return false;
		}
		
		if (editTextBrand.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(UndertakeActivity.this, "请填写车辆品牌");
			mViewPager.setCurrentItem(VIEW_CAR);
			return false;
		}
		
		if (editTextOwner.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(UndertakeActivity.this, "请填写车主姓名");
			mViewPager.setCurrentItem(VIEW_CAR);
			return false;
		}
		if (editTextColor.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(UndertakeActivity.this, "请选择车身主色");
			mViewPager.setCurrentItem(VIEW_CAR);
			return false;
		}
		if (editTextEngineId.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(UndertakeActivity.this, "请填写发动机号");
			mViewPager.setCurrentItem(VIEW_CAR);
			return false;
		}
		if (editTextType.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(UndertakeActivity.this, "请选择车辆类型");
			mViewPager.setCurrentItem(VIEW_CAR);
			return false;
		}
		if (editTextVin.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(UndertakeActivity.this, "请填写车辆识别代码");
			mViewPager.setCurrentItem(VIEW_CAR);
			return false;
		}
		
		// Any one of the three car photos satisfies this check; it fails only when all three
		// delete icons are hidden.
		if (imageViewCarDelete.getVisibility() == View.GONE
				&&imageViewCarDelete1.getVisibility() == View.GONE
				&&imageViewCarDelete2.getVisibility() == View.GONE) {
			MyMsg.toastS(UndertakeActivity.this, "请拍摄车辆正面照片");
			mViewPager.setCurrentItem(VIEW_CAR);
			return false;
		}
		
		if (editTextSendCardType.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(UndertakeActivity.this, "请选择证件类型");
			mViewPager.setCurrentItem(VIEW_SEND);
			return false;
		}
		
		if (editTextSendCardId.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(UndertakeActivity.this, "请填写证件号码");
			mViewPager.setCurrentItem(VIEW_SEND);
			return false;
			
		}else {
			// The type code is the text before the space, e.g. "72" from "72 驾驶证". Only codes "11"
			// and "72" get the MyIDCard.check test.
			String type = MyText.getBeforeStr(editTextSendCardType.getText().toString()," ");
			if (("11".equals(type) || "72".equals(type))
					&& !MyIDCard.check(editTextSendCardId.getText().toString().trim(), 3)) {
				MyMsg.toastS(UndertakeActivity.this, "请填写正确的证件号码");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;
			}
		}
		
		if (radioButtonInternal.isChecked()) {
			if (editTextSendName.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请填写人员姓名");
				mViewPager.setCurrentItem(VIEW_SEND);
				editTextSendName.requestFocus();
				return false;
				
			}	
			if (editTextSendNation.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请选择人员民族");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;
				
			}
			
			if (editTextInternalSex.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请选择性别");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;
				
			}
			
			if (editTextInternalBirthday.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请选择出生日期");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;
				
			}
			
			if (editTextSendRegion.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请选择户籍区划");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;
				
			}
			
			// A region name without a code can happen when the name was typed. Clearing the name
			// forces a fresh pick, which sets both fields.
			if (editTextSendRegionId.getText().toString().trim().length() <= 0) {
				editTextSendRegion.setText("");
				MyMsg.toastS(UndertakeActivity.this, "请选择户籍区划");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;
				
			}
			
			if (editTextSendAddress.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请填写户籍详址");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;
			}
			
		}else if (radioButtonForeign.isChecked()) {
			if (editTextSendNameFirst.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请填写送车人名");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;				
			}	
			
			if (editTextSendSurname.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请填写送车人姓");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;				
			}	
			
			if (editTextSendNationality.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请选择人员国籍");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;				
			}
			
			if (editTextForeignSex.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请选择性别");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;
				
			}
			
			if (editTextForeignBirthday.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请选择出生日期");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;
				
			}
			
			if (editTextSendVisaType.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请选择签证类型");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;				
			}
			
			// The visa number is required only while its field is visible, that is, unless the
			// visa-type reply hid it.
			if (editTextSendVisaNum.getVisibility() == View.VISIBLE && editTextSendVisaNum.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请填写签证号码");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;				
			}
			
			if (editTextSendStayDate.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请选择在华停留期至");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;				
			}	
			
			if (editTextSendEntryDate.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请选择入境日期");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;				
			}
			
			if (editTextSendEntryPort.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请选择入境口岸");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;				
			}
			
			if (editTextSendStayWhy.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请选择停留事由");
				mViewPager.setCurrentItem(VIEW_SEND);
				return false;
			}			
		}
		
		// Phone and sender photo are required for both person types.
		if (editTextSendTel.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(UndertakeActivity.this, "请填写联系电话");
			mViewPager.setCurrentItem(VIEW_SEND);
			editTextSendTel.requestFocus();
			return false;
		}
		
		if (imageViewSendDelete.getVisibility() == View.GONE) {
			MyMsg.toastS(UndertakeActivity.this, "请拍摄送车人照片");
			mViewPager.setCurrentItem(VIEW_SEND);
			return false;
		}
		
		// Accident fields are checked only when the vehicle is marked as an accident vehicle.
		if (radioButtonAccident.isChecked()) {
			if (editTextAccidentId.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请填写事故证明编号");
				mViewPager.setCurrentItem(VIEW_ACCIDENT);
				return false;				
			}else if (MyText.length(editTextAccidentId.getText().toString().trim())>40) {
				mViewPager.setCurrentItem(VIEW_ACCIDENT);
				MyMsg.toastS(UndertakeActivity.this, "事故证明编号过长");
				return false;
			}	
			
			if (editTextManageUnit.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请填写事故证明出具单位");
				mViewPager.setCurrentItem(VIEW_ACCIDENT);
				return false;				
			}	
			
			if (editTextPart.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "选择主要损毁部位");
				mViewPager.setCurrentItem(VIEW_ACCIDENT);
				return false;				
			}
			
			if (editTextAccidentComment.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请填写事故描述");
				mViewPager.setCurrentItem(VIEW_ACCIDENT);
				return false;				
			}
			
			if (imageViewAccidentDelete.getVisibility() == View.GONE) {
				MyMsg.toastS(UndertakeActivity.this, "请拍摄损毁部位照片");
				mViewPager.setCurrentItem(VIEW_ACCIDENT);
				return false;				
			}
		}
		
		// Suspicion fields are required only when the vehicle is flagged as suspicious.
		if (radioButtonSuspect.isChecked()) {
			if (editTextSuspectType.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请选择可疑情况类别");
				mViewPager.setCurrentItem(VIEW_SUSPECT);
				return false;				
			}
			
			if (editTextSuspectComment.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(UndertakeActivity.this, "请填写可疑描述");
				mViewPager.setCurrentItem(VIEW_SUSPECT);
				return false;				
			}
		}
		
		// Reaching here means every check for the chosen person type and flags passed.
		return true;
	}
	
	
	/*
	 * 定义ViewPager相关类
	 * MyPagerAdapter,MyPagerOnPageChangeListener
	 */
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * Pages are the pre-inflated views in mViews: instantiateItem adds the view itself and
		 * returns it, so isViewFromObject can compare by identity.
		 */
		@Override
		public void destroyItem(View v, int position, Object obj) {
			((ViewPager) v).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Count follows mViews, four pages as built in iniVariable.
			return mViews.size();

		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}


		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so the pager rebuilds from mViews.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// A swipe keeps the tabs in sync by clicking the matching radio button. Its change
			// event highlights the tab and asks the pager for the page it is already on.
			if (position == VIEW_CAR) {
				mRadioButton1.performClick();
			} else if (position == VIEW_SEND) {
				mRadioButton2.performClick();
			} else if (position == VIEW_ACCIDENT) {
				mRadioButton3.performClick();
			}
			else if (position == VIEW_SUSPECT) {
				mRadioButton4.performClick();
			}	
		}
	}
	
	/**
	 * Looks a plate up through mUndertakeObj in the background and fills the vehicle page on the
	 * UI thread. The non-cancelable spinner blocks input until the lookup finishes.
	 */
	class FindHistoryTask extends AsyncTask<String, Void, Void> {
		private Context context;
		private CarInfo car;
		private ProgressDialog progressDialog;
		
		public FindHistoryTask(Context context) {
			this.context = context;
			this.car = null;
			
			// The dialog is built in the constructor with the activity context, so the task must
			// be created on the UI thread.
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			
			progressDialog.setMessage("正在查找...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {	
			try {
				// A failed lookup is only logged. car stays null, and onPostExecute reports the
				// vehicle as missing.
				car = mUndertakeObj.getHistoryDetails(params[0]);
			} catch (Exception x) {
				MyLog.e("UndertakeActivity->FindHistoryTask:" + x.getMessage());
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			
			// A record counts as found only when it exists and its plate is non-blank. The six
			// text fields are then overwritten with its values.
			if (car != null && car.carId.trim().length() > 0) {
				editTextOwner.setText(car.owner);
				editTextColor.setText(car.color);
				editTextEngineId.setText(car.engineId);
				editTextBrand.setText(car.brand);
				editTextType.setText(car.type);
				editTextVin.setText(car.vin);
				
				// Photo slots "", "1" and "2" match photo, photo1 and photo2, and these loads run
				// on the UI thread. Each photo found is copied to the temp file that a save
				// records and its delete icon is shown; a missing photo hides its icon.
				Bitmap bmp = mUndertakeObj.getPhoto(car.regId, car.isUpload.equals("1"),"C","");
				if (bmp != null && bmp.getHeight() > 0) {
					imageViewCarPhoto.setImageBitmap(bmp);
					MyFile.copyFile(car.photo, MyFile.getSDPath()+"HDVehicle/temp/"+"photoCar.jpg");
					imageViewCarDelete.setVisibility(View.VISIBLE);
				}else {
					imageViewCarDelete.setVisibility(View.GONE);
				}
				
				bmp = mUndertakeObj.getPhoto(car.regId,car.isUpload.equals("1"),"C","1");
				if (bmp != null && bmp.getHeight() > 0) {
					imageViewCarPhoto1.setImageBitmap(bmp);
					MyFile.copyFile(car.photo1, MyFile.getSDPath()+"HDVehicle/temp/"+"photoCar1.jpg");
					imageViewCarDelete1.setVisibility(View.VISIBLE);
				}else {
					imageViewCarDelete1.setVisibility(View.GONE);
				}
				
				bmp = mUndertakeObj.getPhoto(car.regId,car.isUpload.equals("1"),"C","2");
				if (bmp != null && bmp.getHeight() > 0) {
					imageViewCarPhoto2.setImageBitmap(bmp);
					MyFile.copyFile(car.photo2, MyFile.getSDPath()+"HDVehicle/temp/"+"photoCar2.jpg");
					imageViewCarDelete2.setVisibility(View.VISIBLE);
				}else {
					imageViewCarDelete2.setVisibility(View.GONE);
				}
			}else {
				MyMsg.info(context, "车辆信息不存在或已删除");
			}
		}	
	}
	
	/**
	 * Reads the form into four records in onPreExecute, because views may be touched only on the
	 * UI thread. It saves them through addUndertake in doInBackground and finishes the activity on
	 * success.
	 */
	class SaveInfoTask extends AsyncTask<Void, String, Void> {
		private Context context;
		private ProgressDialog progressDialog;
		private boolean taskRet;
		private CarInfo car;
		private ExchangeInfo exchange;
		private AccidentInfo accident;
		private SuspectInfo suspect;
		
		public SaveInfoTask(Context context) {
			this.context = context;
			this.taskRet = false;
			car = null;
			exchange = null;
			accident = null;
			suspect = null;

			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			// The spinner is shown before the records are built, and it cannot be cancelled.
			progressDialog.setMessage("正在保存车辆承接信息...");
			progressDialog.show();
			
			car = new CarInfo();
			exchange = new ExchangeInfo();
			accident = new AccidentInfo();
			suspect = new SuspectInfo();
			
			try {
				// One registration id is created and shared by all four records, linking them.
				car.regId = mUndertakeObj.createRegId(UndertakeActivity.this);
				
				car.owner = editTextOwner.getText().toString().trim();
				// Plate, engine number and VIN are upper-cased, so "ab12" is stored as "AB12".
				car.carId = editTextCarId.getText().toString().trim().toUpperCase();
				car.color = editTextColor.getText().toString().trim();
				car.engineId = editTextEngineId.getText().toString().trim().toUpperCase();
				car.brand = editTextBrand.getText().toString().trim();
				car.type = editTextType.getText().toString().trim();
				car.vin = editTextVin.getText().toString().trim().toUpperCase();
				// Accident and suspect flags are stored as "1" or "0" from the radio buttons.
				car.accident = radioButtonAccident.isChecked() ? "1" : "0";
				car.suspect = radioButtonSuspect.isChecked() ? "1" : "0";
				
				// New records start with isTake "0" and isUpload "0". FindHistoryTask compares
				// isUpload with "1" when choosing where to load photos from.
				car.isTake = "0";
				car.isUpload = "0";
				// All three car photo paths are recorded whether or not a file was staged for each
				// slot.
				car.photo = MyFile.getSDPath()+"HDVehicle/temp/"+"photoCar.jpg";
				car.photo1 = MyFile.getSDPath()+"HDVehicle/temp/"+"photoCar1.jpg";
				car.photo2 = MyFile.getSDPath()+"HDVehicle/temp/"+"photoCar2.jpg";
				
				exchange.regId = car.regId;
				exchange.sendCardType = editTextSendCardType.getText().toString().trim();
				exchange.sendCardId = editTextSendCardId.getText().toString().trim();
				// sendType is "0" for an internal person and "1" for a foreign one.
				exchange.sendType = radioButtonInternal.isChecked() ? "0" : "1";
				exchange.sendTel = editTextSendTel.getText().toString().trim();
				exchange.sendReceiveOrg = Settings.getCompanyName(context);
				if (radioButtonInternal.isChecked()) {
					exchange.sendName = editTextSendName.getText().toString().trim();
					exchange.sendRegion = editTextSendRegionId.getText().toString().trim();//区划代码
					// For an internal person sendNationality receives the nation field. The
					// foreign branch stores the nationality pick in the same field.
					exchange.sendNationality = editTextSendNation.getText().toString().trim();//民族
					exchange.sendSex = editTextInternalSex.getText().toString();
					
					// The displayed date is converted with MyDateTime.toShort before saving. The
					// stay and entry dates below go through the same conversion.
					exchange.sendBirthday = MyDateTime.toShort(editTextInternalBirthday.getText().toString());
					exchange.sendAddress = editTextSendAddress.getText().toString().trim();
				}
				else if (radioButtonForeign.isChecked()) {
					exchange.sendEnName = editTextSendNameFirst.getText().toString().trim().toUpperCase();
					exchange.sendEnSurname = editTextSendSurname.getText().toString().trim().toUpperCase();
					exchange.sendNationality = editTextSendNationality.getText().toString().trim();
					exchange.sendSex = editTextForeignSex.getText().toString();
							
					exchange.sendBirthday = MyDateTime.toShort(editTextForeignBirthday.getText().toString());
					exchange.sendViseType = editTextSendVisaType.getText().toString();
					exchange.sendVisenNum = editTextSendVisaNum.getText().toString();//签证号码
					exchange.sendStayDate = MyDateTime.toShort(editTextSendStayDate.getText().toString().trim());
					exchange.sendEntryDate = MyDateTime.toShort(editTextSendEntryDate.getText().toString().trim());
					exchange.sendEntryPort = editTextSendEntryPort.getText().toString().trim();
					exchange.sendStayWhy = editTextSendStayWhy.getText().toString().trim();
				}				
				exchange.sendPhoto = MyFile.getSDPath()+"HDVehicle/temp/"+"photoSend.jpg";
						
				exchange.sendOperator = Settings.getOperator(UndertakeActivity.this);
				exchange.sendTime = MyDateTime.getNowShort(true);
				
				// Accident and suspect objects are always passed to addUndertake, but they are
				// filled only when their flag is checked; otherwise they stay freshly constructed.
				if (radioButtonAccident.isChecked()) {
					accident.regId = car.regId;
					accident.accidentId = editTextAccidentId.getText().toString().trim();
					accident.manageUnit = editTextManageUnit.getText().toString().trim();
					accident.part = editTextPart.getText().toString().trim();
					accident.reporter = Settings.getOperator(UndertakeActivity.this);
					accident.comment = editTextAccidentComment.getText().toString().trim();
					accident.photo = MyFile.getSDPath()+"HDVehicle/temp/"+"photoAccident.jpg";
					accident.reportTime = MyDateTime.getNowShort(true);
				}
				
				if (radioButtonSuspect.isChecked()) {
					suspect.regId = car.regId;
					suspect.type = editTextSuspectType.getText().toString().trim();
					suspect.reporter = Settings.getOperator(UndertakeActivity.this);
					suspect.comment = editTextSuspectComment.getText().toString().trim();
					suspect.reportTime = MyDateTime.getNowShort(true);
				}
			} catch (Exception x) {
				MyLog.e("UndertakeActivity->SaveInfoTask:" + x.getMessage());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {	
			try {		
				// The boolean from addUndertake becomes taskRet. An exception leaves it false,
				// which onPostExecute reports as a failure.
				taskRet = mUndertakeObj.addUndertake(car,exchange,accident,suspect);
				
			} catch (Exception x) {
				MyLog.e("UndertakeActivity->SaveInfoTask:" + x.getMessage());
				return null;
			} finally {
				// The record references are dropped on both the normal and the exception path.
				car = null;
				exchange = null;
				accident = null;
				suspect = null;
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			
			// On success the activity finishes without setting a result code. On failure a dialog
			// is shown and the form stays for another try.
			if (taskRet) {
				MyMsg.toastS(context, "车辆承接信息登记成功");
				UndertakeActivity.this.finish();
			}else {
				MyMsg.info(context, "车辆承接信息登记失败");
			}
		}	
	}
}
