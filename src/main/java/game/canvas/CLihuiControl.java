package game.canvas;

import meltera.rt.XSprite;

import game.data.DTextAdvance;

import java.util.HashMap;

import main.rbrs.XGameValue;

/**
 * 立绘控制：记下每张图片最后的摆放，说话时突出说话的人物（其他人物变暗），之后恢复原样。
 */
public class CLihuiControl {
	private final HashMap<Integer, float[]> places = new HashMap<Integer, float[]>();

	/**
	 * 记下图片 index 的位置、透明度、缩放、可见与镜像；x 为 -999 且不可见表示已清除
	 */
	public void saveOnePos(int index, int x, int y, float opacity, float zoomX, float zoomY, boolean visible, boolean mirror) {
		// A cleared picture loses its entry, so it is never restored or dimmed again.
		if (!visible && x == -999)
			places.remove(index);
		else
			places.put(index, new float[] { x, y, opacity, zoomX, zoomY, visible ? 1 : 0, mirror ? 1 : 0 });
	}

	/**
	 * 说话的人物（DTextAdvance.talkIndex 号图片）保持原样，其他记下的人物变暗一半
	 */
	public void stressTalking(DTextAdvance advance) {
		// Restoring first resets the talker to full opacity and puts the others back to their
		// saved state before dimming.
		regainOriginPos();
		for (Integer index : places.keySet()) {
			if (index != advance.talkIndex)
				XGameValue.canvas.GamePicture[index].opacity = places.get(index)[2] * 0.5f;
		}
	}

	/**
	 * 所有记下的图片回到记下的样子
	 */
	public void regainOriginPos() {
		for (Integer index : places.keySet()) {
			float[] p = places.get(index);
			XSprite s = XGameValue.canvas.GamePicture[index];
			// The saved values are stored as floats and cast back to int. Whole coordinates of
			// this size round-trip exactly.
			s.x = (int) p[0];
			s.y = (int) p[1];
			s.opacity = p[2];
			s.zoomX = p[3];
			s.zoomY = p[4];
			s.visible = p[5] != 0;
			s.mirror = p[6] != 0;
		}
	}
}
