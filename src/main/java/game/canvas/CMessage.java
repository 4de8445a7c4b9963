/*
 * Drives one dialogue box: it places the window, name plate and face from an argument array, turns
 * escape sequences in the message into control characters (200 to 212), and draws the text a few
 * characters per frame onto a tall canvas sprite inside a viewport. Talk stores the text in
 * MessageText, and UpdateMessage's closing Refresh moves it into ShowingText. Each later update
 * call then consumes ShowingText one character at a time, handling waits, colour, speed, variable
 * substitution, pauses and auto-wrap. Besides normal boxes it also handles a sliding subtitle mode
 * and a mode that hands text to the canvas's cLifeLine list. Settings, variables and fonts all
 * come from the shared XGameValue state.
 */
package game.canvas;

import android.text.TextUtils;
import android.util.Log;

import meltera.rt.XBitmap;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;
import meltera.rt.XViewport;

import game.data.DMessageBox;
import game.data.DTextAdvance;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;
import main.rbrs.XTOFont;

public class CMessage
{
	/**
	 * Copy of the last Talk arguments; by use, 0 is the name, 1 the name colour, 2 the message, 3
	 * the face file, 4 the face side, 5 the position, 7 the window flag, 16 the advance settings
	 * and 17 the subtitle spec.
	 */
	public String[] Args;
	private int AutoWaitCount;
	private boolean AutoNewLine;
	private DMessageBox data;
	private int DrawHeight, LineHeight;
	private int DrawSpeed, DrawWait;
	private int DrawX, DrawY, TDrawY;
	private boolean TempNamewV, TempNamedV, TempBackV, TempDrawV, TempFaceV, TempFacebV;
	private float FontZoom;
	private int FaceOfsX;
	public int index;
	public int textType;
	public XColor teShadowColor;
	private boolean MessageShowing, FastShowText;

	/**
	 * Reading mode set by LoadFontReadSpeedSetting: 0 draws one character per update, 2 draws
	 * LoopTime characters, 101 draws a line at a time with a 4-frame gap, and 102 draws everything
	 * up to the next break code at once.
	 */
	public int SHOWTEXTTYPE = 0;

	private boolean FirstFont;
	private int LoopTime = 0;

	private String preFont;
	private int perWidth;
	public String MessageText;
	private String ShowingText;
	public XSprite Face, FaceBorder, TalkMsg, TalkWin, NameMsg, NameWin;
	public XViewport MsgViewport;
	private int MaxLine, NowLine;
	private int upLines = 0;
	private int nowUpLines = 0;
	private boolean upStart = false;
	private int LineSpace;
	private XColor color;

	private int updateLine;
	private boolean JustSpeedRead;
	private boolean pause;

	public DTextAdvance dTextAdvance;
	public String talkingName = "";
	private boolean autoLinePause;
	private boolean WaitPress;
	/**
	 * 0 is a normal box, 1 a sliding subtitle and 2 routes text to cLifeLine; Talk reads the value
	 * left by earlier calls before resetting it.
	 */
	public int MessageType = 0;
	private int TempSpeed;
	public CMessage(int id)
	{
		index = id;
		
		// Text effect type and shadow colour are read once here and passed to every drawText call
		// below.
		textType = XGameValue.data.System.textType;
		teShadowColor = XGameValue.data.System.teShadowColor;

		// Sets SHOWTEXTTYPE and zeroes TempSpeed, so DrawSpeed starts at 0.
		LoadFontReadSpeedSetting();

		DrawSpeed = TempSpeed;
		FirstFont = false;
		JustSpeedRead = false;

		// Auto-wrap against the hot-path bitmap is used only with the system font; bitmap fonts
		// rely on explicit line breaks.
		AutoNewLine = !XGameValue.IsUserBitmapFont;
		
		FontZoom = XGameValue.FontZoom;

		data = XGameValue.data.System.MessageBox;

		TalkWin = new XSprite(OBitmap.LoadBitmap("Graphics/UI/" + data.Talk.backImage));
		TalkWin.x = data.Talk.backX;
		// Places the window backY pixels above the bottom edge, the same rule as position 2 in
		// SetMessagePosition.
		TalkWin.y = XVal.GHeight - (data.Talk.backY + TalkWin.height);
		TalkWin.visible = false;
		// A window taller than GHeight-150 gets a canvas 1.5 times the screen height so lines
		// scrolled by MsgCanvasUp still have room; for example, with GHeight 720 a 600-high window
		// exceeds 570 and gets a 1080-high canvas.
		boolean isTwoHeight=(AutoNewLine && TalkWin.height > XVal.GHeight - 150);
		MsgViewport = new XViewport(2, 2, XVal.GWidth, (int) (isTwoHeight?(XVal.GHeight*1.5):XVal.GHeight));
		MsgViewport.setZ(2000);
		TalkMsg = new XSprite(XBitmap.CBitmap(XVal.GWidth, (int) (isTwoHeight?(XVal.GHeight*1.5):XVal.GHeight)),MsgViewport);
		MsgViewport.x = TalkWin.x + data.Talk.textX;
		MsgViewport.y = TalkWin.y + data.Talk.textY;
		TalkMsg.paint.setTextSize(XGameValue.data.System.FontSize);
		TalkMsg.visible = false;
		// LineSpace is 1.5 line heights, so a 24-pixel font steps down 36 pixels per line.
		LineHeight = AutoNewLine ? XGameValue.CurFontSize : XGameValue.font.GetHeight("|");
		LineSpace = (int) (LineHeight * 1.5);

		NameWin = new XSprite(OBitmap.LoadBitmap("Graphics/UI/" + data.Name.backImage));
		NameWin.x = TalkWin.x + data.Name.backX;
		NameWin.y = TalkWin.y + data.Name.backY;
		NameWin.visible = false;
		
		// Clamps the name plate to at least 1x1 so the NameMsg bitmap created from its size is
		// never empty.
		if (NameWin.width<=0)
		{
			NameWin.width=1;
		}
		if (NameWin.height<=0)
		{
			NameWin.height=1;
		}
		
		
		NameMsg = new XSprite(XBitmap.CBitmap(NameWin.width, NameWin.height));
		NameMsg.x = NameWin.x + data.Name.textX;
		NameMsg.y = NameWin.y + data.Name.textY;
		NameMsg.visible = false;

		// FaceBorder exists only when the box data puts the face inside the box, which is why
		// every later use of it checks for null.
		if (data.FaceInMessageBox())
		{
			FaceBorder = new XSprite(OBitmap.LoadBitmap("Graphics/UI/" + data.Talk.FaceBorderImage));
			FaceBorder.visible = false;
		}
		Face = new XSprite(XBitmap.CBitmap(32, 32));
		Face.visible = false;

		ShowingText = "";
		MessageText = "";
		NowLine = 0;
		color = XGameValue.data.System.FontTalkColor;

		if (!XVal.IsUserBitmapFont)
		{

			// Scales the hot-path mask used by IsNewLineAuto to the zoomed font; with a bitmap
			// font the mask is left as loaded.
			XGameValue.hotPath.ScaleHotPath(XGameValue.hotPath.OneWidth, XGameValue.hotPath.OneHeight * XGameValue.FontZoom, NameWin.width, NameWin.height);

		}

		// Sprite that follows the drawing position and gets a preview of the next character; it
		// starts fully transparent.
		arrow_text=new XSprite(XBitmap.CBitmap(32, 32), MsgViewport);
		arrow_text.opacity=0;
	}

