/*
 * One animation layer: its DCell frames, the current frame index and tick count, and for type-2
 * parts a gifPlay flag and a lastFps counter that XMovePicSprite compares with shouldLastFps after
 * playback stops.
 */
package weldavan.game.data;

import java.util.ArrayList;
import java.util.List;

public class Dparts {

	public List<DCell> actions;
	public int index;
	public int totalfps;
	public int type = -1;
	public boolean  playOnce; 
    public int lastFps;
    
    public int shouldLastFps;
    public boolean gifPlay=false;
    public Dparts(int index,int type,int fps)
	{
		this.index = index;
		this.totalfps = 0;
		this.type = type;
		this.playOnce = false;
		if(type == 2) 
		{
			lastFps = 0;
			gifPlay =true;
		}
		this.shouldLastFps = fps;
		actions = new ArrayList<DCell>();
	}
	
	public void dispose()
	{
		if(actions != null)
			for(DCell p : actions) p.dispose();
	}
	
	public void stopPlay(int lastFps)
	{
		if(type == 2 && gifPlay)
		{
			gifPlay = false;
			// After a stop, the part keeps animating until lastFps exceeds this value. With 3, it
			// runs 4 more ticks and then freezes on its first action.
			shouldLastFps = lastFps;
		}
	}
	
	public void startNamePlay()
	{
		if(!gifPlay)
		{
			gifPlay =true;
			// Resetting lastFps lets the next stop count its ticks from zero.
			lastFps = 0;
		}
	}
}
