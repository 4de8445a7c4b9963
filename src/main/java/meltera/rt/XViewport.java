package meltera.rt;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * 视口：把其中的精灵剪裁到自己的矩形内，并按 ox/oy 偏移（滚动）它们
 */
public class XViewport {
	/**
	 * This list is guarded by the XSprite.all lock, since the creation order is shared with
	 * sprites.
	 */
	static final List<XViewport> all = new ArrayList<XViewport>();

	public int x, y, z;
	public int width, height;
	public int ox, oy;
	public float opacity = 1;
	final long order;

	private float fadeFrom, fadeTarget;
	private int fadeFrames, fadeCount;
	private int slideFromX, slideFromY, slideToX, slideToY, slideFrames, slideCount;
	private int shiftFromX, shiftFromY, shiftToX, shiftToY, shiftFrames, shiftCount;

	public XViewport(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		synchronized (XSprite.all) {
			// This uses the same counter as sprites, so equal z sorts by creation across both
			// kinds.
			order = XSprite.created++;
			all.add(this);
		}
	}

	public void setZ(int z) {
		this.z = z;
	}

	public void fadeTo(float to, int frames) {
		fadeFrom = opacity;
		fadeTarget = to;
		fadeFrames = frames;
		fadeCount = 0;
		if (frames <= 0)
			opacity = to;
	}

	public void slideTo(int x, int y, int frames) {
		slideFromX = this.x;
		slideFromY = this.y;
		slideToX = x;
		slideToY = y;
		slideFrames = frames;
		slideCount = 0;
		if (frames <= 0) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * 把内容的偏移 ox/oy 在 frames 帧内移到 (ox, oy)
	 */
	public void ShiftingTo(int ox, int oy, int frames) {
		shiftFromX = this.ox;
		shiftFromY = this.oy;
		shiftToX = ox;
		shiftToY = oy;
		shiftFrames = frames;
		shiftCount = 0;
		if (frames <= 0) {
			this.ox = ox;
			this.oy = oy;
		}
	}

	public void stopTrans() {
		fadeFrames = fadeCount = 0;
		slideFrames = slideCount = 0;
		shiftFrames = shiftCount = 0;
	}

	/**
	 * 当前触点（游戏坐标）是否在视口内
	 */
	public boolean IsIn() {
		float tx = (XInput.TouchX - XVal.SceneDX) * XVal.SZoomF;
		float ty = (XInput.TouchY - XVal.SceneDY) * XVal.SZoomF;
		// This tests the viewport's own rectangle; ox and oy do not move it.
		return tx >= x && tx < x + width && ty >= y && ty < y + height;
	}

	void update() {
		if (fadeCount < fadeFrames) {
			fadeCount++;
			opacity = fadeFrom + (fadeTarget - fadeFrom) * fadeCount / fadeFrames;
		}
		if (slideCount < slideFrames) {
			slideCount++;
			x = slideFromX + (slideToX - slideFromX) * slideCount / slideFrames;
			y = slideFromY + (slideToY - slideFromY) * slideCount / slideFrames;
		}
		if (shiftCount < shiftFrames) {
			shiftCount++;
			ox = shiftFromX + (shiftToX - shiftFromX) * shiftCount / shiftFrames;
			oy = shiftFromY + (shiftToY - shiftFromY) * shiftCount / shiftFrames;
		}
	}

	/**
	 * 绘制属于本视口的精灵（已按层级排好）
	 */
	void draw(Canvas canvas, List<XSprite> sprites) {
		if (opacity <= 0)
			return;
		canvas.save();
		// The clip applies only to this viewport; save and restore keep it from reaching later
		// items.
		canvas.clipRect(x, y, x + width, y + height);
		for (XSprite s : sprites) {
			if (s.viewport == this)
				s.draw(canvas, x + ox, y + oy, opacity);
		}
		canvas.restore();
	}

	/**
	 * Its sprites stay in the sprite list and are still updated, but they are no longer drawn.
	 */
	public void dispose() {
		synchronized (XSprite.all) {
			all.remove(this);
		}
	}
}
