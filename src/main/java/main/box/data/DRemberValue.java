package main.box.data;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 框架的静态数据：路径、游戏名称与编号、设备信息、资源表、鲜花数、机构菜单的设置与状态
 */
public class DRemberValue {
	public static Context BoxContext;
	/**
	 * 存档、鲜花等文件所在的文件夹（应用自己的 files 文件夹），以 / 结尾
	 */
	public static String PathBase;
	public static String gameName;
	public static int gindex;
	public static String guid;
	/**
	 * 扩展文件（打包的游戏）的路径
	 */
	public static String gameExtPathString;
	public static DResource source;
	public static boolean sourceFromAssets;
	public static DDeviceInfor device;
	public static Bitmap LoadBitmap;

	public static int Flowers;
	/**
	 * 1 启动中，2 播放器，3 游戏中，4 已退出
	 */
	public static int gameStatus;
	public static int type;
	public static int ver;
	public static String isTV;
	public static boolean HaveWeb;
	public static boolean isWIFIAutoUp;
	public static boolean gameDataLack;
	public static boolean isClear;
	public static boolean issave;
	/**
	 * 有 homeSave 时为真；RecSaveState 1 继续上次，2 重新开始，3 已处理
	 */
	public static boolean isRecSave;
	public static int RecSaveState;

	public static String[] org_menu_te;
	public static int updateMenu, rechMenu, shareMenu, moreMenu, makeMenu, retMenu;
	public static boolean showOrgMenu, showTan;

	public static void BoxInit() {
		// BoxContext must be set before this call, or this line throws.
		PathBase = BoxContext.getFilesDir().getAbsolutePath() + "/";
		gameName = "七个小矮人2中繁体";
		gindex = 151809;
		// The menu labels and the menu flags below are set together on each call.
		org_menu_te = new String[] { "检查更新", "充值鲜花", "分享游戏", "更多游戏", "制作游戏", "返回游戏" };
		updateMenu = 0;
		rechMenu = 1;
		shareMenu = 0;
		moreMenu = 0;
		makeMenu = 0;
		retMenu = 1;
		showOrgMenu = true;
		showTan = true;
		// This replaces any earlier index. The loader fills this map, so BoxInit must run before
		// loading.
		source = new DResource();
	}
}
