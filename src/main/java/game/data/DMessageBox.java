package game.data;

import org.json.JSONObject;

/**
 * 对话框的布局。FaceStyle：0 头像在框内，1 头像在框内的边框中，2 头像在框外上方
 */
public class DMessageBox {
	public int FaceStyle;
	/**
	 * 文字选项所用的系统按钮
	 */
	public int ChoiceButtonIndex;
	public DTalk Talk;
	public DName Name;

	public DMessageBox(JSONObject json) {
		FaceStyle = json.optInt("FaceStyle");
		ChoiceButtonIndex = json.optInt("ChoiceButtonIndex");
		// Talk and Name are read from nested objects under the same message box entry.
		Talk = new DTalk(json.optJSONObject("Talk"));
		Name = new DName(json.optJSONObject("Name"));
	}

	/**
	 * This is true only for style 1. Styles 0 and 2, and any other value, give false.
	 */
	public boolean FaceInMessageBox() {
		return FaceStyle == 1;
	}

	/**
	 * 对话窗：背景图与位置，文字的起点，头像边框
	 */
	public static class DTalk {
		public String backImage;
		public int backX, backY, textX, textY;
		public String FaceBorderImage;
		public int FaceBorderX, FaceBorderY;

		/**
		 * Missing keys give empty image names and zero coordinates.
		 */
		public DTalk(JSONObject json) {
			backImage = json.optString("backImage");
			backX = json.optInt("backX");
			backY = json.optInt("backY");
			textX = json.optInt("textX");
			textY = json.optInt("textY");
			FaceBorderImage = json.optString("FaceBorderImage");
			FaceBorderX = json.optInt("FaceBorderX");
			FaceBorderY = json.optInt("FaceBorderY");
		}
	}

	/**
	 * 名字窗：相对对话窗的位置，文字的起点或居中
	 */
	public static class DName {
		public String backImage;
		public int backX, backY, textX, textY;
		public boolean isCenter;

		/**
		 * The positions follow the class doc and are relative to the talk window. isCenter
		 * defaults to false when absent.
		 */
		public DName(JSONObject json) {
			backImage = json.optString("backImage");
			backX = json.optInt("backX");
			backY = json.optInt("backY");
			textX = json.optInt("textX");
			textY = json.optInt("textY");
			isCenter = json.optBoolean("isCenter");
		}
	}
}
