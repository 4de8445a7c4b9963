/*
 * Records a touch point's start and current positions plus an integer state set by callers.
 * hasMoved reports whether the point has drifted more than 15 pixels.
 */
package meltera.rt;

public class XTouchObj {
	
	private float originalX;
	private float originalY;
	private int state = 0;
	/**
	 * 当前坐标
	 */
	private float curX;
	private float curY;
	
	public void setState(int value) {
		state = value;
	}
	public int getState() {
		return state;
	}
	public void setOriginalPos(float x,float y) {
		originalX = x;
		originalY = y;
	}
	public float getOriginalX() {
		return originalX;
	}
	public float getOriginalY() {
		return originalY;
	}
	public void setCurrentPos(float x,float y) {
		curX = x;
		curY = y;
	}
	public float getCurrentX() {
		return curX;
	}
	public float getCurrentY() {
		return curY;
	}
	/**
	 * 是否已经超过15像素移动
	 */
	public boolean hasMoved() {
		float dvalX = curX - originalX;
		float dvalY = curY - originalY;
		// Comparing squared distance with 15 squared avoids a square root. A move of 9 by 12 gives
		// exactly 225 and does not count.
		return (dvalX*dvalX) + (dvalY*dvalY) > 225;
	}	
}
