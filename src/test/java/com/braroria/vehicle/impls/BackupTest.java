/*
 * Backs up the vehicle data, log, dictionary and photos of a freshly registered car into a dated
 * folder, then deletes the car. It recovers all four and checks that both the car and its photo
 * are back. Recovery from a folder that was never written is expected to fail.
 */
package com.braroria.vehicle.impls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.vehicle.Phone;
import com.braroria.vehicle.models.CarInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	@Test
	public void aBackupBringsBackDataAndPhotos() throws Exception {
		Context context = Phone.activated();
		Backup backup = new Backup();
		assertEquals(0, backup.getBackupFiles().size());
		CarInfo car = Phone.register(context, "蒙A66666");
		// The car's photo is filed under today's date as C plus its registration id; its existence
		// shows that photos were both removed and restored.
		String photo = MyFile.getSDPath() + "HDVehicle/photo/" + MyDateTime.getNowShort(false) + "/C" + car.regId + ".jpg";
		String path = MyFile.getSDPath() + "HDVehicle/BACKUP/" + MyDateTime.getNowShort() + "/";
		assertTrue(backup.backupVehicle(path));
		assertTrue(backup.backupLog(path));
		assertTrue(backup.backupDic(path));
		assertTrue(backup.backupPhoto(path));
		// The backup list names each backup by its folder, here today's short date.
		assertEquals(MyDateTime.getNowShort(), backup.getBackupFiles().get(0));

		new Undertake().deleteUndertake(car.regId, false);
		assertFalse(new File(photo).exists());
		assertTrue(backup.recoverVehicle(path));
		assertTrue(backup.recoverLog(path));
		assertTrue(backup.recoverDic(path));
		assertTrue(backup.recoverPhoto(path));
		assertTrue(new Undertake().isExistCar(car.regId));
		assertTrue(new File(photo).exists());
		assertFalse(backup.recoverVehicle(MyFile.getSDPath() + "HDVehicle/BACKUP/19990101/"));
	}
}
