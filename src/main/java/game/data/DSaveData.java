package game.data;

import org.json.JSONObject;

/**
 * 存档的设置：缩略图为画面的 zoom 百分比
 */
public class DSaveData {
	public int zoom;

	public DSaveData(JSONObject json) {
		// The default is 25 percent, so an 800 px wide screen gives a 200 px wide thumbnail.
		zoom = json.optInt("zoom", 25);
	}
}
