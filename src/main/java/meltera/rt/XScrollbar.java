package meltera.rt;

import android.graphics.Bitmap;

/**
 * 进度条：back 为底图，top 为按 value/max 截取宽度的前景图
 */
public class XScrollbar {
	public XSprite back, top;
	public Object tag;
	private Bitmap topBitmap;
	private int value, max;

	public XScrollbar(Bitmap back, Bitmap top, int value, int max) {
		this.back = new XSprite(back);
		this.topBitmap = top;
		this.top = new XSprite(XBitmap.CBitmap(1, 1));
		setValue(value, max);
		reDrawBar();
	}

	/**
	 * This only stores the values; the bar changes after reDrawBar().
	 */
	public void setValue(int value, int max) {
		this.value = value;
		this.max = max;
	}

	public void reDrawBar() {
		if (topBitmap == null || topBitmap.isRecycled())
			return;
		// The value is clamped to 0..max and multiplied as a long: width 200, value 3, max 4 gives
		// 150.
		int w = max <= 0 ? 0 : (int) ((long) topBitmap.getWidth() * Math.max(0, Math.min(value, max)) / max);
		Bitmap old = top.getBitmap();
		// Zero width uses a 1x1 bitmap, since createBitmap rejects a zero width.
		top.changeOtherBitmap(w > 0 ? Bitmap.createBitmap(topBitmap, 0, 0, w, topBitmap.getHeight()) : XBitmap.CBitmap(1, 1));
		// A full-width cut can be topBitmap itself, which must stay for later redraws.
		if (old != null && old != topBitmap)
			old.recycle();
	}

	public void setX(int x) {
		back.x = x;
		top.x = x;
	}

	public void setY(int y) {
		back.y = y;
		top.y = y;
	}

	public void setZ(int z) {
		back.setZ(z);
		top.setZ(z + 1);
	}

	public void SetVisible(boolean visible) {
		back.visible = visible;
		top.visible = visible;
	}

	public void dispose() {
		back.dispose();
		top.dispose();
		if (topBitmap != null && !topBitmap.isRecycled())
			topBitmap.recycle();
	}
}
