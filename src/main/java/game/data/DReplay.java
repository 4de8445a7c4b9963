package game.data;

import org.json.JSONObject;

/**
 * 回想（已读文字）画面：背景图、文字区、关闭按钮
 */
public class DReplay {
	public DImage backImage;
	public DRect viewport;
	public DButtonIndex closeButton;

	public DReplay(JSONObject json) {
		backImage = new DImage(json.optString("backImage"));
		viewport = new DRect(json.optJSONObject("viewport"));
		// A missing closeButton object is passed on as null.
		closeButton = new DButtonIndex(json.optJSONObject("closeButton"));
	}
}
