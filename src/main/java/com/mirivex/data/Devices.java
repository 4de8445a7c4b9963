package com.mirivex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Devices {
	public String osType;
	public String osver; 
	public String name ; 		
	public String imei ; 
	public String imsi ; 	
	public String timestamp;
	
	public Devices(String osver, String name, String imei, String imsi) {
		osType = "3";
		this.osver = osver;
		this.name = name ;
		this.imei = imei;
		this.imsi = imsi;
	}
	
	public void setTimestamp() {
		try{
			timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		} catch(Exception e){
			e.printStackTrace();
			timestamp = "";
		}
	}

	public JSONObject beJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("osType", osType);
			jsonObject.put("osVer", osver);
			jsonObject.put("name", name);
			jsonObject.put("imei", imei);
			jsonObject.put("imsi", imsi);
			jsonObject.put("timestamp", timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
