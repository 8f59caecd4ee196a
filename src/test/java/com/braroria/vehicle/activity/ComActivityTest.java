/*
 * An end-to-end upload test: an activated device pointed at a local VehicleService, which keeps
 * its data in a temporary folder, creates two cars through CreateData, then runs ComActivity until
 * it finishes and checks its summary and result. The server is stopped in finally, so a failed
 * assertion does not leave it running.
 */
package com.braroria.vehicle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.braroria.vehicle.Phone;
import com.braroria.vehicle.R;
import com.braroria.vehicle.impls.CreateData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.VehicleService;

@RunWith(RobolectricTestRunner.class)
public class ComActivityTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	@Test
	public void twoPendingCarsGoUp() throws Exception {
		Context context = Phone.activated();
		VehicleService server = Phone.serve(context, data.getRoot());
		try {
			assertTrue(CreateData.create(context, 2));
			// type 7 with an empty key is the request whose summary, checked below, counts
			// uploaded cars.
			Intent intent = new Intent(context, ComActivity.class).putExtra("type", 7).putExtra("key", "");
			ComActivity activity = Phone.runCom(intent);
			assertEquals("共上传 2 条承接车辆信息 ,成功 2 条,失败 0 条",
					((TextView) activity.findViewById(R.id.textViewMessage)).getText().toString());
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
			// rownum in the result intent matches the 2 cars in the summary.
			assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("rownum", 0));
			activity.findViewById(R.id.buttonFinish).performClick();
			assertTrue(activity.isFinishing());
		} finally {
			server.stop();
		}
	}
}
