/*
 * Builds a choice made of picture buttons from a list of button indexes, then polls the buttons
 * each frame until one is picked. The picked button's position goes into choiceIndex, and the
 * choice is closed through the base class. When two-tap mode is on, the first tap only arms a
 * button, and a second tap on the same button confirms it.
 */
package game.canvas;

import android.graphics.Bitmap;

import meltera.rt.XBitmap;
import meltera.rt.XButton;

import game.data.DButton;
import game.data.DButtonIndex;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class CButtonChoice extends CChoiceBase{

	/**
	 * 建立选项按钮选项
	 * @param list
	 */
	@Override
	public void SetupChoice(DButtonIndex[] list) {
		if(list == null || list.length <= 0) return;
		int ii = 0;
		for(DButtonIndex bi:list)
		{
			// bi.index picks a button definition from the system data. A null entry is skipped
			// without using up an ii number, so button indexes stay contiguous.
			DButton db = XGameValue.data.System.Buttons[bi.index];
			if(db == null) continue;
			Bitmap cBitmap = OBitmap.LoadBitmap("Graphics/Button/" + db.image01);
			Bitmap sbitmap = OBitmap.LoadBitmap("Graphics/Button/" + db.image02);
			// A missing normal image falls back to a 20x20 bitmap from XBitmap.CBitmap, and a
			// missing pressed image reuses the normal one.
			if(cBitmap == null) cBitmap = XBitmap.CBitmap(20, 20);
			if(sbitmap == null) sbitmap = cBitmap;
			XButton b =  new XButton(cBitmap, sbitmap, "", null, false,true,XGameValue.data.System.textType, XGameValue.data.System.teShadowColor);
			b.index = ii;
			b.setX(bi.x);
			b.setY(bi.y);
			// Each later button sits 10 z units higher: the first at 5510, the third at 5530.
			b.setZ((ii)*10+5510);
			b.setVisible(true);
			b.setOpacity(1.0f);
			// Inserting at position 0 stores the buttons in reverse setup order, so Update checks
			// the highest-z button first.
			this.usedList.add(0,b);
			ii ++ ;
		}
		waiting = true;
	}
	@Override
	public void Update() {
		if (!waiting) return;
		for(XButton b : usedList)
		{
		 if(b == null) continue;
		 b.update();
		 if(b.isClick()) 
		 {
			 if(XGameValue.IsButtonTwice)
			 {
				 // isMoved marks the button armed by the first tap, and arming one button clears
				 // the mark on all the others.
				 if(b.isMoved == false)
				 {
					 b.isMoved = true;
					 for(XButton btmp : usedList)
						 if(btmp != b) btmp.isMoved = false;
				 }
				 else
				 {
					 //点击按钮音效
					 XGameValue.data.System.SEClick.Play();
					 choiceIndex = b.index;
					 CloseChoice();
					 // Returns at once because CloseChoice disposes and clears usedList, and
					 // continuing the loop would touch a cleared list.
					 return;
				 }
			 }
			 else
			 {
				//点击按钮音效
				 XGameValue.data.System.SEClick.Play();
				 choiceIndex = b.index;
				 CloseChoice();
				 return;
			 }
		 }
		}
	} 

}