	public void visible(boolean f)
	{
		TalkWin.visible = f;
		TalkMsg.visible = f;
		NameWin.visible = f;
		NameMsg.visible = f;
		Face.visible = f;
		if (FaceBorder != null)
			FaceBorder.visible = f;
	}

	/**
	 * Restores the visibility saved by MsgboxFadeOut, so it must follow a fade-out; otherwise the
	 * saved flags are still false and every part is hidden.
	 */
	public void MsgboxFadeIn()
	{
		TalkWin.visible = TempBackV;
		TalkMsg.visible = TempDrawV;
		NameWin.visible = TempNamewV;
		NameMsg.visible = TempNamedV;
		Face.visible = TempFaceV;

		if (FaceBorder != null)
			FaceBorder.visible = TempFacebV;
	}

	public void MsgboxFadeOut()
	{
		// When this message moved speaking pictures, their positions are restored before the box
		// hides.
		if(dTextAdvance!=null && dTextAdvance.talkingMan){
			XGameValue.canvas.picControl.regainOriginPos();
		}

		TempBackV = TalkWin.visible;
		TempDrawV = TalkMsg.visible;
		TempNamewV = NameWin.visible;
		TempNamedV = NameMsg.visible;
		TempFaceV = Face.visible;

		if (FaceBorder != null)
			TempFacebV = FaceBorder.visible;

		TalkWin.visible = false;
		TalkMsg.visible = false;
		NameWin.visible = false;
		NameMsg.visible = false;
		Face.visible = false;

		if (FaceBorder != null)
			FaceBorder.visible = false;
	}

	public void MsgboxClear()
	{
		NameMsg.clearBitmap();
		TalkMsg.clearBitmap();
	}

	public boolean IsShowing()
	{
		// True while a message is queued or characters remain to be drawn.
		return MessageShowing || ShowingText.length() > 0;
	}
	
	public boolean IsTalking(){
		return ShowingText.length() > 0;
	}

	public boolean IsShow()
	{
		return TalkWin.visible || MessageText.length() > 0;
	}

	public boolean MessageTextIsNull()
	{
		return !TalkMsg.visible && !NameMsg.visible;
	}

	public int GetHeight()
	{
		return TalkWin.height;
	}

	/**
	 * pos 0 puts the window backY from the top, 1 centres it, 2 puts it backY above the bottom;
	 * for example, GHeight 720, height 200 and backY 10 give y 10, 260 and 510.
	 */
	public void SetMessagePosition(int pos)
	{
		// Halts any running viewport slide so it cannot overwrite the new position.
		MsgViewport.stopTrans();
		TalkWin.x = data.Talk.backX;

		switch (pos)
		{
		case 0:
			TalkWin.y = data.Talk.backY;
			break;
		case 1:
			if (!XGameValue.IsUserBitmapFont)
			{
				TalkWin.y = (int) ((XVal.GHeight - TalkWin.height) * 0.5);
			}
			else
			{
				TalkWin.y = (int) ((XVal.GHeight - TalkWin.height) * 0.5);
			}
			break;
		case 2:
			TalkWin.y = XVal.GHeight - (data.Talk.backY + TalkWin.height);
			break;
		}
		
		// Custom advance settings may replace the background and move the window again, so every
		// child is repositioned only after this call.
		advanceCust(pos);

		MsgViewport.x = TalkWin.x + data.Talk.textX;
		MsgViewport.y = TalkWin.y + data.Talk.textY;
		NameWin.x = TalkWin.x + data.Name.backX;
		NameWin.y = TalkWin.y + data.Name.backY;

		// A centred name is drawn centred inside NameMsg itself, so the sprite sits on the plate
		// with no text offset.
		if (data.Name.isCenter)
		{
			NameMsg.x = NameWin.x;
			NameMsg.y = NameWin.y;
		}
		else
		{
			NameMsg.x = NameWin.x + data.Name.textX;
			NameMsg.y = NameWin.y + data.Name.textY;
		}

		if (FaceBorder != null)
			FaceBorder.y = TalkWin.y + data.Talk.FaceBorderY;
	}

