/*
 * Builds an on-screen list of choice buttons, one XButton per option, with centred label text,
 * stacked vertically, fading in, and each tagged with the index it reports. Three setup entry
 * points cover plain lists, lists with caller-supplied result indices, and per-button custom
 * layouts with an optional background image. Each setup stores its arguments and sets type, so
 * update can dispose everything through closeChoseByDS and replay the same setup, then restore the
 * countdown bar from its stored fields. Every button goes into usedList, which the close and
 * dispose paths walk to tear the buttons down; isLifeLine decides whether CloseChoice and Dispose
 * actually do so.
 */
package game.canvas;

import android.graphics.Bitmap;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XScrollbar;
import meltera.rt.XSprite;
import meltera.rt.XVal;
import meltera.rt.XViewport;

import game.data.DButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.box.data.DRemberValue;
import main.rbrs.OBitmap;
import main.rbrs.XGameValue;
import main.rbrs.XTOFont;

public class CTextChoice extends CChoiceBase {
	/**
	 * These m-prefixed fields keep the last setup arguments, so update can rebuild the same
	 * choice.
	 */
	boolean mComPos;
	String mBimgTx;
	String mBimgPath;
	boolean mIsBottomImg;
	List<String> mList2;
	List<Integer> mListIndex;
	List<String> mListSetting;
	String[] mList;
	int mX;
	int mY;
	int mXbase;
	int mYBase;
	XViewport mViewport;
	/**
	 * Stays -1 until a setup succeeds; 1, 2 or 3 then tells update which setup to replay.
	 */
	int type = -1;

	public CTextChoice() {
		super();
		mesMap1 = new HashMap<Integer, List<String>>();
		mesMap2 = new HashMap<Integer, List<String>>();
		textType=XGameValue.data.System.textType;
		teShadowColor=XGameValue.data.System.teShadowColor;

		// The message box's choice-button entry supplies the two images shared by every non-custom
		// button.
		DButton button = XGameValue.data.System.Buttons[XGameValue.data.System.MessageBox.ChoiceButtonIndex];
		if (button.image01.name != null && button.image01.name.length() > 0)
			bmp1 = OBitmap.LoadBitmap("Graphics/Button/" + button.image01.name);
		else {
			// An empty image name falls back to a blank 200x100 bitmap, so sizes below are never
			// taken from a missing name.
			bmp1 = XBitmap.CBitmap(200, 100);
		}
		if (button.image02.name != null && button.image02.name.length() > 0)
			bmp2 = OBitmap.LoadBitmap("Graphics/Button/" + button.image02.name);
		else {
			bmp2 = XBitmap.CBitmap(200, 100);
		}
		if (bmp1 != null) {
			// The gap between buttons is a quarter of the button height, e.g. 25 px for a 100 px
			// image; if loading returned null the gap stays 0.
			choiceSpace = bmp1.getHeight() / 4;
		} else {
			DRemberValue.gameDataLack=true;
		}

		timeBar = null;
	}

