package game.data;

import org.json.JSONObject;

import meltera.rt.XColor;

/**
 * 自定义界面的控件。type：0 按钮，1 文字，2 数字，3 图片，4 滚动条
 */
public class DCustomUiItem {
	public int type;
	public int x, y;
	public int index, maxIndex, stringIndex;
	public XColor color;
	public String image1, image2;
	public boolean isUserIndex, isUserString, isUserVar;
	public DEvent[] events;

	public DCustomUiItem(JSONObject json) {
		// Every field is read whatever the type. Fields a type does not use keep their defaults of
		// 0, "" or false.
		type = json.optInt("type");
		x = json.optInt("x");
		y = json.optInt("y");
		index = json.optInt("index");
		maxIndex = json.optInt("maxIndex");
		stringIndex = json.optInt("stringIndex");
		// When the key is absent, the color defaults to white, written as comma-separated
		// components.
		color = new XColor(json.optString("color", "255,255,255"));
		image1 = json.optString("image1");
		image2 = json.optString("image2");
		isUserIndex = json.optBoolean("isUserIndex");
		isUserString = json.optBoolean("isUserString");
		isUserVar = json.optBoolean("isUserVar");
		events = DEvent.list(json.optJSONArray("events"));
	}
}