	public void Talk(String[] args, boolean showUpdate, boolean isFromLoad)
	{
		// A load with no saved arguments only hides the box.
		if(isFromLoad && args==null){
			Args=null;
			MsgboxFadeOut();
		}
		else {
			Args = args.clone();
			// A 17th argument carries extra advance settings; without it those features are turned
			// off.
			if (Args.length >= 17)
				dTextAdvance = new DTextAdvance(Args[16]);
			else
				dTextAdvance = null;

			// Life-line mode skips the box layout: the box is hidden, the text is added to
			// cLifeLine, and the message is still run through UpdateMessage.
			if (MessageType == 2)
			{
				MsgboxFadeOut();
				MessageText = args[2];
				
				if(!TextUtils.isEmpty(MessageText)){
					TalkMsg.visible=true;
					addLifeLineItem(MessageText, dTextAdvance);
					MessageShowing = true;
					UpdateMessage(FastShowText, isFromLoad);
				}
				return;
			}
			else
			{
				// Any other message type ends the life-line list.
				if(XGameValue.canvas.cLifeLine!=null){
					XGameValue.canvas.cLifeLine.dispose();
					XGameValue.canvas.cLifeLine=null;
				}
			}

			// The canvas bitmap may have been recycled elsewhere, so it is rebuilt with the
			// constructor's size rule before drawing.
			if (TalkMsg.getBitmap()==null || TalkMsg.getBitmap().isRecycled()){
				boolean isTwoHeight=(AutoNewLine && TalkWin.height > XVal.GHeight - 150);
				TalkMsg.setBitmap(XBitmap.CBitmap(XVal.GWidth, (int) (isTwoHeight?(XVal.GHeight*1.5):XVal.GHeight)));				
			}
			TalkMsg.x=0;
			TalkMsg.y=0;

			stressTalking();

			// An 18th argument whose first pipe field is "1" switches to subtitle mode; the other
			// fields are read by ShowSubtitle.
			if (Args.length >= 18)
			{
				String[] subargs = Args[17].split("\\|");
				if (subargs[0].equals("1"))
				{
					MsgboxFadeOut();
					MessageType = 1;
					ShowSubtitle(subargs, Args[2]);
					return;
				}
			}

			MessageType = 0;

			if (TextUtils.isEmpty(Args[0]) && NameMsg != null)
			{
				NameMsg.visible = false;
			}

			// An empty message or one that is only the terminate code ends display: the whole box
			// hides unless a name is still shown, in which case only the text layer hides.
			if (Args[2].equals("") || Args[2].equals("\\>"))
			{
				if (TalkMsg != null)
				{
					if (!NameMsg.visible)
					{
						MsgboxFadeOut();
					}
					else
					{
						TalkMsg.visible = false;
					}
				}

				MessageShowing = false;
				return;
			}

			// Kept in FastShowText so update() later passes the same value to UpdateMessage.
			FastShowText = showUpdate;

			int pos = Integer.valueOf(args[5]);
			SetMessagePosition(pos);
			DrawSpeed = TempSpeed;

			TalkWin.visible = args[7].equals("1");
			NameWin.visible = args[7].equals("1") && args[0].length() > 0;
			TalkMsg.visible = args[2].length() > 0;

			if (DrawHeight > 0)
			{
				DrawHeight = 0;				
			}

			NameMsg.visible = args[0].length() > 0;

			if (NameMsg.visible)
			{
				NameMsg.clearBitmap();

				// Names go into the replay log unless isTransText is set; Refresh applies the same
				// rule to the message.
				if (!XGameValue.isTransText)
				{
					XGameValue.system.replay.Add(args[0]);

				}
				String name = args[0];
				// Code 215 keeps backslashes, so a nested reference such as \t[\v[2]], whose outer
				// index is not plain digits, survives as text for the scan below.
				name = MadeString(name, 0, 215);

				// Scans for reference markers; each one is cut out with getAnalysis, resolved by
				// TextToName and spliced back in, and the scan then restarts at position 0 because
				// the name's length has changed.
				if (name.contains("\\t[") || name.contains("\\v["))
				{
					int namei = 0;
					while (true)
					{
						String nameTemp = name.substring(namei, name.length());
						if (nameTemp.length() < 3)
						{
							break;
						}
						if (nameTemp.substring(0, 3).equals("\\t[") || nameTemp.substring(0, 3).equals("\\v[")
								|| nameTemp.substring(0, 3).equals("\\x["))
						{
							
							nameTemp=getAnalysis(nameTemp);
							if (TextUtils.isEmpty(nameTemp))
							{
								break;
							}
							
							String inName = TextToName(nameTemp, "\\t[", "\\v[", "\\x[");
							String name1 = name.substring(0, name.indexOf(nameTemp));
							String name2 = name.substring(name.indexOf(nameTemp) + nameTemp.length(), name.length());

							name = name1 + inName + name2;

							namei = 0;
						}
						else
						{
							namei++;
						}
					}
				}

				XColor colorb = new XColor(0, 0, 0);
				XColor colorq;

				if (TextUtils.isEmpty(args[1]))
				{
					colorq = XGameValue.data.System.FontTalkColor;
				}
				else
				{
					colorq = new XColor(args[1]);
				}

				// Centring uses measured text width and height; for example, an 80-wide name on a
				// 200-wide plate starts at x 60.
				if (data.Name.isCenter)
				{
					NameMsg.paint.setTextSize(XGameValue.data.System.FontSize);
					int w = XTOFont.GetWidth(name, NameMsg.paint);
					int h = XTOFont.GetHeight(name, NameMsg.paint);
					int h1 = XGameValue.data.System.FontSize;
					NameMsg.drawText(name, (NameMsg.width - w) / 2, (NameMsg.height - h) / 2, colorq, h1,textType, teShadowColor);

				}
				else
				{
					NameMsg.paint.setTextSize(XGameValue.data.System.FontSize);
					
					int h1 = XGameValue.data.System.FontSize;
					// The vertical offset is -(size/3) + 6*FontZoom; a 24 font at zoom 1.5 gives
					// -8 + 9 = 1.
					NameMsg.drawText(name,
							0,
							-(h1/3) +(int)(XGameValue.FontZoom * 6), colorq, h1,textType, teShadowColor);

				}

				if (dTextAdvance != null)
				{
					// Only the box whose index matches the advance position records the speaker
					// name.
					if (dTextAdvance.position == index)
					{
						talkingName = name;
					}
				}
				NameMsg.updateBitmap();
			}

			FaceOfsX = 0;
			// A face needs both visible text and a face file name.
			Face.visible = TalkMsg.visible && args[3].length() > 0;
			
			if (FaceBorder != null)
			{
				FaceBorder.visible = Face.visible;
			}

			if (Face.visible)
			{
				Face.disposeBitmap();
				// Backslashes become slashes and leading slashes are dropped so the name appends
				// cleanly to the Graphics/Face folder.
				String faceString = args[3].replaceAll("\\\\", "/");
				while (faceString.startsWith("/"))
				{
					if (faceString.length() <= 0)
					{
						break;
					}
					faceString = faceString.substring(1);
					Log.d("DSDS", faceString);
				}

				Face.setBitmap(OBitmap.LoadBitmap("Graphics/Face/" + faceString));

				 // "0" puts the face on the left; any other value puts it on the right.
				 if (args[4].equals("0"))
				{
					 switch (data.FaceStyle)
					{
					 case 0:
						 // Style 0 on the left is the only case that shifts the text right by the
						 // face width through FaceOfsX.
						 FaceOfsX = Face.width;
						 Face.x = TalkWin.x;
						 Face.y = TalkWin.y + TalkWin.height - Face.height;
						 break;
					 case 1:
						 // Style 1 uses FaceBorder, which exists only when the box data places the
						 // face inside the box.
						 FaceBorder.x = TalkWin.x + data.Talk.FaceBorderX;
						 Face.x = FaceBorder.x;
						 Face.y = FaceBorder.y + FaceBorder.height - Face.height;
						 FaceOfsX = 0;
						 break;
					 case 2:
						 FaceOfsX = 0;
						 Face.x = TalkWin.x;
						 Face.y = TalkWin.y - Face.height;
						 break;
					}

				}
				else
				{
					 FaceOfsX = 0;
					 switch (data.FaceStyle)
					{
					 case 0:
						 Face.x = TalkWin.x + TalkWin.width - Face.width;
						 Face.y = TalkWin.y + TalkWin.height - Face.height;
						 break;
					 case 1:
						 FaceBorder.x = TalkWin.x + TalkWin.width -  (FaceBorder.width + data.Talk.FaceBorderX);
						 Face.x = FaceBorder.x;
						 Face.y = FaceBorder.y + FaceBorder.height - Face.height;
						 break;
					 case 2:
						 Face.x = TalkWin.x + TalkWin.width - Face.width;
						 Face.y = TalkWin.y - Face.height;
						 break;
					 }
				}

			}

			MessageText = args[2];
			Log.d("DSDS","ARG[2].LENGTH"+args[2].length());
			
			MessageShowing = true;
			// Starts drawing; the final Refresh inside this call loads the new text into
			// ShowingText.
			UpdateMessage(FastShowText, isFromLoad);
		}
	}

