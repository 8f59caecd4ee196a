/*
 * Collects a worker's details over two swipeable pages and saves them as a T_WORKER row. Tapping a
 * field in PICKERS starts a picker activity whose request code is that field's view id.
 * onActivityResult writes the result back into the field with the same id, and the ID-card result
 * also fills birthday, sex, address and the hidden region. save checks the name and card number
 * and rejects a card already registered. It then builds the row from COLUMNS and FIELDS plus fixed
 * flags and hands it, with the photo path, to Worker.add.
 */
package com.braroria.vehicle.activity.worker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyMsg;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.CardIdActivity;
import com.braroria.vehicle.activity.DateTimeActivity;
import com.braroria.vehicle.activity.DicListActivity;
import com.braroria.vehicle.activity.RegionListActivity;
import com.braroria.vehicle.impls.Settings;
import com.braroria.vehicle.impls.Undertake;
import com.braroria.vehicle.impls.Worker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从业人员采集: a form of two pages (basic, other) that registers a worker in T_WORKER, the photo
 * where UploadWorker reads it. Each picker is started with its field's id as the request code, and
 * its result goes back into that field.
 */
public class WorkerAddActivity extends Activity implements OnClickListener {
	/** The columns saved as their field of the same index shows them. */
	private static final String[] COLUMNS = { "F_CARD_ID", "F_NAME", "F_SEX", "F_NATION", "F_ADDRESS", "F_LINK_TEL",
			"F_NOW_REGION", "F_NOW_ADDRESS", "F_CULTURE", "F_MARRIAGE", "F_STATURE", "F_BLOOD_TYPE", "F_RANK", "F_QQ" };
	/**
	 * Must keep the same length and order as COLUMNS, because save pairs them by index.
	 */
	private static final int[] FIELDS = { R.id.etCardId, R.id.etName, R.id.etSex, R.id.etNation, R.id.etAddress,
			R.id.etLinkTel, R.id.etNowRegion, R.id.etNowAddress, R.id.etCulture, R.id.etMarriage, R.id.etStature,
			R.id.etBloodType, R.id.etRank, R.id.etQQ };
	/**
	 * Every view that opens a picker on tap. Their ids are the request codes that onActivityResult
	 * dispatches on.
	 */
	private static final int[] PICKERS = { R.id.etCardId, R.id.etSex, R.id.etNation, R.id.etBirthday, R.id.imgPhoto,
			R.id.etNowRegion, R.id.etCulture, R.id.etMarriage, R.id.etBloodType, R.id.etRank, R.id.etInDate };