	@Override
	public void SetupChoice(String[] list, int x, int y,XViewport viewport) {
		if (list == null || list.length <= 0) {
			return;
		}
		type = 1;

		this.mList = list;
		this.mXbase=x;
		this.mYBase=y;
		this.mViewport=viewport;

		// For 3 options on 100 px buttons with a 25 px gap: 3*100 + 2*25 = 350 px.
		int totalH = bmp1.getHeight() * list.length + (list.length - 1)
				* choiceSpace;
		tHeight = totalH;

		int txtHei = XVal.GHeight;
		// When the first message window is showing, its height is excluded so the list is centred
		// in the space above it.
		if (XGameValue.canvas.message[0].IsShow())
			txtHei -= XGameValue.canvas.message[0].GetHeight();

		// With a 720 px screen, a 200 px message and totalH 350: (520 - 350) / 2 = 85, so buttons
		// sit at y 85, 210, 335.
		offsetY = (txtHei - totalH) / 2;

		int index = 0;
		for (int i = 0; i < list.length; i++) {
			List<String> msg = new ArrayList<String>();
			String txt = textChange(list[i]);
			s = new XButton(bmp1, bmp2, txt, viewport, false,false, textType, teShadowColor);

			String msgString = "";

			// Each character is kept as its own entry in msg; mesMap1 stores these per button
			// position.
			for (int k = 0; k < txt.length(); k++) {
				String so = txt.substring(k, k + 1);
				msgString += so;
				msg.add(so);
			}

			if (s.draw1 != null) {
				s.draw1.paint.setTextSize(XGameValue.CurFontSize);

				// Horizontal and vertical offsets centre the label in the button's draw surface at
				// the current font size.
				int a = (s.draw1.width - XTOFont.GetWidth(msgString,
						s.draw1.paint)) / 2;
				int b = (s.draw1.height - XTOFont.GetHeight(msgString,
						s.draw1.paint)) / 2;

				s.draw1.clearBitmap();
				s.draw1.drawText(
						msgString,
						a,
						b,
						XGameValue.data.System.FontTalkColor,
						XGameValue.CurFontSize,
						textType, teShadowColor);
				s.draw1.updateBitmap();
			}

			// Plain lists report their position in the list as the chosen index.
			s.index = index;
			if(x>=0)
			{
			    s.setX(x);
			}
			else
			{
				// A negative x centres the button and shifts it 20 px left.
				s.setX((XVal.GWidth - bmp1.getWidth()) / 2 - 20);
			}
			if(y>=0)
			{
				// A fixed y marks the list as a life line, which makes CloseChoice and Dispose
				// leave it in place.
				isLifeLine = true;
				s.setY(y+ (bmp1.getHeight() + choiceSpace) * index);
			}
			else
			{
				isLifeLine=false;
				s.setY(offsetY + (bmp1.getHeight() + choiceSpace) * index);
			}
			// Each later button is drawn 10 layers above the previous one, all above the 5000
			// background layer.
			s.setZ(5500 + index * 10);
			s.setVisible(true);


			if(y<0)
			{
			   // Only a centred list slides in; the second argument grows with i, so later buttons
			   // take longer.
			   s.setSlide((XVal.GWidth - bmp1.getWidth()) / 2,offsetY + (bmp1.getHeight() + choiceSpace) * index,i+10);
			}
			s.setOpacity(0);
			s.setFade(1,i+10);
			usedList.add(s);

			mesMap1.put(index, msg);
			index++;
		}
		waiting = true;
	}

	public void SetupChoiceEX(List<String> list,
			List<Integer> list2, int x, int y, int xBase, int yBase,XViewport viewport) {
		if (list == null || list.size() <= 0) {
			return;
		}
		type = 2;

		this.mList2 = list;
		this.mListIndex = list2;
		this.mX=x;
		this.mY=y;
		this.mXbase=xBase;
		this.mYBase=yBase;
		this.mViewport=viewport;

		int totalH = bmp1.getHeight() * list.size() + (list.size() - 1)
				* choiceSpace;
		tHeight = totalH;

		int txtHei = XVal.GHeight;
		if (XGameValue.canvas.message[0].IsShow())
			txtHei -= XGameValue.canvas.message[0].GetHeight();

		offsetY = (txtHei - totalH) / 2;
		int index = 0;

		int len = list.size();
		for (int i = 0; i < len; i++) {
			String txt = textChange(list.get(i));
			List<String> msg = new ArrayList<String>();
			String msgString = "";

			for (int k = 0; k < txt.length(); k++) {
				String so = txt.substring(k, k + 1);
				msgString += so;
				msg.add(so);
			}

			sEx = new XButton(bmp1, bmp2, txt, viewport, false,false, textType, teShadowColor);
			if (sEx.draw1 != null) {
				sEx.draw1.paint.setTextSize(XGameValue.CurFontSize);

				int a = (sEx.draw1.width - XTOFont.GetWidth(msgString,
						sEx.draw1.paint)) / 2;
				int b = (sEx.draw1.height - XTOFont.GetHeight(msgString,
						sEx.draw1.paint)) / 2;

				sEx.draw1.clearBitmap();
				sEx.draw1.drawText(
						msgString,
						a,
						b,
						XGameValue.data.System.FontTalkColor,
						XGameValue.CurFontSize,
						textType, teShadowColor);
				sEx.draw1.updateBitmap();
			}

			// The reported index comes from list2 rather than the position, so list2 must have at
			// least as many entries as list.
			sEx.index = list2.get(i);
			// An explicit xBase wins over x; otherwise x is used as given unless it asks for
			// centring.
			if(xBase>=0)
			{
				sEx.setX(xBase);
			}
			else
			{
				// -2001 means "centre the button"
				if (x == -2001) {
					sEx.setX((XVal.GWidth - bmp1.getWidth()) / 2);
				} else {
					sEx.setX(x);
				}
			}
			if(yBase>=0)
			{
				isLifeLine = true;
				sEx.setY(yBase+ (bmp1.getHeight() + choiceSpace) * index);
			}
			else
			{
				isLifeLine = false;
				if (y == -2001)
					sEx.setY(offsetY + (bmp1.getHeight() + choiceSpace) * index);
				else {
					sEx.setY(y + (bmp1.getHeight() + choiceSpace) * index);
				}
			}
			sEx.setZ(5500 + i * 10);
			sEx.setVisible(true);
			sEx.setOpacity(0);
			// Unlike SetupChoice, every button fades with the same fixed value of 10 and no slide
			// is set.
			sEx.setFade(1,10);
			usedList.add(sEx);
			mesMap2.put(index, msg);
			index++;
		}
		waiting = true;
	}

