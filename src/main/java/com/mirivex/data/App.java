package com.mirivex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class App {
	public String ver;
	public String channel;
	
	public App(String ver, String channel) {
		this.ver = ver;
		this.channel = channel;
	}

	public JSONObject beJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ver", ver);	
			jsonObject.put("channel", channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
