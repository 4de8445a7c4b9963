package meltera.activity.run;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

/**
 * 游戏视图。在自己的线程上以 XVal.FPS 运行游戏循环：锁存输入、更新场景、推进精灵、把一帧画进位图；
 * onDraw 把最新的一帧缩放到视图上。
 */
public class XView extends View implements Runnable {
	private final Bitmap[] frames = new Bitmap[2];
	private final Canvas[] canvases = new Canvas[2];
	private volatile Bitmap shown;
	private volatile boolean running = true;
	/**
	 * 只有最新的游戏视图运行游戏循环
	 */
	private static volatile XView current;

	public XView(Activity activity, int width, int height, Class<? extends SBase> scene) {
		super(activity);
		XVal.GWidth = width;
		XVal.GHeight = height;
		// There are two buffers, and the loop always draws into the one that is not shown.
		frames[0] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		frames[1] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvases[0] = new Canvas(frames[0]);
		canvases[1] = new Canvas(frames[1]);
		XSprite.clearAll();
		// A new view takes over from the previous one, whose loop stops at its next check.
		current = this;
		try {
			// The scene class needs a no-argument constructor.
			XVal.scene = scene.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Thread t = new Thread(this, "XView");
		t.setDaemon(true);
		t.start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The game is scaled uniformly to fit and centred. A 1280x720 game in a 1920x1200 view
		// gives zoom 1.5 with bars of 60 px at the top and bottom.
		XVal.SZoom = Math.min(w / (float) XVal.GWidth, h / (float) XVal.GHeight);
		XVal.SZoomF = 1 / XVal.SZoom;
		XVal.SceneDX = (int) ((w - XVal.GWidth * XVal.SZoom) / 2);
		XVal.SceneDY = (int) ((h - XVal.GHeight * XVal.SZoom) / 2);
	}

	/**
	 * 运行一帧
	 */
	public void frame() {
		XInput.latch();
		SBase scene = XVal.scene;
		if (scene != null) {
			try {
				scene.update();
			} catch (Exception e) {
				// Errors are logged so that one bad update does not end the game loop.
				Log.e("XView", "scene update", e);
			}
		}
		XSprite.updateAll();
		int back = frames[0] == shown ? 1 : 0;
		frames[back].eraseColor(Color.BLACK);
		XSprite.drawAll(canvases[back]);
		// The frame is published only after drawing is complete, so onDraw never sees a half-drawn
		// frame.
		shown = frames[back];
		XInput.endFrame();
		postInvalidate();
	}

	public void run() {
		while (running && current == this) {
			long start = System.currentTimeMillis();
			frame();
			// At 60 FPS the budget is 16 ms per frame, minus the time spent on this frame, with a
			// sleep of at least 1 ms.
			long wait = 1000 / XVal.FPS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(Math.max(1, wait));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// This ends the loop once the view leaves the window.
		running = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		Bitmap b = shown;
		if (b == null)
			return;
		canvas.save();
		canvas.translate(XVal.SceneDX, XVal.SceneDY);
		canvas.scale(XVal.SZoom, XVal.SZoom);
		canvas.drawBitmap(b, 0, 0, null);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		XInput.touch(event.getActionMasked(), event.getX(), event.getY());
		return true;
	}
}