	/**
	 * Set from b_com; true routes each button through setCustomButton and its setting string.
	 */
	private boolean customPos;

	public void SetupChoiceEX2(List<String> list,
			List<Integer> list2, List<String> list3,
			int x, int y, boolean b_isbottom, String b_img, int b_x, int b_y,
			String b_instr, boolean b_com, int xBase, int yBase,XViewport viewport) {

		type = 3;

		this.mList2 = list;
		this.mListIndex = list2;
		this.mListSetting = list3;

		this.mIsBottomImg = b_isbottom;
		this.mBimgPath = b_img;
		this.mX = x;
		this.mY = y;
		this.mBimgTx = b_instr;
		this.mComPos = b_com;
		
		this.mXbase=xBase;
		this.mYBase=yBase;
		this.mViewport=viewport;
		
		// The background image is loaded before the list is checked, so it appears even when the
		// list is null or empty.
		this.isBottomImg = b_isbottom;
		if (isBottomImg) {
			// Any previous background sprite is disposed first so a rebuild does not leave a
			// second copy behind.
			if(backGSprite!=null)
			{
				backGSprite.dispose();
				backGSprite=null;
			}
			backGSprite=new XSprite(OBitmap.LoadBitmap("Graphics/UI/" + b_img),viewport);
			backG_x = b_x;
			backG_y = b_y;
			backGIn = b_instr;
			backGSprite.x=backG_x;
			backGSprite.y=backG_y;
			// Layer 5000 keeps the background below the buttons, which start at 5500.
			backGSprite.z=5000;
			backGSprite.visible=true;
			backGSprite.opacity=1;
		}

		customPos = b_com;
		if (!customPos) {
			if (list == null || list.size() <= 0) {
				return;
			}

			int totalH = bmp1.getHeight() * list.size() + (list.size() - 1)
					* choiceSpace;
			tHeight = totalH;

			int txtHei = XVal.GHeight;
			if (XGameValue.canvas.message[0].IsShow())
				txtHei -= XGameValue.canvas.message[0].GetHeight();

			offsetY = (txtHei - totalH) / 2;

			int index = 0;

			int len = list.size();
			for (int i = 0; i < len; i++) {
				List<String> msg=new ArrayList<String>();
				String txt = textChange(list.get(i));
				sEx = new XButton(bmp1, bmp2, txt, viewport, false,false, textType, teShadowColor);

				String msgString = "";

				for (int k = 0; k < txt.length(); k++) {
					String so = txt.substring(k, k + 1);
					msgString += so;
					msg.add(so);
				}

				if (sEx.draw1 != null) {
					sEx.draw1.paint.setTextSize(XGameValue.CurFontSize);

					int a = (sEx.draw1.width - XTOFont.GetWidth(msgString,
							sEx.draw1.paint)) / 2;
					int b = (sEx.draw1.height - XTOFont.GetHeight(msgString,
							sEx.draw1.paint)) / 2;

					sEx.draw1.clearBitmap();
					sEx.draw1
							.drawText(
									msgString,
									a,
									b,
									XGameValue.data.System.FontTalkColor,
									XGameValue.CurFontSize,
									textType, teShadowColor);
					sEx.draw1.updateBitmap();
				}

				sEx.index = list2.get(i);
				if(xBase>=0)
				{
					sEx.setX(xBase);
				}
				else
				{
					if (x == -2001) {
						sEx.setX((XVal.GWidth - bmp1.getWidth()) / 2);
					} else {
						sEx.setX(x);
					}
				}

				if(yBase>=0)
				{
					isLifeLine = true;
					sEx.setY(yBase+ (bmp1.getHeight() + choiceSpace) * index);
				}
				else
				{
					isLifeLine = false;
					if (y == -2001)
						sEx.setY(offsetY + (bmp1.getHeight() + choiceSpace) * index);
					else {
						sEx.setY(y + (bmp1.getHeight() + choiceSpace) * index);
					}
				}
				// This branch spaces button layers by 20 rather than 10.
				sEx.setZ(5500 + i * 20);
				sEx.setVisible(true);
				sEx.setOpacity(0);
				sEx.setFade(1,10);
				usedList.add(sEx);
				mesMap2.put(index, msg);
				index++;
			}

			waiting = true;
		} else {
			
			if (list == null || list.size() <= 0) {
				return;
			}

			int totalH = bmp1.getHeight() * list.size() + (list.size() - 1)
					* choiceSpace;
			tHeight = totalH;

			int len = list.size();
			for (int i = 0; i < len; i++) {
				// The raw text is passed on; setCustomButton runs textChange itself.
				String txt = list.get(i);
				
				setCustomButton(list3.get(i), i, txt, list2, yBase, viewport);
			}
			
			waiting = true;
		}
	}

