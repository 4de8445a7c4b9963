package game.data;

import org.json.JSONObject;

/**
 * 工程的标识、版本与画面大小
 */
public class DHeader {
	public String ProjectGuid;
	public int ProjectVersion;
	/**
	 * 游戏画面的宽高
	 */
	public int Width, Height;

	public DHeader(JSONObject json) {
		ProjectGuid = json.optString("ProjectGuid");
		ProjectVersion = json.optInt("ProjectVersion");
		// Missing keys leave the width and height at 0.
		Width = json.optInt("Width");
		Height = json.optInt("Height");
	}
}
