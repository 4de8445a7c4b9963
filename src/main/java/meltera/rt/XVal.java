package meltera.rt;

import android.content.Context;

import weldavan.game.scene.SBase;

import java.util.Arrays;

/**
 * 引擎的静态状态：当前场景、上下文、游戏与屏幕尺寸、缩放与偏移、帧率
 */
public class XVal {
	/**
	 * 当前场景，游戏循环每帧重新读取；场景可以替换自己，也可以为空
	 */
	public static SBase scene;
	public static Context context;
	/**
	 * 游戏画面的宽高
	 */
	public static int GWidth, GHeight;
	/**
	 * 屏幕的宽高
	 */
	public static int SWidth, SHeight;
	/**
	 * SZoom: 游戏一像素在屏幕上的像素数；SZoomF: 其倒数
	 */
	public static float SZoom = 1, SZoomF = 1;
	/**
	 * 游戏画面在屏幕上的偏移（屏幕像素）
	 */
	public static int SceneDX, SceneDY;
	/**
	 * latch() counts half of this many frames as a long press.
	 */
	public static int FPS = 30;
	/**
	 * 快进时每帧运行的逻辑次数
	 */
	public static int FastTimes = 1;
	public static boolean DEBUG;
	public static boolean isTV;
	public static boolean IsUserBitmapFont;

	/**
	 * 读取src中从start到end（不含）的字节
	 */
	public static byte[] ReadRes2(byte[] src, int start, int end) {
		// end is exclusive. An end past src pads with zeros, and a start beyond src or past end
		// throws.
		return Arrays.copyOfRange(src, start, end);
	}
}