	// setting format: "buttonIndex,x,y,centerFlag[,textX,textY]"
	private void setCustomButton(String b_Se, int i, String txt, List<Integer> b_type, int yBase, XViewport viewport) 
	{
		// Each custom button loads its own image pair from the button table entry named by the
		// first setting field.
		String txt2=textChange(txt);
		
		
		String[] setS=b_Se.split(",");
		int imgIndex=Integer.valueOf(setS[0]);
		Bitmap b1=OBitmap.LoadBitmap("Graphics/Button/" + XGameValue.data.System.Buttons[imgIndex].image01.name);
		Bitmap b2=OBitmap.LoadBitmap("Graphics/Button/" + XGameValue.data.System.Buttons[imgIndex].image02.name);
		// The second and third fields are used as the button's screen x and y, not as text
		// offsets.
		int text_x=Integer.valueOf(setS[1]);
		int text_y=Integer.valueOf(setS[2]);
		// When the centre flag is not "1", fields 4 and 5 must exist; they are passed to the
		// XButton constructor as text offsets.
		boolean textCenter=setS[3].equals("1");
		List<String> msg=new ArrayList<String>();
		if(textCenter)
		{
			sEx=new XButton(b1, b2, txt2, viewport, false,false,textType, teShadowColor);
		}
		else
		{
			sEx=new XButton(b1, b2, txt2, viewport, false,false,textType, teShadowColor,Integer.valueOf(setS[4]),Integer.valueOf(setS[5]),false);
		}
		
		String msgString = "";

		for (int k = 0; k < txt2.length(); k++) {
			String so = txt2.substring(k, k + 1);
			msgString += so;
			msg.add(so);
		}

		if (sEx.draw1 != null) {
			sEx.draw1.clearBitmap();
			sEx.draw1.paint.setTextSize(XGameValue.CurFontSize);

			int a = (sEx.draw1.width - XTOFont.GetWidth(msgString,sEx.draw1.paint)) / 2;
			int b = (sEx.draw1.height - XTOFont.GetHeight(msgString,sEx.draw1.paint)) / 2;

			// The centred label is nudged 5 px left of true centre.
			a = a - 5;
			
			sEx.draw1.drawText(msgString, a, b,XGameValue.data.System.FontTalkColor,XGameValue.CurFontSize,textType, teShadowColor);
			sEx.draw1.updateBitmap();
		}

		sEx.index = b_type.get(i);
		sEx.setX(text_x);
		if(yBase>=0)
		{
			isLifeLine = true;
			// With a fixed yBase, rows are spaced by the shared bmp1 height plus one gap, ignoring
			// the custom image's height and the y field.
			sEx.setY(bmp1.getHeight()*i+yBase+choiceSpace);
		}
		else
		{
			isLifeLine = false;
			sEx.setY(text_y);
		}
		sEx.setZ(5500 + i * 10);
		sEx.setVisible(true);
		sEx.setOpacity(0);
		sEx.setFade(1,10);
		usedList.add(sEx);
		mesMap2.put(i, msg);
	}

