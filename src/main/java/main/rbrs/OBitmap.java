package main.rbrs;

import android.graphics.Bitmap;

import meltera.rt.XBitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class OBitmap {
	/**
	 * 打包文件中的游戏图片，没有时返回 null
	 */
	public static Bitmap LoadBitmap(String path) {
		try {
			// Any failure, including a missing file, is turned into null.
			return XGameValue.stos.getBitmap(path);
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap LoadBitmap(byte[] data) {
		return XBitmap.BBitmap(data);
	}

	/**
	 * 位图编码为PNG的字节
	 */
	public static byte[] BitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 缩放到 width x height 的副本
	 */
	public static Bitmap zoom(Bitmap bitmap, int width, int height) {
		// A missing or recycled source, or a non-positive size, gives null instead of throwing.
		if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0)
			return null;
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 九宫格切分：按左、上、右、下的边距切成 rows x cols 块，按行返回
	 */
	public static List<Bitmap> split(Bitmap bitmap, int rows, int cols, int left, int top, int right, int bottom) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// With four cut lines there are at most 3 columns and 3 rows, so rows and cols above 3
		// throw. For w = 100 with left = 10 and right = 10, the column widths are 10, 80 and 10.
		int[] xs = { 0, left, w - right, w };
		int[] ys = { 0, top, h - bottom, h };
		List<Bitmap> parts = new ArrayList<Bitmap>();
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				// A zero margin would give a 0 px piece. The size is clamped to 1 and the start is
				// moved back inside the bitmap, so right = 0 gives a 1 px column starting at x = w
				// - 1.
				int pw = Math.max(1, xs[c + 1] - xs[c]), ph = Math.max(1, ys[r + 1] - ys[r]);
				parts.add(Bitmap.createBitmap(bitmap, Math.min(xs[c], w - pw), Math.min(ys[r], h - ph), pw, ph));
			}
		}
		return parts;
	}
}
