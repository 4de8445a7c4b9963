package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮按钮：位置、点击时运行的事件、组成它的元素
 */
public class DFloatButtonData {
	public int x, y;
	public DEvent[] eventList;
	/**
	 * The list is created with the object, so it is empty rather than null when no elements are
	 * given.
	 */
	public List<DFloatButtonElementData> elementList = new ArrayList<DFloatButtonElementData>();

	public DFloatButtonData(JSONObject json) {
		x = json.optInt("x");
		y = json.optInt("y");
		eventList = DEvent.list(json.optJSONArray("eventList"));
		JSONArray a = json.optJSONArray("elementList");
		// When elementList is absent, the loop runs zero times.
		for (int i = 0; a != null && i < a.length(); i++)
			elementList.add(new DFloatButtonElementData(a.optJSONObject(i)));
	}
}
