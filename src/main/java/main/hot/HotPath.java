package main.hot;

import android.graphics.Bitmap;

import meltera.rt.XBitmap;

import java.util.HashMap;

/**
 * 自动换行的辅助：记录字体的字宽与单字大小，ofontBitmap 标出文字区中必须换行的位置（白色像素）。
 * 坐标与游戏坐标一致。
 */
public class HotPath {
	/**
	 * 单个字的最大宽度与高度
	 */
	public int OneWidth, OneHeight;
	/**
	 * 字宽到该宽度字数的表
	 */
	public HashMap<Integer, Integer> fontWidths = new HashMap<Integer, Integer>();
	public Bitmap ofontBitmap;

	public void AddFontWidth(int width, int count) {
		Integer n = fontWidths.get(width);
		// Counts add up across calls, and OneWidth tracks the widest width seen.
		fontWidths.put(width, n == null ? count : n + count);
		if (width > OneWidth)
			OneWidth = width;
	}

	public boolean existFontWidth(int width) {
		return fontWidths.containsKey(width);
	}

	/**
	 * 按单字大小建立 width x height 的换行图；没有强制换行的位置
	 */
	public void ScaleHotPath(float oneWidth, float oneHeight, int width, int height) {
		OneWidth = (int) oneWidth;
		OneHeight = (int) oneHeight;
		// Any previous map bitmap is recycled before the new one replaces it.
		Dispose();
		ofontBitmap = XBitmap.CBitmap(width, height);
	}

	public int GetWidth(int x) {
		// This is the identity, because map coordinates equal game coordinates.
		return x;
	}

	public int GetHeight(int y) {
		return y;
	}

	public void Dispose() {
		if (ofontBitmap != null && !ofontBitmap.isRecycled())
			ofontBitmap.recycle();
		ofontBitmap = null;
	}
}
