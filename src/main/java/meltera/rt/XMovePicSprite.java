/*
 * Sprite that plays an animated picture made of a background bitmap plus layers (Dparts) of timed
 * frames (DCell). On each update while visible, it walks every part and advances that part's frame
 * counters. It gathers the background and at most one frame per part into a list. Only when some
 * frame changed does it merge them into the sprite's own bitmap. The constructors and setBitmap
 * replace the animation data, and the dispose methods release it, either together with the sprite
 * bitmap or on its own.
 */
package meltera.rt;

import android.graphics.Bitmap;

import weldavan.game.data.DMovePic;
import weldavan.game.data.Dparts;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class XMovePicSprite extends XSprite
{
	boolean isNeedChange = false;
	/**
	 * 运动图片信息
	 */
	public DMovePic movePicData;
	
	List<Bitmap> bitmaps;
	
	private void updateMovePic()
	{
		if(movePicData.parts == null) return;
   	 	int len = movePicData.parts.size();
   	 	bitmaps = new ArrayList<Bitmap>();
   	 	bitmaps.add(movePicData.getBackGBitmap(this.SaveMemoryMode));
   	 	isNeedChange = false;
   	 	for(int i=0;i<len;i++)
   	 	{ 
   	 		// Parts that are not animating show their first action: any type other than 0, 1 or 2;
   	 		// a type-0 part that has played through once; and a type-2 part that was stopped and
   	 		// has outlived shouldLastFps. Type-1 parts always animate.
   	 		if(movePicData.parts.get(i).type != 1 && (movePicData.parts.get(i).type != 0 || movePicData.parts.get(i).playOnce) && (movePicData.parts.get(i).type != 2 || (!movePicData.parts.get(i).gifPlay && movePicData.parts.get(i).lastFps > movePicData.parts.get(i).shouldLastFps)))
   	 			{
   	 				bitmaps.add(movePicData.parts.get(i).actions.get(0).getBitmap(movePicData.bitmapSrc, this.SaveMemoryMode));
   	 				// The frame added is always action 0, so a part whose index is not 0 flags a
   	 				// repaint.
   	 				if(movePicData.parts.get(i).index != 0) isNeedChange = true;
   	 				continue;
   	 			}
   	 		// readIndex is the action whose index and playFps match this part's current index and
   	 		// tick count, meaning that frame starts now. A value of -1 means no frame starts this
   	 		// tick.
   	 		int readIndex = isNeedChange(movePicData.parts.get(i));
   	 		if(readIndex >= 0)
   	 		{ 
   	 			movePicData.parts.get(i).totalfps = 0;
   	 			// Advancing index restarts the tick count. With two actions, index 1 becomes 2,
   	 			// wraps to 0 and sets playOnce, which freezes a type-0 part from the next tick.
   	 			movePicData.parts.get(i).index ++;
	   	 		if(movePicData.parts.get(i).index >= movePicData.parts.get(i).actions.size())
   	 		    {
	   	 			movePicData.parts.get(i).index = 0;
	   	 			if(!movePicData.parts.get(i).playOnce)
   	 				  movePicData.parts.get(i).playOnce = true;
   	 			}
	   	 		bitmaps.add(movePicData.parts.get(i).actions.get(readIndex).getBitmap(movePicData.bitmapSrc, this.SaveMemoryMode));
	   	 		isNeedChange = true;
   	 		 }
	   	    else 
	   	    {
	   	      
	   	      int ii = movePicData.parts.get(i).index;
   	 		  // Between frame starts, the part keeps showing the action at list position index. An
   	 		  // index past the list adds nothing.
   	 		  if(ii >= 0 && ii< movePicData.parts.get(i).actions.size()){ 
	   	 		bitmaps.add(movePicData.parts.get(i).actions.get(ii).getBitmap(movePicData.bitmapSrc, this.SaveMemoryMode));
	   	 		if(movePicData.parts.get(i).totalfps == 0)
	   	 	      isNeedChange = true;
   	 		  }
	   	 		movePicData.parts.get(i).totalfps ++;
	   	    }
   	 		if(movePicData.parts.get(i).type == 2 && !movePicData.parts.get(i).gifPlay)
   	 		{
   	 			// lastFps counts ticks since a type-2 part was stopped. Once it passes
   	 			// shouldLastFps, the test above freezes the part.
   	 			movePicData.parts.get(i).lastFps ++;
   	 		}
   	 	}
   	 	changeBitmap(bitmaps, isNeedChange);
   	 	// In memory-saving mode every bitmap was decoded for this tick alone.
   	 	if (this.SaveMemoryMode)
   	 		for (Bitmap b : bitmaps)
   	 			if (b != null) b.recycle();
   	 	bitmaps.clear();
    }
	
	private void changeBitmap(List<Bitmap> bitmap, boolean isChange)
	{
		// Merging happens only when some part changed, so an unchanged picture skips the merge and
		// bitmap update.
		if(isChange)
		{
   	    Bitmap bb = getBitmap();
		XBitmap.mergeBitmap(bb, bitmap);
		this.updateBitmap();
		}
	}
	/**
	 * 是否需要变化
	 * @return index
	 */
	private int isNeedChange(Dparts p)
	{
	   int res = -1;
	   int size = p.actions.size();
	   int curFps = p.totalfps;
	   int index = p.index;
	   // The loop never breaks, so when several actions match, the last one wins. For example,
	   // with actions at index 0 and 1 with playFps 0 and 5, a part at index 1 with totalfps 5
	   // returns 1.
	   for(int j=0;j<size;j++)
			{
		   	if(index == p.actions.get(j).index && curFps == p.actions.get(j).playFps)
		   			{
		   					res =  j;
		   			}
		   	}
   	 return res;
	}
	
	public XMovePicSprite(Bitmap bitmap)
	{
		// The sprite draws into a new bitmap of the source's size, while the source itself becomes
		// the animation background.
		super(XBitmap.CBitmap(bitmap.getWidth(), bitmap.getHeight()));
		movePicData = new DMovePic(bitmap);
	}
	
	public XMovePicSprite(Bitmap bitmap, XViewport viewport)
	{
		super(XBitmap.CBitmap(bitmap.getWidth(), bitmap.getHeight()), viewport);
		movePicData = new DMovePic(bitmap);
	}
	
	@Override
	public XSprite setBitmap(Bitmap bitmap)
	{
		if(movePicData != null)
		{
			movePicData.dispose();
			movePicData = null;
		}
		movePicData = new DMovePic(bitmap);
		// The sprite keeps a mutable copy, separate from the original that DMovePic holds as its
		// background and recycles on dispose.
		Bitmap bb = bitmap.copy(bitmap.getConfig(), true);
		return super.setBitmap(bb);
	}
	
	/**
	 * 只对背景部分赋予图片,用于处理动图数据后的背景更新
	 * @param bb
	 */
	public void setBitMapOnly(Bitmap bb)
	{
		super.setBitmap(bb);
	}
	
	
	@Override
	public void update(GL10 gl)
	{
		super.update(gl);
		if(movePicData != null && visible)
		{
			updateMovePic();
		}
	}
	@Override
	public void dispose()
	{
		super.dispose();
		if(movePicData != null)
		{
			movePicData.dispose();
			movePicData = null;
		}
	}
	
	@Override
	public void disposeBitmap()
	{
		super.disposeBitmap();
		if(movePicData != null)
		{
			movePicData.dispose();
			movePicData = null;
		}
	}
	
	public void disposeBitmapOnlyMovePic()
	{
		// Releases only the animation data and does not touch the sprite bitmap.
		if(movePicData != null)
		{
			movePicData.dispose();
			movePicData = null;
		}
	}
	@Override
	public void stopPlay(int lastFps)
	{
	}
}