	public void SetLevel(int z)
	{
		// Fixed offsets keep the parts in order from back to front: window, text viewport, face
		// and preview, face border, then name plate and name text.
		TalkWin.setZ(z);
		MsgViewport.setZ(z+1);
		arrow_text.setZ(z+10);
		NameWin.setZ(z + 20);
		NameMsg.setZ(z + 21);
		Face.setZ(z + 10);

		if (FaceBorder != null)
			FaceBorder.setZ(z + 11);
	}

	public void Dispose()
	{
		Face.dispose();

		if (FaceBorder != null)
			FaceBorder.dispose();

		MsgViewport.dispose();
		TalkWin.dispose();
		TalkMsg.dispose();
		NameMsg.dispose();
		NameWin.dispose();
		arrow_text.dispose();
	}

	public void update()
	{
		UpdateMessage(FastShowText, false);
	}

	/**
	 * Clears both queued and pending text, so IsShowing reports false afterwards.
	 */
	public void TerminateMessage()
	{
		MessageText = "";
		MessageShowing = false;
		ShowingText = "";
		DrawWait = 0;
		WaitPress = false;
	}

	public boolean IsSpeedread()
	{
		// A long touch or quick-run mode counts as speed reading and bypasses waits and pauses.
		if ((XInput.OnTouchLong || XGameValue.system.quickRun))
			return true;

		return false;
	}

	public boolean IsNextMessage()
	{
		return XInput.OnTouchClick();
	}

	public boolean IsAutoNext()
	{
		return XGameValue.system.autoRun;
	}

