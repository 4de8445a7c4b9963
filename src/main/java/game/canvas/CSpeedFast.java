/*
 * Shows a touch-following speed-up indicator while a touch is held in the game scene. The
 * constructor loads nine frame images, packs their encoded bytes into one array with a start,end
 * range per frame, sets up a repeating sprite scaled to a cell-sized square, then recycles the
 * source bitmaps. update, run each frame, counts how long the touch is held, starts the animation
 * at the half-period mark, keeps the sprite above the finger, and hides it on release.
 * Constructing it also sets XVal.FastTimes to 2.
 */
package game.canvas;

import android.graphics.Bitmap;

import meltera.rt.XBitmap;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.scene.XSGame;

import main.rbrs.OBitmap;

public class CSpeedFast extends SBase{
	private Bitmap[] bitmaps;//加速标示图片
	public XSprite speedFastPro;//动画标示
	private String[] points;
	private byte[] data;
	private int[] frames;
	private int width,height;//加速图标大小
	private int downTime=0;//按下时间计数
	private float cell=200;//图标大小
	public CSpeedFast() {
		bitmaps=new Bitmap[9];
		int len=0;
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i] = XBitmap.ABitmap("system/speedfast/fast"+i+".png");
			byte[] dcell = OBitmap.BitmapToBytes(bitmaps[i]);
			len+=dcell.length;
		}
		points=new String[bitmaps.length];
		data=new byte[len];
		int start=0;
		for (int i = 0; i < bitmaps.length; i++) {
			byte[] dcell=OBitmap.BitmapToBytes(bitmaps[i]);
			System.arraycopy(dcell, 0, data, start, dcell.length);
			// Ranges are cumulative: frames of 1200 and 900 bytes give "0,1200" and "1200,2100".
			points[i]=start+","+(start+dcell.length);
			start+=dcell.length;
		}
		frames=new int[10];
		for (int i = 0; i < frames.length; i++) {
			if (i==0) {
				frames[i]=0;
			}else {
				frames[i]=3;
			}
		}
		
		XVal.FastTimes=2;
		
		speedFastPro=new XSprite(XBitmap.CBitmap(1, 1));
		speedFastPro.SaveMemoryMode=false;
		// Started with no data, so no frames show until update passes points and data.
		speedFastPro.startGifShow(null, frames, null,null);
		speedFastPro.gifPlay=true;
		speedFastPro.gifType=0;//重复动画
		speedFastPro.isReZoom=true;//自适应大小
		speedFastPro.x=-500;
		speedFastPro.y=-500;
		speedFastPro.z=9000;
		speedFastPro.opacity=1;
		speedFastPro.visible=true;
		
		//加速框大小
		width=bitmaps[0].getWidth();
		height=bitmaps[0].getHeight();
		// Scale so one frame fills cell pixels: a 100-pixel-wide frame gives zx 2.
		float zx=cell/(width*1f);
		float zy=cell/(height*1f);
		speedFastPro.scaleTo(zx, zy, 10);
		
		// Safe to recycle here only because the frames now live as bytes in data.
		for (Bitmap b : bitmaps) {
			if (b!=null&&!b.isRecycled()) {
				b.recycle();
			}
		}
	}

	@Override
	public void Init() {
	
	}

	@Override
	public void update() {
		if (XInput.OnTouchDown&&!XInput.OnTouchLong&&XVal.scene instanceof XSGame) {//长按加速
			// With FPS 60 and FastTimes 2 the animation starts at downTime 60; the counter rises
			// to 121 then resets to 0.
			if (downTime==XVal.FPS*XVal.FastTimes*0.5) {
				speedFastPro.opacity=1;
				speedFastPro.startGifShow(points, frames, data, null);
				speedFastPro.gifPlay=true;
				speedFastPro.gifType=0;//重复动画
				speedFastPro.visible = true;
			}
			
			// Touch coordinates are mapped into scene space with SZoomF and the scene offset, then
			// shifted by half a cell left and 0.65 cell up, e.g. 100 and 130 pixels for cell 200.
			int x = (int) ((int) (XInput.TouchX * XVal.SZoomF - XVal.SceneDX * XVal.SZoomF)-cell*0.5);
			int y = (int) ((int) (XInput.TouchY * XVal.SZoomF - XVal.SceneDY * XVal.SZoomF)-cell*0.65);
			speedFastPro.x=x;
			speedFastPro.y=y;
			if (downTime<=XVal.FPS*XVal.FastTimes) {
				downTime++;
			}else {
				downTime=0;
			}
		}else if (XInput.OnTouchLong&&XVal.scene instanceof XSGame&&XInput.OnTouchDown) {//按住不动加速
			int x = (int) ((int) (XInput.TouchX * XVal.SZoomF - XVal.SceneDX * XVal.SZoomF)-cell*0.5);
			int y = (int) ((int) (XInput.TouchY * XVal.SZoomF - XVal.SceneDY * XVal.SZoomF)-cell*0.65);
			speedFastPro.x=x;
			speedFastPro.y=y;
			// A long press only moves the sprite and resets the counter; it never starts the
			// animation itself.
			downTime=0;
		}else {
			if (speedFastPro.visible) {
				speedFastPro.visible=false;
				speedFastPro.opacity=0;
			}
			
			downTime=0;
		}
	}

	@Override
	public void dispose() {
		if (speedFastPro!=null) {
			// Gif frames are released before the sprite itself.
			speedFastPro.disposeGif();
			speedFastPro.dispose();
		}
	}
}
