package com.mirivex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UpConfig {
	public String level;
	public String chache;
	public String way;
	public String time;
	public String retry;
	
	/**
	 * 作用：初始化获取续传的配置
	 * @param json：续传的配置信息，动态的协议，所以读取要支持多种格式的解析
	 */
	public UpConfig(String json) {
		try{
			JSONObject obj = new JSONObject(json);
			JSONObject android = obj.optJSONObject("android");
			if (android != null && android.has("level")) {
				level = android.optString("level");
				chache = android.optString("chache");
				way = android.optString("way");
				time = android.optString("time");
				retry = android.optString("retry");
			}else {
				level = obj.optString("level");
				chache = obj.optString("chache");
				way = obj.optString("way");
				time = obj.optString("time");
				retry = obj.optString("retry");
			}
		} catch(JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
