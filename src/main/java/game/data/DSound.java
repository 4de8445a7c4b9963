package game.data;

import org.json.JSONObject;

import main.rbrs.OAudio;

/**
 * 系统音效，如按钮的点击声
 */
public class DSound {
	public String name;
	public int volume;

	public DSound(JSONObject json) {
		// Null JSON gives no name and volume 100, and Play then does nothing.
		name = json == null ? "" : json.optString("name");
		volume = json == null ? 100 : json.optInt("volume", 100);
	}

	public void Play() {
		if (name.length() > 0)
			OAudio.PlaySE("Audio/" + name, volume);
	}
}
