/*
 * Drives the undertaking form for a new car and the edit form for an existing record. It fills the
 * car, sender, accident and suspicion sections, tapping btn2, btn3 and btn4 before each later
 * section. It then checks what Undertake reads back, the photos stored under today's folder, and
 * the brand table in the dictionary database. pick() answers the picker a tap starts, and shoot()
 * answers the camera with a one-byte file at the path the activity asked for. save() waits for a
 * new toast, because the save runs as a task whose outcome is a toast.
 */
package com.braroria.vehicle.activity.undertake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MySqlite;
import com.braroria.vehicle.Phone;
import com.braroria.vehicle.R;
import com.braroria.vehicle.impls.Undertake;
import com.braroria.vehicle.models.CarInfo;
import com.braroria.vehicle.models.ExchangeInfo;
import com.braroria.vehicle.models.IDCard;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UndertakeFormTest {

	private Context context;
	private final Undertake undertake = new Undertake();

	@Before
	public void setUp() {
		context = Phone.activated();
	}

	private static void tap(Activity a, int id) throws Exception {
		Phone.tap(a.findViewById(id));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the field and answers the screen it starts with data; returns what was started. */
	private static Intent pick(Activity a, int id, Intent data) throws Exception {
		tap(a, id);
		// The tap must have started an activity for result, and that request is answered with
		// RESULT_OK and the given data.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, data);
		return started;
	}

	private static void pick(Activity a, int id, String key, String value) throws Exception {
		pick(a, id, new Intent().putExtra(key, value));
	}

	/** Taps a photo and answers the camera with a shot at the path it was given. */
	private static void shoot(Activity a, int id) throws Exception {
		tap(a, id);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		// The activity names the photo path in "src". The test writes a byte there and echoes the
		// same path back.
		String src = camera.getStringExtra("src");
		Files.write(Paths.get(src), new byte[] { 1 });
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("src", src));
	}

	/** Saves and runs the save task until the form shows its outcome. */
	private static void save(Activity a, String outcome) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		tap(a, R.id.textViewMore);
		// Polls up to 500 times at 10 ms. Comparing counts stops an earlier toast with the same
		// text from ending the wait early.
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == toasts; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(outcome, ShadowToast.getTextOfLatestToast());
	}

	/** The car page as a user fills it, leaving the brand to the caller. */
	private static UndertakeActivity car() throws Exception {
		UndertakeActivity a = Robolectric.buildActivity(UndertakeActivity.class).setup().get();
		pick(a, R.id.editTextPrefix, "value", "15 蒙");
		pick(a, R.id.editTextLetter, "value", "01 A");
		((EditText) a.findViewById(R.id.editTextCarId)).append("12345");
		pick(a, R.id.editTextType, "value", "K31 小型普通客车");
		pick(a, R.id.editTextColor, "value", "J 黑");
		type(a, R.id.editTextCarOwner, "王五");
		type(a, R.id.editTextEngineId, "e778899");
		type(a, R.id.editTextCarVin, "lfv3a23c0d3000001");
		shoot(a, R.id.imageViewCarPhoto);
		tap(a, R.id.btn2);
		return a;
	}

	private static boolean saved(String regId, String head) {
		// A is the accident photo, which the edit test expects gone once the accident is removed.
		// C and O are the other two shots.
		return new File(MyFile.getSDPath() + "HDVehicle/photo/" + MyDateTime.getNowShort(false) + "/" + head + regId + ".jpg").isFile();
	}

	@Test
	public void aCarIsRegisteredWithALocalSenderAnAccidentAndASuspicion() throws Exception {
		UndertakeActivity a = car();
		pick(a, R.id.editTextSendCardType, "value", "11 身份证");
		pick(a, R.id.editTextSendCardId, "cardid", "150428198408070019");
		// The picked card number 150428198408070019 fills the birthday 1984-08-07, which is stored
		// as 19840807.
		assertEquals("1984-08-07", text(a, R.id.editTextInternalBirthday));
		pick(a, R.id.editTextSendRegion, new Intent().putExtra("region_id", "150105").putExtra("region_name", "内蒙古自治区呼和浩特市赛罕区"));
		type(a, R.id.editTextSendName, "张三");
		type(a, R.id.editTextSendTel, "13800000001");
		shoot(a, R.id.imageViewSenderPhoto);
		tap(a, R.id.btn3);
		tap(a, R.id.rbtAccident);
		type(a, R.id.editTextAccidentId, "蒙公交证字[2026]第000001号");
		type(a, R.id.editTextManageUnit, "赛罕区交警大队");
		pick(a, R.id.editTextPart, "value", "04 保险杠、防撞杆");
		type(a, R.id.editTextAccidentComment, "前保险杠撞坏");
		shoot(a, R.id.imageViewAccidentPhoto);
		tap(a, R.id.btn4);
		tap(a, R.id.rbtSuspect);
		pick(a, R.id.editTextSuspectType, "value", "6 交通肇事逃逸嫌疑车辆");
		type(a, R.id.editTextSuspectComment, "车头有血迹");

		// Saving without a brand is refused with a toast, and nothing is stored.
		tap(a, R.id.textViewMore);
		assertEquals("请填写车辆品牌", ShadowToast.getTextOfLatestToast());
		assertTrue(undertake.getUndertakeList(null, null, 0, 50).isEmpty());

		type(a, R.id.editTextBrand, "红旗H9");
		save(a, "车辆承接信息登记成功");
		assertTrue(a.isFinishing());
		String regId = undertake.getUndertakeList(null, null, 0, 50).get(0).get("F_REG_ID");
		CarInfo car = undertake.getUndertakeCarDetail(regId);
		// The plate joins prefix 蒙, letter A and 12345 into 蒙A12345. The engine number e778899 is
		// stored upper-cased as E778899.
		assertEquals("蒙A12345 K31 小型普通客车 红旗H9 J 黑 E778899", car.carId + " " + car.type + " " + car.brand + " " + car.color + " " + car.engineId);
		ExchangeInfo sender = undertake.getUndertakeExchangeDetail(regId);
		// The region is stored as the picker's region_id, 150105, not its name.
		assertEquals("150428198408070019 张三 19840807 150105", sender.sendCardId + " " + sender.sendName + " " + sender.sendBirthday + " " + sender.sendRegion);
		assertEquals("04 保险杠、防撞杆", undertake.getUndertakeAccidentDetail(regId).part);
		assertEquals("6 交通肇事逃逸嫌疑车辆", undertake.getUndertakeSuspectDetail(regId).type);
		assertTrue(saved(regId, "C") && saved(regId, "O") && saved(regId, "A"));
		MySqlite dic = MySqlite.getInstance("HDVehicle/database/dic.db3");
		assertTrue(dic.open());
		try {
			// Saving also records the typed brand in T_Brand.
			assertTrue(dic.isExist("T_Brand", "F_NAME", "F_NAME=?", new String[] { "红旗H9" }));
		} finally {
			dic.close();
		}
	}

	@Test
	public void aForeignSenderIsRegistered() throws Exception {
		UndertakeActivity a = car();
		type(a, R.id.editTextBrand, "大众");
		tap(a, R.id.rbtForeign);
		type(a, R.id.editTextSendCardId, "E12345678");
		type(a, R.id.editTextSendNameFirst, "ivan");
		type(a, R.id.editTextSendSurname, "petrov");
		pick(a, R.id.editTextSendNationality, "value", "RUS 俄罗斯");
		pick(a, R.id.editTextForeignBirthday, "date", "1980-05-06");
		pick(a, R.id.editTextSendVisaType, "value", "L 【L】旅游签证");
		type(a, R.id.editTextSendVisaNum, "V1234567");
		pick(a, R.id.editTextSendStayDate, "date", "2026-12-31");
		pick(a, R.id.editTextSendEntryDate, "date", "2026-01-02");
		pick(a, R.id.editTextSendEntryPort, "value", "F152501 二连浩特");
		pick(a, R.id.editTextSendStayWhy, "value", "04 旅游");
		type(a, R.id.editTextSendTel, "13800000002");
		shoot(a, R.id.imageViewSenderPhoto);
		save(a, "车辆承接信息登记成功");

		String regId = undertake.getUndertakeList(null, null, 0, 50).get(0).get("F_REG_ID");
		ExchangeInfo s = undertake.getUndertakeExchangeDetail(regId);
		// The form sets type 1 and card type 60 itself, since the test never picks them. The names
		// are upper-cased and stored surname first, and picked dates lose their dashes, so
		// 1980-05-06 becomes 19800506.
		assertEquals("1 60 边境通行证 E12345678 PETROV IVAN RUS 俄罗斯 19800506 L 【L】旅游签证 V1234567 20261231 20260102 F152501 二连浩特 04 旅游",
				s.sendType + " " + s.sendCardType + " " + s.sendCardId + " " + s.sendEnSurname + " " + s.sendEnName + " " + s.sendNationality + " "
						+ s.sendBirthday + " " + s.sendViseType + " " + s.sendVisenNum + " " + s.sendStayDate + " " + s.sendEntryDate + " "
						+ s.sendEntryPort + " " + s.sendStayWhy);
	}

	@Test
	public void theCardReaderFillsTheSender() throws Exception {
		UndertakeActivity a = Robolectric.buildActivity(UndertakeActivity.class).setup().get();
		tap(a, R.id.btn2);
		IDCard card = new IDCard();
		card.id = "150428198408070019";
		card.name = "张三";
		card.sex = "男";
		card.sexCode = "1";
		card.nation = "蒙古";
		card.nationCode = "02";
		card.birthday = "19840807";
		card.address = "内蒙古自治区赤峰市喀喇沁旗锦山镇";
		card.photoPath = Phone.photo("cvr.jpg");
		Intent reader = pick(a, R.id.btnReadCard, new Intent().putExtra("idcard", new Gson().toJson(card)));
		// The read-card button starts the reader through the action com.braroria.action.CVR.
		assertEquals("com.braroria.action.CVR", reader.getAction());

		// The reader result fills the birthday with dashes, the sex and nation as code plus name,
		// and the region id from the card's first six digits, 150428.
		assertEquals("150428198408070019 张三 1984-08-07 1 男 02 蒙古 150428 内蒙古自治区赤峰市喀喇沁旗锦山镇",
				text(a, R.id.editTextSendCardId) + " " + text(a, R.id.editTextSendName) + " " + text(a, R.id.editTextInternalBirthday) + " "
						+ text(a, R.id.editTextInternalSex) + " " + text(a, R.id.editTextSendNation) + " " + text(a, R.id.editTextSendRegionId) + " "
						+ text(a, R.id.editTextSendAddress));
		assertEquals(undertake.getAddress("150428"), text(a, R.id.editTextSendRegion));
		// The reader's photo file is moved to the temp sender photo, and the delete button for it
		// appears.
		assertFalse(new File(card.photoPath).exists());
		assertTrue(new File(MyFile.getSDPath() + "HDVehicle/temp/photoSend.jpg").exists());
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewSenderDelete).getVisibility());
	}

	@Test
	public void aRecognizedCardThatCannotBeDecryptedIsReported() throws Exception {
		Phone.recognizer();
		UndertakeActivity a = Robolectric.buildActivity(UndertakeActivity.class).setup().get();
		tap(a, R.id.btn2);
		IDCard card = new IDCard();
		card.id = "150428198408070019";
		pick(a, R.id.btnRecognitionCard, new Intent().putExtra("idcard", new Gson().toJson(card)));
		assertEquals("证件识别失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.editTextSendCardId));
	}

	@Test
	public void editingARecordThatIsGoneClosesTheScreen() throws Exception {
		String regId = Phone.register(context, "蒙A10002").regId;
		// The record is deleted before editing, so the edit screen finishes with a not-found
		// toast.
		undertake.deleteUndertake(regId, false);
		Intent intent = new Intent(context, UndertakeEditActivity.class).putExtra("regId", regId);
		UndertakeEditActivity a = Robolectric.buildActivity(UndertakeEditActivity.class, intent).setup().get();
		assertTrue(a.isFinishing());
		assertEquals("车辆承接信息不存在或已删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEditIsSavedAndItsAccidentRemoved() throws Exception {
		String regId = Phone.register(context, "蒙A10001").regId;
		Intent intent = new Intent(context, UndertakeEditActivity.class).putExtra("regId", regId);
		UndertakeEditActivity a = Robolectric.buildActivity(UndertakeEditActivity.class, intent).setup().get();
		// Idling lets the loaded record fill the form before it is read and changed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("蒙A10001", text(a, R.id.editTextCarIdAll));
		type(a, R.id.editTextCarOwner, "赵六");
		tap(a, R.id.btn3);
		// Choosing not-accident removes the accident record and its photo, leaving car.accident
		// "0", while the car and sender photos stay.
		tap(a, R.id.rbtNotAccident);
		tap(a, R.id.btn4);
		type(a, R.id.editTextSuspectComment, "车头有血迹");
		save(a, "车辆承接信息修改成功");

		CarInfo car = undertake.getUndertakeCarDetail(regId);
		assertEquals("赵六 0", car.owner + " " + car.accident);
		assertEquals("车头有血迹", undertake.getUndertakeSuspectDetail(regId).comment);
		assertNull(undertake.getUndertakeAccidentDetail(regId));
		assertFalse(saved(regId, "A"));
		assertTrue(saved(regId, "C") && saved(regId, "O"));
	}
}
