package meltera.rt;

import android.view.MotionEvent;

/**
 * 触摸与按键的状态。TouchX/TouchY 是视图上的原始像素，游戏坐标为 (TouchX - SceneDX) * SZoomF。
 * 视图在界面线程写入，游戏循环每帧开始时锁存，结束时清除一帧的标志。
 */
public class XInput {
	/**
	 * These are written on the UI thread and read by the game loop, hence volatile.
	 */
	public static volatile float TouchX, TouchY;
	/**
	 * 拖动时上一次的Y，由使用者更新
	 */
	public static volatile float TouchDY;
	public static volatile boolean OnTouchDown, OnTouchMove, OnTouchLong;
	public static volatile boolean BackButton, HomeButton, MenuButton;
	public static volatile boolean OnTouchEnterKey, OnTouchKey_0, OnTouchKey_1;

	private static final XTouchObj touch = new XTouchObj();
	private static volatile boolean released;
	private static boolean click;
	private static int holdFrames;

	/**
	 * 按下后未移动而抬起的那一帧为真
	 */
	public static boolean OnTouchClick() {
		return click;
	}

	/**
	 * 清除按键和本帧的点击，使同一次按下不再被别处处理
	 */
	public static void clearAllKey() {
		click = false;
		BackButton = false;
		HomeButton = false;
		MenuButton = false;
		OnTouchEnterKey = false;
		OnTouchKey_0 = false;
		OnTouchKey_1 = false;
	}

	/**
	 * 视图收到的触摸
	 */
	public static void touch(int action, float x, float y) {
		TouchX = x;
		TouchY = y;
		touch.setCurrentPos(x, y);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touch.setOriginalPos(x, y);
			TouchDY = y;
			OnTouchMove = false;
			OnTouchLong = false;
			holdFrames = 0;
			OnTouchDown = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touch.hasMoved())
				OnTouchMove = true;
			break;
		case MotionEvent.ACTION_UP:
			// A press that moved is not a click. released waits for the next latch(), so an up
			// that falls between frames still counts once.
			OnTouchDown = false;
			if (!OnTouchMove)
				released = true;
			OnTouchMove = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			OnTouchDown = false;
			OnTouchMove = false;
			break;
		}
	}

	/**
	 * 帧开始：锁存点击，按住不动半秒为长按
	 */
	public static void latch() {
		click = released;
		released = false;
		// At FPS 30 a still touch becomes long after 15 frames. Moving stops the count, but only a
		// release clears OnTouchLong.
		if (OnTouchDown && !OnTouchMove) {
			if (++holdFrames >= XVal.FPS / 2)
				OnTouchLong = true;
		} else if (!OnTouchDown) {
			OnTouchLong = false;
		}
	}

	/**
	 * 帧结束：清除一帧的标志
	 */
	public static void endFrame() {
		click = false;
	}
}
