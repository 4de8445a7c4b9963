package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 剧情中的一个事件：事件码、缩进层级、参数
 */
public class DEvent {
	public int Code;
	public int Indent;
	public int Argc;
	public String[] Argv;

	public DEvent(int Code, int Indent, int Argc, String[] Argv) {
		this.Code = Code;
		this.Indent = Indent;
		this.Argc = Argc;
		this.Argv = Argv;
	}

	/**
	 * [{"Code":100,"Indent":0,"Argv":["..."]}, ...]，没有时为空数组
	 */
	public static DEvent[] list(JSONArray json) {
		// A null array gives an empty result, never null.
		DEvent[] events = new DEvent[json == null ? 0 : json.length()];
		for (int i = 0; i < events.length; i++) {
			JSONObject e = json.optJSONObject(i);
			JSONArray a = e.optJSONArray("Argv");
			// A missing Argv gives an empty argument array.
			String[] argv = new String[a == null ? 0 : a.length()];
			for (int j = 0; j < argv.length; j++)
				argv[j] = a.optString(j);
			// Argc here always equals the length of Argv.
			events[i] = new DEvent(e.optInt("Code"), e.optInt("Indent"), argv.length, argv);
		}
		return events;
	}
}
