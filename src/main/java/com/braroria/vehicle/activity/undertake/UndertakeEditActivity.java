/*
 * Edits one stored vehicle intake record, found by the regId extra, across four ViewPager pages:
 * the car, the person delivering it, an accident and a suspicion. onCreate installs the layout,
 * inflates the pages and creates the Undertake store, and the pager's adapter binds each page's
 * widgets as it creates them. Once page 3 is bound, initView loads the record into every page.
 * Picker screens and the camera report back through onActivityResult, and photos are staged under
 * fixed names in HDVehicle/temp. A photo slot's delete-icon visibility marks whether it holds a
 * photo, and onClick, checkInfo and SaveInfoTask all read it; saving runs checkInfo, then
 * SaveInfoTask.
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
 * 车辆修改
 */
public class UndertakeEditActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult. onActivityResult switches on them to decide
     * which field receives the returned extra, so each value must stay distinct from every other
     * code here. A duplicate would route one screen's result into another screen's field.
     */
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
    private final int REQ_CODE_REGION = 18;
    private final int REQ_CODE_STAY_DATE = 19;
    private final int REQ_CODE_STAY_WHY = 20;
    private final int REQ_CODE_ENTRY_DATE = 21;
    private final int REQ_CODE_ENTRY_PORT = 22;
    private final int REQ_CODE_INTERNAL_SEX = 23;
    private final int REQ_CODE_FOREIGN_SEX = 24;
    private final int REQ_CODE_BRAND = 25;
    private final int REQ_CODE_CI = 26;
    private final int REQ_CODE_CAR_CAMERA1 = 27;
    private final int REQ_CODE_CAR_CAMERA2 = 28;

    /**
     * Page indices in the order iniController adds pages to mViews. They are also reused as
     * photo-slot selectors for shootPhoto and deletePhoto, where the plain literals 3 and 4 select
     * the second and third car photos. Because 3 has the same value as VIEW_SUSPECT, the meaning
     * of 3 depends on which method receives it.
     */
    private static final int VIEW_CAR = 0;
    private static final int VIEW_SEND = 1;
    private static final int VIEW_ACCIDENT = 2;
    private static final int VIEW_SUSPECT = 3;

    /**
     * Title-bar widgets. mBack closes the screen without saving, and mMore, relabelled in setView,
     * is the button that validates and saves through onClick.
     */
    private ImageButton mBack = null;
    private TextView mMore = null;
    private TextView mTxtTitle = null;

    /**
     * Tab strip above the pager. Each radio button is paired with the ImageView below it, which
     * serves as an underline; initColor resets all of them and onCheckedChanged highlights the
     * selected one.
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

    /**
     * mViews holds the four inflated pages in tab order. The adapter serves them by index, and the
     * same View instances are reused for the whole life of the screen.
     */
    private ViewPager mViewPager = null;
    private ArrayList<View> mViews = null;

    // 车辆承接信息
    private EditText editTextOwner = null;
    /**
     * These car-page references, like every page widget field below, stay null until
     * MyPagerAdapter.instantiateItem binds the page that holds them. No method may touch them
     * before the pager has created that page.
     */
    private EditText editTextCarId = null;
    private EditText editTextColor = null;
    private EditText editTextEngineId = null;
    private EditText editTextType = null;
    private EditText editTextBrand = null;
    private EditText editTextVin = null;
    /**
     * Each car photo slot is an ImageView plus a delete icon. The icon being VISIBLE is the only
     * marker that the slot holds a photo, and onClick, checkInfo and SaveInfoTask all decide on
     * it.
     */
    private ImageView imageViewCarPhoto = null;
    private ImageView imageViewCarDelete = null;
    private Button btnFindBrand = null;

    private ImageView imageViewCarPhoto1 = null;
    private ImageView imageViewCarDelete1 = null;
    private ImageView imageViewCarPhoto2 = null;
    private ImageView imageViewCarDelete2 = null;

    // 送车人信息
    private LinearLayout internalLayout = null;
    /**
     * The person-type radio group alternates internalLayout and foreignLayout. Only the fields of
     * the visible layout are validated by checkInfo and copied into the model by SaveInfoTask.
     */
    private LinearLayout foreignLayout = null;
    private RadioGroup mRadioGroupPersonType = null;
    private RadioButton radioButtonInternal = null;
    private RadioButton radioButtonForeign = null;
    private EditText editTextSendCardType = null;
    private EditText editTextSendCardId = null;
    private EditText editTextSendName = null;
    private EditText editTextInternalBirthday = null;
    private EditText editTextInternalSex = null;
    private EditText editTextSendNation = null;
    private EditText editTextSendTel = null;
    private EditText editTextSendRegion = null;
    /**
     * editTextSendRegionId holds the region code that is saved as sendRegion. editTextSendRegion
     * only shows the name that Undertake.getAddress looks up for that code.
     */
    private EditText editTextSendRegionId = null;
    private EditText editTextSendAddress = null;
    private ImageView imageViewSendPhoto = null;
    private ImageView imageViewSendDelete = null;

    private EditText editTextSendNameFirst = null;
    private EditText editTextSendSurname = null;
    private EditText editTextSendNationality = null;
    private EditText editTextForeignBirthday = null;
    private EditText editTextForeignSex = null;
    /**
     * The visa number field is hidden when the visa type code is M, and checkInfo only requires it
     * while it is visible.
     */
    private EditText editTextSendVisaType = null;
    private EditText editTextSendVisaNum = null;
    private EditText editTextSendStayDate = null;
    private EditText editTextSendEntryDate = null;
    private EditText editTextSendEntryPort = null;
    private EditText editTextSendStayWhy = null;

    // 事故信息
    private EditText editTextAccidentId = null;
    private EditText editTextManageUnit = null;
    private EditText editTextPart = null;
    private EditText editTextAccidentComment = null;
    private ImageView imageViewAccidentPhoto = null;
    private ImageView imageViewAccidentDelete = null;
    /**
     * The accident radio pair toggles accidentLayout through onCheckedChanged and decides whether
     * accident data is validated and saved.
     */
    private RadioGroup mRadioGroupAccident = null;
    private RadioButton radioButtonAccident = null;
    private RadioButton radioButtonNotAccident = null;
    private LinearLayout accidentLayout = null;


    // 可疑信息
    private EditText editTextSuspectType = null;
    private EditText editTextSuspectComment = null;
    /**
     * The suspect radio pair works the same way for suspectLayout and the suspect section of the
     * save.
     */
    private RadioGroup mRadioGroupSuspect = null;
    private RadioButton radioButtonSuspect = null;
    private RadioButton radioButtonNotSuspect = null;
    private LinearLayout suspectLayout = null;

    /**
     * Identifies the record being edited. It comes from the launching intent in init, drives every
     * lookup in the init* methods, and is copied into each model SaveInfoTask builds.
     */
    private String regId = "";
    /**
     * Store used for loading the record, looking up region names, building photo paths and saving.
     * It is created in init and released in onDestroy.
     */
    private Undertake mUndertakeObj = null;

    /**
     * Paths of the stored car photos as they were when the record was loaded. After a successful
     * save, SaveInfoTask deletes the ones whose slot the user emptied, so the store and its files
     * agree.
     */
    String carPhotoPath = ""; // 照片
    String carPhotoPath1 = ""; // 照片
    String carPhotoPath2 = ""; // 照片

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setView must run before init, because iniController looks up the pager and tab views
        // inside the layout that setView installs.
        super.onCreate(savedInstanceState);
        setView();
        init();
    }

    @Override
    protected void onDestroy() {
        // Drops the page views and the store before the activity goes, so nothing here keeps them
        // reachable.
        mViews = null;
        mUndertakeObj = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Except for the camera, card-reader and recognition branches, each branch reads its value
        // from data.getExtras() only when the result is RESULT_OK. A cancelled picker therefore
        // leaves the field unchanged.
        switch (requestCode) {
            case REQ_CODE_COLOR:// 颜色
                if (resultCode == RESULT_OK) {
                    this.editTextColor.setText(data.getExtras().getString("value"));
                }
                break;
            case REQ_CODE_PART:// 部位
                if (resultCode == RESULT_OK) {
                    this.editTextPart.setText(data.getExtras().getString("value"));
                }
                break;
            case REQ_CODE_SUSPECT_TYPE:// 可疑类型
                if (resultCode == RESULT_OK) {
                    this.editTextSuspectType.setText(data.getExtras().getString("value"));
                }
                break;
            case REQ_CODE_INTERNAL_BIRTHDAY:// 生日
                if (resultCode == RESULT_OK) {
                    this.editTextInternalBirthday.setText(data.getExtras().getString("date"));
                }
                break;
            case REQ_CODE_FOREIGN_BIRTHDAY:// 生日
                if (resultCode == RESULT_OK) {
                    this.editTextForeignBirthday.setText(data.getExtras().getString("date"));
                }
                break;
            case REQ_CODE_SEND_CARD_TYPE:// 证件类型
                if (resultCode == RESULT_OK) {
                    String cardType = data.getExtras().getString("value");
                    this.editTextSendCardType.setText(cardType);
                    // Card types 11 and 72 make the number field non-focusable, so a tap reaches
                    // onClick and opens CardIdActivity instead of the keyboard. Any other type
                    // makes it focusable in touch mode again, so the number is typed directly.
                    if (cardType.equals("11 身份证") || cardType.equals("72 驾驶证")) {
                        this.editTextSendCardId.setFocusable(false);
                    } else {
                        this.editTextSendCardId.setFocusableInTouchMode(true);
                    }
                }
                break;
            case REQ_CODE_TYPE:// 车辆类型
                if (resultCode == RESULT_OK) {
                    this.editTextType.setText(data.getExtras().getString("value"));
                }
                break;
            case REQ_CODE_CAR_CAMERA:// 车辆照片
                // The camera screen returns the path it wrote in the src extra. The picture is
                // shown, the delete icon marks the slot as filled, and the file is copied to
                // photoCar.jpg, which is the path SaveInfoTask saves from. The camera's own file
                // is then deleted so that its path is free for the next shot.
                if (RESULT_OK == resultCode && data.hasExtra("src")) {
                    String src = data.getStringExtra("src");
                    this.imageViewCarPhoto.setImageBitmap(BitmapFactory.decodeFile(src));
                    imageViewCarDelete.setVisibility(View.VISIBLE);
                    MyFile.copyFile(src, MyFile.getSDPath() + "HDVehicle/temp/" + "photoCar.jpg");
                    MyFile.deleteFile(src);
                }
                break;
            case REQ_CODE_CAR_CAMERA1:// 车辆照片
                // Same flow as the first car photo, staged as photoCar1.jpg for the second slot.
                if (RESULT_OK == resultCode && data.hasExtra("src")) {
                    String src = data.getStringExtra("src");
                    this.imageViewCarPhoto1.setImageBitmap(BitmapFactory.decodeFile(src));
                    imageViewCarDelete1.setVisibility(View.VISIBLE);
                    MyFile.copyFile(src, MyFile.getSDPath() + "HDVehicle/temp/" + "photoCar1.jpg");
                    MyFile.deleteFile(src);
                }
                break;
            case REQ_CODE_CAR_CAMERA2:// 车辆照片
                // Same flow again, staged as photoCar2.jpg for the third slot.
                if (RESULT_OK == resultCode && data.hasExtra("src")) {
                    String src = data.getStringExtra("src");
                    this.imageViewCarPhoto2.setImageBitmap(BitmapFactory.decodeFile(src));
                    imageViewCarDelete2.setVisibility(View.VISIBLE);
                    MyFile.copyFile(src, MyFile.getSDPath() + "HDVehicle/temp/" + "photoCar2.jpg");
                    MyFile.deleteFile(src);
                }
                break;
            case REQ_CODE_SEND_CAMERA:// 送车人
                // Sender photo staged as photoSend.jpg. The card-reader and recognition branches
                // move their card photo to this same file, so the latest source wins.
                if (RESULT_OK == resultCode && data.hasExtra("src")) {
                    String src = data.getStringExtra("src");
                    this.imageViewSendPhoto.setImageBitmap(BitmapFactory.decodeFile(src));
                    imageViewSendDelete.setVisibility(View.VISIBLE);
                    MyFile.copyFile(src, MyFile.getSDPath() + "HDVehicle/temp/" + "photoSend.jpg");
                    MyFile.deleteFile(src);
                }
                break;
            case REQ_CODE_ACCIDENT_CAMERA:// 事故照片
                // Accident photo staged as photoAccident.jpg, which SaveInfoTask uses only when
                // the accident radio is checked.
                if (RESULT_OK == resultCode && data.hasExtra("src")) {
                    String src = data.getStringExtra("src");
                    this.imageViewAccidentPhoto.setImageBitmap(BitmapFactory.decodeFile(src));
                    imageViewAccidentDelete.setVisibility(View.VISIBLE);
                    MyFile.copyFile(src, MyFile.getSDPath() + "HDVehicle/temp/" + "photoAccident.jpg");
                    MyFile.deleteFile(src);
                }
                break;
            case REQ_CODE_NATION:// 民族
                if (resultCode == RESULT_OK) {
                    this.editTextSendNation.setText(data.getExtras().getString("value"));
                }
                break;
            case REQ_CODE_NATIONALITY:// 国籍
                if (resultCode == RESULT_OK) {
                    this.editTextSendNationality.setText(data.getExtras().getString("value"));
                }
                break;
            case REQ_CODE_VISA_TYPE:// 签证类型
                if (resultCode == RESULT_OK) {
                    // MyText.getBeforeStr takes the code in front of the first space, so a value
                    // beginning "M " hides the visa number. The number is cleared in both cases
                    // because it belonged to the previously chosen visa type.
                    String visaType = data.getExtras().getString("value");
                    this.editTextSendVisaType.setText(visaType);

                    if (MyText.getBeforeStr(visaType, " ").equals("M")) {
                        this.editTextSendVisaNum.setText("");
                        this.editTextSendVisaNum.setVisibility(View.GONE);
                    } else {
                        this.editTextSendVisaNum.setText("");
                        this.editTextSendVisaNum.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case REQ_CODE_READCARD:// 读卡器
                // Any result other than RESULT_CANCELED is accepted, so the reader screen may
                // return a custom result code. The JSON extra must still be non-blank.
                if (resultCode != RESULT_CANCELED) {
                    // The reader returns the card as JSON in the idcard extra, which Gson maps
                    // onto IDCard. A missing or blank extra leaves the form untouched.
                    String idcardJson = data.getStringExtra("idcard");
                    if (idcardJson != null && idcardJson.trim().length() > 0) {
                        Gson gson = new Gson();
                        IDCard idcard = gson.fromJson(idcardJson, IDCard.class);

                        if (idcard != null) {
                            editTextSendCardId.setText(idcard.id);
                            editTextSendName.setText(idcard.name);
                            editTextInternalBirthday.setText(MyDateTime.toLong(MyDateTime.toLong(idcard.birthday)));
                            // Sex code "1" is displayed as "1 男", and any other code, for example
                            // "2", is displayed as "2 女".
                            editTextInternalSex.setText(idcard.sex.equals("1") ? idcard.sex + " 男" : idcard.sex + " 女");
                            // The first six characters of the card number become the household
                            // region code; for example, a number beginning 123456 gives code
                            // 123456. Its display name comes from Undertake.getAddress.
                            editTextSendRegionId.setText(idcard.id.substring(0, 6));
                            editTextSendRegion.setText(mUndertakeObj.getAddress(idcard.id.substring(0, 6)));
                            editTextSendAddress.setText(idcard.address);

                            // The card photo is moved, not copied, into photoSend.jpg, so the
                            // reader's file no longer exists afterwards. If the photo path is
                            // missing, the previous sender photo and its delete icon stay as they
                            // were.
                            if (MyFile.isExistFile(idcard.photoPath)) {
                                this.imageViewSendPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
                                MyFile.moveFile(idcard.photoPath, MyFile.getSDPath() + "HDVehicle/temp/" + "photoSend.jpg");
                                imageViewSendDelete.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                break;
            case REQ_CODE_SEND_CARDID:// 证件号码
                if (resultCode == RESULT_OK) {
                    // The returned number is written first and then read back from the field for
                    // parsing. When MyIDCard.parser yields nothing, only the number changes. On
                    // success the birthday, sex and region are filled in, and the address is
                    // seeded with the region name as a starting point for the detail.
                    editTextSendCardId.setText(data.getExtras().getString("cardid"));

                    MyIDCard.ParseResult result = MyIDCard.parser(editTextSendCardId.getText().toString().trim());
                    if (result != null) {
                        // 生日
                        editTextInternalBirthday.setText(MyDateTime.toLong(result.birthday));
                        // 性别
                        editTextInternalSex.setText(result.sex.equals("1") ? result.sex + " 男" : result.sex + " 女");
                        String address = mUndertakeObj.getAddress(result.region);
                        editTextSendRegion.setText(address); // 户籍区划
                        editTextSendRegionId.setText(result.region);
                        editTextSendAddress.setText(address); // 地址
                    }
                }
                break;
            case REQ_CODE_REGION:// 户籍区划
                if (resultCode == RESULT_OK) {
                    // The picker returns both the region name and its code, and both are stored.
                    // The address is then overwritten with the region name, discarding any detail
                    // typed earlier.
                    Bundle extras = data.getExtras();
                    editTextSendRegion.setText(extras.getString("region_name"));
                    editTextSendRegionId.setText(extras.getString("region_id"));
                    editTextSendAddress.setText(editTextSendRegion.getText().toString());
                }
                break;
            case REQ_CODE_STAY_DATE:// 在华停留期至
                if (resultCode == RESULT_OK) {
                    this.editTextSendStayDate.setText(data.getExtras().getString("date"));
                }
                break;
            case REQ_CODE_ENTRY_DATE:// 入境日期
                if (resultCode == RESULT_OK) {
                    this.editTextSendEntryDate.setText(data.getExtras().getString("date"));
                }
                break;
            case REQ_CODE_STAY_WHY:// 停留事由
                if (resultCode == RESULT_OK) {
                    this.editTextSendStayWhy.setText(data.getExtras().getString("value"));
                }
                break;
            case REQ_CODE_ENTRY_PORT:// 入境口岸
                if (resultCode == RESULT_OK) {
                    this.editTextSendEntryPort.setText(data.getExtras().getString("value"));
                }
                break;
            case REQ_CODE_INTERNAL_SEX:// 性别
                if (resultCode == RESULT_OK) {
                    this.editTextInternalSex.setText(data.getExtras().getString("value"));
                }
                break;
            case REQ_CODE_FOREIGN_SEX:// 性别
                if (resultCode == RESULT_OK) {
                    this.editTextForeignSex.setText(data.getExtras().getString("value"));
                }
                break;
            case REQ_CODE_BRAND:// 品牌
                if (resultCode == RESULT_OK) {
                    // Only the part that MyText.getAfterStr returns after the space is kept in the
                    // brand field.
                    editTextBrand.setText(MyText.getAfterStr(data.getExtras().getString("value"), " "));
                }
                break;
            case REQ_CODE_CI:// 身份证识别
                if (resultCode != RESULT_CANCELED) {
                    String cardJson = data.getStringExtra("idcard");
                    if (cardJson != null && cardJson.trim().length() > 0) {
                        Gson gson = new Gson();
                        IDCard idcard = gson.fromJson(cardJson, IDCard.class);

                        // Unlike the reader branch, this branch rejects a card with a blank number
                        // before any decryption is attempted.
                        if (idcard != null && idcard.id.trim().length() > 0) {
                            String packageName = "com.hdic.ci.v2.extend";
                            String name = "";
                            String id = "";

                            try {
                                // The card data is decrypted only when the extension package is
                                // installed with a version code above 10; otherwise name and id
                                // arrive in plain text. If decryption throws, the user is told and
                                // the form stays as it was.
                                if (AppUtil.isAppInstalled(this, packageName) && AppUtil.getAppVersionCode(this, packageName) > 10) {
                                    name = AESUtil.Decrypt(idcard.name, MD5Utils.encrypt16("CertificateRecognition"));
                                    id = AESUtil.Decrypt(idcard.id, MD5Utils.encrypt16("CertificateRecognition"));
                                } else {
                                    name = idcard.name;
                                    id = idcard.id;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                MyMsg.toastSC(this, "证件识别失败");
                                return;
                            }

                            // The card type is fixed to "11 身份证" for a recognised card. Sex and
                            // nation are shown as code plus label, matching the format of the
                            // dictionary pickers used elsewhere.
                            editTextSendCardType.setText("11 身份证");
                            editTextSendCardId.setText(id);
                            editTextSendName.setText(name);
                            editTextInternalBirthday.setText(idcard.birthday);
                            editTextInternalSex.setText(idcard.sexCode + " " + idcard.sex);
                            editTextSendNation.setText(idcard.nationCode + " " + idcard.nation);
                            // The region code is taken from the decrypted id rather than
                            // idcard.id, because idcard.id may still hold the encrypted form.
                            editTextSendRegionId.setText(id.substring(0, 6));
                            editTextSendRegion.setText(mUndertakeObj.getAddress(id.substring(0, 6)));
                            editTextSendAddress.setText(idcard.address);

                            // The card photo is handled as in the reader branch: it is moved into
                            // photoSend.jpg and the slot is marked as filled.
                            if (MyFile.isExistFile(idcard.photoPath)) {
                                this.imageViewSendPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
                                MyFile.moveFile(idcard.photoPath, MyFile.getSDPath() + "HDVehicle/temp/" + "photoSend.jpg");
                                imageViewSendDelete.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // MyClickUtils.isFastDoubleClick drops a tap that follows another too quickly, so a double
        // tap cannot open two pickers or start two saves.
        if (!MyClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                // 返回
                case R.id.imageButtonBack:
                    this.finish();
                    break;
                // 保存
                case R.id.textViewMore:
                    // A save only starts when checkInfo passes. The task itself reads the form in
                    // onPreExecute, so nothing is collected here.
                    if (checkInfo()) {
                        SaveInfoTask task = new SaveInfoTask(this);
                        try {
                            task.execute();
                        } catch (Exception x) {
                            MyLog.e("UndertakeEditActivity->saveInfo()" + x.getMessage());
                        }
                    }
                    break;
                // 车身颜色
                case R.id.editTextColor:
                    // DicListActivity is the shared dictionary picker. The title extra labels the
                    // screen, the table extra names the dictionary table, and the chosen entry
                    // comes back as the value extra.
                    Intent intentColor = new Intent(this, DicListActivity.class);
                    intentColor.putExtra("title", "车身主色");
                    intentColor.putExtra("table", "T_Color");
                    startActivityForResult(intentColor, REQ_CODE_COLOR);
                    break;
                // 车辆类型
                case R.id.editTextType:
                    // CarTypeActivity returns the vehicle type in the value extra, which
                    // onActivityResult writes into editTextType.
                    Intent intentType = new Intent(this, CarTypeActivity.class);
                    startActivityForResult(intentType, REQ_CODE_TYPE);
                    break;
                // 品牌
                case R.id.btnFindBrand:
                    Intent intentBrand = new Intent(this, DicListActivity.class);
                    intentBrand.putExtra("title", "车辆品牌");
                    intentBrand.putExtra("table", "T_Brand");
                    startActivityForResult(intentBrand, REQ_CODE_BRAND);
                    break;
                // 车辆照片
                case R.id.imageViewCarPhoto:
                    // The delete icon gives the tap its meaning. A filled slot asks for
                    // confirmation to remove the photo, and an empty slot opens the camera.
                    if (imageViewCarDelete.getVisibility() == View.VISIBLE) {
                        deletePhoto(VIEW_CAR);
                    } else {
                        shootPhoto(VIEW_CAR);
                    }
                    break;
                case R.id.imageViewCarPhoto1:
                    // Slot 3 is the second car photo; shootPhoto and deletePhoto both map it to
                    // the photoCar1 widgets and request code.
                    if (imageViewCarDelete1.getVisibility() == View.VISIBLE) {
                        deletePhoto(3);
                    } else {
                        shootPhoto(3);
                    }
                    break;
                case R.id.imageViewCarPhoto2:
                    if (imageViewCarDelete2.getVisibility() == View.VISIBLE) {
                        deletePhoto(4);
                    } else {
                        shootPhoto(4);
                    }
                    break;
                // The reader is reached through an implicit action. When no installed app handles
                // it, startActivityForResult throws and the user is told that no reader is
                // installed.
                case R.id.btnReadCard:
                    try {
                        Intent intentReadCard = new Intent("com.braroria.action.CVR");
                        startActivityForResult(intentReadCard, REQ_CODE_READCARD);
                    } catch (Exception e) {
                        MyMsg.info(this, "未安装读卡器");
                    }
                    break;
                case R.id.btnRecognitionCard:
                    // ReconizeCardUtil launches recognition itself. Its result arrives under
                    // REQ_CODE_CI and is decoded in onActivityResult.
                    ReconizeCardUtil.startReconizeActivity(this, REQ_CODE_CI);
                    break;
                case R.id.editTextSendCardType:
                    // The card-type list depends on the person type: the local table for an
                    // internal person and the foreign table otherwise.
                    String table;
                    if (radioButtonInternal.isChecked()) {
                        table = "T_CardType_Local";
                    } else {
                        table = "T_CardType_Foreign";
                    }
                    Intent intentSendType = new Intent(this, DicListActivity.class);
                    intentSendType.putExtra("title", "证件类型");
                    intentSendType.putExtra("table", table);
                    startActivityForResult(intentSendType, REQ_CODE_SEND_CARD_TYPE);
                    break;
                case R.id.editTextSendCardId:
                    // Only card types 11 and 72 open CardIdActivity, seeded with the current
                    // number. For other types the field is focusable and is edited in place.
                    if (editTextSendCardType.getText().toString().equals("11 身份证") || editTextSendCardType.getText().toString().equals("72 驾驶证")) {
                        Intent intentSendCardId = new Intent();
                        intentSendCardId.putExtra("cardid", editTextSendCardId.getText().toString());
                        intentSendCardId.setClass(this, CardIdActivity.class);
                        startActivityForResult(intentSendCardId, REQ_CODE_SEND_CARDID);
                    }
                    break;
                case R.id.editTextSendNation:
                    Intent intentNation = new Intent(this, DicListActivity.class);
                    intentNation.putExtra("title", "民族");
                    intentNation.putExtra("table", "T_Nation");
                    startActivityForResult(intentNation, REQ_CODE_NATION);
                    break;
                case R.id.editTextInternalSex:
                    Intent intentInternalSex = new Intent(this, DicListActivity.class);
                    intentInternalSex.putExtra("title", "性别");
                    intentInternalSex.putExtra("table", "T_Sex");
                    startActivityForResult(intentInternalSex, REQ_CODE_INTERNAL_SEX);
                    break;
                // DateTimeActivity returns its choice in the date extra. The four date fields
                // differ only in the request code that routes the result.
                case R.id.editTextInternalBirthday:
                    startActivityForResult(new Intent(this, DateTimeActivity.class), REQ_CODE_INTERNAL_BIRTHDAY);
                    break;
                case R.id.editTextSendRegion:
                    // The region picker starts at the top level, with an empty parent region and
                    // level 0.
                    Intent intentNowRegion = new Intent(this, RegionListActivity.class);
                    intentNowRegion.putExtra("region", "");
                    intentNowRegion.putExtra("level", 0);
                    startActivityForResult(intentNowRegion, REQ_CODE_REGION);
                    break;
                case R.id.editTextSendNationality:
                    Intent intentNationnality = new Intent(this, DicListActivity.class);
                    intentNationnality.putExtra("title", "国籍");
                    intentNationnality.putExtra("table", "T_Country");
                    startActivityForResult(intentNationnality, REQ_CODE_NATIONALITY);
                    break;
                case R.id.editTextForeignSex:
                    Intent intentForeignSex = new Intent(this, DicListActivity.class);
                    intentForeignSex.putExtra("title", "性别");
                    intentForeignSex.putExtra("table", "T_Sex");
                    startActivityForResult(intentForeignSex, REQ_CODE_FOREIGN_SEX);
                    break;
                case R.id.editTextForeignBirthday:
                    startActivityForResult(new Intent(this, DateTimeActivity.class), REQ_CODE_FOREIGN_BIRTHDAY);
                    break;
                case R.id.editTextSendVisaType:
                    Intent intentVisaType = new Intent(this, DicListActivity.class);
                    intentVisaType.putExtra("title", "签证类型");
                    intentVisaType.putExtra("table", "T_VisaType");
                    startActivityForResult(intentVisaType, REQ_CODE_VISA_TYPE);
                    break;
                case R.id.editTextSendStayDate:
                    startActivityForResult(new Intent(this, DateTimeActivity.class), REQ_CODE_STAY_DATE);
                    break;
                case R.id.editTextSendEntryDate:
                    startActivityForResult(new Intent(this, DateTimeActivity.class), REQ_CODE_ENTRY_DATE);
                    break;
                case R.id.editTextSendEntryPort:
                    Intent intentEntryPort = new Intent(this, DicListActivity.class);
                    intentEntryPort.putExtra("title", "入境口岸");
                    intentEntryPort.putExtra("table", "T_Port");
                    startActivityForResult(intentEntryPort, REQ_CODE_ENTRY_PORT);
                    break;
                case R.id.editTextSendStayWhy:
                    Intent intentStayWhy = new Intent(this, DicListActivity.class);
                    intentStayWhy.putExtra("title", "停留事由");
                    intentStayWhy.putExtra("table", "T_StayReason");
                    startActivityForResult(intentStayWhy, REQ_CODE_STAY_WHY);
                    break;
                // The sender photo follows the same rule as the car slots: a visible delete icon
                // means delete, otherwise shoot.
                case R.id.imageViewSenderPhoto:
                    if (imageViewSendDelete.getVisibility() == View.VISIBLE) {
                        deletePhoto(VIEW_SEND);
                    } else {
                        shootPhoto(VIEW_SEND);
                    }
                    break;
                // The accident photo follows the same rule, using slot VIEW_ACCIDENT.
                case R.id.imageViewAccidentPhoto:
                    if (imageViewAccidentDelete.getVisibility() == View.VISIBLE) {
                        deletePhoto(VIEW_ACCIDENT);
                    } else {
                        shootPhoto(VIEW_ACCIDENT);
                    }
                    break;
                case R.id.editTextSuspectType:
                    Intent intentSuspectType = new Intent(this, DicListActivity.class);
                    intentSuspectType.putExtra("title", "可疑情况类别");
                    intentSuspectType.putExtra("table", "T_SuspectType");
                    startActivityForResult(intentSuspectType, REQ_CODE_SUSPECT_TYPE);
                    break;
                case R.id.editTextPart:
                    Intent intentPart = new Intent(this, DicListActivity.class);
                    intentPart.putExtra("title", "损毁部位");
                    intentPart.putExtra("table", "T_Part");
                    startActivityForResult(intentPart, REQ_CODE_PART);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // initColor first resets all four tabs, then the checked tab is highlighted and the pager
        // moves to its page. onPageSelected clicks the matching tab, and clicking an already
        // checked RadioButton does not change its state, so tab and page stay in step without
        // calling each other endlessly.
        if (group == mRadioGroup) {
            initColor();

            if (checkedId == R.id.btn1) {
                mRadioButton1.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
                mImageView1.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
                mViewPager.setCurrentItem(0);
            } else if (checkedId == R.id.btn2) {
                mRadioButton2.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
                mImageView2.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
                mViewPager.setCurrentItem(1);
            } else if (checkedId == R.id.btn3) {
                mRadioButton3.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
                mImageView3.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
                mViewPager.setCurrentItem(2);
            } else if (checkedId == R.id.btn4) {
                mRadioButton4.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
                mImageView4.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
                mViewPager.setCurrentItem(3);
            }
        } else if (group == mRadioGroupAccident) {
            // Only the layout's visibility changes here. The radio state alone decides whether
            // checkInfo and SaveInfoTask use the accident fields.
            if (checkedId == R.id.rbtAccident) {
                accidentLayout.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.rbtNotAccident) {
                accidentLayout.setVisibility(View.GONE);
            }
        } else if (group == mRadioGroupSuspect) {
            if (checkedId == R.id.rbtSuspect) {
                suspectLayout.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.rbtNotSuspect) {
                suspectLayout.setVisibility(View.GONE);
            }
        } else if (group == mRadioGroupPersonType) {
            // Switching person type shows the matching layout, resets the card type to that type's
            // default and clears the number left from the previous type. The default "72 驾驶证"
            // makes the number non-focusable, as the card-type branch of onActivityResult does.
            // This also fires when initSendPerson checks a radio while loading.
            if (checkedId == R.id.rbtInternal) {
                internalLayout.setVisibility(View.VISIBLE);
                foreignLayout.setVisibility(View.GONE);
                editTextSendCardType.setText("72 驾驶证");
                editTextSendCardId.setFocusable(false);
            } else if (checkedId == R.id.rbtForeign) {
                internalLayout.setVisibility(View.GONE);
                foreignLayout.setVisibility(View.VISIBLE);
                editTextSendCardType.setText("60 边境通行证");
                editTextSendCardId.setFocusableInTouchMode(true);
            }
            editTextSendCardId.setText("");
        }
    }

    private void setView() {
        // Installs the outer layout that holds the title bar, the tab strip and the pager.
        setContentView(R.layout.activity_undertake);
        mBack = (ImageButton) findViewById(R.id.imageButtonBack);
        mMore = (TextView) findViewById(R.id.textViewMore);
        // The More button is shown and relabelled as the modify action, and onClick treats it as
        // save.
        mMore.setVisibility(View.VISIBLE);
        mTxtTitle = (TextView) findViewById(R.id.textViewTitle);

        mMore.setText(R.string.btn_modify);
        mTxtTitle.setText(getString(R.string.title_activity_undertake_edit));

        mBack.setOnClickListener(this);
        mMore.setOnClickListener(this);
    }

    private void init() {
        // iniController must run first because it inflates the pages and installs the adapter.
        // initView, reached from the adapter, uses regId and mUndertakeObj, so both must be set
        // before the pager creates its pages.
        iniController();

        Intent intent = getIntent();
        regId = intent.getExtras().getString("regId");
        mUndertakeObj = new Undertake();
    }

    // 初始化组件
    private void initView() {
        // Defaults are written first and then overwritten by whatever the stored record holds, so
        // fields the record does not cover keep these values.
        mRadioButton1.setChecked(true);
        mViewPager.setCurrentItem(0);

        // The car-id row and the card-reader row of the shared layouts are hidden on this edit
        // screen. editTextCarId itself is made visible further down.
        findViewById(R.id.linearLayoutCarId).setVisibility(View.GONE);
        findViewById(R.id.llReadCard).setVisibility(View.GONE);

        // Nationality and entry port start from the operator defaults in Settings, so a foreign
        // sender's form begins pre-filled.
        editTextSendNationality.setText(Settings.getNationality(this));// 国籍
        editTextSendEntryPort.setText(Settings.getEntryPort(this));// 入境口岸

        editTextInternalSex.setText("1 男");
        editTextForeignSex.setText("1 男");
        editTextSendNation.setText("01 汉");
        editTextSendCardType.setText("72 驾驶证");

        editTextCarId.setVisibility(View.VISIBLE);

        // 车辆承接信息
        CarInfo car = mUndertakeObj.getUndertakeCarDetail(regId);
        initCarInfo(car);
        // initCarInfo has finished the screen when the record is not there.
        if (isFinishing()) {
            return;
        }
        // The stored photo paths that initCarInfo wrote back into car are kept, so SaveInfoTask
        // can delete the originals of photos removed in this edit.
        carPhotoPath = car.photo;
        carPhotoPath1 = car.photo1;
        carPhotoPath2 = car.photo2;

        // 送车人信息
        initSendPerson(car);

        /**
         * 事故信息
         */
        if (car.accident.equals("1")) {
            // car.accident and car.suspect hold "1" when the record has that section. Any other
            // value selects the matching "not" radio.
            initAccident(car);
        } else {
            // With no accident data, the photo slot is marked empty, so checkInfo asks for a photo
            // if the user later switches accident on.
            imageViewAccidentDelete.setVisibility(View.GONE);
            radioButtonNotAccident.setChecked(true);
        }

        /**
         * 可疑信息
         */
        if (car.suspect.equals("1")) {
            initSuspect();
        } else {
            // With no suspect data, the "not suspect" radio is checked, which hides suspectLayout
            // through onCheckedChanged.
            radioButtonNotSuspect.setChecked(true);
        }
    }

    // 车辆信息
    private void initCarInfo(CarInfo car) {
        // A record counts as present only if it exists and has a non-empty regId. Otherwise the
        // screen toasts and finishes, which initView detects through isFinishing.
        if (car != null && car.regId != null && car.regId.length() > 0) {
            editTextOwner.setText(car.owner);
            editTextCarId.setText(car.carId);
            editTextColor.setText(car.color);
            editTextEngineId.setText(car.engineId);
            editTextBrand.setText(car.brand);
            editTextType.setText(car.type);
            editTextVin.setText(car.vin);

            // 图片
            car.photo = String.format("%s%s.jpg", mUndertakeObj.getSavePhotoPath(regId, car.isUpload.equals("1")), "C" + regId);
            Bitmap bmp = mUndertakeObj.getPhoto(regId, car.isUpload.equals("1"), "C", "");
            // A decoded bitmap with a positive height counts as an existing photo. It is shown and
            // copied to the temp name that the save reads; otherwise the slot is marked empty by
            // hiding its delete icon.
            if (bmp != null && bmp.getHeight() > 0) {
                this.imageViewCarPhoto.setImageBitmap(bmp);
                MyFile.copyFile(car.photo, MyFile.getSDPath() + "HDVehicle/temp/" + "photoCar.jpg");
            } else {
                imageViewCarDelete.setVisibility(View.GONE);
            }
            car.photo1 = String.format("%s%s.jpg", mUndertakeObj.getSavePhotoPath(regId, car.isUpload.equals("1")), "C" + regId + "1");
            Bitmap bmp1 = mUndertakeObj.getPhoto(regId, car.isUpload.equals("1"), "C", "1");
            if (bmp1 != null && bmp1.getHeight() > 0) {
                this.imageViewCarPhoto1.setImageBitmap(bmp1);
                MyFile.copyFile(car.photo1, MyFile.getSDPath() + "HDVehicle/temp/" + "photoCar1.jpg");
            } else {
                imageViewCarDelete1.setVisibility(View.GONE);
            }
            car.photo2 = String.format("%s%s.jpg", mUndertakeObj.getSavePhotoPath(regId, car.isUpload.equals("1")), "C" + regId + "2");
            Bitmap bmp2 = mUndertakeObj.getPhoto(regId, car.isUpload.equals("1"), "C", "2");
            if (bmp2 != null && bmp2.getHeight() > 0) {
                this.imageViewCarPhoto2.setImageBitmap(bmp2);
                MyFile.copyFile(car.photo2, MyFile.getSDPath() + "HDVehicle/temp/" + "photoCar2.jpg");
            } else {
                imageViewCarDelete2.setVisibility(View.GONE);
            }
        } else {
            MyMsg.toastSC(this, "车辆承接信息不存在或已删除");
            this.finish();
        }
    }

    // 送车人信息
    private void initSendPerson(CarInfo car) {
        // The sender record is looked up separately by regId. sendType "0" means an internal
        // person, and any other value means a foreign one.
        ExchangeInfo exchange = mUndertakeObj.getUndertakeExchangeDetail(regId);
        if (exchange != null && exchange.regId != null && exchange.regId.length() > 0) {
            if (exchange.sendType.equals("0")) {
                // setChecked may fire onCheckedChanged, which resets the card type and clears the
                // number. For that reason the stored card type and number are written only after
                // both branches.
                radioButtonInternal.setChecked(true);
                editTextSendName.setText(exchange.sendName);
                editTextSendRegion.setText(mUndertakeObj.getAddress(exchange.sendRegion));
                editTextSendRegionId.setText(exchange.sendRegion);
                editTextSendAddress.setText(exchange.sendAddress);
                editTextSendNation.setText(exchange.sendNationality);
                editTextInternalBirthday.setText(MyDateTime.toLong(exchange.sendBirthday));
                editTextInternalSex.setText(exchange.sendSex);
            } else {
                radioButtonForeign.setChecked(true);
                internalLayout.setVisibility(View.GONE);
                foreignLayout.setVisibility(View.VISIBLE);
                editTextSendNameFirst.setText(exchange.sendEnName);
                editTextSendSurname.setText(exchange.sendEnSurname);
                editTextSendNationality.setText(exchange.sendNationality);
                editTextSendVisaType.setText(exchange.sendViseType);

                // The visa number is loaded only when the stored visa type's code is not M; for M
                // the field is cleared and hidden, as the picker branch does.
                if (MyText.getBeforeStr(editTextSendVisaType.getText().toString(), " ").equals("M")) {
                    editTextSendVisaNum.setText("");
                    editTextSendVisaNum.setVisibility(View.GONE);
                } else {
                    editTextSendVisaNum.setText(exchange.sendVisenNum);
                }

                editTextForeignBirthday.setText(MyDateTime.toLong(exchange.sendBirthday));
                editTextForeignSex.setText(exchange.sendSex);
                editTextSendStayDate.setText(MyDateTime.toLong(exchange.sendStayDate));
                editTextSendEntryDate.setText(MyDateTime.toLong(exchange.sendEntryDate));
                editTextSendEntryPort.setText(exchange.sendEntryPort);
                editTextSendStayWhy.setText(exchange.sendStayWhy);
            }
            editTextSendCardType.setText(exchange.sendCardType);
            editTextSendCardId.setText(exchange.sendCardId);
            editTextSendTel.setText(exchange.sendTel);

            // 图片
            exchange.sendPhoto = String.format("%s%s.jpg", mUndertakeObj.getSavePhotoPath(regId, car.isUpload.equals("1")), "O" + regId);
            Bitmap bmp = mUndertakeObj.getPhoto(regId, car.isUpload.equals("1"), "O", "");
            if (bmp != null && bmp.getHeight() > 0) {
                this.imageViewSendPhoto.setImageBitmap(bmp);
                MyFile.copyFile(exchange.sendPhoto, MyFile.getSDPath() + "HDVehicle/temp/" + "photoSend.jpg");
            } else {
                imageViewSendDelete.setVisibility(View.GONE);
            }

            // The number field's focus rule follows the stored card type, matching the card-type
            // branch of onActivityResult.
            if (exchange.sendCardType.equals("11 身份证") || exchange.sendCardType.equals("72 驾驶证")) {
                editTextSendCardId.setFocusable(false);
            } else {
                editTextSendCardId.setFocusableInTouchMode(true);
            }
        } else {
            MyMsg.toastSC(this, "该车辆送车人信息详情不存在，请核实");
            this.finish();
        }
    }

    // 事故信息
    private void initAccident(CarInfo car) {
        // The accident photo uses prefix A, for example AR1.jpg, and is staged as
        // photoAccident.jpg. A missing accident row, although the car is flagged with one,
        // finishes the screen.
        AccidentInfo accident = mUndertakeObj.getUndertakeAccidentDetail(regId);
        if (accident != null && accident.regId != null && accident.regId.length() > 0) {
            accidentLayout.setVisibility(View.VISIBLE);
            radioButtonAccident.setChecked(true);

            editTextAccidentId.setText(accident.accidentId);
            editTextManageUnit.setText(accident.manageUnit);
            editTextPart.setText(accident.part);
            editTextAccidentComment.setText(accident.comment);

            accident.photo = String.format("%s%s.jpg", mUndertakeObj.getSavePhotoPath(regId, car.isUpload.equals("1")), "A" + regId);
            Bitmap bmp = mUndertakeObj.getPhoto(regId, car.isUpload.equals("1"), "A", "");
            if (bmp != null && bmp.getHeight() > 0) {
                this.imageViewAccidentPhoto.setImageBitmap(bmp);
                MyFile.copyFile(accident.photo, MyFile.getSDPath() + "HDVehicle/temp/" + "photoAccident.jpg");
            } else {
                imageViewAccidentDelete.setVisibility(View.GONE);
            }
        } else {
            MyMsg.toastSC(this, "该车辆事故信息详情不存在，请核实");
            this.finish();
        }
    }

    // 可疑信息
    private void initSuspect() {
        // The suspect section has no photo. Only its type and comment are loaded, and a missing
        // row finishes the screen.
        SuspectInfo suspect = mUndertakeObj.getUndertakeSuspectDetail(regId);
        if (suspect != null && suspect.regId != null && suspect.regId.length() > 0) {
            suspectLayout.setVisibility(View.VISIBLE);
            radioButtonSuspect.setChecked(true);

            editTextSuspectType.setText(suspect.type);
            editTextSuspectComment.setText(suspect.comment);
        } else {
            MyMsg.toastSC(this, "该车辆可疑信息详情不存在，请核实");
            this.finish();
        }
    }

    /**
     * Looks up the tab strip, inflates the four pages and wires the pager. It must run before
     * anything reads mViews or mViewPager.
     */
    private void iniController() {
        // for tabs
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
        mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
        mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
        mRadioButton4 = (RadioButton) findViewById(R.id.btn4);

        mImageView1 = (ImageView) findViewById(R.id.img1);
        mImageView2 = (ImageView) findViewById(R.id.img2);
        mImageView3 = (ImageView) findViewById(R.id.img3);
        mImageView4 = (ImageView) findViewById(R.id.img4);

        // for pages
        mViews = new ArrayList<View>();
        mViews.add(getLayoutInflater().inflate(R.layout.activity_undertake_car, null));
        mViews.add(getLayoutInflater().inflate(R.layout.activity_undertake_sender, null));
        mViews.add(getLayoutInflater().inflate(R.layout.activity_undertake_accident, null));
        mViews.add(getLayoutInflater().inflate(R.layout.activity_undertake_suspect, null));

        mRadioGroup.setOnCheckedChangeListener(this);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
        // The offscreen limit equals the page count, so the pager keeps all four pages attached.
        // The field references bound in instantiateItem therefore stay valid, and checkInfo can
        // read every page.
        mViewPager.setOffscreenPageLimit(mViews.size());
        mViewPager.setAdapter(new MyPagerAdapter());
    }

    private void initColor() {
        // Resets every tab to white text and the dark underline before onCheckedChanged highlights
        // the selected one.
        mRadioButton1.setTextColor(Color.WHITE);
        mRadioButton2.setTextColor(Color.WHITE);
        mRadioButton3.setTextColor(Color.WHITE);
        mRadioButton4.setTextColor(Color.WHITE);

        mImageView1.setBackgroundColor(0xFF3B3F43);
        mImageView2.setBackgroundColor(0xFF3B3F43);
        mImageView3.setBackgroundColor(0xFF3B3F43);
        mImageView4.setBackgroundColor(0xFF3B3F43);
    }

    // 照片
    private void shootPhoto(int type) {
        // Photos are staged on external storage, so without a card the camera is not opened.
        if (!MyDevice.isHasSD()) {
            MyMsg.info(this, "请插入存储卡");
        } else {
            String sdPath = MyFile.getSDPath();

            // Creates the temp folder when it does not exist, since every staged photo name lives
            // in it.
            if (!MyFile.isExistPath(sdPath + "HDVehicle/temp/"))
                MyFile.createDirectory(sdPath + "HDVehicle/temp/");

            // The previous tempphoto.jpg is deleted before the camera is launched with that path,
            // so a leftover from an earlier shot does not remain there.
            String tempPhoto = sdPath + "HDVehicle/temp/" + "tempphoto.jpg";
            MyFile.deleteFile(tempPhoto);

            Intent intent = new Intent(this, MyCameraPic.class);
            intent.putExtra("src", tempPhoto);

            // Maps the slot to its request code: 0 car, 1 sender, 2 accident, 3 second car photo,
            // 4 third car photo. An unknown value opens nothing.
            if (type == VIEW_CAR) {
                startActivityForResult(intent, REQ_CODE_CAR_CAMERA);
            } else if (type == VIEW_SEND) {
                startActivityForResult(intent, REQ_CODE_SEND_CAMERA);
            } else if (type == VIEW_ACCIDENT) {
                startActivityForResult(intent, REQ_CODE_ACCIDENT_CAMERA);
            } else if (type == 3) {
                startActivityForResult(intent, REQ_CODE_CAR_CAMERA1);
            } else if (type == 4) {
                startActivityForResult(intent, REQ_CODE_CAR_CAMERA2);
            }
        }
    }

    // 删除photo
    private void deletePhoto(final int type) {
        // Removal happens only after confirmation. It resets the slot to the camera placeholder
        // and hides its delete icon; for car slots, SaveInfoTask then removes the staged file and,
        // after a successful save, the stored original.
        MyMsg.confirm(this, "确定要删除照片吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyFile.deleteFile(MyFile.getSDPath() + "HDVehicle/temp/" + "photo.jpg");
                if (type == VIEW_CAR) {
                    imageViewCarPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
                    imageViewCarDelete.setVisibility(View.GONE);
                } else if (type == VIEW_SEND) {
                    imageViewSendPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
                    imageViewSendDelete.setVisibility(View.GONE);
                } else if (type == VIEW_ACCIDENT) {
                    imageViewAccidentPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
                    imageViewAccidentDelete.setVisibility(View.GONE);
                } else if (type == 3) {
                    imageViewCarPhoto1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
                    imageViewCarDelete1.setVisibility(View.GONE);
                } else if (type == 4) {
                    imageViewCarPhoto2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
                    imageViewCarDelete2.setVisibility(View.GONE);
                }
            }
        });
    }

    // 输入验证
    private boolean checkInfo() {
        // 车辆信息
        if (editTextCarId.getText().toString().trim().length() <= 0) {
            // Checks run in page order and stop at the first failure. Each failure shows a toast
            // and usually moves the pager to the page that needs attention.
            MyMsg.toastS(this, "请填写车牌号码");
            mViewPager.setCurrentItem(VIEW_CAR);
        } else if (MyText.length(editTextCarId.getText().toString().trim()) > 15) {
            MyMsg.toastS(this, "车牌号码过长");
        } else if (editTextBrand.getText().toString().trim().length() <= 0) {
            MyMsg.toastS(this, "请填写车辆品牌");
            mViewPager.setCurrentItem(VIEW_CAR);
        } else if (editTextOwner.getText().toString().trim().length() <= 0) {
            MyMsg.toastS(this, "请填写车主姓名");
            mViewPager.setCurrentItem(VIEW_CAR);
        } else if (editTextColor.getText().toString().trim().length() <= 0) {
            MyMsg.toastS(this, "请选择车身主色");
            mViewPager.setCurrentItem(VIEW_CAR);
        } else if (editTextEngineId.getText().toString().trim().length() <= 0) {
            MyMsg.toastS(this, "请填写发动机号");
            mViewPager.setCurrentItem(VIEW_CAR);
        } else if (editTextType.getText().toString().trim().length() <= 0) {
            MyMsg.toastS(this, "请选择车辆类型");
            mViewPager.setCurrentItem(VIEW_CAR);
        } else if (editTextVin.getText().toString().trim().length() <= 0) {
            MyMsg.toastS(this, "请填写车辆识别代码");
            mViewPager.setCurrentItem(VIEW_CAR);
        } else if (imageViewCarDelete.getVisibility() == View.GONE
                && imageViewCarDelete1.getVisibility() == View.GONE
                && imageViewCarDelete2.getVisibility() == View.GONE) {
            // At least one of the three car photo slots must be filled. All three delete icons
            // being hidden means none is.
            MyMsg.toastS(this, "请拍摄车辆正面照片");
            mViewPager.setCurrentItem(VIEW_CAR);
        }
        // 送车人信息
        else if (editTextSendCardType.getText().toString().trim().length() <= 0) {
            MyMsg.toastS(this, "请选择证件类型");
            mViewPager.setCurrentItem(VIEW_SEND);
        } else if (editTextSendCardId.getText().toString().trim().length() <= 0) {
            MyMsg.toastS(this, "请填写证件号码");
            mViewPager.setCurrentItem(VIEW_SEND);
        } else {
            // In the outer chain, branches that only toast fall through to the final return false;
            // from here on, each failure returns false directly. The code in front of the first
            // space of the card type selects number validation: for "72 驾驶证" it is 72, so
            // MyIDCard.check is applied.
            String cardType = MyText.getBeforeStr(editTextSendCardType.getText().toString(), " ");
            if ("11".equals(cardType) || "72".equals(cardType)) {
                if (!MyIDCard.check(editTextSendCardId.getText().toString().trim(), 3)) {
                    MyMsg.toastS(this, "请填写正确的证件号码");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                }
            }
            // 内地
            if (this.radioButtonInternal.isChecked()) {
                if (editTextSendName.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请填写人员姓名");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextSendNation.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请填写人员民族");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextInternalSex.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请选择性别");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextInternalBirthday.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请选择出生日期");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextSendRegion.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请选择户籍区划");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextSendRegionId.getText().toString().trim().length() <= 0) {
                    // A region name without its code is cleared, so the user has to pick a region
                    // again, which sets both fields.
                    editTextSendRegion.setText("");
                    MyMsg.toastS(this, "请选择户籍区划");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextSendAddress.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请填写户籍详址");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                }
            }
            // 外籍
            else if (this.radioButtonForeign.isChecked()) {
                // Foreign-person checks replace the internal ones; only the layout selected by the
                // person-type radio is validated.
                if (editTextSendNameFirst.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请填写送车人名");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextSendSurname.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请填写送车人姓");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextSendNationality.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请选择人员国籍");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextSendVisaType.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请选择签证类型");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextSendVisaNum.getVisibility() == View.VISIBLE && editTextSendVisaNum.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请填写签证号码");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextForeignSex.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请选择性别");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextForeignBirthday.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请选择出生日期");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextSendStayDate.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请选择在华停留期至");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextSendEntryDate.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请选择入境日期");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextSendEntryPort.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请选择入境口岸");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                } else if (editTextSendStayWhy.getText().toString().trim().length() <= 0) {
                    MyMsg.toastS(this, "请选择停留事由");
                    mViewPager.setCurrentItem(VIEW_SEND);
                    return false;
                }
            }

            // Phone number and sender photo are required for both person types. Failing either
            // falls through to the final return false.
            if (editTextSendTel.getText().toString().trim().length() <= 0) {
                MyMsg.toastS(this, "请填写联系电话");
                mViewPager.setCurrentItem(VIEW_SEND);
            } else if (imageViewSendDelete.getVisibility() == View.GONE) {
                MyMsg.toastS(this, "请拍摄送车人照片");
                mViewPager.setCurrentItem(VIEW_SEND);
            }
            // 事故信息
            else {
                // Accident fields are checked only when the accident radio is on. A hidden layout
                // with stale text is ignored.
                if (radioButtonAccident.isChecked()) {
                    if (editTextAccidentId.getText().toString().trim().length() <= 0) {
                        MyMsg.toastS(this, "请填写事故证明编号");
                        mViewPager.setCurrentItem(VIEW_ACCIDENT);
                        return false;
                    } else if (MyText.length(editTextAccidentId.getText().toString().trim()) > 40) {
                        MyMsg.toastS(this, "事故证明编号过长");
                        return false;
                    } else if (editTextManageUnit.getText().toString().trim().length() <= 0) {
                        MyMsg.toastS(this, "请填写事故证明出具单位");
                        mViewPager.setCurrentItem(VIEW_ACCIDENT);
                        return false;
                    } else if (editTextPart.getText().toString().trim().length() <= 0) {
                        MyMsg.toastS(this, "选择主要损毁部位");
                        mViewPager.setCurrentItem(VIEW_ACCIDENT);
                        return false;
                    } else if (editTextAccidentComment.getText().toString().trim().length() <= 0) {
                        MyMsg.toastS(this, "请填写事故描述");
                        mViewPager.setCurrentItem(VIEW_ACCIDENT);
                        return false;
                    } else if (imageViewAccidentDelete.getVisibility() == View.GONE) {
                        MyMsg.toastS(this, "请拍摄损毁部位照片");
                        mViewPager.setCurrentItem(VIEW_ACCIDENT);
                        return false;
                    }
                }

                // 可疑信息
                if (radioButtonSuspect.isChecked()) {
                    if (editTextSuspectType.getText().toString().trim().length() <= 0) {
                        MyMsg.toastS(this, "请选择可疑情况类别");
                        mViewPager.setCurrentItem(VIEW_SUSPECT);
                        return false;
                    } else if (editTextSuspectComment.getText().toString().trim().length() <= 0) {
                        MyMsg.toastS(this, "请填写可疑描述");
                        mViewPager.setCurrentItem(VIEW_SUSPECT);
                        return false;
                    }
                }

                // Reached only when every applicable check passed.
                return true;
            }
        }
        // Reached when any check in the outer chain failed after its toast.
        return false;
    }

    /**
     * ViewPager适配器
     */
    private class MyPagerAdapter extends PagerAdapter {
        /**
         * Removes the page's view from the pager. The view stays in mViews, so a later
         * instantiateItem adds back the same instance with its field contents intact.
         */
        @Override
        public void destroyItem(View v, int position, Object obj) {
            ((ViewPager) v).removeView(mViews.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public int getCount() {

            // The page count is the size of mViews, which is always four after iniController.
            return mViews.size();
        }

        /**
         * The page view is added first so the activity's findViewById can reach its widgets; then
         * the fields for that page are bound and this activity is registered as their click and
         * radio listener. Position 3 also calls initView, so if it were created again, the record
         * would be loaded again over any edits.
         */
        @Override
        public Object instantiateItem(View v, int position) {
            ((ViewPager) v).addView(mViews.get(position));

            // The car page registers click listeners on its picker fields and photo slots, and
            // each is handled in onClick.
            if (position == 0) {
                editTextOwner = (EditText) findViewById(R.id.editTextCarOwner);
                editTextCarId = (EditText) findViewById(R.id.editTextCarIdAll);
                editTextColor = (EditText) findViewById(R.id.editTextColor);
                editTextEngineId = (EditText) findViewById(R.id.editTextEngineId);
                editTextType = (EditText) findViewById(R.id.editTextType);
                editTextBrand = (EditText) findViewById(R.id.editTextBrand);
                editTextVin = (EditText) findViewById(R.id.editTextCarVin);
                imageViewCarPhoto = (ImageView) findViewById(R.id.imageViewCarPhoto);
                imageViewCarDelete = (ImageView) findViewById(R.id.imageViewCarDelete);
                btnFindBrand = (Button) findViewById(R.id.btnFindBrand);

                imageViewCarPhoto1 = (ImageView) findViewById(R.id.imageViewCarPhoto1);
                imageViewCarDelete1 = (ImageView) findViewById(R.id.imageViewCarDelete1);
                imageViewCarPhoto2 = (ImageView) findViewById(R.id.imageViewCarPhoto2);
                imageViewCarDelete2 = (ImageView) findViewById(R.id.imageViewCarDelete2);

                btnFindBrand.setOnClickListener(UndertakeEditActivity.this);
                editTextCarId.setOnClickListener(UndertakeEditActivity.this);
                editTextColor.setOnClickListener(UndertakeEditActivity.this);
                editTextType.setOnClickListener(UndertakeEditActivity.this);
                imageViewCarPhoto.setOnClickListener(UndertakeEditActivity.this);
                imageViewCarPhoto1.setOnClickListener(UndertakeEditActivity.this);
                imageViewCarPhoto2.setOnClickListener(UndertakeEditActivity.this);
            } else if (position == 1) {
                mRadioGroupPersonType = (RadioGroup) findViewById(R.id.rbtGroupType);
                radioButtonForeign = (RadioButton) findViewById(R.id.rbtForeign);
                radioButtonInternal = (RadioButton) findViewById(R.id.rbtInternal);

                editTextSendCardType = (EditText) findViewById(R.id.editTextSendCardType);
                editTextSendCardId = (EditText) findViewById(R.id.editTextSendCardId);
                editTextSendName = (EditText) findViewById(R.id.editTextSendName);
                editTextInternalBirthday = (EditText) findViewById(R.id.editTextInternalBirthday);
                editTextInternalSex = (EditText) findViewById(R.id.editTextInternalSex);
                editTextSendNation = (EditText) findViewById(R.id.editTextSendNation);
                editTextSendTel = (EditText) findViewById(R.id.editTextSendTel);
                editTextSendRegion = (EditText) findViewById(R.id.editTextSendRegion);
                editTextSendRegionId = (EditText) findViewById(R.id.editTextSendRegionId);
                editTextSendAddress = (EditText) findViewById(R.id.editTextSendAddress);
                imageViewSendPhoto = (ImageView) findViewById(R.id.imageViewSenderPhoto);
                imageViewSendDelete = (ImageView) findViewById(R.id.imageViewSenderDelete);

                editTextSendNameFirst = (EditText) findViewById(R.id.editTextSendNameFirst);
                editTextSendSurname = (EditText) findViewById(R.id.editTextSendSurname);
                editTextSendNationality = (EditText) findViewById(R.id.editTextSendNationality);
                editTextForeignBirthday = (EditText) findViewById(R.id.editTextForeignBirthday);
                editTextForeignSex = (EditText) findViewById(R.id.editTextForeignSex);
                editTextSendVisaType = (EditText) findViewById(R.id.editTextSendVisaType);
                editTextSendVisaNum = (EditText) findViewById(R.id.editTextSendVisaNum);
                editTextSendStayDate = (EditText) findViewById(R.id.editTextSendStayDate);
                editTextSendEntryDate = (EditText) findViewById(R.id.editTextSendEntryDate);
                editTextSendEntryPort = (EditText) findViewById(R.id.editTextSendEntryPort);
                editTextSendStayWhy = (EditText) findViewById(R.id.editTextSendStayWhy);

                internalLayout = (LinearLayout)findViewById(R.id.layoutInternal);
                foreignLayout = (LinearLayout)findViewById(R.id.layoutForeign);

                editTextSendCardType.setOnClickListener(UndertakeEditActivity.this);
                editTextSendCardId.setOnClickListener(UndertakeEditActivity.this);
                editTextInternalBirthday.setOnClickListener(UndertakeEditActivity.this);
                editTextInternalSex.setOnClickListener(UndertakeEditActivity.this);
                editTextForeignBirthday.setOnClickListener(UndertakeEditActivity.this);
                editTextForeignSex.setOnClickListener(UndertakeEditActivity.this);
                editTextSendRegion.setOnClickListener(UndertakeEditActivity.this);
                editTextSendNation.setOnClickListener(UndertakeEditActivity.this);
                imageViewSendPhoto.setOnClickListener(UndertakeEditActivity.this);

                editTextSendNationality.setOnClickListener(UndertakeEditActivity.this);
                editTextSendVisaType.setOnClickListener(UndertakeEditActivity.this);
                editTextSendStayDate.setOnClickListener(UndertakeEditActivity.this);
                editTextSendEntryDate.setOnClickListener(UndertakeEditActivity.this);
                editTextSendEntryPort.setOnClickListener(UndertakeEditActivity.this);
                editTextSendStayWhy.setOnClickListener(UndertakeEditActivity.this);

                // Registered here, so initSendPerson's setChecked calls reach onCheckedChanged,
                // which is why that method writes the card type and number afterwards.
                mRadioGroupPersonType.setOnCheckedChangeListener(UndertakeEditActivity.this);
            } else if (position == 2) {
                editTextAccidentId = (EditText) findViewById(R.id.editTextAccidentId);
                editTextManageUnit = (EditText) findViewById(R.id.editTextManageUnit);
                editTextPart = (EditText) findViewById(R.id.editTextPart);
                editTextAccidentComment = (EditText) findViewById(R.id.editTextAccidentComment);
                radioButtonAccident = (RadioButton) findViewById(R.id.rbtAccident);
                radioButtonNotAccident = (RadioButton) findViewById(R.id.rbtNotAccident);
                imageViewAccidentPhoto = (ImageView) findViewById(R.id.imageViewAccidentPhoto);
                imageViewAccidentDelete = (ImageView) findViewById(R.id.imageViewAccidentDelete);

                accidentLayout = (LinearLayout)findViewById(R.id.layoutAccident);
                mRadioGroupAccident = (RadioGroup) findViewById(R.id.rbtGroupAccident);
                // With this listener in place, the setChecked calls in initView and initAccident
                // also set the layout's visibility.
                mRadioGroupAccident.setOnCheckedChangeListener(UndertakeEditActivity.this);

                editTextPart.setOnClickListener(UndertakeEditActivity.this);
                imageViewAccidentPhoto.setOnClickListener(UndertakeEditActivity.this);
            } else if (position == 3) {
                editTextSuspectType = (EditText) findViewById(R.id.editTextSuspectType);
                editTextSuspectComment = (EditText) findViewById(R.id.editTextSuspectComment);
                radioButtonSuspect = (RadioButton) findViewById(R.id.rbtSuspect);
                radioButtonNotSuspect = (RadioButton) findViewById(R.id.rbtNotSuspect);

                suspectLayout = (LinearLayout)findViewById(R.id.layoutSuspect);
                mRadioGroupSuspect = (RadioGroup) findViewById(R.id.rbtGroupSuspect);
                // The suspect page is the last one bound; after this, every widget field used by
                // initView is set.
                mRadioGroupSuspect.setOnCheckedChangeListener(UndertakeEditActivity.this);

                editTextSuspectType.setOnClickListener(UndertakeEditActivity.this);

                // 所有页面控件就绪后再加载数据
                initView();
            }

            // The page view itself is the key object, which isViewFromObject compares by identity.
            return mViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // This holds because instantiateItem returns the view it added.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // Returns no state, so restoreState has nothing to apply and the record is loaded
            // again from the store by initView.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }
    }

    /**
     * ViewPager事件
     */
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // A swipe clicks the matching tab radio, which runs onCheckedChanged to recolor the
            // tabs. Its setCurrentItem call then targets the page already shown.
            if (position == 0) {
                mRadioButton1.performClick();
            } else if (position == 1) {
                mRadioButton2.performClick();
            } else if (position == 2) {
                mRadioButton3.performClick();
            } else if (position == 3) {
                mRadioButton4.performClick();
            }
        }
    }

    /**
     * 定义异步执行任务
     *
     * Reads the form on the main thread in onPreExecute and runs only modifyUndertake in the
     * background. onPostExecute reports the outcome from taskRet, which stays false if the
     * call throws.
     */
    class SaveInfoTask extends AsyncTask<Void, String, Void> {
        /**
         * The activity, used for the progress dialog and the result toasts.
         */
        private Context context;
        /**
         * Written by doInBackground and read by onPostExecute. It stays false when modifyUndertake
         * throws.
         */
        private boolean taskRet; // 异步任务执行结果
        private ProgressDialog progressDialog;

        /**
         * Builds a spinner dialog that cannot be cancelled, so the back key does not dismiss it
         * while the save runs.
         */
        public SaveInfoTask(Context context) {
            this.context = context;
            taskRet = false;
            car = null;
            exchange = null;
            accident = null;
            suspect = null;

            progressDialog = new ProgressDialog(this.context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }

        /**
         * Built in onPreExecute on the main thread, handed to modifyUndertake, and nulled in the
         * finally of doInBackground.
         */
        private CarInfo car;
        private ExchangeInfo exchange;
        private AccidentInfo accident;
        private SuspectInfo suspect;

        @Override
        protected void onPreExecute() {
            // All form reads happen here because widgets must be read on the main thread.
            // doInBackground only sees the filled models.
            progressDialog.setMessage("正在修改车辆承接信息...");
            progressDialog.show();

            car = new CarInfo();
            exchange = new ExchangeInfo();
            accident = new AccidentInfo();
            suspect = new SuspectInfo();

            // A failure while reading the form is only logged, leaving the models partly filled;
            // doInBackground still passes them on.
            try {
                car.regId = regId;
                car.owner = editTextOwner.getText().toString().trim();
                // Plate, engine number and VIN are trimmed and uppercased before saving, so typing
                // them in lower case gives the same record.
                car.carId = editTextCarId.getText().toString().trim().toUpperCase();
                car.color = editTextColor.getText().toString().trim();
                car.engineId = editTextEngineId.getText().toString().trim().toUpperCase();
                car.brand = editTextBrand.getText().toString().trim();
                car.type = editTextType.getText().toString().trim();
                car.vin = editTextVin.getText().toString().trim().toUpperCase();

                // The section flags use "1" and "0", the same values initView compares against
                // when loading.
                car.accident = radioButtonAccident.isChecked() ? "1" : "0";
                car.suspect = radioButtonSuspect.isChecked() ? "1" : "0";

                // Photos are always saved from the temp staging names. A slot the user emptied has
                // its temp file deleted just below.
                car.photo = MyFile.getSDPath() + "HDVehicle/temp/" + "photoCar.jpg";
                car.photo1 = MyFile.getSDPath() + "HDVehicle/temp/" + "photoCar1.jpg";
                car.photo2 = MyFile.getSDPath() + "HDVehicle/temp/" + "photoCar2.jpg";
                // A hidden delete icon is the only record that a photo was removed. The temp copy
                // is deleted here on the main thread, before modifyUndertake runs, and car.photo
                // still points at the temp path. The stored original goes in onPostExecute, once
                // the edit is saved.
                if (imageViewCarDelete.getVisibility() == View.GONE) {
                    MyFile.deleteFile(MyFile.getSDPath() + "HDVehicle/temp/" + "photoCar.jpg");
                }
                if (imageViewCarDelete1.getVisibility() == View.GONE) {
                    MyFile.deleteFile(MyFile.getSDPath() + "HDVehicle/temp/" + "photoCar1.jpg");
                }
                if (imageViewCarDelete2.getVisibility() == View.GONE) {
                    MyFile.deleteFile(MyFile.getSDPath() + "HDVehicle/temp/" + "photoCar2.jpg");
                }

                exchange.regId = car.regId;
                exchange.sendCardType = editTextSendCardType.getText().toString().trim();
                exchange.sendCardId = editTextSendCardId.getText().toString().trim();
                // sendType is "0" for an internal person and "1" otherwise, mirroring the test in
                // initSendPerson.
                exchange.sendType = radioButtonInternal.isChecked() ? "0" : "1";
                exchange.sendTel = editTextSendTel.getText().toString().trim();
                // Only the fields of the selected person type are copied; the other type's fields
                // in the model are left unset.
                if (radioButtonInternal.isChecked()) {
                    exchange.sendName = editTextSendName.getText().toString().trim();
                    exchange.sendRegion = editTextSendRegionId.getText().toString().trim();
                    exchange.sendSex = editTextInternalSex.getText().toString();
                    // MyDateTime.toShort turns the displayed date back into the stored form that
                    // initSendPerson reads through MyDateTime.toLong.
                    exchange.sendBirthday = MyDateTime.toShort(editTextInternalBirthday.getText().toString());
                    exchange.sendNationality = editTextSendNation.getText().toString().trim();
                    exchange.sendAddress = editTextSendAddress.getText().toString().trim();
                } else if (radioButtonForeign.isChecked()) {
                    exchange.sendEnName = editTextSendNameFirst.getText().toString().trim().toUpperCase();
                    exchange.sendEnSurname = editTextSendSurname.getText().toString().trim().toUpperCase();
                    exchange.sendNationality = editTextSendNationality.getText().toString().trim();
                    exchange.sendSex = editTextForeignSex.getText().toString();
                    exchange.sendBirthday = MyDateTime.toShort(editTextForeignBirthday.getText().toString());
                    exchange.sendViseType = editTextSendVisaType.getText().toString();
                    exchange.sendVisenNum = editTextSendVisaNum.getText().toString();
                    exchange.sendStayDate = MyDateTime.toShort(editTextSendStayDate.getText().toString().trim());
                    exchange.sendEntryDate = MyDateTime.toShort(editTextSendEntryDate.getText().toString().trim());
                    exchange.sendEntryPort = editTextSendEntryPort.getText().toString().trim();
                    exchange.sendStayWhy = editTextSendStayWhy.getText().toString().trim();
                }
                // The sender photo is always given as the temp path. Whether that file exists
                // depends on the loading and camera steps above.
                exchange.sendPhoto = MyFile.getSDPath() + "HDVehicle/temp/" + "photoSend.jpg";

                // When the accident radio is off, the AccidentInfo is passed with its fields
                // unset. When it is on, the operator from Settings and the current time are
                // stamped as reporter and report time.
                if (radioButtonAccident.isChecked()) {
                    accident.regId = car.regId;
                    accident.accidentId = editTextAccidentId.getText().toString().trim();
                    accident.manageUnit = editTextManageUnit.getText().toString().trim();
                    accident.part = editTextPart.getText().toString().trim();
                    accident.comment = editTextAccidentComment.getText().toString().trim();
                    accident.photo = MyFile.getSDPath() + "HDVehicle/temp/" + "photoAccident.jpg";

                    accident.reporter = Settings.getOperator(UndertakeEditActivity.this);
                    accident.reportTime = MyDateTime.getNowShort(true);
                }

                // The suspect section follows the same pattern: it is filled and stamped only when
                // its radio is on.
                if (radioButtonSuspect.isChecked()) {
                    suspect.regId = car.regId;
                    suspect.type = editTextSuspectType.getText().toString().trim();
                    suspect.comment = editTextSuspectComment.getText().toString().trim();

                    suspect.reporter = Settings.getOperator(UndertakeEditActivity.this);
                    suspect.reportTime = MyDateTime.getNowShort(true);
                }
            } catch (Exception x) {
                MyLog.e("UndertakeEditActivity->SaveInfoTask" + x.getMessage());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs off the main thread, and the boolean from modifyUndertake becomes taskRet.
                // Any exception is logged and leaves taskRet false.
                taskRet = mUndertakeObj.modifyUndertake(car, exchange, accident, suspect);
            } catch (Exception x) {
                MyLog.e("UndertakeEditActivity->SaveInfoTask" + x.getMessage());
            } finally {
                // Clears the models whether the save succeeded or failed, so the task holds no
                // form data afterwards.
                car = null;
                exchange = null;
                accident = null;
                suspect = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Back on the main thread, the dialog is closed before the outcome is reported.
            progressDialog.dismiss();

            // Originals of removed car photos are deleted only after the save succeeded, using the
            // paths captured at load. On failure they stay, so the stored record still matches its
            // files. Only the three car slots are handled here.
            if (taskRet) {
                if (imageViewCarDelete.getVisibility() == View.GONE) {
                    MyFile.deleteFile(carPhotoPath);
                }
                if (imageViewCarDelete1.getVisibility() == View.GONE) {
                    MyFile.deleteFile(carPhotoPath1);
                }
                if (imageViewCarDelete2.getVisibility() == View.GONE) {
                    MyFile.deleteFile(carPhotoPath2);
                }
                // The screen stays open after a successful save, showing the edited values.
                MyMsg.toastS(context, "车辆承接信息修改成功");
            } else {
                MyMsg.info(context, "车辆承接信息修改失败");
            }
        }
    }

}
