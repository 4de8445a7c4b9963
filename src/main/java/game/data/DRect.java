package game.data;

import org.json.JSONObject;

public class DRect {
	public int x, y, width, height;

	public DRect(JSONObject json) {
		// Missing keys read as 0.
		x = json.optInt("x");
		y = json.optInt("y");
		width = json.optInt("width");
		height = json.optInt("height");
	}
}
