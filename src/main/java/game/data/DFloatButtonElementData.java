package game.data;

import org.json.JSONObject;

import meltera.rt.XColor;

/**
 * 悬浮按钮的元素。type：0 图片，1 文字，2 数字
 */
public class DFloatButtonElementData {
	public int type;
	public int x, y;
	public String image;
	public XColor fontColor;
	public int stringIndex, indexOfStr, varIndex;
	public boolean isUserString;

	public DFloatButtonElementData(JSONObject json) {
		// The type selects which fields matter. The others still get read and keep their defaults.
		type = json.optInt("type");
		x = json.optInt("x");
		y = json.optInt("y");
		image = json.optString("image");
		// When the key is absent, the font color defaults to white.
		fontColor = new XColor(json.optString("fontColor", "255,255,255"));
		stringIndex = json.optInt("stringIndex");
		indexOfStr = json.optInt("indexOfStr");
		varIndex = json.optInt("varIndex");
		isUserString = json.optBoolean("isUserString");
	}
}
