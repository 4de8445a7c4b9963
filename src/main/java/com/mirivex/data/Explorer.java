package com.mirivex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Explorer {
	public String name;
	public String ver;
	
	/**
	 * Both fields start empty rather than null, so beJson always writes the name and ver keys.
	 */
	public Explorer() {
		this.name = "";
		this.ver = "";
	}

	public JSONObject beJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", name);	
			jsonObject.put("ver", ver);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
