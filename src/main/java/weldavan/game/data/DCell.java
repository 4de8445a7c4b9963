/*
 * One frame of an animated part: its id, its start tick, a stored bitmap, and the byte range used
 * to decode the frame afresh in memory-saving mode.
 */
package weldavan.game.data;

import android.graphics.Bitmap;

import meltera.rt.XBitmap;
import meltera.rt.XVal;

public class DCell {
	/**
	 * 本小块的id号
	 */
	 public int index;
	 public int startPos;
	 public int endPos;
	 /**
	  * 每个run_c中播放本动作的帧数,就是每个小帧的播放时间
	  */
	 public int playFps;
	 
	 private Bitmap partBitmap;
	 
	 public DCell(int index, Bitmap partBitmap, int playFps)
	 {
		this.index = index;
		this.partBitmap = partBitmap;
		this.playFps = playFps;
	 }
	 
	 public void dispose()
	 {
		if(partBitmap != null && !partBitmap.isRecycled())
		{
			partBitmap.recycle();
			partBitmap = null;
		}
	 }
	 /**
	  * 从数组里面读取图片
	  */
	 public Bitmap getBitmap(byte[] value, boolean b)
	 {
		 // True decodes a new bitmap on every call, while false returns the same stored bitmap
		 // each time.
		 if(b)
		 {
		  return XBitmap.BBitmap(XVal.ReadRes2(value, startPos, endPos));
		 }
		 return partBitmap;
	 }
}
