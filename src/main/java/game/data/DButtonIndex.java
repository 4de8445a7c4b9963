package game.data;

import org.json.JSONObject;

/**
 * 放在 (x, y) 的第 index 个系统按钮
 */
public class DButtonIndex {
	public int index, x, y;

	public DButtonIndex(int index, int x, int y) {
		this.index = index;
		this.x = x;
		this.y = y;
	}

	/**
	 * Missing keys read as 0, which places button 0 at the origin.
	 */
	public DButtonIndex(JSONObject json) {
		this(json.optInt("index"), json.optInt("x"), json.optInt("y"));
	}
}