	/**
	 * Total stack height from the last non-empty setup, excluding the custom-layout y values.
	 */
	public int tHeight;
	private String backGIn;

	private int backG_x;
	private int backG_y;

	// Expands the control characters produced by CMessage.TextAnalysis
	private String textChange(String inse) {
		// Characters are copied to end one at a time; recognised control characters are replaced
		// by expanded text.
		String end = "";
		// Forward slashes become backslashes before the text is handed to CMessage.TextAnalysis.
		inse=inse.replaceAll("/", "\\\\");
		String s = CMessage.TextAnalysis(inse);


		while (s.length() > 0) {
			String smin = s.substring(0, 1);
			s = s.substring(1, s.length());
			char c = smin.toCharArray()[0];

			// This control character becomes the two-character marker "|n".
			if (c == 0x00C8) {
				end += "|n";
			} else if (c == 0x00CA) {
				String[] sr;
				// The bracketed three-number group after the control character is cut off s; its
				// captured text is appended as is.
				sr = CMessage.TextToTemp(s, "[", "]",
						"\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]");
				s = sr[1];
				end += sr[0];
			} else if (c == 0x00D0) {
				String[] sr;
				sr = CMessage.TextToTemp(s, "[", "]",
						"\\[([0-9| ]+)]");
				s = sr[1];
				// The bracketed number is 1-based, so [1] reads variable 0; a non-numeric capture
				// makes Integer.valueOf throw.
				int i = Integer.valueOf(sr[0]);

				end += XGameValue.system.vars.GetVar(i - 1);
			} else if (c == 0x00D1) {
				String[] sr;
				sr = CMessage.TextToTemp(s, "[", "]",
						"\\[([0-9| ]+)]");
				s = sr[1];
				int i = Integer.valueOf(sr[0]);
				end += XGameValue.system.varsEx.GetVar(i-1);
			} else if (c == 0x00D2) {
				String[] sr;
				sr = CMessage.TextToTemp(s, "[", "]",
						"\\[([0-9| ]+)]");
				s = sr[1];
				int i = Integer.valueOf(sr[0]);
				// The string entry goes through CMessage.MadeString before being appended.
				end += CMessage.MadeString(XGameValue.system.string.GetString(i-1),0,210);
			} else
				end += smin;
		}


		return end;
	}

