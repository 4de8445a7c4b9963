package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.InputStream;
import java.lang.ref.Reference;
import java.util.List;

public class XBitmap {
	/**
	 * 读取 assets 中的图片，失败时返回 null
	 */
	public static Bitmap ABitmap(String path) {
		try (InputStream in = XVal.context.getAssets().open(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 透明的空白位图，宽高至少为1
	 */
	public static Bitmap CBitmap(int width, int height) {
		// Both sides are clamped to at least 1, because createBitmap throws on a 0 size.
		return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
	}

	/**
	 * 由图片文件的字节解码，失败时返回 null
	 */
	public static Bitmap BBitmap(byte[] data) {
		if (data == null)
			return null;
		// Bytes that cannot be decoded give null from BitmapFactory.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 清空 target，再把 bitmaps 依次叠画在左上角
	 */
	public static void mergeBitmap(Bitmap target, List<Bitmap> bitmaps) {
		target.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(target);
		for (Bitmap b : bitmaps) {
			// Null and recycled entries are skipped. Later bitmaps are drawn over earlier ones.
			if (b != null && !b.isRecycled())
				canvas.drawBitmap(b, 0, 0, null);
		}
		// This keeps the canvas reachable until all of the draws above have been issued.
		Reference.reachabilityFence(canvas);
	}
}
