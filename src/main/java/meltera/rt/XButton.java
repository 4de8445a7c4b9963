package meltera.rt;

import android.graphics.Bitmap;

/**
 * 按钮：back 显示常态图，按下或 isMoved（两次点击模式下已选中）时显示选中图；draw1 是文字层。
 */
public class XButton {
	public XSprite back;
	/**
	 * 文字层，文字为空时没有
	 */
	public XSprite draw1;
	/**
	 * 第二文字层；这些按钮都没有，截图时照样跳过
	 */
	public XSprite draw2;
	public int index;
	public Object tag;
	/**
	 * 两次点击模式下，第一次点击后为真
	 */
	public boolean isMoved;

	private Bitmap normal, selected;
	private boolean stateOnly, alphaHit;
	private int textOffsetX, textOffsetY;

	/**
	 * stateOnly: 只显示状态（随 isMoved），不响应点击；alphaHit: 透明像素不算点中
	 */
	public XButton(Bitmap normal, Bitmap selected, String text, XViewport viewport, boolean stateOnly,
			boolean alphaHit, int textType, XColor shadowColor) {
		this.normal = normal;
		this.selected = selected;
		this.stateOnly = stateOnly;
		this.alphaHit = alphaHit;
		back = new XSprite(normal, viewport);
		if (text != null && text.length() > 0) {
			// The text layer starts as big as the button, so text drawn into it lines up with the
			// button image.
			draw1 = new XSprite(XBitmap.CBitmap(back.width, back.height), viewport);
		}
	}

	/**
	 * 文字层放在 (textX, textY)，center 为真时居中
	 */
	public XButton(Bitmap normal, Bitmap selected, String text, XViewport viewport, boolean stateOnly,
			boolean alphaHit, int textType, XColor shadowColor, Integer textX, Integer textY, boolean center) {
		this(normal, selected, text, viewport, stateOnly, alphaHit, textType, shadowColor);
		if (draw1 != null && !center) {
			// When not centred, the layer covers only the part right of and below (textX, textY)
			// and moves with that offset. A 200x60 button with text at (20, 10) gets a 180x50
			// layer. The layer is kept at least 1x1 when the offset reaches the edge.
			draw1.changeOtherBitmap(XBitmap.CBitmap(Math.max(1, back.width - textX), Math.max(1, back.height - textY)));
			textOffsetX = textX;
			textOffsetY = textY;
		}
	}

	/**
	 * 换上新的常态图与选中图，下一次 update() 时显示
	 */
	public void setBitmap(Bitmap normal, Bitmap selected) {
		// The shown image changes only when update() next compares it with back's bitmap.
		this.normal = normal;
		this.selected = selected;
	}

	public int getX() {
		return back.x;
	}

	public int getY() {
		return back.y;
	}

	public void setX(int x) {
		back.x = x;
		if (draw1 != null)
			draw1.x = x + textOffsetX;
	}

	public void setY(int y) {
		back.y = y;
		if (draw1 != null)
			draw1.y = y + textOffsetY;
	}

	public void setZ(int z) {
		back.setZ(z);
		// The text stays one layer above the button image.
		if (draw1 != null)
			draw1.setZ(z + 1);
	}

	public int width() {
		// The scaled size is truncated: a 101-pixel image at zoom 1.5 is 151 wide.
		return (int) (back.width * back.zoomX);
	}

	public int height() {
		return (int) (back.height * back.zoomY);
	}

	public void setVisible(boolean visible) {
		back.visible = visible;
		if (draw1 != null)
			draw1.visible = visible;
	}

	public void setOpacity(float opacity) {
		back.opacity = opacity;
		if (draw1 != null)
			draw1.opacity = opacity;
	}

	public void setFade(float to, int frames) {
		back.fadeTo(to, frames);
		if (draw1 != null)
			draw1.fadeTo(to, frames);
	}

	public void setSlide(int x, int y, int frames) {
		back.slideTo(x, y, frames);
		if (draw1 != null)
			draw1.slideTo(x + textOffsetX, y + textOffsetY, frames);
	}

	public void setScale(float zx, float zy, int frames) {
		back.scaleTo(zx, zy, frames);
		if (draw1 != null)
			draw1.scaleTo(zx, zy, frames);
	}

	/**
	 * Hidden or fully transparent buttons are never hit, although isSelected() itself ignores
	 * visibility.
	 */
	private boolean hit() {
		if (!back.visible || back.opacity <= 0)
			return false;
		return alphaHit ? back.IsSelectWithOpacity() : back.isSelected();
	}

	/**
	 * 每帧调用：换上常态或选中图；返回是否处于按下或选中状态
	 */
	public boolean update() {
		boolean active = isMoved || (!stateOnly && XInput.OnTouchDown && hit());
		// Without a selected image the button keeps showing the normal one.
		Bitmap b = active && selected != null ? selected : normal;
		if (back.getBitmap() != b)
			back.changeOtherBitmap(b);
		return active;
	}

	/**
	 * 本帧是否被点击
	 */
	public boolean isClick() {
		return !stateOnly && XInput.OnTouchClick() && hit();
	}

	/**
	 * 移除精灵，不回收图片（图片可能和别的按钮共用）
	 */
	public void disposeMin() {
		// The images are left alone, so a button that shares them with others can be removed on
		// its own.
		synchronized (XSprite.all) {
			XSprite.all.remove(back);
			if (draw1 != null)
				XSprite.all.remove(draw1);
		}
	}

	public void dispose() {
		disposeMin();
		synchronized (XSprite.all) {
			// They are recycled under the sprite lock, so a frame being drawn never meets a
			// recycled image.
			for (Bitmap b : new Bitmap[] { normal, selected }) {
				if (b != null && !b.isRecycled())
					b.recycle();
			}
		}
		if (draw1 != null)
			draw1.dispose();
	}
}
