package game.data;

import org.json.JSONObject;

/**
 * 系统按钮的常态图与选中图（Graphics/Button/ 下）
 */
public class DButton {
	public DImage image01, image02;

	public DButton(JSONObject json) {
		// Missing keys read as empty names, which DImage treats as no image.
		image01 = new DImage(json.optString("image01"));
		image02 = new DImage(json.optString("image02"));
	}
}
