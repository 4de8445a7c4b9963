package com.mirivex.data;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mirivex.MD5;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgStaData {

	public Actor actor;
	public App app;
	public Devices devices;
	public Event event;
	public Explorer explorer;
	public int sequence = 1;
	public String code;
	private Context context;
	
	public OrgStaData(Context context, Double lat, Double lng, String ver, String channel, String id) {
		this.context = context;
		actor = new Actor("", "", "");
		app = new App(ver, channel);
		Log.i("org", app.channel + app.ver);
		String osver = replaceSpecStr(Build.DISPLAY + "_" + Build.VERSION.SDK_INT);
		String name = replaceSpecStr(Build.MODEL);
		devices = new Devices(osver, name, getIMEI(this.context), getIMSI(this.context));
		event = new Event(id, null);
		explorer = new Explorer();
		
		code = "";
	}

	public String getCode() {
		return code;
	}
	
	public OrgStaData setCode() 
	{
		devices.setTimestamp();
		
		String parameter = event.parameter;
		String beCode = sequence + getString(actor.user) 
				+ getString(actor.status) + getString(actor.position)
				+ getString(event.id) + getString(parameter)
				+ getString(app.ver) + getString(app.channel)
				+ getString(devices.osType) + getString(devices.osver)
				+ getString(devices.name) + getString(devices.imei)
				+ getString(devices.imsi) + getString(devices.timestamp)
				+ getString(explorer.name) + getString(explorer.ver)
				+ "android";
		code = MD5.getMessageDigest(beCode.getBytes());
		return this;
	}
	
	private String getString(String s) {
		return s == null ? "" : s;
	}
	
	public static String getIMEI(Context context) {
		String id = "";
		try{
			TelephonyManager  telephonyManager  = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = telephonyManager.getDeviceId();
			if (id == null)
			{
				id = "";
			}
		} catch(Exception e){
			e.printStackTrace();
			id = "";
		}
		return id;
	}
	
	public static String getIMSI(Context context)
	{
		String id = "";
		try{
			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = mTelephonyMgr.getSubscriberId();
			if (id == null)
			{
				id = "";
			}
		} catch(Exception e){
			e.printStackTrace();
			id = "";
		}
		return id;
	}
	
	public static String replaceSpecStr(String orgstr)
	{
		try{
			if (null != orgstr && !"".equals(orgstr.trim()))
			{
				String regEx="[\\s~·`!！@#￥$%^……&*（()）\\-\u2014\u2014\\-=+【\\[\\]】｛{}｝\\|、\\\\；;：:‘'“”\"，,《<。》>、/？?　 ]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(orgstr);
				return m.replaceAll("");
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	
	public OrgStaData setParameter(String uid, String token, String parameter) {
		actor.user = uid;
		actor.status = token;
		event.parameter = parameter;
		return this;
	}

	public String beResult() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sequence", sequence);	
			jsonObject.put("app", app.beJson());
			jsonObject.put("device", devices.beJson());
			jsonObject.put("explorer", explorer.beJson());
			jsonObject.put("code", code);
			jsonObject.put("event", event.beJson());
			jsonObject.put("actor", actor.beJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		int len = jsonObject.toString().length();
		
		return len + jsonObject.toString();
	}
}