	public void UpdateMessage(boolean f, boolean isFromLoad)
	{
		// A manual pause set by the \= code holds every frame until a click, unless f is true or
		// speed reading is on.
		if (pause && !f && !IsSpeedread())
		{
			if (IsNextMessage())
			{
				pause = false;
			}

			return;
		}

		if (TalkMsg.isSliding())
			return;

		// Code 211 sets autoLinePause; a click or auto-run scrolls the canvas up one step and
		// resumes, and speed reading ignores the pause and carries on drawing.
		if (autoLinePause && !IsSpeedread())
		{
			if (IsNextMessage() || IsAutoNext())
			{
				MsgCanvasUp();
				nowUpLines++;
				autoLinePause = false;
			}

		}
		else
		{

			// Once the text is finished, auto-run ends the message after 60 frames, and a click or
			// speed reading ends it at once if nothing is left to draw.
			if (WaitPress && !isFromLoad)
			{
				if (AutoWaitCount > 0)
				{
					AutoWaitCount--;
				}

				if (IsAutoNext() && AutoWaitCount == 0 && ShowingText.length() <= 0)
				{
					TerminateMessage();
					DrawX = 0;
					DrawY = 0;
					WaitPress = false;

				}

				if (IsSpeedread() || IsNextMessage())
				{
					if (ShowingText.length() <= 0)
					{
						TerminateMessage();
					}
					DrawX = 0;
					DrawY = 0;
					WaitPress = false;
				}
			}

			// Speed reading drops waits and resets the draw speed every frame.
			boolean DirectShow = true;
			if (IsSpeedread())
			{
				DirectShow = false;
				DrawSpeed = TempSpeed;
				DrawWait = 0;
			}

			if (ShowingText.length() > 0)
			{
				// This works out true unless a click arrives in this frame; a click clears it, so
				// the loop below then runs without stopping to the end of the text or to the next
				// break code.
				boolean TextNotSkip;
				if(DirectShow || IsSpeedread()){					
					TextNotSkip=true;
				}
				else
				{
					TextNotSkip=false;
				}

				if (IsNextMessage())
				{
					TextNotSkip = false;
					DrawSpeed = TempSpeed;
					DrawWait = 0;
				}
				
				if (DrawWait > 0 && !IsSpeedread())
				{
					DrawWait--;					
					return;
				}


				// LoopTime sets how many characters modes 1 to 10 draw per update.
				if (SHOWTEXTTYPE > 0 && SHOWTEXTTYPE <= 10)
				{
					LoopTime = SHOWTEXTTYPE;
				}
				boolean new_line=false;
				while (true)
				{
					// The mode is re-read for every character, so a change to the read-speed
					// setting takes effect mid-message; speed reading, subtitles and life-line
					// text always use 102.
					if(IsSpeedread()|| MessageType==1 || MessageType==2)
					{
						SHOWTEXTTYPE=102;
					}
					else
					{
						LoadFontReadSpeedSetting();
					}					
					
					if (ShowingText.length() <= 0)
					{
						break;
					}
					
					String smin = ShowingText.substring(0, 1);
					ShowingText = ShowingText.substring(1, ShowingText.length());

					String smin2 = "";
					if (ShowingText.length() > 0)
					{
						smin2 = ShowingText.substring(0, 1);
					}

					char c = smin.toCharArray()[0];

					// Mode 101 deferred the first character of a new line; it is drawn now,
					// followed by a 4-frame wait.
					if (SHOWTEXTTYPE == 101 && FirstFont)
					{

						if (!XGameValue.IsUserBitmapFont)
						{
							TalkMsg.drawText(preFont, FaceOfsX + DrawX, DrawY, color,XGameValue.CurFontSize,textType, teShadowColor);

						}
						else
						{
							TalkMsg.drawText(preFont, FaceOfsX + DrawX, DrawY, color,XGameValue.CurFontSize,textType, teShadowColor);
						}

						TalkMsg.updateBitmap();
						DrawX += perWidth;
						DrawWait = 4;
						FirstFont = false;
					}

					// Newline: moves down one LineSpace, or 1.5 font sizes when the window is
					// hidden; once NowLine reaches MaxLine under auto-wrap, a scroll pause (211)
					// is pushed in front of the rest.
					if (c == 200)
					{
						DrawX = 0;
						if (!TalkWin.visible)
						{
							DrawY = (int) (DrawY +XGameValue.data.System.FontSize*1.5);
						}
						else
						{
							DrawY += LineSpace;
						}

						NowLine++;

						if (AutoNewLine && TalkWin.visible)
						{
							if (NowLine >= MaxLine)
							{
								ShowingText = CharToASCII(211) + ShowingText;
							}
						}

						if (SHOWTEXTTYPE == 101)
						{
							DrawWait = 4;
							break;
						}

						continue;
					}
					else if (c == 201)
					{
						// Wait code: adds the bracketed number of frames, for example \w[30] adds
						// 30.
						DrawWait += Integer.valueOf(TextToTemp("[", "]", "\\[([0-9| ]+)]"));

						continue;
					}
					else if (c == 202)
					{
						color = new XColor(TextToTemp("[", "]", "\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]"));
						continue;
					}
					else if (c == 203)
					{
						// Speed code: sets the frames added after each drawing step, unless
						// TempSpeed is 5.
						if (TempSpeed != 5)
						{
							DrawSpeed = Integer.valueOf(TextToTemp("[", "]", "\\[([0-9| ]+)]"));

						}
						else
						{
							DrawSpeed = TempSpeed;
						}
						continue;
					}
					else if (c == 204)
					{
						DrawWait += 10;
						continue;
					}
					else if (c == 205)
					{
						TalkMsg.updateBitmap();
						DrawWait += 5;
						continue;
					}
					else if (c == 206)
					{
						TerminateMessage();
						break;
					}
					else if (c == 207)
					{
						if (TextNotSkip)
							continue;

						pause = true;
						break;
					}
					else if (c == 208)
					{
						// Variable references are 1-based, so \v[3] reads slot 2; the value is
						// pushed in front of the remaining text and drawn next.
						int index = Integer.valueOf(TextToTemp("[", "]", "\\[([0-9| ]+)]"));
						ShowingText =  XGameValue.system.vars.GetVar(index - 1) + ShowingText;
						continue;
					}
					else if (c == 209)
					{
						int index = Integer.valueOf(TextToTemp("[", "]", "\\[([0-9| ]+)]"));
						ShowingText =  XGameValue.system.varsEx.GetVar(index - 1) + ShowingText;
						continue;
					}
					else if (c == 210)
					{
						int index = Integer.valueOf(TextToTemp("[", "]", "\\[([0-9| ]+)]"));
						// String references are expanded through MadeString and converted again so
						// that codes inside the stored string work.
						ShowingText = TextAnalysis(MadeString(XGameValue.system.string.GetString(index - 1), 0, 210)) + ShowingText;
						continue;
					}
					else if (c == 211)
					{
						// The scroll pause applies only with a visible window; updateLine counts
						// the scrolls used by MsgCanvasUp.
						if (!TalkWin.visible)
							continue;
						
						updateLine++;
						autoLinePause = true;
						DrawWait = 1;
						arrow_text.updateBitmap();

						break;
					}
					else if (c == 212)
					{
						DrawX = 0;
						DrawY += LineSpace;

						NowLine++;

						if (AutoNewLine && TalkWin.visible)
						{
							if (DrawY >= TalkWin.height)
							{
								ShowingText = CharToASCII(211) + ShowingText;
							}
						}

						continue;
					}
					else
					{
						int w = XGameValue.font.GetWidth(smin);

						// Both checks apply, so a space counts as twice its width, or four times
						// when the window starts off-screen left; for example, 6 becomes 12 or 24.
						if (smin.equals(" ") && TalkWin.x < 0)
							w *= 2;
						if (smin.equals(" "))
							w *= 2;

						if (AutoNewLine && TalkWin.visible)
						{
							// Looks ahead two character widths to decide whether this character
							// still fits on the line.
							int TDrawX = FaceOfsX + DrawX + w * 2;
							if (TDrawX <= XGameValue.hotPath.GetWidth(TalkWin.x + TalkWin.width) && TDrawY <= XGameValue.hotPath.GetHeight(TalkWin.height - 12))
							{
								if (IsNewLineAuto(smin, TDrawX))
								{
									
									DrawX = 0;
									DrawY += LineSpace;

									NowLine++;
									TDrawY = DrawY;

									// If the next line would not fit, the current character is
									// pushed back behind a scroll pause and the first overflow
									// line is recorded; auto-run also waits 60 frames.
									if (DrawY + LineSpace > TalkWin.height - data.Talk.textY - 10 && !JustSpeedRead)
									{
										if (IsAutoNext())
											DrawWait = 60;
										ShowingText = CharToASCII(211) + smin + ShowingText;
										
										if (!upStart)
										{
											upLines = NowLine;
											upStart = true;
										}

										TDrawY = 0;
										break;
									}
									else
									{
										if (JustSpeedRead)
										{
											JustSpeedRead = false;
										}
										else if (SHOWTEXTTYPE == 101)
										{
											if (nowUpLines <= 0)
												DrawWait = 4;
											FirstFont = true;
											perWidth = w;
											preFont = smin;
											break;
										}
									}								
									
									new_line=true;
								}
							}
						}
						
						// Lines that fit in the window; for example, height 180, textY 20 and
						// LineSpace 36 give 150/36 = 4.
						int maxLines = (TalkWin.height - data.Talk.textY - 10) / LineSpace;

						// While speed reading past the last visible line, characters only advance
						// DrawX and are not drawn, and JustSpeedRead skips the next overflow
						// pause.
						if (IsSpeedread() && NowLine >= maxLines)
						{
							JustSpeedRead = true;
						}
						else
						{
							if (TalkWin.visible)
							{
								int font = XGameValue.CurFontSize;
								XSprite sprite=TalkMsg;
								int i=FaceOfsX;
								sprite.drawText(smin, DrawX + i, DrawY, color, font, textType, teShadowColor);

								// After drawing, the measured width replaces the estimate, so the
								// space doubling above only affects the wrap lookahead.
								w = XTOFont.GetStringWidth(smin,font);
							}
							else
							{	
								int font = XGameValue.data.System.FontSize;
								TalkMsg.drawText(smin, DrawX, DrawY, color, font, textType, teShadowColor);
								
								w=XTOFont.GetStringWidth(smin,font);
								if (smin.equals(" "))
								{
									// Compound assignment truncates, so a 10-wide space becomes
									// 13.
									w*=1.34;
								}
							}
							TalkMsg.updateBitmap();
							DrawWait = 1;
						}
						
						DrawX += w;
						DrawHeight = DrawY + LineHeight;
						
						arrow_text.x=FaceOfsX + DrawX;
						arrow_text.y=DrawY+TalkMsg.y;
						
						// Repeats the wrap test for the next character so the preview sprite moves
						// to the start of the next line when it will wrap.
						int TDrawX = FaceOfsX + DrawX + w * 2;
						
						if(IsNewLineAuto(smin2, TDrawX)){
							arrow_text.x=0;
							arrow_text.y+=LineSpace;
							if(arrow_text.y+LineSpace > TalkWin.height - data.Talk.textY - 10 ){
								new_line=true;
							}
						}
						
						if(smin2.length()>0 && SHOWTEXTTYPE>=0 && SHOWTEXTTYPE<10){
							char cs=smin2.toCharArray()[0];
							if(cs>=200 && cs<=212){
								arrow_text.updateBitmap();
							}
							else{
								arrow_text.updateBitmap();
								arrow_text.paint.setTextSize(TalkMsg.paint.getTextSize());		
								arrow_text.opacity=0;
								// tc is the same object as color, so its alpha is set back to 255
								// after the preview is drawn.
								XColor tc=color;
								tc.A=175;
								if(new_line==false)arrow_text.drawText(smin2, 0, 0, tc,18, 0, null);
								tc.A=255;
							}
						}
						else if(smin2.length()==0){
							arrow_text.clearBitmap();
						}
						
					}

					// When skipping, the loop keeps going until the text ends or a code breaks
					// out.
					if (!TextNotSkip)
					{
						continue;
					}
					if (SHOWTEXTTYPE > 0 && SHOWTEXTTYPE <= 10)
					{
						LoopTime--;
						if (LoopTime > 0)
						{
							continue;
						}
					}
					else if (SHOWTEXTTYPE > 100)
					{
						continue;
					}
					break;
				}

				// The speed is added once per update, after the loop, however many characters were
				// drawn.
				DrawWait += DrawSpeed;

				// Marks the message finished; auto-run starts its 60-frame countdown here.
				if (ShowingText.length() <= 0)
				{
					ShowingText = "";
					WaitPress = true;
					
					if (IsAutoNext())
					{
						AutoWaitCount = 60;
					}
				}
			}

			// New text from Talk or ShowSubtitle is loaded here after the drawing step, so its
			// first character is drawn on the next update.
			if (MessageText.length() > 0)
			{
				MessageShowing = true;
				Refresh();
			}

		}
	}

