/*
 * Checks what Login sets up on first run: the four databases copied onto external storage, the
 * default configuration and the password. It also checks that configuration already set survives
 * initConfig. A file placed where the database folder should be makes initDatabase report failure.
 */
package com.braroria.vehicle.impls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.braroria.utils.MyFile;
import com.braroria.vehicle.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void firstRunPutsConfigAndDatabasesOnTheCard() {
		Context context = Phone.start();
		String db = MyFile.getSDPath() + "HDVehicle/database/";
		for (String name : new String[] { "dic.db3", "log.db3", "region.db3", "vehicle.db3" }) {
			assertTrue(name, new File(db + name).length() > 0);
		}
		assertEquals("server.example:7026", Settings.getServerUrl(context));
		// After first run the password 1 is accepted and any other is refused.
		assertTrue(Login.checkPwd("1", context));
		assertFalse(Login.checkPwd("2", context));
		assertTrue(new Login().clearLog(context));
	}

	@Test
	public void aDatabaseThatCannotBeCopiedIsReported() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File db = new File(MyFile.getSDPath() + "HDVehicle/database");
		db.getParentFile().mkdirs();
		// A plain file takes the database directory's path, so the databases cannot be copied into
		// it.
		assertTrue(db.createNewFile());
		assertFalse(new Login().initDatabase(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void initConfigKeepsWhatIsSet() {
		Context context = Phone.start();
		// The stored password is changed before initConfig runs, so abc still being accepted
		// afterwards shows the setting was kept.
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("user_pwd", "abc").commit();
		new Login().initConfig(context);
		assertTrue(Login.checkPwd("abc", context));
	}
}
