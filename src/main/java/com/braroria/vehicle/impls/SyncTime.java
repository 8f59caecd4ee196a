/*
 * Reports state 0 through CallWebservice, connects, then calls syncDateTime and stores the reply
 * in MyApp's ServerTime. It ends with state 1 on success, or -1 when the connection or the reply
 * fails.
 */
package com.braroria.vehicle.impls;

import android.content.Context;
import android.os.Handler;

import com.braroria.utils.MyApp;
import com.braroria.utils.MyLog;

/**
 * 同步时间线程: keeps the server's time in MyApp's ServerTime.
 */
public class SyncTime implements Runnable {

	private CallWebservice ws = null;

	public SyncTime(Context context, Handler handler) {
		ws = new CallWebservice(context, handler);
	}

	@Override
	public void run() {
		ws.stateChanged(0);
		ws.runMessage("正在连接网络...");
		if (!ws.connect()) {
			ws.stateChanged(-1);
			ws.stopMessage("网络连接超时,请检查您的网络设置");
			return;
		}
		ws.runMessage("正在同步时间,请稍后...");
		String result = ws.call("syncDateTime", null, null);
		// A reply of "-1" or of whitespace only counts as failure and leaves ServerTime as it was.
		if (result.equals("-1") || result.trim().length() == 0) {
			ws.stateChanged(-1);
			ws.stopMessage("时间同步失败,请重试");
		} else {
			MyApp.getInstance().ServerTime = result;
			MyLog.v("时间同步成功,服务器时间:" + result);
			ws.stateChanged(1);
			ws.stopMessage("时间同步成功,服务器时间:" + result);
		}
	}
}
