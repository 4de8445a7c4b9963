package com.mirivex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
	public String id;
	public String parameter;
	
	public Event(String id, String parameter) {
		this.id = id;
		this.parameter = parameter;
	}

	public JSONObject beJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);	
			jsonObject.put("parameter", parameter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