	private boolean IsNewLineAuto(String smin,int TDrawX){
		boolean f=true;
		// Past the right margin (GWidth - TalkWin.x - 100, which is 820 for a width of 960 and x
		// of 40) a wrap is always requested. Inside it, a wrap is requested only where the
		// hot-path pixel is opaque white and the character is not listed punctuation. Any read
		// error means no wrap.
		if (TDrawX <= XVal.GWidth - TalkWin.x - 100)
		{
			try {
				// The pattern also matches an empty string, so at the end of the text the pixel
				// test never wraps.
				if(XGameValue.hotPath.ofontBitmap.getPixel(TDrawX, TDrawY) == new XColor(255, 255, 255, 255).CColor() && 
						!Pattern.matches("，|。|！|、|…|（|）|《|》|？|“|”|\"|", smin))
					return f;
			} catch (Exception e) {
				return false;
			}
			f = false;
		}
		
		return f;
	}
	
	private void Refresh()
	{
		// Resets the scroll, cursor, line counters and colour, and clears the canvas before the
		// new text is loaded.
		MsgViewport.oy=0;
		DrawX = 0;
		DrawY = 0;
		TDrawY = 0;
		DrawWait = 0;
		NowLine = 0;
		TalkMsg.y=0;
		
		WaitPress = false;

		ShowingText = "";
		updateLine = 0;
		nowUpLines = 0;
		upLines = 0;
		upStart = false;

		TalkMsg.clearBitmap();

		color =XGameValue.data.System.FontTalkColor;

		if (!XGameValue.isTransText)
		{
			XGameValue.system.replay.Add(MessageText);
			XGameValue.system.replay.Add(" ");

		}

		ShowingText = new String(MessageText);

		if (AutoNewLine)
		{
			// Auto-wrap removes the author's single line breaks and lets IsNewLineAuto place the
			// breaks instead.
			ShowingText = ReMakerNn(ShowingText);
		}

		ShowingText = TextAnalysis(ShowingText);

		MessageText = "";
	}

	private String ReMakerNn(String str)
	{
		String s;
		if (!TalkWin.visible)
		{
			TalkMsg.paint.setTextSize(XGameValue.data.System.FontSize);
			s = str;
		}
		else
		{
			TalkMsg.paint.setTextSize(XGameValue.data.System.FontSize * FontZoom);
			// A doubled \n becomes \m so it survives as a hard break. The rest is split on \n and
			// joined without separators, and MaxLine becomes the piece count minus one, or 2 for
			// one or two pieces; "a\nb\nc\nd" gives "abcd" with MaxLine 3.
			s = str.replaceAll("\\\\[Nn]\\\\[Nn]", "\\\\m");
			String[] s1 = s.split("\\\\[Nn]");
			if (s1.length > 0)
			{
				MaxLine = s1.length > 2 ? s1.length - 1 : 2;
				String nowString = "";
				for (int i = 0; i < s1.length - 1; i++) {
					nowString += s1[i];
				}
				nowString += s1[s1.length - 1];

				return nowString;
			}
		}
		return s;
	}

	private void MsgCanvasUp()
	{
		// Each scroll shifts to -(LineSpace*updateLine); LineSpace 36 after two scrolls targets
		// -72.
		MsgViewport.ShiftingTo(TalkMsg.x, -(LineSpace*updateLine), 5);
	}

	// Turns the escape sequences into single control characters (200-212)
	public static String TextAnalysis(String str)
	{
		String s = new String(str);

		// Newlines are replaced first, before the other codes; the pipe form \|n also becomes a
		// newline, which lets MadeString's "|n" output map back.
		s = s.replaceAll("\\\\[Nn]", CharToASCII(200));
		s = s.replaceAll("\\|[Nn]", CharToASCII(200));
		s = s.replaceAll("\\\\[Mm]", CharToASCII(212));

		s = s.replaceAll("\\\\[Ww]\\[([0-9| ]+)]", CharToASCII(201) + "[$1]");
		s = s.replaceAll("\\\\[Cc]\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]", CharToASCII(202) + "[$1]");
		s = s.replaceAll("\\\\[Ss]\\[([0-9| ]+)]", CharToASCII(203) + "[$1]");

		// \| is replaced only after \|n has already become a newline, so only a bare \| becomes
		// the 10-frame wait.
		s = s.replaceAll("\\\\\\|", CharToASCII(204));
		s = s.replaceAll("\\\\\\.", CharToASCII(205));
		s = s.replaceAll("\\\\\\>", CharToASCII(206));
		s = s.replaceAll("\\\\\\=", CharToASCII(207));

		s = s.replaceAll("\\\\[Vv]\\[([0-9| ]+)]", CharToASCII(208) + "[$1]");
		s = s.replaceAll("\\\\[Xx]\\[([0-9| ]+)]", CharToASCII(209) + "[$1]");
		s = s.replaceAll("\\\\[Tt]\\[([0-9| ]+)]", CharToASCII(210) + "[$1]");

		s = s.replaceAll("\\\\[Ll]", CharToASCII(211));
		
		return s;
	}

	public static String TextAnalysisNull(String str)
	{
		String s = new String(str);

		// Removes the same codes that TextAnalysis turns into control characters, except \m and
		// \l, leaving text whose length approximates visible characters.
		s = s.replaceAll("\\\\[Nn]", "");
		s = s.replaceAll("\\\\[Ww]\\[([0-9| ]+)]", "");
		s = s.replaceAll("\\\\[Cc]\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]", "");
		s = s.replaceAll("\\\\[Ss]\\[([0-9| ]+)]", "");

		s = s.replaceAll("\\\\\\|", "");
		s = s.replaceAll("\\\\\\.", "");
		s = s.replaceAll("\\\\\\>", "");
		s = s.replaceAll("\\\\\\=", "");

		s = s.replaceAll("\\\\[Vv]\\[([0-9| ]+)]", "");
		s = s.replaceAll("\\\\[Xx]\\[([0-9| ]+)]", "");
		s = s.replaceAll("\\\\[Tt]\\[([0-9| ]+)]", "");

		return s;
	}

