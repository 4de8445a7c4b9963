package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义界面：打开时与打开后运行的事件、控件，以及返回键能否关闭它
 */
public class DCustomUIData {
	public boolean isKeyExit;
	public DEvent[] loadEvent;
	public DEvent[] afterEvent;
	public DCustomUiItem[] controls;

	public DCustomUIData(JSONObject json) {
		isKeyExit = json.optBoolean("isKeyExit");
		// Missing event arrays become empty arrays through DEvent.list, never null.
		loadEvent = DEvent.list(json.optJSONArray("loadEvent"));
		afterEvent = DEvent.list(json.optJSONArray("afterEvent"));
		JSONArray a = json.optJSONArray("controls");
		// A missing controls array gives zero controls.
		controls = new DCustomUiItem[a == null ? 0 : a.length()];
		for (int i = 0; i < controls.length; i++)
			controls[i] = new DCustomUiItem(a.optJSONObject(i));
	}
}
