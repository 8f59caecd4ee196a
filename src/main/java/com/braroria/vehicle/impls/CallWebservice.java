/*
 * Wraps one ksoap2 SOAP 1.1 call to a .NET-style web service, plus the Handler messages that
 * report progress. The constructor reads the device ID, SIM serial, company ID, timeout and server
 * host once, so later Settings changes are not seen by an existing instance. makeSoapHeader puts
 * those identifiers into a custom header on every call. Messages use what 0 for progress text, 1
 * for final text and 2 for a state with a row count.
 */
package com.braroria.vehicle.impls;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braroria.utils.MyDevice;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyNet;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Webservice调用
 */
public class CallWebservice {

	private final String NAME_SPACE	= "HDTY.Phone.Vehicle.WebService";
	private String url 				= "";
	/**
	 * The timeout is in seconds: it goes as-is to MyNet.checkNet and is multiplied by 1000 for the
	 * transport, so 20 becomes 20000 ms.
	 */
	private int timeout 			= 20;
	private String deviceId			= "";
	private String companyId		= "";
	private String simId	  		= "";
	private Handler handler			= null;

	private Context context 		= null;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param handler 消息处理
	 */
	public CallWebservice(Context context,Handler handler){
		this.context 	= context;
		this.handler 	= handler;
		this.deviceId	= MyDevice.getDeviceId(context);
		this.companyId 	= Settings.getCompanyId(context);
		this.simId  	= MyDevice.getSimSerialNumber(context);
		this.timeout	= Settings.getNetTimeout(context);
		// Only the host (and any port) comes from Settings; the http scheme and /Vehicle.asmx path
		// are fixed.
		this.url		= String.format("http://%s/Vehicle.asmx",Settings.getServerUrl(context));
	}
	
	/**
	 * 连接网络
	 */
	public boolean connect(){
		return MyNet.checkNet(context, timeout);
	}
	
	/**
	 * 远程调用
	 * @param methodName 方法名
	 * @param paramName 参数名
	 * @param paramValue 参数值
	 * @return
	 */
	public String call(String methodName,String paramName,String paramValue) {
		String result = "";
		SoapObject soapObject;							
		SoapSerializationEnvelope envelope;			
		HttpTransportSE httpTransportSE;					
		Element[] soapHeader;
		try {
			//获得请求SOAP头
			soapHeader = makeSoapHeader();			
			//SOAP对象
			soapObject = new SoapObject(NAME_SPACE, methodName);	
			//添加参数
			if (paramName != null && paramValue != null)  
				soapObject.addProperty(paramName, paramValue);	
			//版本(110=1.1)
			envelope = new SoapSerializationEnvelope(110);		
			//设置包头
			envelope.headerOut = soapHeader;
			//设置包体
			envelope.bodyOut = soapObject;
			//.Net调用
			envelope.dotNet = true;
			// This sets the same SoapObject as the body that was assigned just above.
			envelope.setOutputSoapObject(soapObject);
			//SOAP传输对象
			httpTransportSE = new HttpTransportSE(url,timeout * 1000);  
			//调用服务
			httpTransportSE.call(NAME_SPACE+"/"+methodName, envelope);   	
			// If the body is not a SoapObject the cast throws. That exception, like any other
			// here, becomes the result "-1".
			SoapObject soRet = (SoapObject) envelope.bodyIn;
			// Property 0 is the first child of the response element, returned as text.
			result = soRet.getProperty(0).toString();
		} catch (Exception x) {
			MyLog.e("CallWebservice->call()"+x.getMessage());
			// "-1" marks a failed call, apart from whatever codes the service returns.
			result = "-1";
		}
		return result;
	}
	
	/**
	 * 发送状态改变消息
	 */
	public void stateChanged(int state, int rownum){
		// With no Handler, every message method does nothing.
		if (handler != null){
			Bundle b = new Bundle(); //往Bundle中放的数据
			b.putInt("rownum", rownum);
			b.putInt("state", state);
			Message msg = new Message(); //定义一个Message
			msg.setData(b);
			msg.what = 2; //用来标识Message的内容
			handler.sendMessage(msg); //将Message对象加入到消息队列当中
		}
	}
	/**
	 * Sends the state with a row count of 0.
	 */
	public void stateChanged(int state){
		stateChanged(state, 0);
	}
	
	/**
	 * 发送发生变化进行性消息
	 */
	public void runMessage(String msg){
		if (handler != null){
			Bundle b = new Bundle(); //往Bundle中放的数据
			b.putString("msg", msg);
			Message mesg = new Message(); //定义一个Message
			mesg.setData(b);
			mesg.what = 0; //用来标识Message的内容
			handler.sendMessage(mesg); //将Message对象加入到消息队列当中
		}
	}
	
	/**
	 * 发送处理终止消息
	 */
	public void stopMessage(String msg){
		if (handler != null){
			Bundle b = new Bundle(); //往Bundle中放的数据
			b.putString("msg", msg);
			Message mesg = new Message(); //定义一个Message
			mesg.setData(b);
			mesg.what = 1; //用来标识Message的内容
			handler.sendMessage(mesg); //将Message对象加入到消息队列当中
		}
	}
	
	/**
	 * 根据配置信息构造HD包头
	 * 
	 * @return
	 */
	private Element[] makeSoapHeader() {
		Element[] header 	= new Element[1];
		Element hd 			= new Element();

		// The header is a single element in the service namespace, with companyId, deviceId, simId
		// and installType as children.
		header[0] = hd.createElement(NAME_SPACE, "Header");

		Element companyId = new Element();
		companyId = companyId.createElement(NAME_SPACE, "companyId");
		companyId.addChild(Node.TEXT, this.companyId);

		header[0].addChild(Node.ELEMENT, companyId);

		Element deviceId = new Element();
		deviceId = deviceId.createElement(NAME_SPACE, "deviceId");
		deviceId.addChild(Node.TEXT, this.deviceId);
		header[0].addChild(Node.ELEMENT, deviceId);
		Element simId = new Element();
		simId = simId.createElement(NAME_SPACE, "simId");
		simId.addChild(Node.TEXT, this.simId);
		header[0].addChild(Node.ELEMENT, simId);

		Element typ = new Element();
		typ = typ.createElement(NAME_SPACE, "installType");
		// installType is always the fixed text "3", whatever the settings.
		typ.addChild(Node.TEXT, "3");
		header[0].addChild(Node.ELEMENT, typ);
		return header;
	}
}
