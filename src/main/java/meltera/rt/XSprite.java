package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 精灵：一张位图及其位置、层级、透明度、缩放、镜像与所在视口。
 * 从构造起到 dispose() 为止登记在精灵表中，游戏循环每帧推进它的渐变、移动、缩放和动图并绘制它。
 */
public class XSprite {
	/**
	 * 精灵表，两个线程都会建立和释放精灵，所以访问时锁住它
	 */
	static final List<XSprite> all = new ArrayList<XSprite>();
	/**
	 * This counter is shared with XViewport, so sprites and viewports on the same z draw in
	 * creation order across both.
	 */
	static long created;

	public int x, y, z;
	public int width, height;
	public float opacity = 1;
	public float zoomX = 1, zoomY = 1;
	public boolean visible = true;
	public boolean mirror;
	public XViewport viewport;
	public Object tag;
	public Paint paint;
	/**
	 * 省内存模式：动图的帧在显示时才从字节数据解码
	 */
	public boolean SaveMemoryMode;
	public byte[] BaseSrc;
	public boolean isReZoom;
	public boolean gifPlay;
	/**
	 * 0 为循环播放，其他值播放一次
	 */
	public int gifType;

	private Bitmap bitmap;
	/**
	 * 绘制用的矩阵与画笔留在精灵上：原生绘制进行时它们不能被回收
	 */
	private final Matrix matrix = new Matrix();
	private final Paint drawPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	final long order;
	private boolean disposed;

	private float fadeFrom, fadeTarget;
	private int fadeFrames, fadeCount;
	private int slideFromX, slideFromY, slideToX, slideToY, slideFrames, slideCount;
	private float scaleFromX, scaleFromY, scaleToX, scaleToY;
	private int scaleFrames, scaleCount;

	private String[] gifPoints;
	private int[] gifFrames;
	private byte[] gifData;
	private Bitmap[] gifBitmaps;
	private int gifIndex, gifCount;

	public XSprite(Bitmap bitmap) {
		this(bitmap, null);
	}

	public XSprite(Bitmap bitmap, XViewport viewport) {
		this.bitmap = bitmap;
		this.viewport = viewport;
		// A null bitmap gives a 0x0 sprite that draws nothing.
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		paint = new Paint();
		paint.setAntiAlias(true);
		synchronized (all) {
			order = created++;
			all.add(this);
		}
	}

	/**
	 * 单色的矩形
	 */
	public XSprite(int width, int height, XColor color) {
		this(XBitmap.CBitmap(width, height));
		// eraseColor works only on a mutable bitmap.
		bitmap.eraseColor(color.CColor());
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public XSprite setBitmap(Bitmap bitmap) {
		changeOtherBitmap(bitmap);
		return this;
	}

	/**
	 * 换成另一张位图，原来的位图不回收（它可能还被别处使用）
	 */
	public void changeOtherBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// The hit rectangle follows the new bitmap's size.
		width = bitmap == null ? 0 : bitmap.getWidth();
		height = bitmap == null ? 0 : bitmap.getHeight();
	}

	/**
	 * 位图由每帧的绘制直接读取，修改后无需上传
	 */
	public void updateBitmap() {
	}

	public void clearBitmap() {
		if (bitmap != null && !bitmap.isRecycled() && bitmap.isMutable())
			bitmap.eraseColor(Color.TRANSPARENT);
	}

	public void setZ(int z) {
		this.z = z;
	}

