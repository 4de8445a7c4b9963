package game.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 游戏数据：打包文件中的一个 JSON 文件，含工程信息、系统设置、悬浮按钮和所有剧情
 */
public class DMain {
	public String ProjectName;
	public DHeader Header;
	public DSystem System;
	public DFloatButtonData[] floatButtonData;
	public HashMap<Integer, DStory> stories = new HashMap<Integer, DStory>();

	public DMain(String json) throws JSONException {
		// Only this parse throws a JSONException. The nested sections are read with opt lookups.
		JSONObject o = new JSONObject(json);
		ProjectName = o.optString("ProjectName");
		Header = new DHeader(o.optJSONObject("Headr"));
		System = new DSystem(o.optJSONObject("System"));
		JSONArray a = o.optJSONArray("flaotButtonData");
		floatButtonData = new DFloatButtonData[a == null ? 0 : a.length()];
		for (int i = 0; i < floatButtonData.length; i++)
			floatButtonData[i] = new DFloatButtonData(a.optJSONObject(i));
		// A missing Stories array leaves the map empty, and GetStory then returns null for every
		// id.
		a = o.optJSONArray("Stories");
		for (int i = 0; a != null && i < a.length(); i++) {
			DStory s = new DStory(a.optJSONObject(i));
			// Stories are keyed by Id, so a later story with the same Id replaces the earlier one.
			stories.put(s.Id, s);
		}
	}

	/**
	 * 编号为 id 的剧情，没有时返回 null
	 */
	public DStory GetStory(int id) {
		return stories.get(id);
	}

	/**
	 * Only the stories are cleared. The header, system and float buttons stay set.
	 */
	public void Dispose() {
		stories.clear();
	}
}
