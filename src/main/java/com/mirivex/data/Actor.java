package com.mirivex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Actor {
	public String user;
	public String status;
	public String position;
	
	public Actor(String user, String token, String position) {
		this.user = user;
		this.status = token;
		this.position = position;
	}

	public JSONObject beJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", user);
			jsonObject.put("status", status);
			jsonObject.put("position", position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
