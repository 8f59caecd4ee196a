/*
 * Checks the log screen. Entries written through MyLog appear newest first, a query dialog filters
 * them by level, and tapping an entry shows its full text. contents() idles the looper, then reads
 * the Content value of every adapter item between the header and the footer.
 */
package com.braroria.vehicle.activity.log;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import com.braroria.utils.MyLog;
import com.braroria.vehicle.Phone;
import com.braroria.vehicle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

	@SuppressWarnings("unchecked")
	private static List<String> contents(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> contents = new ArrayList<String>();
		// The header comes first and the load-more footer last.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			contents.add(((Map<String, String>) list.getAdapter().getItem(i)).get("Content"));
		}
		return contents;
	}

	@Test
	public void entriesShowNewestFirstByLevelAndInFull() throws InterruptedException {
		Phone.start();
		MyLog.v("登录");
		MyLog.e("上传失败：网络连接超时，请检查服务器地址和端口");
		MyLog.v("退出");
		LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listViewTake);
		assertEquals("[退出, 上传失败：网络连接超时，请检查服务器地址和端口, 登录]", contents(list).toString());

		activity.findViewById(R.id.textViewMore).performClick();
		AlertDialog query = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((RadioButton) query.findViewById(R.id.rbtELog)).setChecked(true);
		query.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("[上传失败：网络连接超时，请检查服务器地址和端口]", contents(list).toString());

		Thread.sleep(1000); // past MyClickUtils' one-second guard against double taps
		// Position 1 is the first entry after the header. Its dialog must show the long message
		// uncut.
		list.performItemClick(null, 1, 0);
		assertEquals("上传失败：网络连接超时，请检查服务器地址和端口",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