	public static String MadeString(String str, int index, int code)
	{
		// Each nesting level adds one, so string references more than 19 levels deep produce an
		// empty string.
		index++;

		if (index < 20)
		{
			String s = TextAnalysis(str);
			String end = "";
			while (s.length() > 0)
			{

				String smin = s.substring(0, 1);
				s = s.substring(1, s.length());

				char c = smin.toCharArray()[0];

				if (c == 200)
				{
					// Newlines come back as "|n", which TextAnalysis turns into code 200 again
					// when the result is drawn.
					end += "|n";
					continue;
				}
				else if (c == 202)
				{
					String[] s1 = TextToTemp(s, "[", "]", "\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]");
					s = s1[1];
					// The colour value is always removed; its bracket text is kept as plain text
					// only when code is not 0.
					if (code != 0)
						end += s1[0];
					continue;
				}
				else if (c == 208)
				{
					String[] s1 = TextToTemp(s, "[", "]", "\\[([0-9| ]+)]");
					s = s1[1];

					int i = Integer.valueOf(s1[0]);

					end += XGameValue.system.vars.GetVar(i - 1);
					continue;
				}
				else if (c == 209)
				{
					String[] s1 = TextToTemp(s, "[", "]", "\\[([0-9| ]+)]");
					s = s1[1];

					int i = Integer.valueOf(s1[0]);

					end += XGameValue.system.varsEx.GetVar(i - 1);
					continue;
				}
				else if (c == 210)
				{
					String[] s1 = TextToTemp(s, "[", "]", "\\[([0-9| ]+)]");
					s = s1[1];

					int i = Integer.valueOf(s1[0]);

					end += MadeString(XGameValue.system.string.GetString(i - 1), index, code);
					continue;
				}
				else
				{
					// Any other character, including the remaining control codes, passes through
					// unchanged.
					end += smin;
				}
			}

			// Every caller code except 215 turns backslashes into slashes.
			if(code!=215)
				end=end.replace('\\','/');
			
			return end;
		}

		return "";

	}

	public String TextToTemp(String s, String e, String rex)
	{
		// Assumes the text starts with the bracket; for "[12]abc" it returns "12" and leaves
		// "abc". Spaces are stripped and full-width commas become ASCII commas.
		String temp = ShowingText.substring(ShowingText.indexOf(s) + 1, ShowingText.indexOf(e));
		ShowingText = ShowingText.substring(temp.length() + s.length() + e.length(), ShowingText.length());
		String temp_e = temp.replaceAll(rex, "$1");
		temp_e = temp_e.replaceAll(" ", "");
		temp_e = temp_e.replaceAll("，", ",");

		return temp_e;

	}