	/**
	 * 在位图上写字。y 为文字顶部；format 1 加阴影，2 加描边，颜色为 bgcolor
	 */
	public void drawText(String text, int x, int y, XColor color, int size, int format, XColor bgcolor) {
		if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable())
			return;
		Canvas canvas = new Canvas(bitmap);
		paint.setTextSize(size);
		// Ascent is negative, so the baseline sits below y by the font's ascent and the top of the
		// text lands on y.
		float baseline = y - paint.ascent();
		if (bgcolor != null && format == 1) {
			paint.setColor(bgcolor.CColor());
			canvas.drawText(text, x + 1, baseline + 1, paint);
		} else if (bgcolor != null && format == 2) {
			paint.setColor(bgcolor.CColor());
			// The shared paint is put back to FILL so that later text is not outlined.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawText(text, x, baseline, paint);
			paint.setStyle(Paint.Style.FILL);
		}
		paint.setColor(color.CColor());
		canvas.drawText(text, x, baseline, paint);
		// This keeps the canvas alive until its native drawing has finished.
		Reference.reachabilityFence(canvas);
	}

	public void fadeTo(float to, int frames) {
		fadeFrom = opacity;
		fadeTarget = to;
		fadeFrames = frames;
		fadeCount = 0;
		// With no frames the value is set at once, and update() takes no step.
		if (frames <= 0)
			opacity = to;
	}

	public void fade(float from, float to, int frames) {
		opacity = from;
		fadeTo(to, frames);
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

	public void scaleTo(float zx, float zy, int frames) {
		scaleFromX = zoomX;
		scaleFromY = zoomY;
		scaleToX = zx;
		scaleToY = zy;
		scaleFrames = frames;
		scaleCount = 0;
		if (frames <= 0) {
			zoomX = zx;
			zoomY = zy;
		}
	}

	public boolean isSliding() {
		return slideCount < slideFrames;
	}

	/**
	 * 停止所有变化，停在当前的值
	 */
	public void stopTrans() {
		fadeFrames = fadeCount = 0;
		slideFrames = slideCount = 0;
		scaleFrames = scaleCount = 0;
	}

	/**
	 * 播放动图：points 为 data 中每帧的"起,止"，frames 为每帧的显示帧数；bitmaps 为已解码的帧
	 */
	public void startGifShow(String[] points, int[] frames, byte[] data, Bitmap[] bitmaps) {
		disposeGif();
		gifPoints = points;
		gifFrames = frames;
		gifData = data;
		gifBitmaps = bitmaps;
		// In save-memory mode frames stay undecoded and each one is decoded when shown.
		if (gifBitmaps == null && points != null && !SaveMemoryMode) {
			gifBitmaps = new Bitmap[points.length];
			for (int i = 0; i < points.length; i++)
				gifBitmaps[i] = gifFrame(i);
		}
		gifIndex = 0;
		gifCount = 0;
		showGifFrame();
	}

	private int gifLength() {
		// Decoded frames take precedence over the point list.
		return gifBitmaps != null ? gifBitmaps.length : gifPoints != null ? gifPoints.length : 0;
	}

	private Bitmap gifFrame(int i) {
		String[] p = gifPoints[i].split(",");
		return XBitmap.BBitmap(XVal.ReadRes2(gifData, Integer.valueOf(p[0]), Integer.valueOf(p[1])));
	}

	private void showGifFrame() {
		if (gifLength() == 0)
			return;
		if (gifBitmaps != null) {
			changeOtherBitmap(gifBitmaps[gifIndex]);
		} else {
			Bitmap old = bitmap;
			changeOtherBitmap(gifFrame(gifIndex));
			if (old != null && old != bitmap)
				old.recycle();
		}
	}

	public void disposeGif() {
		if (gifBitmaps != null) {
			for (Bitmap b : gifBitmaps) {
				// The frame now shown is kept so the sprite still has something to draw.
				if (b != null && b != bitmap && !b.isRecycled())
					b.recycle();
			}
		}
		gifBitmaps = null;
		gifPoints = null;
		gifData = null;
	}

	/**
	 * 每帧推进渐变、移动、缩放与动图
	 */
	public void update(GL10 gl) {
		if (fadeCount < fadeFrames) {
			fadeCount++;
			// The steps are linear and end exactly on the target: fading 0 to 1 over 4 frames
			// gives 0.25, 0.5, 0.75, 1.
			opacity = fadeFrom + (fadeTarget - fadeFrom) * fadeCount / fadeFrames;
		}
		if (slideCount < slideFrames) {
			slideCount++;
			// Integer division truncates: moving from 0 to 10 over 3 frames gives 3, 6, 10.
			x = slideFromX + (slideToX - slideFromX) * slideCount / slideFrames;
			y = slideFromY + (slideToY - slideFromY) * slideCount / slideFrames;
		}
		if (scaleCount < scaleFrames) {
			scaleCount++;
			zoomX = scaleFromX + (scaleToX - scaleFromX) * scaleCount / scaleFrames;
			zoomY = scaleFromY + (scaleToY - scaleFromY) * scaleCount / scaleFrames;
		}
		if (gifPlay && gifLength() > 0 && gifFrames != null) {
			gifCount++;
			// A frame with no entry in gifFrames shows for one frame.
			if (gifCount >= (gifIndex < gifFrames.length ? gifFrames[gifIndex] : 1)) {
				gifCount = 0;
				if (gifIndex + 1 < gifLength()) {
					gifIndex++;
					showGifFrame();
				} else if (gifType == 0) {
					gifIndex = 0;
					showGifFrame();
				} else {
					// Play-once stops on the last frame and leaves it showing.
					gifPlay = false;
				}
			}
		}
	}

	public void stopPlay(int lastFps) {
		gifPlay = false;
	}

	/**
	 * 在游戏画面上所占的矩形（含视口的位置与偏移）
	 */
	public Rect GetRect() {
		int left = x, top = y;
		if (viewport != null) {
			left += viewport.x + viewport.ox;
			top += viewport.y + viewport.oy;
		}
		// The zoomed size is truncated.
		return new Rect(left, top, left + (int) (width * zoomX), top + (int) (height * zoomY));
	}

	/**
	 * 当前触点（游戏坐标）是否在精灵的范围内（不看是否可见）
	 */
	public boolean isSelected() {
		if (disposed)
			return false;
		// This maps raw view pixels to game pixels: with SceneDX 40 and SZoomF 0.5, TouchX 240
		// maps to 100.
		float tx = (XInput.TouchX - XVal.SceneDX) * XVal.SZoomF;
		float ty = (XInput.TouchY - XVal.SceneDY) * XVal.SZoomF;
		return GetRect().contains((int) tx, (int) ty);
	}

	/**
	 * 触点在精灵上，且精灵可见、该处像素不透明
	 */
	public boolean IsSelectWithOpacity() {
		if (opacity <= 0 || !isSelected() || bitmap == null || bitmap.isRecycled())
			return false;
		Rect r = GetRect();
		int px = (int) (((XInput.TouchX - XVal.SceneDX) * XVal.SZoomF - r.left) / zoomX);
		int py = (int) (((XInput.TouchY - XVal.SceneDY) * XVal.SZoomF - r.top) / zoomY);
		// Mirrored sprites are drawn flipped, so the column is read from the other side.
		if (mirror)
			px = width - 1 - px;
		// Truncation can put the point one pixel outside the bitmap.
		if (px < 0 || py < 0 || px >= bitmap.getWidth() || py >= bitmap.getHeight())
			return false;
		return Color.alpha(bitmap.getPixel(px, py)) > 0;
	}

	/**
	 * 只回收位图，精灵仍然存在
	 */
	public void disposeBitmap() {
		// This runs under the same lock drawAll holds, so no bitmap is recycled mid-draw.
		synchronized (all) {
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
	}

	/**
	 * 从精灵表中移除并回收位图；可以重复调用
	 */
	public void dispose() {
		synchronized (all) {
			all.remove(this);
		}
		// After dispose() the sprite is never hit, even if something still refers to it.
		disposed = true;
		disposeBitmap();
	}

	/**
	 * 新的游戏视图开始时清空精灵表和视口表
	 */
	public static void clearAll() {
		synchronized (all) {
			all.clear();
			XViewport.all.clear();
		}
	}

	/**
	 * 推进所有精灵和视口的变化，包括已不属于当前场景的
	 */
	public static void updateAll() {
		XSprite[] sprites;
		XViewport[] viewports;
		synchronized (all) {
			// The lists are copied under the lock and updated outside it, so an update may create
			// or dispose sprites without changing the list being walked.
			sprites = all.toArray(new XSprite[0]);
			viewports = XViewport.all.toArray(new XViewport[0]);
		}
		for (XSprite s : sprites)
			s.update(null);
		for (XViewport v : viewports)
			v.update();
	}

	/**
	 * 按层级（相同时按建立的先后）交替绘制顶层精灵与视口
	 */
	public static void drawAll(Canvas canvas) {
		List<Object> top = new ArrayList<Object>();
		List<XSprite> inViewports = new ArrayList<XSprite>();
		// 绘制时锁住精灵表，另一线程释放的位图不会在绘制中途被回收
		synchronized (all) {
			// Sprites in a viewport are drawn only through that viewport, at the viewport's place
			// among the top-level items.
			for (XSprite s : all) {
				if (s.viewport == null)
					top.add(s);
				else
					inViewports.add(s);
			}
			top.addAll(XViewport.all);
			Collections.sort(inViewports, new Comparator<XSprite>() {
				public int compare(XSprite a, XSprite b) {
					return a.z != b.z ? Integer.compare(a.z, b.z) : Long.compare(a.order, b.order);
				}
			});
			Collections.sort(top, new Comparator<Object>() {
				public int compare(Object a, Object b) {
					int za = a instanceof XSprite ? ((XSprite) a).z : ((XViewport) a).z;
					int zb = b instanceof XSprite ? ((XSprite) b).z : ((XViewport) b).z;
					long oa = a instanceof XSprite ? ((XSprite) a).order : ((XViewport) a).order;
					long ob = b instanceof XSprite ? ((XSprite) b).order : ((XViewport) b).order;
					return za != zb ? Integer.compare(za, zb) : Long.compare(oa, ob);
				}
			});
			for (Object o : top) {
				if (o instanceof XSprite)
					((XSprite) o).draw(canvas, 0, 0, 1);
				else
					((XViewport) o).draw(canvas, inViewports);
			}
		}
	}

	/**
	 * 以 (dx,dy) 为原点、alpha 为外层透明度绘制
	 */
	void draw(Canvas canvas, int dx, int dy, float alpha) {
		float a = opacity * alpha;
		if (!visible || a <= 0 || bitmap == null || bitmap.isRecycled())
			return;
		matrix.reset();
		// The image is flipped about its left edge, then shifted back by its width so it stays in
		// place before zooming.
		if (mirror) {
			matrix.postScale(-1, 1);
			matrix.postTranslate(bitmap.getWidth(), 0);
		}
		matrix.postScale(zoomX, zoomY);
		matrix.postTranslate(dx + x, dy + y);
		// Outer and own opacity multiply: 0.5 inside a 0.5 viewport draws with alpha 63. Anything
		// above 1 is capped.
		drawPaint.setAlpha((int) (Math.min(a, 1) * 255));
		canvas.drawBitmap(bitmap, matrix, drawPaint);
	}
}
