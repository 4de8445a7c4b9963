/*
 * Animated picture data: a background bitmap, a list of Dparts layers, and the byte source and
 * range used to decode the background on demand in memory-saving mode. startNamePlay and stopPlay
 * start or stop the type-2 parts, matching them by moveName. dispose recycles the background and
 * every part's frames.
 */
package weldavan.game.data;

import android.graphics.Bitmap;
import android.text.TextUtils;

import meltera.rt.XBitmap;
import meltera.rt.XVal;

import java.util.ArrayList;
import java.util.List;

/**
 * 可播放动图的结构
 */
public class DMovePic {
  /**
   * 结构数据所携带的标签
   *
   */
  
	public Object tagData;
   /**
	* 结构名称
   */
   public String path;
   public String moveName;
   /**
    * 播放帧数
    */
   public int fps=0;
   
   /**
    * 动图块数组
    */
   public List<Dparts> parts;
   private Bitmap backBitmap;
   
   public boolean saveMemMode;
   public byte[] bitmapSrc;
   public int startPos,endPos;
   
   public  DMovePic(Bitmap backBitmap)
   {
       this.backBitmap = backBitmap;
   	   parts = new ArrayList<Dparts>();
   }
   
   
   public void dispose()
   {
   	if(backBitmap != null && !backBitmap.isRecycled()){
   		backBitmap.recycle();
   		backBitmap = null;
   	  }
   	if(parts != null) for(Dparts p : parts) p.dispose();
   
   	this.saveMemMode = false;
   }
   
   public void stopPlay(String name, int lastFps)
   {
   	for(Dparts p : parts)
   	{
   		// An empty moveName matches any name, so an unnamed picture obeys every stop call.
   		if(p.type == 2 && (name.equals(moveName) || TextUtils.isEmpty(moveName)))
           {
           	p.stopPlay(lastFps);
           }
   		}
   	}
   
   public void startNamePlay(String name)
   {
      for(Dparts p : parts)
      {
        // Skips parts that are not type 2 and, when moveName is set, any call whose name differs
        // from it.
        if(p.type != 2 || (!TextUtils.isEmpty(moveName) && !moveName.equals(name))) 
           continue;
        p.startNamePlay();
       }
   }
   
   
   public Bitmap getBackGBitmap(boolean b)
   {
	   if(b)
	   {
		  return XBitmap.BBitmap(XVal.ReadRes2(this.bitmapSrc, this.startPos, this.endPos));
		   
	   }
	 return this.backBitmap;
   }
}
