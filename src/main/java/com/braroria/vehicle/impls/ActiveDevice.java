/*
 * Runs device activation on a worker thread and reports through a CallWebservice built around the
 * caller's Handler. It checks the network, then calls the "activeDevice" service method and maps
 * the reply. The replies "1", "2" and "0" end with failure messages. Any other reply is treated as
 * Base64-encoded JSON and decoded into ActiveInfo, whose fields are written into Settings. Every
 * ending path sends a state change (1 for success, -1 otherwise) before its stop message.
 */
package com.braroria.vehicle.impls;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braroria.utils.MyLog;
import com.braroria.vehicle.models.ActiveInfo;

import java.lang.reflect.Type;

import it.sauronsoftware.base64.Base64;

/**
 * 激活设备线程
 */
public class ActiveDevice implements Runnable {

	private Context context = null;
	private CallWebservice ws = null;
	
	public ActiveDevice(Context context,Handler handler){
		this.context = context;
		ws = new CallWebservice(context,handler);
	}
	
	/**
	 * 调用激活服务
	 */
	@Override
	public void run() {
		//显示进度对话框
		ws.stateChanged(0);
		ws.runMessage("正在连接网络...");
		//连接服务器
		if (!ws.connect()){
			//隐藏进度对话框
			ws.stateChanged(-1);
			ws.stopMessage("网络连接超时,请检您的查网络设置");
			return;
		}

		//调用Webservice
		ws.runMessage("正在激活,请稍后...");
		try {
			String result = ws.call("activeDevice", null, null);
			// A failed call returns "-1", which matches none of the codes, so it falls through to
			// active().
			if (result.equals("1")) {
				//隐藏进度对话框
				ws.stateChanged(-1);
				ws.stopMessage("SIM卡未注册");
			}  else if (result.equals("2")) {
				//隐藏进度对话框
				ws.stateChanged(-1);
				ws.stopMessage("软件未注册");
			}else if (result.equals("0")) {
				//隐藏进度对话框
				ws.stateChanged(-1);
				ws.stopMessage("激活失败,请重试");
			}else if(active(result)){
				//隐藏进度对话框
				ws.stateChanged(1);
				ws.stopMessage("激活成功");
			}else{
				//隐藏进度对话框
				ws.stateChanged(-1);
				ws.stopMessage("激活失败,请重试");
			}
		} catch (Exception x) {
			MyLog.e("ActiveDevice->run()" + x.getMessage());
			//隐藏进度对话框
			ws.stateChanged(-1);
			ws.stopMessage(x.getMessage());
		}
	}

	/**
	 * 激活
	 * @param jsonActive
	 * @return
	 */
	private boolean active(String jsonActive) {
		Gson gson = new Gson(); 
		Type type = new TypeToken<ActiveInfo>(){}.getType();
		// A decode or JSON parse failure throws, and run() catches it and shows the exception
		// message as the stop text.
		ActiveInfo activeInfo = gson.fromJson(Base64.decode(jsonActive), type);
		if (activeInfo == null) return false;
	    //写入配置文件
		Settings.setCompanyId(context, activeInfo.id);
		Settings.setCompanyName(context, activeInfo.name);
		Settings.setDeviceNum(context, activeInfo.devid);
	    return true;
	}
}
