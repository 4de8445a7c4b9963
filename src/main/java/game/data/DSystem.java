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
	public int textType;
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
	/**
	 * 标题、存读档、设置、CG鉴赏、音乐鉴赏画面：背景图与按钮（第一个为返回按钮，标题的六个为
	 * 开始、读档、CG、音乐、设置、退出）
	 */
	public DGameMenu Title, FileUI, SystemUI, CGUI, BGMUI;
	/**
	 * CG（Graphics/CG/ 下的图片）与音乐（Audio/ 下的文件）的列表，按解锁的编号排列
	 */
	public String[] CGs, BGMs;
	public DReplay Replay;
	public DCustomUIData[] Cuis;

	public DSystem(JSONObject json) {
		// The font size defaults to 20. The shadow color defaults to black and the other colors to
		// white.
		FontSize = json.optInt("FontSize", 20);
		textType = json.optInt("textYype");
		teShadowColor = new XColor(json.optString("teShadowColor", "0,0,0"));
		FontTalkColor = new XColor(json.optString("FontTalkColor", "255,255,255"));
		FontUiColor = new XColor(json.optString("FontUiColor", "255,255,255"));
		SEClick = new DSound(json.optJSONObject("SEClick"));
		JSONArray a = json.optJSONArray("Buttons");
		// A missing Buttons array gives zero buttons.
		Buttons = new DButton[a == null ? 0 : a.length()];
		for (int i = 0; i < Buttons.length; i++)
			Buttons[i] = new DButton(a.optJSONObject(i));
		ShowSystemMenu = json.optBoolean("ShowSystemMenu");
		SkipTitle = json.optBoolean("SkipTitle");
		// Missing keys give 0. For MenuIndex that means the built-in menu, and for StartStoryId it
		// means story 0.
		MenuIndex = json.optInt("MenuIndex");
		StartStoryId = json.optInt("StartStoryId");
		SaveData = new DSaveData(json.optJSONObject("SaveData"));
		MessageBox = new DMessageBox(json.optJSONObject("MessageBox"));
		GameMenu = new DGameMenu(json.optJSONObject("GameMenu"));
		Title = new DGameMenu(json.optJSONObject("Title"));
		FileUI = new DGameMenu(json.optJSONObject("FileUI"));
		SystemUI = new DGameMenu(json.optJSONObject("SystemUI"));
		CGUI = new DGameMenu(json.optJSONObject("CGUI"));
		BGMUI = new DGameMenu(json.optJSONObject("BGMUI"));
		// Absent lists become empty arrays. The unlock lists in DOther hold positions in these
		// arrays.
		CGs = names(json.optJSONArray("CGs"));
		BGMs = names(json.optJSONArray("BGMs"));
		Replay = new DReplay(json.optJSONObject("Replay"));
		a = json.optJSONArray("Cuis");
		Cuis = new DCustomUIData[a == null ? 0 : a.length()];
		for (int i = 0; i < Cuis.length; i++)
			Cuis[i] = new DCustomUIData(a.optJSONObject(i));
	}

	/**
	 * Missing entries read as "".
	 */
	private static String[] names(JSONArray a) {
		String[] names = new String[a == null ? 0 : a.length()];
		for (int i = 0; i < names.length; i++)
			names[i] = a.optString(i);
		return names;
	}
}
