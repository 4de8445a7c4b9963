package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

import meltera.rt.XColor;

/**
 * 游戏的系统设置：字体与颜色、按钮、对话框、菜单、回想画面、自定义界面、开场
 */
public class DSystem {
	public int FontSize;
	/**
	 * 文字格式：0 普通，1 阴影，2 描边，颜色为 teShadowColor
	 */
	public int textYype;
	public XColor teShadowColor, FontTalkColor, FontUiColor;
	public DSound SEClick;
	public DButton[] Buttons;
	public boolean ShowSystemMenu, SkipTitle;
	/**
	 * 0 或 10001 为内置菜单，其他为自定义界面的编号
	 */
	public int MenuIndex;
	public int StartStoryId;
	public DSaveData SaveData;
	public DMessageBox MessageBox;
	public DGameMenu GameMenu;
	public DReplay Replay;
	public DCustomUIData[] Cuis;

	public DSystem(JSONObject json) {
		FontSize = json.optInt("FontSize", 20);
		textYype = json.optInt("textYype");
		teShadowColor = new XColor(json.optString("teShadowColor", "0,0,0"));
		FontTalkColor = new XColor(json.optString("FontTalkColor", "255,255,255"));
		FontUiColor = new XColor(json.optString("FontUiColor", "255,255,255"));
		SEClick = new DSound(json.optJSONObject("SEClick"));
		JSONArray a = json.optJSONArray("Buttons");
		Buttons = new DButton[a == null ? 0 : a.length()];
		for (int i = 0; i < Buttons.length; i++)
			Buttons[i] = new DButton(a.optJSONObject(i));
		ShowSystemMenu = json.optBoolean("ShowSystemMenu");
		SkipTitle = json.optBoolean("SkipTitle");
		MenuIndex = json.optInt("MenuIndex");
		StartStoryId = json.optInt("StartStoryId");
		SaveData = new DSaveData(json.optJSONObject("SaveData"));
		MessageBox = new DMessageBox(json.optJSONObject("MessageBox"));
		GameMenu = new DGameMenu(json.optJSONObject("GameMenu"));
		Replay = new DReplay(json.optJSONObject("Replay"));
		a = json.optJSONArray("Cuis");
		Cuis = new DCustomUIData[a == null ? 0 : a.length()];
		for (int i = 0; i < Cuis.length; i++)
			Cuis[i] = new DCustomUIData(a.optJSONObject(i));
	}
}