	/**
	 * Both pages are inflated once and kept. Fields are looked up in them rather than in the
	 * activity.
	 */
	private View[] pages = null;
	private ViewPager viewPager = null;
	/** F_REGION: the household region code read from the ID number. */
	private String region = "";
	/** The camera's picture, moved to the worker's photo on saving. */
	private String photo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker);
		((TextView) findViewById(R.id.textViewTitle)).setText("从业人员采集");
		TextView save = (TextView) findViewById(R.id.textViewMore);
		save.setText("保存");
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
		findViewById(R.id.imageButtonBack).setOnClickListener(this);
		findViewById(R.id.tvBasic).setOnClickListener(this);
		findViewById(R.id.tvOther).setOnClickListener(this);

		pages = new View[] { getLayoutInflater().inflate(R.layout.activity_worker_page_basic, null),
				getLayoutInflater().inflate(R.layout.activity_worker_page_other, null) };
		// The listeners are set on the inflated pages before the pager attaches them, which is why
		// view searches the pages directly.
		for (int id : PICKERS) {
			view(id).setOnClickListener(this);
		}
		field(R.id.etNation).setText("01 汉");
		field(R.id.etInDate).setText(MyDateTime.toLong(MyDateTime.getNowShort()));

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// A limit of two with two pages keeps both attached, so destroyItem never removes a page
		// while swiping.
		viewPager.setOffscreenPageLimit(pages.length);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pages[position]);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		// Keeps the tab highlight in step when the user swipes instead of tapping a tab.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(0);
	}

	private void selectTab(int position) {
		findViewById(R.id.tvBasic).setSelected(position == 0);
		findViewById(R.id.vBasic).setSelected(position == 0);
		findViewById(R.id.tvOther).setSelected(position == 1);
		findViewById(R.id.vOther).setSelected(position == 1);
	}

	private View view(int id) {
		View v = pages[0].findViewById(id);
		// Page 0 is searched first, then page 1. An id found on neither page gives null.
		return v != null ? v : pages[1].findViewById(id);
	}

	private EditText field(int id) {
		return (EditText) view(id);
	}

	private String text(int id) {
		return field(id).getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonBack:
			finish();
			break;
		case R.id.textViewMore:
			save();
			break;
		case R.id.tvBasic:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tvOther:
			viewPager.setCurrentItem(1);
			break;
		case R.id.etCardId:
			pick(v, new Intent(this, CardIdActivity.class).putExtra("cardid", text(R.id.etCardId)));
			break;
		case R.id.etNowRegion:
			// Four characters of the company id, starting at index 3, become the region prefix, so
			// the picker opens at the counties of that city.
			pick(v, new Intent(this, RegionListActivity.class).putExtra("region", Settings.getCompanyId(this).substring(3, 7))
					.putExtra("level", 0));
			break;
		case R.id.etBirthday:
		case R.id.etInDate:
			pick(v, new Intent(this, DateTimeActivity.class));
			break;
		case R.id.imgPhoto:
			if (MyDevice.isHasSD()) {
				String temp = MyFile.getSDPath() + MyConstant.TEMP_PATH + "workerphoto.jpg";
				MyFile.createDirectory(MyFile.getSDPath() + MyConstant.TEMP_PATH);
				// Clears any earlier shot at the same path before the camera writes a new one.
				MyFile.deleteFile(temp);
				pick(v, new Intent(this, MyCameraPic.class).putExtra("src", temp));
			} else {
				MyMsg.info(this, "请插入存储卡");
			}
			break;
		case R.id.etSex:
			dic(v, "性别", MyConstant.DIC_SEX);
			break;
		case R.id.etNation:
			dic(v, "民族", MyConstant.DIC_NATION);
			break;
		case R.id.etCulture:
			dic(v, "文化程度", MyConstant.DIC_EDUCATION);
			break;
		case R.id.etMarriage:
			dic(v, "婚姻状况", MyConstant.DIC_MARRIAGE);
			break;
		case R.id.etBloodType:
			dic(v, "血型", MyConstant.DIC_BLOOD_TYPE);
			break;
		case R.id.etRank:
			dic(v, "政治面貌", MyConstant.DIC_RANK);
			break;
		default:
			break;
		}
	}

	private void pick(View field, Intent intent) {
		startActivityForResult(intent, field.getId());
	}

	private void dic(View field, String title, String table) {
		pick(field, new Intent(this, DicListActivity.class).putExtra("title", title).putExtra("table", table));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and empty results leave every field as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == R.id.imgPhoto) {
			photo = data.getStringExtra("src");
			((ImageView) view(R.id.imgPhoto)).setImageBitmap(BitmapFactory.decodeFile(photo));
		} else if (requestCode == R.id.etCardId) {
			String cardId = data.getStringExtra("cardid");
			field(R.id.etCardId).setText(cardId);
			// Birthday, sex, household region and address follow the number.
			MyIDCard.ParseResult id = MyIDCard.parser(cardId);
			// A number that fails to parse clears the region but leaves birthday, sex and address
			// untouched.
			region = id == null ? "" : id.region;
			if (id != null) {
				field(R.id.etBirthday).setText(MyDateTime.toLong(id.birthday));
				// Any sex code other than "1" is shown as 2 女.
				field(R.id.etSex).setText(id.sex.equals("1") ? "1 男" : "2 女");
				field(R.id.etAddress).setText(new Undertake().getAddress(id.region));
			}
		} else if (requestCode == R.id.etNowRegion) {
			// Stored as the code, a space, then the name.
			field(requestCode).setText(data.getStringExtra("region_id") + " " + data.getStringExtra("region_name"));
		} else {
			// Date pickers return "date" and dictionary pickers return "value". The photo, card
			// and region cases are handled above.
			field(requestCode).setText(data.hasExtra("date") ? data.getStringExtra("date") : data.getStringExtra("value"));
		}
	}

	private void save() {
		String cardId = text(R.id.etCardId);
		if (text(R.id.etName).length() == 0) {
			MyMsg.info(this, "请输入姓名");
			return;
		}
		if (cardId.length() == 0) {
			MyMsg.info(this, "请输入证件号码");
			return;
		}
		// Looks up at most one existing worker with the same card number, so the message can name
		// them.
		List<Map<String, String>> same = Worker.query("T_WORKER", new String[] { "F_NAME" }, "F_CARD_ID=?",
				new String[] { cardId }, null, "1");
		if (same != null && same.size() > 0) {
			MyMsg.info(this, "该证件号码已登记：" + same.get(0).get("F_NAME"));
			return;
		}
		Map<String, String> row = new HashMap<String, String>();
		for (int i = 0; i < COLUMNS.length; i++) {
			row.put(COLUMNS[i], text(FIELDS[i]));
		}
		// Birthday and entry date are not in FIELDS. Their displayed dates are converted back with
		// MyDateTime.toShort.
		row.put("F_BIRTHDAY", MyDateTime.toShort(text(R.id.etBirthday)));
		row.put("F_IN_DATE", MyDateTime.toShort(text(R.id.etInDate)));
		// Empty unless a card number was picked and parsed.
		row.put("F_REGION", region);
		// A new worker starts as not left and not uploaded, both for the record and for a leave.
		row.put("F_IS_LEAVE", "0");
		row.put("F_LEAVE_DATE", "");
		row.put("F_IS_UPLOAD", "0");
		row.put("F_LEAVE_UPLOAD", "0");
		// photo is null when no picture was taken.
		if (Worker.add(this, row, photo)) {
			MyMsg.toastSC(this, "保存成功");
			finish();
		} else {
			MyMsg.info(this, "保存失败");
		}
	}
}
