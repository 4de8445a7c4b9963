package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 内置菜单：背景图与六个按钮（存档、读档、回想、自动、设置、返回）的位置
 */
public class DGameMenu {
	public DImage backImage;
	public DButtonIndex[] buttons;

	public DGameMenu(JSONObject json) {
		backImage = new DImage(json.optString("backImage"));
		JSONArray a = json.optJSONArray("buttons");
		// A missing buttons array gives zero buttons. The class doc assigns meaning by position,
		// so the order matters.
		buttons = new DButtonIndex[a == null ? 0 : a.length()];
		for (int i = 0; i < buttons.length; i++)
			buttons[i] = new DButtonIndex(a.optJSONObject(i));
	}
}