	public void update(boolean tUp) {
		// While the choice is unfinished and buttons exist, every call disposes and recreates all
		// buttons from the stored setup arguments.
		if (!IsFinish()) {
			// haveTime is captured first because closeChoseByDS clears it when disposing the bar.
			boolean haveTimeBar = false;
			if (haveTime) {
				haveTimeBar = true;
			}
			// mesMap1 and s are only non-null for type 1 after SetupChoice has built a button,
			// which keeps this branch to plain lists.
			if (mesMap1 != null && s != null && usedList.size() > 0&&type == 1) {
				closeChoseByDS();

				this.SetupChoice(mList, mXbase, mYBase, mViewport);

				if(haveTimeBar)
				{
					// The rebuilt bar uses the last timeNow stored by UpdateTimeBar, so the
					// countdown resumes where it was.
					SetupTimeBar(timeImage1, timeImage2, timeNow, timeMax,  timeX, timeY);
				}
			} else if (mesMap2 != null && sEx != null && usedList.size() > 0) {
				if(type==2)
				{
					closeChoseByDS();
					this.SetupChoiceEX(mList2, mListIndex, mX, mY,mXbase, mYBase, mViewport);
					
					if(haveTimeBar)
					{
						SetupTimeBar(timeImage1, timeImage2, timeNow, timeMax,  timeX, timeY);
					}
				}
				else if(type==3)
				{
					closeChoseByDS();
					// The stored background position is passed back in, keeping the image where
					// the first setup put it.
					this.SetupChoiceEX2(mList2, mListIndex, mListSetting, mX, mY, mIsBottomImg, mBimgPath, backG_x, backG_y, mBimgTx, mComPos, mXbase, mYBase, mViewport);
					
					if(haveTimeBar)
					{
						SetupTimeBar(timeImage1, timeImage2, timeNow, timeMax,  timeX, timeY);
					}
				}
			}
		}
	}
	
	
	/**
	 * Unlike CloseChoice, this also clears haveTime, so a rebuild can tell whether to restore the
	 * bar.
	 */
	public void closeChoseByDS() {
		try {
			waiting = false;
			// Buttons placed at a fixed y go too, since the rebuild places them again.
				for(XButton button:usedList)
				{
					// Hidden first, then disposeMin releases each button before the list is
					// cleared.
					button.setVisible(false);
					button.disposeMin();
				}


				if (timeBar != null) {
					timeBar.dispose();
					haveTime = false;
				}
				
				try {
					// Guarded separately so a failing sprite dispose still lets usedList be
					// cleared.
					if(backGSprite!=null)
					{
						backGSprite.dispose();
						backGSprite=null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				usedList.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void CloseChoice() {
		try {
			waiting = false;
			// Life-line lists are left on screen; only the waiting flag is dropped.
			if(!isLifeLine)
			{
				for(XButton button:usedList)
				{
					button.setVisible(false);
					button.disposeMin();
				}

				if (timeBar != null) {
					timeBar.dispose();
				}
				
				try {
					if(backGSprite!=null)
					{
						backGSprite.dispose();
						backGSprite=null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				usedList.clear();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void Dispose() {
		super.Dispose();
		// Bitmaps, bar and background are only released for non-life-line lists; recycled bitmaps
		// are skipped.
		if(!isLifeLine)
		{
		   if (bmp1 != null && !bmp1.isRecycled()) {
			bmp1.recycle();
			bmp1 = null;
		}
		if (bmp2 != null && !bmp2.isRecycled()) {
			bmp2.recycle();
			bmp2 = null;
		}

		if (timeBar != null) {
			timeBar.dispose();
			haveTime = false;
		}
		
		try {
			if(backGSprite!=null)
			{
				backGSprite.dispose();
				backGSprite=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}

	/**
	 * Shared normal and second images for all non-custom buttons, loaded once in the constructor.
	 */
	private Bitmap bmp1;

	private Bitmap bmp2;

	/**
	 * The most recent button built by SetupChoice; update checks it to know a plain list exists.
	 */
	public XButton s;

	/**
	 * The most recent button built by either extended setup, checked in update the same way.
	 */
	public XButton sEx;

	private int textType;

	private XColor teShadowColor;
	
	/**
	 * Vertical gap between buttons, a quarter of the normal image's height.
	 */
	private int choiceSpace;
	/**
	 * Top y of a centred list, recomputed by each setup.
	 */
	public int offsetY;
	private boolean isBottomImg;
	private XSprite backGSprite;

	/**
	 * Last time-bar arguments, kept so update can recreate the bar after a rebuild.
	 */
	String timeImage1;
	String timeImage2;
	int timeNow;
	int timeMax;
	int timeX;
	int timeY;
	/**
	 * True between SetupTimeBar and a close that disposes the bar; update reads it before the
	 * rebuild clears it.
	 */
	boolean haveTime;

	public XScrollbar timeBar;

	public void SetupTimeBar(String image1, String image2, int timeNow, int Max,
			int x, int y) {
		this.timeImage1 = image1;
		this.timeImage2 = image2;
		this.timeNow = timeNow;
		this.timeMax = Max;
		this.timeX = x;
		this.timeY = y;
		this.haveTime = true;

		// All slashes are removed from the image names before they are looked up under
		// Graphics/Other.
		String s = image1.replaceAll("/", "");
		String s1 = image2.replaceAll("/", "");
		timeBar = new XScrollbar(OBitmap.LoadBitmap("Graphics/Other/"+ s),
                OBitmap.LoadBitmap("Graphics/Other/"+ s1), timeNow,
				Max);
		timeBar.setX(x);
		timeBar.setY(y);
		// The bar shares layer 5500 with the first button.
		timeBar.setZ(5500);
	}

	public void UpdateTimeBar(int timeMax, int timeNow) {
		// timeNow is stored even when no bar exists, so a later rebuild starts from it; timeMax is
		// not stored.
		this.timeNow = timeNow;
		if (timeBar != null) {
			try {
				timeBar.setValue(timeNow, timeMax);
				timeBar.reDrawBar();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void CloseTimeBar() {
		try {
			if (timeBar != null) {
				timeBar.dispose();
				timeBar.SetVisible(false);
				// Clearing haveTime stops update from recreating the bar on the next rebuild.
				haveTime = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