	public String TextToName(String name,String stype,String stype2,String stype3)
	{
		List<Integer> list = new ArrayList<Integer>();
		{
			try
			{
				// Peels one marker and its closing bracket per pass, recording 1 for \t, 0 for \v
				// and 2 for \x; "\t[\v[2]]" leaves "2" with the list [1,0].
				while (name.contains(stype) || name.contains(stype2))
				{
					String per = name.substring(0, 3);
					if (per.equals(stype))
					{
						name = name.substring(name.indexOf(stype) + stype.length(), name.length() - 1);
						list.add(1);
					}
					else if (per.equals(stype2))
					{
						name = name.substring(name.indexOf(stype2) + stype2.length(), name.length() - 1);
						list.add(0);
					}
					else if (per.equals(stype3))
					{
						name = name.substring(name.indexOf(stype3) + stype3.length(), name.length() - 1);
						list.add(2);
					}
					else
					{
						break;
					}
				}

				int index = Integer.valueOf(name);

				// Resolves from the innermost marker outward: for [1,0] and 2, the value of var
				// slot 1 becomes the index, and string slot (that value - 1) is returned.
				while (list.size() > 0)
				{
					if (list.get(list.size() - 1) == 0)
					{
						if (list.size() == 1)
						{
							return String.valueOf(XGameValue.system.vars.GetVar(index - 1));
						}
						else
						{
							index = XGameValue.system.vars.GetVar(index - 1);
						}
					}
					else if (list.get(list.size() - 1) == 1)
					{
						if (list.size() == 1)
						{
							return XGameValue.system.string.GetString(index - 1);
						}
						else
						{
							index = Integer.valueOf(XGameValue.system.string.GetString(index - 1));
						}
					}
					else if (list.get(list.size() - 1) == 2)
					{
						if (list.size() == 1)
						{
							return String.valueOf(XGameValue.system.varsEx.GetVar(index - 1));
						}
						else
						{
							index = XGameValue.system.varsEx.GetVar(index - 1);
						}
					}
					
					list.remove(list.size() - 1);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.d("WEB",e.toString());
				// A bad index or any other parse error returns a fixed error text instead of
				// throwing.
				return "索引值错误";
			}

			return "";
		}
	}
	
	private String getAnalysis(String text)
	{
		try
		{
			int i = 0;          
			int as = 0;
			int ae = 0;                
			String a = "";
			int endPos = 0;					
			String s = "[";
			String e = "]";
			
			// Finds the ']' that balances every '[' seen so far; "\t[\v[2]]xyz" returns
			// "\t[\v[2]]". If no closing bracket balances, only the first character is returned.
			for (i = 0; i < text.length(); i++)                    
			{                       
				a = text.substring(i,i+1);                         
				if(a.equals(s))
				{                            
					as++;                       
				}                       
				else if(a.equals(e))
				{
					if(as == ++ae)
					{
						endPos = i;
						break;
					}                       
				}                   
			}
			 
			endPos += 1;
			if (endPos > text.length())
			{
				endPos = text.length();
			}
			
			return text.substring(0,endPos);
			
		} 
		catch (Exception e)                 
		{                       
			e.printStackTrace();                   
		}

		return "";
	}
		

	public static String TextToName(String s,String e,String rex,String  name,String stype,String stype2)
	{		
		// Recurses while either marker remains, each time cutting a prefix as long as the bracket
		// content plus both delimiters, and returns the text left over.
		if(name.contains(stype))
		{
			String temp = name.substring(name.indexOf(s) + 1, name.indexOf(e));
			String s2 = name.substring(temp.length() + s.length() + e.length(), name.length());
			String temp_e = temp.replaceAll(rex, "$1");
			temp_e = temp_e.replaceAll(" ", "");
			temp_e = temp_e.replaceAll("，", ",");
			
			s2=TextToName(s,e,rex,s2,stype,stype2);
			
			return s2;
		}
		else if(name.contains(stype2))
		{
			String temp = name.substring(name.indexOf(s) + 1, name.indexOf(e));
			String s2 = name.substring(temp.length() + s.length() + e.length(), name.length());
			String temp_e = temp.replaceAll(rex, "$1");
			temp_e = temp_e.replaceAll(" ", "");
			temp_e = temp_e.replaceAll("，", ",");
			
			s2=TextToName(s,e,rex,s2,stype,stype2);
			
			return s2;
		}
		
		return name;
	}
	

	public static String[] TextToTemp(String str, String s, String e, String rex)
	{
		// Unlike the instance version, this returns the inner text and the remainder as a pair and
		// does not strip spaces.
		String temp = str.substring(str.indexOf(s) + 1, str.indexOf(e));
		String s2 = str.substring(temp.length() + s.length() + e.length(), str.length());
		String temp_e = temp.replaceAll(rex, "$1");

		return (new String[] { temp_e, s2 });
	}

	private static String CharToASCII(int num)
	{
		return String.valueOf((char) num);
	}

	private void LoadFontReadSpeedSetting(){
		
		// ReadSpeed 0 maps to mode 102, 1 to 101 and 2 to 2; any other value maps to one character
		// per update.
		TempSpeed = 0;
		if(XGameValue.ReadSpeed==0){
			 SHOWTEXTTYPE = 102;
		}
		else if(XGameValue.ReadSpeed==1)
		{
			 SHOWTEXTTYPE = 101;		
		}
		else if(XGameValue.ReadSpeed==2)
		{
			 SHOWTEXTTYPE = 2;
		}
		else
		{
			SHOWTEXTTYPE = 0;
		}
	
	}
	

	private void ShowSubtitle(String[] subargs, String msg)
	{
		MessageText = msg;
		TalkMsg.visible = true;

		// Subtitle fields are frames, start type "x,y", end type, custom start and custom end.
		// Types are 0 for the edge, 1 for centre, 2 for the far edge and 3 for custom, and an
		// unknown type leaves 0; centring 200 wide on 960 gives 380.
		int frames = getNum(subargs[1]);
		int SubtitleWidth = getSubTitleWidth(msg);

		int startX = 0, startY = 0, endX = 0, endY = 0;
		String[] startType = subargs[2].split(",");
		String[] endType = subargs[3].split(",");
		String[] startTCus = subargs[4].split(",");
		String[] endTCus = subargs[5].split(",");

		switch (getNum(startType[0]))
		{
		case 0:
			startX = 0;
			break;
		case 1:
			startX = (XVal.GWidth - SubtitleWidth) / 2;
			break;
		case 2:
			startX = XVal.GWidth - SubtitleWidth;
			break;
		case 3:
			startX = getNum(startTCus[0]);
			break;
		}

		switch (getNum(startType[1]))
		{
		case 0:
			startY = 0;
			break;
		case 1:
			// Vertical centring uses half the screen height without subtracting the text height.
			startY = XVal.GHeight / 2;
			break;
		case 2:
			startY = XVal.GHeight;
			break;
		case 3:
			startY = getNum(startTCus[1]);
			break;
		}

		switch (getNum(endType[0]))
		{
		case 0:
			endX = 0;
			break;
		case 1:
			endX = (XVal.GWidth - SubtitleWidth) / 2;
			break;
		case 2:
			endX = XVal.GWidth - SubtitleWidth;
			break;
		case 3:
			endX = getNum(endTCus[0]);
			break;
		}

		switch (getNum(endType[1]))
		{
		case 0:
			endY = 0;
			break;
		case 1:
			endY = XVal.GHeight / 2;
			break;
		case 2:
			endY = XVal.GHeight;
			break;
		case 3:
			endY = getNum(endTCus[1]);
			break;
		}

		MessageText = msg;
		MessageShowing = true;
		// The text is drawn at the start point first, then the viewport slides to the end over the
		// given frame count.
		MsgViewport.x = startX;
		MsgViewport.y = startY;
		UpdateMessage(FastShowText, false);
		MsgViewport.slideTo(endX, endY, frames);
	}

	public static int getNum(String num)
	{
		int rs = 0;

		try
		{
			// Any unparsable field counts as 0.
			rs = Integer.valueOf(num);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rs;
	}

	private int getSubTitleWidth(String msg)
	{
		int width = 0;
		// Estimates width as one wide glyph times the cleaned length of the longest line; a
		// 20-pixel glyph and "\w[5]abcd" give 4 * 20 = 80.
		int fontWidth = XGameValue.font.GetWidth("尚");
		String[] lines = msg.split("\\\\[Nn]");

		for (String s : lines)
		{
			String cleans = TextAnalysisNull(s);
			int widthTemp = fontWidth * cleans.length();
			if (widthTemp > width)
				width = widthTemp;
		}

		return width;
	}


	private void stressTalking()
	{
		
		if(dTextAdvance!=null && dTextAdvance.talkingMan){
			XGameValue.canvas.picControl.stressTalking(dTextAdvance);
		}
	}

	private void advanceCust(int pos)
	{
		if (dTextAdvance != null)
		{
			// The advance background replaces the window image, otherwise the default is reloaded,
			// so a custom background does not stay on later messages.
			if(dTextAdvance.bGShow){
				TalkWin.setBitmap(OBitmap.LoadBitmap("Graphics/UI/" + dTextAdvance.bGPath));
			}else{
				TalkWin.setBitmap(OBitmap.LoadBitmap("Graphics/UI/" + data.Talk.backImage));	
			}

			if (dTextAdvance.customTalkingWin)
			{
				// With a custom window, box 1 and box 2 swap the top and bottom slots for
				// positions 0 and 2.
				switch (pos)
				{
					case 0:
						if (index == 1)
						{
							TalkWin.y = XVal.GHeight - (data.Talk.backY + TalkWin.height);
						}
						else if (index == 2)
						{
							TalkWin.y = data.Talk.backY;
						}
				
						break;

					case 2:
						if (index == 1)
						{
							TalkWin.y = data.Talk.backY;
						}
						else if (index == 2)
						{
							TalkWin.y = XVal.GHeight - (data.Talk.backY + TalkWin.height);

						}
						break;

				}
			}
			// Explicit coordinates override every earlier placement.
			if (dTextAdvance.coordinateCust){
				TalkWin.x = dTextAdvance.x;
				TalkWin.y = dTextAdvance.y;
			}

		}
	}
	
	public boolean isClickFinish(){
		if(index!=0 && dTextAdvance!=null && dTextAdvance.customTalkingWin){
			return (dTextAdvance.talkingType==1);
		}
		
		return false;
	}
	
	private void addLifeLineItem(String text,DTextAdvance textAdvance){
		if(XGameValue.canvas.cLifeLine!=null){
			// Saves the current last item before adding the new one.
			int index=XGameValue.canvas.cLifeLine.index-1;

			if(index>=0){
				XGameValue.canvas.cLifeLine.talkItems.get(index).saveItem();
			}
			XGameValue.canvas.cLifeLine.addItem(TalkMsg,text,textAdvance);
		}
	}
	XSprite arrow_text;
	public void Talk(String[] args, boolean showUpdate, boolean isFromLoad,boolean before_lifeLine) {
		// Forwards only while this box is already showing text.
		if (args != null && TalkMsg != null && TalkMsg.visible) {
			Talk(args, showUpdate, isFromLoad);
		}
	}
};
