/*
 * A scene with four sprite fields that nothing assigns; Init, update and dispose have empty
 * bodies, so it shows and handles nothing.
 */
package game.scene.newAlone;

import meltera.rt.XSprite;

import weldavan.game.scene.SBase;

public class DownApp extends SBase {
	
	
	XSprite titleBackSprite;
	XSprite backSprite;
	XSprite lineUpSprite;
	XSprite lineDownSprite;
	@Override
	public void Init() {
	}

	@Override
	public void update() {
	}

	@Override
	public void dispose() {
		
	}

}
