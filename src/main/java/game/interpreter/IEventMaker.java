/*
 * Implements every story command of the game interpreter as a non-static inner class of
 * IEventMaker, so each command reads the shared event (the current DEvent with its string Argv)
 * and interpreter (the running IMain) set by SetEM. Commands parse their Argv in Init and act on
 * global state in XGameValue, XVal, XInput and OAudio: pictures, message boxes, variables, audio,
 * scenes and choice menus. Commands that wait on the player or a timer also override Update and
 * Finish. Branching commands scan interpreter.Story forward from interpreter.Pos for marker events
 * at matching indents, push IFInfo, LoopInfo or BranchInfo records on interpreter.IndentStack and
 * move execution with JumpToIndex. The matching choice and end commands later fetch those records
 * through AuxFetchIfInfo, AuxFetchLoopInfo or AuxFetchBranchInfo.
 */
package game.interpreter;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import meltera.rt.XBitmap;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XMovePicSprite;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.data.DCell;
import weldavan.game.data.Dparts;

import game.canvas.CLifeLine;
import game.canvas.CMessage;
import game.canvas.CTextChoice;
import game.data.DButtonIndex;
import game.data.DEvent;
import game.data.DMAction;
import game.data.DMovePic;
import game.data.DSaveFile;
import game.data.DTextAdvance;
import game.scene.XSBGM;
import game.scene.XSCG;
import game.scene.XSCUI;
import game.scene.XSFile;
import game.scene.XSGame;
import game.scene.XSMenu;
import game.scene.XSReplay;
import game.scene.XSSystem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import main.box.data.DRemberValue;
import main.rbrs.OAudio;
import main.rbrs.OBitmap;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.rbrs.XServerTime;
import main.test.opalyer.OrgPlayerActivity;

/**
 * <p>
 * 事件制作器
 * <b>一切事件逻辑在此
 * 类中实现</b>
 * </p>
 * 
 */
public class IEventMaker {
	/**
	 * The running IMain; branching commands read its Story array, Pos and IndentStack and steer it
	 * through JumpToIndex, while other commands only call JumpStory or EndInterpreter on it.
	 */
	IMain interpreter;

	/**
	 * The command being executed. All Argv entries are strings, so numeric fields go through
	 * Integer.valueOf or Float.valueOf and throw NumberFormatException on bad text unless a try
	 * block catches it.
	 */
	DEvent event;

	/**
	 * 设置事件包
	 * @param event
	 * @param interpreter
	 */
	public void SetEM(DEvent event, IMain interpreter) {
		// Both fields must be set before any inner command's Init runs, because the inner classes
		// dereference them with no null checks.
		this.event = event;
		this.interpreter = interpreter;
	}

	/**
	 * 建立字符串事件
	 * <br>
	 * Argv:<br>
	 * [0]=建立到的字符串索引<br>
	 * [1]=字符串内容<br>
	 */
	public class IString extends IEventBase {
		@Override
		public boolean Init() {
			// Argv[1] passes through CMessage.MadeString with the event code before it is stored;
			// the string slot is Argv[0] used as given, with no indirection as in IStringEX.
			XGameValue.system.string.SetString(Integer.valueOf(event.Argv[0]),CMessage.MadeString(event.Argv[1], 0, event.Code));
			return false;
		}
	}

	/**
	 * 字符串扩展事件
	 * <br>
	 * Argv:<br>
	 * [0]=建立到的字符串变量扩展<br>
	 * [1]=字符串内容<br>
	 */
	public class IStringEX extends IEventBase {
		@Override
		public boolean Init() {
			// The target slot is indirect: plain variable Argv[0] minus one holds a 1-based string
			// slot, so one is subtracted twice. For Argv[0] = 5 with variable 4 holding 3, the
			// text goes into string slot 2.
			int index = (XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[0]) - 1)) - 1;
			String end = CMessage.MadeString(event.Argv[1], 0, event.Code);
			Log.d("字符串索引",String.valueOf(index));
			Log.d("字符串索引",end);
			XGameValue.system.string.SetString(index, end);

			return false;
		}
	}

	/**
	 * 文本事件
	 * <br>
	 * Argv:<br>
	 * [2]=文本内容<br>
	 * [16]=高级文本设置<br>
	 */
	public class IText extends IEventBase {
		/**
		 * Index into XGameValue.canvas.message of the box this text is shown in; Init recomputes
		 * it on every run, and Update and Finish only look at that box.
		 */
		int messageIndex = 0;

		@Override
		public boolean Init() {
			messageIndex = 0;
			// Argv[16] exists only when there are at least 17 arguments. When its DTextAdvance
			// asks for a custom talking window, its position picks the message box; in every other
			// case box 0 is used.
			if (event.Argv.length >= 17) {
				DTextAdvance dta = new DTextAdvance(event.Argv[16]);
				if (dta.customTalkingWin) {
					messageIndex = dta.position;
				}
			}
			// Talking names of every box are blanked first, so a name left from an earlier line
			// reaches openWithMoveText below only if Talk sets it again.
			for (CMessage m : XGameValue.canvas.message) {
				m.talkingName = "";
			}
			Log.d("DSDS", "showmessageIndex: " + messageIndex);

			// Talk receives the whole Argv array, not only the text in Argv[2], so it can read any
			// other field it needs.
			XGameValue.canvas.message[messageIndex].Talk(event.Argv, false,
					false);
			for (CMessage m : XGameValue.canvas.message) {
				XGameValue.canvas.movePic.openWithMoveText(m.talkingName);
			}
			return false;
		}

		@Override
		public void Update() {

			// Each frame only the active box matters: while it is still talking its named moving
			// picture is kept open, and once talking stops the picture is closed after the delay
			// from getGifPlayDelay. The default of 20 for gifPlayDelay is only a starting value,
			// replaced in the not-talking branch.
			for (int i = 0; i < XGameValue.canvas.message.length; i++) {
				CMessage m = XGameValue.canvas.message[i];
				int gifPlayDelay = 20;
				if (messageIndex == i) {
					if (!m.IsTalking()) {
						// The raw Argv[2] goes through CMessage.TextAnalysis before measuring, so
						// the delay depends on the analysed string's length, not on the raw text
						// with its markup.
						gifPlayDelay = getGifPlayDelay(CMessage.TextAnalysis(event.Argv[2]));
						XGameValue.canvas.movePic.closeWithMoveText(m.talkingName,
								gifPlayDelay);

					} else {
						XGameValue.canvas.movePic.openWithMoveText(m.talkingName);
					}
				}

			}
		}

		@Override
		public boolean Finish() {

			boolean isFinish = false;
			// The box is looked up by the same messageIndex that Init chose, so Finish waits on
			// the box that actually received the text.
			CMessage m = XGameValue.canvas.message[messageIndex];

			if (m != null) {
				if (m.MessageTextIsNull() && XInput.OnTouchDown) {

				}
				// The command ends once the active box is no longer showing; if its click has also
				// finished, the box is faded out here.
				isFinish = !m.IsShowing();
				if (isFinish && m.isClickFinish()) {
					m.MsgboxFadeOut();
				}
			}
			return isFinish;
		}
		
		/**
		 * The delay grows by 3 frames per character on top of 20 and is capped at 60: a
		 * 5-character line gives 35, any line of 14 or more characters gives 60, and null text
		 * gives 20.
		 */
		public int getGifPlayDelay(String msg) {

			int frames = 20;

			if(msg!=null){
				frames = 20 + msg.length()*3;
			}
			if (frames > 60) {
				frames = 60;
			}

			return frames;
		}

	}

	/**
	 * 跳转至剧情事件
	 * <br>
	 * Argv:<br>
	 * [0]=跳转至<br>
	 * [1]=是否淡出<br>
	 */
	public class IJumpStory extends IEventBase {
		@Override
		public boolean Init() {
			// Every message box is faded out first; an exception here is only printed, so the jump
			// still takes place.
			try {
				for (CMessage m : XGameValue.canvas.message) {
					m.MsgboxFadeOut();
				}
			} catch (Exception e) {
				System.out.println("跳转剧情时，消失对话框异常:" + e.toString());
			}
			// The jump target is story number Argv[0]; Argv[1] equal to "1" also fades out the
			// canvas, after the jump has been requested.
			interpreter.JumpStory(Integer.valueOf(event.Argv[0]));
			if (event.Argv[1].equals("1")) {
				XGameValue.canvas.FadeOut();
			}
			// Unlike most commands, Init returns true here; ICallSubStory, IBackTitle,
			// IDisposeText and a failing IUpdateUI also return true.
			return true;
		}
	}

	/**
	 * 等待事件
	 * <br>
	 * Argv:<br>
	 * [0]=等待时间<br>
	 */
	public class IWait extends IEventBase {
		/**
		 * Frames still to wait; Init sets it, Update lowers it by one per call and Finish ends the
		 * command once it reaches zero or below.
		 */
		int time = 0;

		@Override
		public boolean Init() {
			int waitTime = 2;
			try {
				// Argv[0] is divided by XGameValue.fpsZoom to get frames, and any parse failure
				// keeps the default of 2. For 60 with fpsZoom 2, waitTime becomes 30.
				waitTime = (int) (Integer.valueOf(event.Argv[0]) / XGameValue.fpsZoom);

				// 等很久才消文字
				if (waitTime >= 30) {
					// The 30-frame threshold is checked on the scaled count, so with fpsZoom 2 an
					// Argv of 60 or more clears all boxes while a shorter wait leaves them.
					for (CMessage m : XGameValue.canvas.message) {
						m.MsgboxFadeOut();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A zero wait becomes one frame so the command lasts at least one Update; a negative
			// value is kept, and Finish then reports done on its first call.
			if (waitTime == 1) {
				time = 1;
			} else {
				time = waitTime;
			}
			if (time == 0) {
				time = 1;
			}
			return false;
		}

		@Override
		public void Update() {
			time -= 1;
		}

		@Override
		public boolean Finish() {
			// A long press cuts any remaining wait down to one frame, so the next Update ends it;
			// a wait already at one frame is left as is.
			if (XInput.OnTouchLong && time > 1) {
				time = 1;
			}
			return time > 0 ? false : true;
		}
	}

	/**
	 * 显示图片事件
	 * <br>
	 * Argv:<br>
	 * [0]=显示到图片索引<br>
	 * [1]=图片名称<br>
	 * [2]=变量起效<br>
	 * [3]=X<br>
	 * [4]=Y<br>
	 * [5]=放大X<br>
	 * [6]=放大Y<br>
	 * [7]=透明度<br>
	 * [8]=是否翻转<br>
	 * [11]=字符串开启<br>
	 * [12]=字符串索引<br>
	 * 
	 */
	public class IShowPic extends IEventBase {

		@Override
		public boolean Init() {
			// Argv[0] selects the slot in canvas.GamePicture; the same index is also used for
			// movePic and picControl, so the three stay in step for that slot.
			XSprite sp = XGameValue.canvas.GamePicture[Integer.valueOf(event.Argv[0])];
			try {
				// Any moving picture in the slot is disposed first, so a slot that held an
				// IShowMovePic animation now shows only the plain picture; failures are printed
				// and ignored.
				XGameValue.canvas.movePic.disposeOne(Integer.valueOf(event.Argv[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The old bitmap is released only when present and not recycled, so an empty or
			// already recycled slot skips this step.
			if (sp.getBitmap() != null && !sp.getBitmap().isRecycled()) {
				sp.disposeBitmap();
			}
			boolean isFontPath = false;
			// With more than 11 arguments and Argv[11] equal to "1", the file name comes from
			// string slot Argv[12] under Graphics/Other/; otherwise it is Argv[1] under Graphics/.
			if (event.Argv.length > 11) {
				isFontPath = event.Argv[11].equals("1");
			}
			if (isFontPath) {
				String path = "Graphics/Other/"
						+ CMessage.MadeString(XGameValue.system.string
								.GetString(Integer.valueOf(event.Argv[12])), 0,
								event.Code);
				sp.setBitmap(OBitmap.LoadBitmap(path));
				// The tag records the loaded path in a Hashtable under the key "path"; IDisposePic
				// removes that key again.
				sp.tag = new Hashtable<String, String>();
				((Hashtable<String, String>) sp.tag).put("path", path);
			} else {
				String path = "Graphics/" + event.Argv[1];
				sp.setBitmap(OBitmap.LoadBitmap(path));
				sp.tag = new Hashtable<String, String>();
				((Hashtable<String, String>) sp.tag).put("path", path);
			}

			// With Argv[2] equal to "1", Argv[3] and Argv[4] are variable numbers whose values
			// give the position; otherwise they are the coordinates themselves.
			if (event.Argv[2].equals("1")) {
				sp.x = XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[3]));
				sp.y = XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[4]));
			} else {
				sp.x = Integer.valueOf(event.Argv[3]);
				sp.y = Integer.valueOf(event.Argv[4]);
			}
			// 线程结束
			sp.stopTrans();
			sp.isReZoom = true;
			// 宽度高度
			sp.zoomX = Float.valueOf(event.Argv[5]) / 100;
			sp.zoomY = Float.valueOf(event.Argv[6]) / 100;
			// 透明度
			sp.opacity = Float.valueOf(event.Argv[7]) / 255;

			// Opacity uses a 0 to 255 scale, so 128 gives about 0.502 and anything above 255 is
			// clamped to 1; zooms are percentages, so 150 gives 1.5.
			if (sp.opacity > 1.0) {
				sp.opacity = (float) 1.0;//透明度
			}
			// 反转
			sp.mirror = event.Argv[8].equals("1");
			sp.visible = true;
			// The final state is saved to picControl by slot index, alongside the sprite, using
			// the values just computed.
			XGameValue.canvas.picControl.saveOnePos(Integer.valueOf(event.Argv[0]), sp.x, sp.y, sp.opacity, sp.zoomX, sp.zoomY, sp.visible, sp.mirror);
			return false;
		}
	}

	/**
	 * 移动图片事件
	 * <br>
	 * Argv:<br>
	 * [0]=移动到图片索引<br>
	 * [2]=变量起效<br>
	 * [3]=移动到X<br>
	 * [4]=移动到Y<br>
	 * [5]=放大X<br>
	 * [6]=放大Y<br>
	 * [7]=透明度<br>
	 * [8]=是否翻转<br>
	 * [9]=移动时间<br>
	 * 
	 */
	public class IMovePic extends IEventBase {

		@Override
		public boolean Init() {
			XSprite sp = null;
			sp = XGameValue.canvas.GamePicture[Integer.valueOf(event.Argv[0])];

			// key repeats the slot index so the moving-picture entry in canvas.movePic with the
			// same slot gets the same changes as the sprite.
			int key = Integer.valueOf(event.Argv[0]);
			int frames = 1;
			try {
				// Duration is Argv[9] scaled by fpsZoom with a zero result raised to one frame,
				// and a parse failure keeps 1. So frames is never 0 after this block, and the else
				// branch below runs only for a negative duration.
				frames = (int) (Integer.valueOf(event.Argv[9]) / XGameValue.fpsZoom);
				if (frames == 0) {
					frames = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			int endX = 0, endY = 0;
			if (event.Argv[2].equals("1")) {
				endX = XGameValue.system.vars.GetVar(Integer
						.valueOf(event.Argv[3]));
				endY = XGameValue.system.vars.GetVar(Integer
						.valueOf(event.Argv[4]));
			} else {
				endX = Integer.valueOf(event.Argv[3]);
				endY = Integer.valueOf(event.Argv[4]);
			}

			// Any transition still running on the sprite is stopped before the new ones are
			// started.
			sp.stopTrans();
			sp.mirror = event.Argv[8].equals("1");
			// 移动
			if (frames > 0) {
				// The sprite and the moving-picture entry with the same key get the same opacity,
				// position and zoom targets over the same number of frames, so an animation shown
				// by IShowMovePic moves together with its slot sprite.
				float opacity = Float.valueOf(event.Argv[7]) / 255f;
				if (opacity >= 1.0) {
					opacity = 1.0f;
				}
				sp.fadeTo(opacity, frames);
				sp.slideTo(endX, endY, frames);
				float zoomX = Float.valueOf(event.Argv[5]) / 100;
				float zoomY = Float.valueOf(event.Argv[6]) / 100;
				sp.scaleTo(zoomX, zoomY, frames);
				XGameValue.canvas.movePic.setMirror(sp.mirror, key);
				XGameValue.canvas.movePic.fadeTo(opacity, frames, key);
				XGameValue.canvas.movePic.slideTo(endX, endY, frames, key);
				XGameValue.canvas.movePic.scaleTo(zoomX, zoomY, frames, key);

				// picControl stores the end values rather than the current ones, since the
				// transition has only been started.
				XGameValue.canvas.picControl.saveOnePos(Integer.valueOf(event.Argv[0]), endX, endY, opacity, zoomX, zoomY, sp.visible, sp.mirror);

			} else {
				// With a negative frame count the values are applied at once, to both the sprite
				// and the moving-picture entry.
				float opacity = Float.valueOf(event.Argv[7]) / 255f;
				if (opacity > 1.0) {
					opacity = 1.0f;
				}
				sp.opacity = opacity;//透明度
				sp.x = endX;
				sp.y = endY;
				sp.zoomX = Float.valueOf(event.Argv[5]) / 100;
				sp.zoomY = Float.valueOf(event.Argv[6]) / 100;
				XGameValue.canvas.movePic.setMirror(sp.mirror, key);
				XGameValue.canvas.movePic.setOpacity(opacity, key);
				XGameValue.canvas.movePic.setPos(endX, endY, key);
				XGameValue.canvas.movePic.setZoom(sp.zoomX, sp.zoomY, key);
				XGameValue.canvas.picControl.saveOnePos(Integer.valueOf(event.Argv[0]), endX, endY, sp.opacity, sp.zoomX, sp.zoomY, sp.visible, sp.mirror);
			}

			return false;
		}
	}

	/*
	 * 
	 * 显示移动图片
	 */
	public class IShowMovePic extends IEventBase {
		/**
		 * True when the packed resource is 3 MiB or larger; frame cells then keep only byte
		 * offsets instead of decoded bitmaps.
		 */
		private boolean saveCM = false;
		/**
		 * Descriptor taken from XGameValue.oafs for the path, giving the background byte range,
		 * the parts with their gif frame lists and the byte positions of every part image.
		 */
		private DMovePic movePic;
		private String name = "";
		private XSprite sp;
		/**
		 * Moving-picture sprite in canvas.movePic for the same slot as sp. sp's bitmap is released
		 * and not reloaded; the frames go to moveSp, and sp only keeps its position, zoom, opacity
		 * and flags in step.
		 */
		private XMovePicSprite moveSp;

		private String path = "";
		/**
		 * One DMAction per entry of Argv[14], built in Init and handed to moveSp as tagData in
		 * startPlayMovePic.
		 */
		private List<DMAction> actionList; // 列表

		@Override
		public boolean Init() {
			this.saveCM = false;
			sp = XGameValue.canvas.GamePicture[Integer
					.valueOf(event.Argv[0])];

			// The slot's plain picture is released and its tag cleared, so a later IDisposePic
			// finds no "path" entry from an earlier IShowPic.
			if (sp.getBitmap() != null && !sp.getBitmap().isRecycled()) {
				sp.disposeBitmap();
				sp.tag = null;
			}
			int partIndex = Integer.valueOf(event.Argv[0]);
			// 这里原来是要先清空
			XGameValue.canvas.movePic.disposeOne(partIndex);
			moveSp = XGameValue.canvas.movePic.getMovePicSprite(partIndex);

			boolean isFontPath = false;
			if (event.Argv.length > 11) {
				isFontPath = event.Argv[11].equals("1");
			}
			// The path is chosen as in IShowPic, except that string-based names go under Graphics/
			// rather than Graphics/Other/.
			if (isFontPath) {
				path = "Graphics/"
						+ CMessage.MadeString(XGameValue.system.string
								.GetString(Integer.valueOf(event.Argv[12])), 0,
								event.Code);
			} else {
				path = "Graphics/" + event.Argv[1];
			}

			movePic = XGameValue.oafs.get(path);
			// Only the background range from bgStartPos to bgEndPos of the packed resource is
			// decoded into moveSp's bitmap; for start 100 and end 400, 300 bytes are read from
			// offset 100.
			Bitmap bitmap = XBitmap.BBitmap(OWRFile.ReadRes2(XGameValue.stos.getOaf(path),
					movePic.bgStartPos, movePic.bgEndPos - movePic.bgStartPos));
			moveSp.setBitmap(bitmap);
			// 大文件使用省内存模式
			if (XGameValue.stos.getOaf(path).length >= (3 * 1024 * 1024)) {
				saveCM = true;
			}
			// The flag is copied to the sprite as well as kept in saveCM, because startPlayMovePic
			// branches on saveCM.
			moveSp.SaveMemoryMode = saveCM;

			if (event.Argv[2].equals("1")) {
				sp.x = XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[3]));
				sp.y = XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[4]));
			} else {
				sp.x = Integer.valueOf(event.Argv[3]);
				sp.y = Integer.valueOf(event.Argv[4]);
			}

			// Position, transitions, zoom, opacity, mirror, visibility and z are set on sp and
			// then copied to moveSp, so both carry identical values.
			moveSp.x = sp.x;
			moveSp.y = sp.y;

			// 线程结束
			sp.stopTrans();
			moveSp.stopTrans();

			sp.isReZoom = true;
			moveSp.isReZoom = true;
			// 宽度高度
			float zX = Float.valueOf(event.Argv[5]) / 100;
			float zY = Float.valueOf(event.Argv[6]) / 100;

			sp.zoomX = zX;
			sp.zoomY = zY;
			moveSp.zoomX = zX;
			moveSp.zoomY = zY;

			// 透明度
			float opacity = Float.valueOf(event.Argv[7]) / 255;
			if (opacity > 1.0) {
				opacity = 1.0f;
			}
			sp.opacity = opacity;
			moveSp.opacity = opacity;

			// 反转
			sp.mirror = event.Argv[8].equals("1");
			moveSp.mirror = sp.mirror;

			sp.visible = true;
			moveSp.visible = true;

			moveSp.z = sp.z;

			actionList = new ArrayList<DMAction>();

			// Argv[14] is a list of "index,type" pairs separated by "|": "0,1|2,2" becomes two
			// actions, part 0 with type 1 and part 2 with type 2. Argv[15], when present, is the
			// animation name.
			String[] actions = event.Argv[14].split("\\|");
			if (event.Argv.length >= 16) {
				name = event.Argv[15];
			}

			for (String a : actions) {
				String[] t = a.split(",");
				int index = Integer.valueOf(t[0]);// index
				int type = Integer.valueOf(t[1]);// type
				DMAction act = new DMAction(index, type);
				actionList.add(act);
			}
			// startPlayMovePic relies on path, movePic, saveCM, moveSp and actionList, so it must
			// run after all of them are set above.
			startPlayMovePic();
			return false;
		}

		/**
		 * 开始播放动画
		 */
		private void startPlayMovePic() {
			// Fills moveSp.movePicData: for each action one Dparts entry is added at the same
			// position i, holding one DCell per frame of the referenced part's gif list.
			int len = actionList.size();
			if (path == null) {
				moveSp.movePicData.path = "";
			} else {
				moveSp.movePicData.path = this.path;
			}
			// bitmapSrc holds the whole packed resource, and startPos and endPos repeat the
			// background range read in Init.
			moveSp.movePicData.bitmapSrc = XGameValue.stos.getOaf(this.path);
			moveSp.movePicData.startPos = movePic.bgStartPos;
			moveSp.movePicData.endPos = movePic.bgEndPos;
			moveSp.movePicData.tagData = actionList;

			// 原始图片需要存入
			for (int i = 0; i < len; i++) {
				// In normal mode every frame is decoded now from its partPos byte range, and its
				// width and height are collected for bitmapAdd.
				if (!saveCM) {
					moveSp.movePicData.parts.add(new Dparts(0,
							actionList.get(i).type, 10));
					int gifIndex = actionList.get(i).index;
					// The action's index picks the part in movePic.parts, and each gif entry's
					// index picks a byte range in movePic.partPos, so frames of different parts
					// can share images.
					int len1 = movePic.parts.get(gifIndex).gif.size();
					int[] widths = new int[len1];
					int[] heights = new int[len1];
					for (int j = 0; j < len1; j++) {
						int index1 = movePic.parts.get(gifIndex).gif.get(j).index;
						int frames = movePic.parts.get(gifIndex).gif.get(j).frameTimes;

						Bitmap bitmap1 =XBitmap.BBitmap(OWRFile.ReadRes2(XGameValue.stos.getOaf(this.path),
								movePic.partPos.get(index1).start, movePic.partPos.get(index1).end
										- movePic.partPos.get(index1).start));

						moveSp.movePicData.parts.get(i).actions.add(new DCell(j,	bitmap1, frames));

						// 不是gif就设置到头
						if (moveSp.movePicData.parts.get(i).type == 2) {
							moveSp.movePicData.parts.get(i).gifPlay = false;// 不自动gif运行
						}

						widths[j] = bitmap1.getWidth();
						heights[j] = bitmap1.getHeight();
					}// key帧

					// Grows moveSp's bitmap when any frame of this part is wider or taller than
					// it; since this runs per part, the size only ever increases across parts.
					bitmapAdd(widths, heights);

				} else {// 超过3M图片
					// In memory-saving mode each cell gets a null bitmap with startPos and endPos
					// into the resource instead of decoded pixels, and no size check is made.
					moveSp.movePicData.parts.add(new Dparts(0, actionList
							.get(i).type, 10));
					int gifIndex = actionList.get(i).index;
					int len1 = movePic.parts.get(gifIndex).gif.size();
					for (int j = 0; j < len1; j++) {
						int index1 = movePic.parts.get(gifIndex).gif.get(j).index;
						int frames = movePic.parts.get(gifIndex).gif.get(j).frameTimes;
						DCell dc = new DCell(j, null, frames);
						dc.startPos = movePic.partPos.get(index1).start;
						dc.endPos = movePic.partPos.get(index1).end;
						moveSp.movePicData.parts.get(i).actions.add(dc);
						// 不是gif就设置到头
						if (moveSp.movePicData.parts.get(i).type == 2) {
							moveSp.movePicData.parts.get(i).gifPlay = false;// 不自动gif运行
						}
					}// key帧
				}
			}
			// The name from Argv[15], or an empty string when that field was absent.
			moveSp.movePicData.moveName = this.name;
		}

		/**
		 * Finds the largest width and height among the current bitmap and the given frames. For a
		 * 100x80 bitmap and frames of 120x60 and 90x90, a blank 120x90 bitmap replaces it through
		 * setBitMapOnly; when nothing is larger the bitmap stays.
		 */
		private void bitmapAdd(int[] ws, int[] hs) {
			int maxWidth = moveSp.getBitmap().getWidth();
			int maxHeight = moveSp.getBitmap().getHeight();
			for (int i = 0; i < ws.length; i++) {
				if (ws[i] > maxWidth) {
					maxWidth = ws[i];
				}
				if (hs[i] > maxHeight) {
					maxHeight = hs[i];
				}
			}
			if (maxWidth > moveSp.getBitmap().getWidth()
					|| maxHeight > moveSp.getBitmap().getHeight()) {
				Bitmap bitmap = XBitmap.CBitmap(maxWidth, maxHeight);
				moveSp.setBitMapOnly(bitmap);
			}

		}
	}

	/*
	 * 消除图片事件
	 * Argv:
	 * [0]=选择到图片
	 */
	public class IDisposePic extends IEventBase {
		@Override
		public boolean Init() {
			XSprite sp = XGameValue.canvas.GamePicture[Integer.valueOf(event.Argv[0])];
			// A live bitmap is replaced by a 1x1 blank and the sprite moved to -1, -1; visible is
			// cleared below whether or not a bitmap was present.
			if (sp.getBitmap() != null && !sp.getBitmap().isRecycled()) {
				sp.disposeBitmap();
				sp.setBitmap(XBitmap.CBitmap(1, 1));
				sp.x = -1;
				sp.y = -1;
			}
			try {
				XGameValue.canvas.movePic.disposeOne(Integer.valueOf(event.Argv[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}

			sp.visible = false;
			if (sp.tag != null) {
				// The tag is cast to the Hashtable that IShowPic stores; only its "path" key is
				// removed and the table itself is kept.
				if (((Hashtable<String, String>) sp.tag).get("path") != null) {
					((Hashtable<String, String>) sp.tag).remove("path");
				}
			}
			// picControl records the slot as hidden at -999, -999 with opacity 1, zoom 1 and no
			// mirror, overwriting what IShowPic or IMovePic saved.
			XGameValue.canvas.picControl.saveOnePos(Integer
					.valueOf(event.Argv[0]), -999, -999, 1, 1, 1, false, false);

			return false;
		}
	}

	/**
	 * 存储变量事件
	 * <br>
	 * Argv:<br>
	 * [0]=储存到<br>
	 * [1]=运算方式<br>
	 * [2]=运算内容类型<br>
	 * [3]=运算内容(变量|值)<br>
	 * [5]=使用变量储存<br>
	 */
	public class IVar extends IEventBase {
		/**
		 * When true, id names a variable whose value minus one is the real target, for both the
		 * read and the write.
		 */
		boolean UserIndex;
		/**
		 * Parsed again by DataToVar on every Init: id is the target variable, op the operator,
		 * type the source kind and idOrValue the source number or constant.
		 */
		int id = 0, idOrValue = 0, op = 0, type = 0;
		int randA, randB;
		int type2, showm, op2, idOrValue2;
		String taskInfo;

		@Override
		public boolean Init() {
			DataToVar();// 数据搬运工到变量里面
			int valueA = 0;
			int valueB = 0;
			if (UserIndex) {
				// 得到被运算的变量
				try {
					// Indirect read: with id 10 and variable 10 holding 4, the value is taken from
					// variable 3.
					valueA = XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(id) - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// 得到被运算的变量
					valueA = XGameValue.system.vars.GetVar(id);// 得到被运算的变量
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 普通变量
			if (type == 0) {
				valueB = idOrValue;
			}
			// 变量索引
			else if (type == 1) {
				valueB = XGameValue.system.vars.GetVar(idOrValue);
			}
			// 随机
			else if (type == 2) {
				// The draw is uniform from the lower bound up to one below the higher bound, in
				// either order: "2|7" and "7|2" both give 2 to 6, and equal bounds give that
				// bound.
				try {
					int d = randB - randA;
					Random r = new Random();
					if (randA > randB) {
						d = randA - randB;
						valueB = r.nextInt(d) + randB;
					} else if (randA < randB) {
						d = randB - randA;
						valueB = r.nextInt(d) + randA;
					} else {
						valueB = randB;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 扩展变量
			else if (type == 3) {
				valueB = XGameValue.system.varsEx.GetVar(idOrValue);
			}
			// 变量索引索引
			else if (type == 4) {
				valueB = XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(idOrValue) - 1);
			}

			// 获取系统时间
			else if (type == 5) {
				// Only selectors 0 to 7 reach XServerTime; any other selector, and a result of 0
				// or less, becomes 1.
				if (idOrValue >= 0 && idOrValue <= 7) {
					valueB = XServerTime.GetSystemTime(idOrValue);
					if (valueB <= 0) {
						valueB = 1;
					}
				} else {
					valueB = 1;
				}
			}
			// 任务系统
			else if (type == 9) {
				// A task string with at least two "|"-separated fields sets valueB to 0, the value
				// it already had, so type 9 always feeds 0 into the operation.
				if ((!TextUtils.isEmpty(taskInfo))) {
					String[] taskIn = taskInfo.split("\\|");
					if (taskIn.length >= 2) {
						valueB = 0;
					}
				}
			}
			// 获取独立系统时间
			else if (type == 10) {
				// As type 5, except that only a result of exactly 0 is replaced by 1, so a
				// negative time value is kept.
				if (idOrValue >= 0 && idOrValue <= 7) {
					valueB = XServerTime.GetSystemTime(idOrValue);
					if (valueB == 0) {
						valueB = 1;
					}
				} else {
					valueB = 1;
				}
			}

			// 运算
			switch (op) {
			// 普通代入
			case 0:
				// Integer division and remainder follow Java rules, so -7 / 2 gives -3 and -7 % 2
				// gives -1. An op outside 0 to 5 leaves valueA as read, so the target is written
				// back unchanged.
				valueA = valueB;
				break;
			// 加法
			case 1:
				valueA += valueB;
				break;
			// 减法
			case 2:
				valueA -= valueB;
				break;
			// 乘法
			case 3:
				valueA *= valueB;
				break;
			// 除法
			case 4:
				if (valueB == 0) {
					valueA = valueB;
				} else {
					valueA /= valueB;
				}
				break;
			// 取余数
			case 5:
				if (valueB == 0) {
					valueA = valueB;
				} else {
					valueA %= valueB;
				}
				break;
			}

			// 同样，是使用变量
			if (UserIndex) {
				// 存储数值
				try {
					// The write uses the same indirection as the read, so both touch variable
					// GetVar(id) - 1.
					XGameValue.system.vars.SetVar(
							XGameValue.system.vars.GetVar(id) - 1, valueA);// 存储数值
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					XGameValue.system.vars.SetVar(id, valueA);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		// 数据搬运
		private void DataToVar() {
			// Argv[3] is read per type: "low|high" for random, raw text for task type 9, otherwise
			// a number parsed as double and truncated, so "3.9" gives 3 and "-2.5" gives -2.
			id = Integer.valueOf(event.Argv[0]);
			op = Integer.valueOf(event.Argv[1]);
			type = Integer.valueOf(event.Argv[2]);
			if (type == 2) {
				try {
					randA = Integer.valueOf(event.Argv[3].split("\\|")[0]);// 取10.9的0
				} catch (Exception e) {
					// A missing or bad lower bound falls back to 0 and a bad upper bound to 10, so
					// an Argv[3] of "5" draws from 5 to 9.
					randA = 0;
					e.printStackTrace();
				}
				try {
					randB = Integer.valueOf(event.Argv[3].split("\\|")[1]);// 取10.9的9
				} catch (Exception e) {
					randB = 10;
					e.printStackTrace();
				}
			} else {
				// 任务系统
				if (type == 9) {
					taskInfo = event.Argv[3];
				} else {
					// 普通类型
					double tempf = Double.parseDouble(event.Argv[3]);
					idOrValue = (int) tempf;
				}
			}
			// Argv[5] is optional; with fewer than six arguments indirection is off.
			UserIndex = false;
			if (event.Argv.length >= 6) {
				// 启用变量索引
				UserIndex = event.Argv[5].equals("1");
			}
		}
	}

	/**
	 * 条件分支事件
	 * <br>
	 * Argv:<br>
	 * [0]=条件来源<br>
	 * [1]=运算符<br>
	 * [2]=内容类型versus<br>
	 * [3]=运算内容(变量|值)<br>
	 * [4]="是否产生Else"
	 * <p>
	 * <br>
	 * 条件来源：<br>
	 * 普通变量，EX扩展变量，MO触摸区域，FL关注数，PT是否平台版<br>
	 * <br>
	 * </p>
	 */
	public class IIF extends IEventBase {
		/**
		 * cmpRet holds the comparison result, IsRect picks rectangle or picture touch tests, and
		 * haveElse comes from Argv[4].
		 */
		public boolean cmpRet = false, IsRect = false, haveElse = false;
		int idOrValue = -1, otherVar = -1, op = -1, type = 0, id = -1, picId = -1, endType = -1;
		Rect rect;

		@Override
		public boolean Init() {
			// Scans forward from the current position: each code-211 event at this event's indent
			// records the index after it, and the first code-201 event at that indent sets endJump
			// to the index after it and stops. With no code-201 event, endJump stays 0.
			List<Integer> jumpList = new ArrayList<Integer>();
			int endJump = 0;
			for (int i = interpreter.Pos; i < interpreter.Story.length; i++) {
				DEvent event1 = interpreter.Story[i];
				if (event1.Code == 211 && event1.Indent == interpreter.Story[interpreter.Pos].Indent) {
					jumpList.add(i + 1);
				} else if (event1.Code == 201 && event1.Indent == interpreter.Story[interpreter.Pos].Indent) {
					endJump = i + 1;
					break;
				}
			}

			// DataToVar runs after the scan and fills type and the operands from Argv; the scan
			// itself does not depend on them.
			DataToVar();
			int valueA = -1, valueB = -1;
			// 处理变量
			if (type <= 1) {
				// 取A值
				if (type == 0) {
					valueA = XGameValue.system.vars.GetVar(id);
				} else {
					valueA = XGameValue.system.varsEx.GetVar(id);
				}

				// 取B值
				// 固定值
				if (otherVar == 0) {
					valueB = idOrValue;
				}
				// 变量
				else if (otherVar == 1) {
					valueB = XGameValue.system.vars.GetVar(idOrValue);
				} 
				// 扩展变量
				else if (otherVar == 2) {
					valueB = XGameValue.system.varsEx.GetVar(idOrValue);
				}
				// 运算A,B
				switch (op) {
				// 等于
				case 0:
					cmpRet = valueA == valueB;
					if (valueB == 13) {
						Log.d("WEB", "第13回合");
					}
					break;
				// 大于等于
				case 1:
					cmpRet = valueA >= valueB;
					break;
				// 小于等于
				case 2:
					cmpRet = valueA <= valueB;
					break;
				// 大于
				case 3:
					cmpRet = valueA > valueB;
					break;
				// 小于
				case 4:
					cmpRet = valueA < valueB;
					break;
				// 不等于
				case 5:
					cmpRet = valueA != valueB;
					break;
				default:
					cmpRet = false;
					break;
				}
			}
			// 处理触摸区域
			else if (type == 2) {
				//若在矩阵中
				if (IsRect) {
					// The rectangle test uses strict inequalities against a rect already
					// multiplied by XVal.SZoom, so a touch exactly on an edge does not count. The
					// result is the move flag when endType is 0 and the touch-down flag otherwise.
					if (XInput.TouchX > rect.left && XInput.TouchX < rect.right && XInput.TouchY > rect.top && XInput.TouchY < rect.bottom) {
						cmpRet = (endType == 0) ? XInput.OnTouchMove : XInput.OnTouchDown;
					} else {
						cmpRet = false;
					}

				} else {
					// 判断是否在图片中
					if (XGameValue.canvas.GamePicture[picId].getBitmap() != null) {
						// Picture mode scales the picture rect by SZoom and subtracts SceneDX and
						// SceneDY from the touch. With SZoom 2, rect left 10 and right 50, and
						// SceneDX 5, a touch at x 40 passes horizontally since 35 lies between 20
						// and 100.
						Rect aRect = XGameValue.canvas.GamePicture[picId].GetRect();
						if (XInput.TouchX - XVal.SceneDX > aRect.left * XVal.SZoom && XInput.TouchX - XVal.SceneDX < aRect.right
								* XVal.SZoom && XInput.TouchY - XVal.SceneDY > aRect.top * XVal.SZoom && XInput.TouchY - XVal.SceneDY < aRect.bottom * XVal.SZoom) {
							cmpRet = (endType == 0) ? XInput.OnTouchMove
									: XInput.OnTouchDown;
						} else {
							cmpRet = false;
						}
					}
				}

				// A positive touch result sets isTouchLongComein on the button choice when one
				// exists; errors here are printed and the branch decision goes on.
				if (cmpRet) {
					try {
						if (XGameValue.canvas.ButtonChoice != null) {
							XGameValue.canvas.ButtonChoice.isTouchLongComein = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			// 处理关注数
			else if (type == 3) {
				// Both branches on DRemberValue.isClear compare DRemberValue.Flowers in the same
				// way; an unknown otherVar falls back to treating idOrValue as a constant.
				if (!DRemberValue.isClear) {
					valueA = DRemberValue.Flowers;
					if (otherVar == 0) {
						valueB = idOrValue;
					}
					// 变量
					else if (otherVar == 1) {
						valueB = XGameValue.system.vars.GetVar(idOrValue);
					} 
					// 扩展变量
					else if (otherVar == 2) {
						valueB = XGameValue.system.varsEx.GetVar(idOrValue);
					}else{
						valueB = idOrValue;
					}
					// 运算A,B
					switch (op) {
					// 等于
					case 0:
						cmpRet = valueA == valueB;
						break;
					// 大于等于
					case 1:
						cmpRet = valueA >= valueB;
						break;
					// 小于等于
					case 2:
						cmpRet = valueA <= valueB;
						break;
					// 大于
					case 3:
						cmpRet = valueA > valueB;
						break;
					// 小于
					case 4:
						cmpRet = valueA < valueB;
						break;
					// 不等于
					case 5:
						cmpRet = valueA != valueB;
						break;
					default:
						cmpRet = false;
						break;
					}

				} else {

					try {
						valueA = DRemberValue.Flowers;
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (otherVar == 0) {
						valueB = idOrValue;
					}
					// 变量
					else if (otherVar == 1) {
						valueB = XGameValue.system.vars.GetVar(idOrValue);
					} 
					// 扩展变量
					else if (otherVar == 2) {
						valueB = XGameValue.system.varsEx.GetVar(idOrValue);
					}else{
						valueB = idOrValue;
					}
					switch (op) {
					// 等于
					case 0:
						cmpRet = valueA == valueB;
						break;
					// 大于等于
					case 1:
						cmpRet = valueA >= valueB;
						break;
					// 小于等于
					case 2:
						cmpRet = valueA <= valueB;
						break;
					// 大于
					case 3:
						cmpRet = valueA > valueB;
						break;
					// 小于
					case 4:
						cmpRet = valueA < valueB;
						break;
					// 不等于
					case 5:
						cmpRet = valueA != valueB;
						break;
					default:
						cmpRet = false;
						break;
					}

				}
			}
			// 处理是否是平台服务器版
			else if (type == 4) {
				// The platform check compares the parsed Argv[3] with 3; types 5 and 6 always give
				// false.
				cmpRet = idOrValue == 3;
			}
			else if (type == 5) {
				cmpRet = false;
			}
			// 判断任务参数
			else if (type == 6) {
				cmpRet = false;
			}
			// 流程处理
			if (cmpRet) {
				// True: an IFInfo with endJump is pushed and execution continues into the
				// following events. False with an else part: the IFInfo is pushed and execution
				// jumps past the first code-211 event. False without one jumps straight past the
				// code-201 event and pushes nothing.
				interpreter.IndentStack.add(interpreter.new IFInfo(endJump));
			} else {
				// 没有2次判断跳到结束
				if (haveElse) {
					interpreter.IndentStack.add(interpreter.new IFInfo(endJump));
					// 跳到选项位置
					interpreter.JumpToIndex(jumpList.get(0));
				} else {
					interpreter.JumpToIndex(endJump);
				}
			}
			return false;
		}

		private void DataToVar() {
			// 是否扩展变量
			if (event.Argv[0].indexOf("EX") > -1) {
				type = 1;
				id = Integer.valueOf(event.Argv[0].split("\\|")[1]);
				op = Integer.valueOf(event.Argv[1]);
				otherVar = Integer.valueOf(event.Argv[2]);
				idOrValue = Integer.valueOf(event.Argv[3]);
				haveElse = Integer.valueOf(event.Argv[4]) == 0 ? false : true;
			}
			// 触摸区域
			else if (event.Argv[0].indexOf("MO") > -1) {
				type = 2;
				// Argv[1] "0" selects rectangle mode with Argv[2] as "x,y,w,h" scaled by SZoom:
				// for "10,20,30,40" and SZoom 1.5 the rect is left 15, top 30, right 60, bottom
				// 90. Otherwise Argv[2] is a picture slot.
				IsRect = event.Argv[1].equals("0");
				// 如果是矩阵模式
				if (IsRect) {
					String[] xywh = event.Argv[2].split(",");
					int xR = (int) (Integer.valueOf(xywh[0]) * XVal.SZoom);
					int yR = (int) (Integer.valueOf(xywh[1]) * XVal.SZoom);
					int wR = (int) (Integer.valueOf(xywh[2]) * XVal.SZoom);
					int hR = (int) (Integer.valueOf(xywh[3]) * XVal.SZoom);
					rect = new Rect(xR, yR, xR + wR, yR + hR);
				}
				// 如果是图片模式
				else {
					picId = Integer.valueOf(event.Argv[2]);
				}
				endType = Integer.valueOf(event.Argv[3]);
				haveElse = Integer.valueOf(event.Argv[4]) == 0 ? false : true;
			}
			// 关注数模式
			else if (event.Argv[0].indexOf("FL") > -1) {
				type = 3;
				op = Integer.valueOf(event.Argv[1]);
				otherVar = Integer.valueOf(event.Argv[2]);
				idOrValue = Integer.valueOf(event.Argv[3]);
				haveElse = Integer.valueOf(event.Argv[4]) == 0 ? false : true;

				for (int i = 0; i < event.Argv.length; i++) {
					Log.d(event.Argv[i], String.valueOf(i));
				}
			}
			// 是否是平台
			else if (event.Argv[0].indexOf("PT") > -1) {
				type = 4;
				idOrValue = Integer.valueOf(event.Argv[3]);
				haveElse = Integer.valueOf(event.Argv[4]) == 0 ? false : true;
			}
			// 其它模式
			else {
				id = Integer.valueOf(event.Argv[0]);
				op = Integer.valueOf(event.Argv[1]);
				otherVar = Integer.valueOf(event.Argv[2]);
				idOrValue = Integer.valueOf(event.Argv[3]);
				haveElse = Integer.valueOf(event.Argv[4]) == 0 ? false : true;
				try {
					// An optional Argv[6] containing TA switches to type 6 and takes op from its
					// second "|" field; type 6 always compares false in Init.
					if (event.Argc >= 7) {
						if (event.Argv[6].indexOf("TA") > -1) {
							type = 6;
							String[] ta = event.Argv[6].split("\\|");
							if (ta.length >= 2) {
								op = Integer.valueOf(ta[1]);
							}
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 条件选项事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * 没有参数<br>
	 * </p>
	 */
	public class IIfChoice extends IEventBase {
		@Override
		public boolean Init() {
			// Fetches the innermost IFInfo through AuxFetchIfInfo and jumps to its
			// FinishJumpIndex, skipping the rest of the branch.
			interpreter.JumpToIndex(interpreter.AuxFetchIfInfo().FinishJumpIndex);
			return false;
		}
	}

	/**
	 * 条件结束事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * 没有参数<br>
	 * </p>
	 */
	public class IIfEnd extends IEventBase {
		@Override
		public boolean Init() {
			// The returned IFInfo is discarded; the call is made only for its effect on the
			// interpreter's IndentStack.
			interpreter.AuxFetchIfInfo();
			return false;
		}
	}

	/**
	 * 循环事件
	 * <br>
	 * <p>
	 * 没有参数<br>
	 * </p>
	 */
	public class ILoop extends IEventBase {
		@Override
		public boolean Init() {
			// Finds the first code-203 event at this indent and pushes a LoopInfo with the index
			// after the loop start (Pos + 1) and the index after that event; with no such event
			// nothing is pushed.
			for (int i = interpreter.Pos; i < interpreter.Story.length; i++) {
				DEvent event1 = interpreter.Story[i];
				if (event1.Code == 203&& event1.Indent == interpreter.Story[interpreter.Pos].Indent) {
					interpreter.IndentStack.add(interpreter.new LoopInfo(interpreter.Pos + 1, i + 1));
					break;
				}
			}
			return false;
		}
	}

	/**
	 * 循环中断事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=跳出的循环层数<br>
	 * </p>
	 */
	public class ILoopBreak extends IEventBase {
		@Override
		public boolean Init() {
			IMain.LoopInfo loopInfo = null;
			// Fetches Argv[0] loop records and jumps to the BreakIndex of the last one fetched, so
			// a count of 2 leaves two nested loops.
			for (int i = 0; i < Integer.valueOf(event.Argv[0]); i++) {
				loopInfo = interpreter.AuxFetchLoopInfo();
			}
			interpreter.JumpToIndex(loopInfo.BreakIndex);
			return false;
		}
	}

	/**
	 * 循环开始
	 * <br>
	 * Argv:<br>
	 * <p>
	 * 没有参数<br>
	 * </p>
	 */
	public class ILoopAboveStart extends IEventBase {
		@Override
		public boolean Init() {
			if (interpreter.IndentStack.size() != 0) {
				// Casts the top IndentStack entry to LoopInfo and jumps to its LoopIndex, the
				// index after the loop start; an empty stack makes the command do nothing, and a
				// top entry of another kind throws ClassCastException.
				interpreter.JumpToIndex(((IMain.LoopInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).LoopIndex);
			}
			return false;
		}
	}

	/**
	 * 调用菜单事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * 事件索引<br>
	 * </p>
	 */
	public class ICallMenu extends IEventBase {
		@Override
		public boolean Init() {
			// Argv[0] is either a built-in screen code from 10001 to 10009 or an index into
			// XGameValue.data.System.Cuis for a custom UI.
			int index = Integer.valueOf(event.Argv[0]);
			switch (index) {
			// 标题
			case 10001:
				// Each built-in case disposes the current scene only if it is an XSCUI before
				// replacing XVal.scene; other scenes are replaced without dispose.
				if (XVal.scene instanceof XSCUI) {
					XVal.scene.dispose();
				}
				XVal.scene = new XSMenu();
				break;
			// 重玩
			case 10002:
				if (XVal.scene instanceof XSCUI) {
					XVal.scene.dispose();
				}
				XVal.scene = new XSReplay();
				break;
			// 鉴赏
			case 10003:
				if (XVal.scene instanceof XSCUI) {
					XVal.scene.dispose();
				}
				XVal.scene = new XSCG(false);
				break;
			// 音乐
			case 10004:
				if (XVal.scene instanceof XSCUI) {
					XVal.scene.dispose();
				}
				XVal.scene = new XSBGM(false);
				break;
			// 读档
			case 10005:
				if (XVal.scene instanceof XSCUI) {
					XVal.scene.dispose();
				}
				XVal.scene = new XSFile(false, false);
				break;
			// 存档
			case 10006:
				if (XVal.scene instanceof XSCUI) {
					XVal.scene.dispose();
				}
				XVal.scene = new XSFile(false, true);
				break;
			 //系统选项进去
			case 10007:
				if (XVal.scene instanceof XSCUI) {
					XVal.scene.dispose();
				}
				XVal.scene = new XSSystem(false);
				break;
			// 退出
			case 10008:
				if (XVal.scene instanceof XSCUI) {
					XVal.scene.dispose();
				}
				// Exiting leaves XVal.scene as it is and only calls OrgPlayerActivity.ExitGame.
				OrgPlayerActivity.ExitGame();
				break;
			// 自动
			case 10009:
				if (XVal.scene instanceof XSCUI) {
					XVal.scene.dispose();
				}
				// Auto play is toggled, then a fresh XSGame becomes the scene.
				XGameValue.system.autoRun = !XGameValue.system.autoRun;
				XVal.scene = new XSGame();
				break;
			default:
			
				try {
					// A custom UI whose afterEvent, loadEvent and controls are all empty is
					// ignored, as is any index that throws, for example one past the end of Cuis
					// or a null entry.
					if (XGameValue.data.System.Cuis[index].afterEvent.length == 0
							&& XGameValue.data.System.Cuis[index].loadEvent.length == 0
							&& XGameValue.data.System.Cuis[index].controls.length == 0) {
						break;
					}
				} catch (Throwable e) {
					break;
				}
				// Already in an XSCUI, the same scene object is rebuilt for the new index with
				// dispose, Build and Init in that order. Otherwise a new XSCUI is made, unless
				// XGameValue.inSCui is set, in which case the index is only stored in CUIFromIndex
				// and inSCuiOpenScui is set.
				if (XVal.scene instanceof XSCUI) {
					XVal.scene.dispose();
					XVal.scene.Build(index);
					XVal.scene.Init();
				} else {
					if (!XGameValue.inSCui) {
				
						XVal.scene = new XSCUI(index);
					} else {
						XGameValue.CUIFromIndex = index;
						XGameValue.inSCuiOpenScui = true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * 调用子剧情事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * 事件索引<br>
	 * </p>
	 */
	public class ICallSubStory extends IEventBase {
		@Override
		public boolean Init() {
			// A fresh interpreter runs the sub-story. Returning true is shared with IJumpStory.
			interpreter.SubStory = new IMain();
			// The sub-story number comes from Argv[0]; this interpreter's own Pos is not changed
			// here.
			interpreter.SubStory.JumpStory(Integer.valueOf(event.Argv[0]));
			return true;
		}
	}

	/**
	 * 环境声音事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=音频路径<br>
	 * [1]=音量<br>
	 * </p>
	 */
	public class IStartBGS extends IEventBase {
		@Override
		public boolean Init() {
			// Argv[0] is relative to Audio/, and path and volume are also stored in
			// XGameValue.system as BgsP and BgsV.
			OAudio.StartBGS("Audio/" + event.Argv[0], Integer.valueOf(event.Argv[1]));
			XGameValue.system.BgsP = "Audio/" + event.Argv[0];
			XGameValue.system.BgsV = Integer.valueOf(event.Argv[1]);
			return false;
		}
	}

	/**
	 * 背景音乐事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=音频路径<br>
	 * [1]=音量<br>
	 * </p>
	 */
	public class IStartBGM extends IEventBase {
		@Override
		public boolean Init() {
			// Only the path is stored in BgmP; the volume from Argv[1] is passed to OAudio but not
			// kept.
			OAudio.StartBGM("Audio/" + event.Argv[0],Integer.valueOf(event.Argv[1]));
			XGameValue.system.BgmP = "Audio/" + event.Argv[0];
			return false;
		}
	}

	/**
	 * 语音事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=音频路径<br>
	 * [1]=音量<br>
	 * </p>
	 */
	public class IStartVoice extends IEventBase {
		@Override
		public boolean Init() {
			OAudio.PlayVoice("Audio/" + event.Argv[0], Integer.valueOf(event.Argv[1]));
			return false;
		}
	}

	/**
	 * 音效事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=音频路径<br>
	 * [1]=音量<br>
	 * </p>
	 */
	public class IStartSE extends IEventBase {
		@Override
		public boolean Init() {
			OAudio.PlaySE("Audio/" + event.Argv[0], Integer.valueOf(event.Argv[1]));
			return false;
		}
	}

	/**
	 * 停止音效事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * </p>
	 */
	public class IStopSE extends IEventBase {
		@Override
		public boolean Init() {
			OAudio.StopSE();
			return false;
		}
	}

	/**
	 * 停止语音事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * </p>
	 */
	public class IStopVoice extends IEventBase {
		@Override
		public boolean Init() {
			OAudio.StopVoice();
			return false;
		}
	}

	/**
	 * 淡出背景音乐事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=淡出时间<br>
	 * </p>
	 */
	public class IFadeBGM extends IEventBase {
		@Override
		public boolean Init() {
			int frames = 1;
			try {
				// Fade length is Argv[0] over fpsZoom with zero raised to one frame, and a parse
				// failure keeps 1; the stored BGM path is cleared as soon as the fade starts.
				frames = (int) (Integer.valueOf(event.Argv[0]) / XGameValue.fpsZoom);
				if (frames == 0) {
					frames = 1;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			OAudio.BgmFade(frames);
			XGameValue.system.BgmP = "";
			return false;
		}
	}

	/**
	 * 淡出环境声音事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=淡出时间<br>
	 * </p>
	 */
	public class IFadeBGS extends IEventBase {
		@Override
		public boolean Init() {
			int frames = 1;
			try {
				// Same frame rule as IFadeBGM; the stored BGS path is cleared and BgsV is left as
				// it was.
				frames = (int) (Integer.valueOf(event.Argv[0]) / XGameValue.fpsZoom);
				if (frames == 0) {
					frames = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			OAudio.BgsFade(frames);
			XGameValue.system.BgsP = "";
			return false;
		}
	}

	/**
	 * 闪烁事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=颜色<br>
	 * [1]=持续时间<br>
	 * </p>
	 */
	public class IFlash extends IEventBase {
		@Override
		public boolean Init() {
			int frames = 1;
			try {
				// Argv[1] is the duration and Argv[0] a colour string given to XColor; a parse
				// error is swallowed without printing, and the flash then lasts one frame.
				frames = (int) (Integer.valueOf(event.Argv[1]) / XGameValue.fpsZoom);
				if (frames == 0) {
					frames = 1;
				}

			} catch (Exception e) {

			}
			XGameValue.canvas.StartFlash(new XColor(event.Argv[0]), frames);
			return false;
		}
	}

	/**
	 * 震动屏幕事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=威力<br>
	 * [1]=速度<br>
	 * [2]=是否持续<br>
	 * [3]=持续时间<br>
	 * </p>
	 */
	public class IShake extends IEventBase {
		@Override
		public boolean Init() {
			// Argv[0] is power and Argv[1] speed, both required; Argv[2] "1" passes -1 as the
			// duration instead of the scaled Argv[3]. ShakeInit runs before every StartShake.
			int power = Integer.valueOf(event.Argv[0]), p = Integer.valueOf(event.Argv[1]);
			int time = 1;
			try {
				time = (int) (Integer.valueOf(event.Argv[3]) / XGameValue.fpsZoom);
				if (time == 0) {
					time = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			XGameValue.canvas.ShakeInit();
			XGameValue.canvas.StartShake(power, p, event.Argv[2].equals("1") ? -1 : time);
			return false;
		}
	}

	/**
	 * 调用界面事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * </p>
	 */
	public class IUpdateUI extends IEventBase {
		@Override
		public boolean Init() {
			// Works only when the current scene is an XSCUI; a failed cast is caught, and Init
			// then returns true instead of false.
			try {
				((XSCUI) XVal.scene).updateControl();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	/**
	 * ButtonDif事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * </p>
	 */
	public class IButtonDif extends IEventBase {
		@Override
		public boolean Init() {
			// Scans for code-212 events one indent deeper, each giving a branch start at the index
			// after it, until the first code-205 event at this indent, whose following index is
			// the end. The starts and end go on IndentStack as a BranchInfo.
			List<Integer> jumpList = new ArrayList<Integer>();
			int endJump = 0;
			for (int i = interpreter.Pos; i < interpreter.Story.length; i++) {
				DEvent event1 = interpreter.Story[i];
				if (event1.Code == 212 && event1.Indent == interpreter.Story[interpreter.Pos].Indent + 1) {
					jumpList.add(i + 1);
				} else if (event1.Code == 205 && event1.Indent == interpreter.Story[interpreter.Pos].Indent) {
					endJump = i + 1;
					break;
				}
			}
			int[] JumpIndex = new int[jumpList.size()];
			for (int i = 0; i < jumpList.size(); i++) {
				JumpIndex[i] = jumpList.get(i);
			}
			interpreter.IndentStack.add(interpreter.new BranchInfo(JumpIndex, endJump));

			// Every Argv entry is a triple "a,b,c" of integers handed to DButtonIndex in that
			// order, for example "3,1,0"; a missing field throws.
			DButtonIndex[] buttons = new DButtonIndex[event.Argv.length];
			for (int i = 0; i < buttons.length; i++) {
				String[] s = event.Argv[i].split(",");
				buttons[i] = new DButtonIndex(Integer.valueOf(s[0]), Integer.valueOf(s[1]), Integer.valueOf(s[2]));
			}
			XGameValue.canvas.ButtonChoice.SetupChoice(buttons);
			return false;
		}

		@Override
		public boolean Finish() {
			// Waits until the button choice reports finished, then jumps to the branch start for
			// choiceIndex from the top BranchInfo; the BranchInfo stays on the stack for
			// IButtonDifChoose or IButtonDifEnd.
			if (!XGameValue.canvas.ButtonChoice.IsFinish()) {
				return false;
			} else {
				interpreter.JumpToIndex(((IMain.BranchInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).GetJumpIndex(XGameValue.canvas.ButtonChoice.choiceIndex));
			}
			return true;
		}
	}

	/**
	 * ButtonDif选项事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * </p>
	 */
	public class IButtonDifChoose extends IEventBase {
		@Override
		public boolean Init() {
			// Fetches the BranchInfo and jumps to its FinishJumpIndex, skipping the other
			// branches.
			interpreter.JumpToIndex(interpreter.AuxFetchBranchInfo().FinishJumpIndex);
			return false;
		}
	}

	/**
	 * ButtonDif选项结束事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * </p>
	 */
	public class IButtonDifEnd extends IEventBase {
		@Override
		public boolean Init() {
			// The returned BranchInfo is discarded; only the fetch from IndentStack matters.
			interpreter.AuxFetchBranchInfo();
			return false;
		}
	}

	/**
	 * TextDif 事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * </p>
	 */
	public class ITextDif extends IEventBase {
		@Override
		public boolean Init() {
			// Same scan as IButtonDif, but branch starts are code-108 events one indent deeper and
			// the end is a code-102 event at this indent.
			List<Integer> jumpList = new ArrayList<Integer>();
			int endJump = 0;
			for (int i = interpreter.Pos; i < interpreter.Story.length; i++) {
				DEvent event1 = interpreter.Story[i];
				if (event1.Code == 108 && event1.Indent == interpreter.Story[interpreter.Pos].Indent + 1) {
					jumpList.add(i + 1);
				} else if (event1.Code == 102 && event1.Indent == interpreter.Story[interpreter.Pos].Indent) {
					endJump = i + 1;
					break;
				}
			}
			int[] JumpIndex = new int[jumpList.size()];
			for (int i = 0; i < jumpList.size(); i++) {
				JumpIndex[i] = jumpList.get(i);
			}
			interpreter.IndentStack.add(interpreter.new BranchInfo(JumpIndex, endJump));
			// When a lifeline view exists the choices go to it, otherwise to the canvas
			// TextChoice. Finish checks the same condition on every call, so the choice is polled
			// on whichever widget exists at that time.
			if (XGameValue.canvas.cLifeLine != null) {
				XGameValue.canvas.cLifeLine.addTextChoice(event.Argv);
			} else {
				XGameValue.canvas.TextChoice.SetupChoice(event.Argv, -1, -1, null);
			}

			return false;
		}

		@Override
		public boolean Finish() {
			if (XGameValue.canvas.cLifeLine != null) {
				CTextChoice cTextChoice = XGameValue.canvas.cLifeLine.getCTextChoice();
				// A lifeline without a CTextChoice ends the command at once without jumping.
				if (cTextChoice == null) {
					return true;
				}
				if (!cTextChoice.IsFinish()) {
					return false;
				} else {
					interpreter.JumpToIndex(((IMain.BranchInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).GetJumpIndex(cTextChoice.choiceIndex));
				}

			} else {
				if (!XGameValue.canvas.TextChoice.IsFinish()) {
					return false;
				} else {
					interpreter.JumpToIndex(((IMain.BranchInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).GetJumpIndex(XGameValue.canvas.TextChoice.choiceIndex));
				}
			}
			return true;
		}
	}

	/**
	 * TextDif选项事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * </p>
	 */
	public class ITextChoice extends IEventBase {
		@Override
		public boolean Init() {
			try {
				// Fetch and jump errors are printed, and the command still returns false.
				interpreter.JumpToIndex(interpreter.AuxFetchBranchInfo().FinishJumpIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * TextDif选项结束事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * </p>
	 */
	public class ITextEnd extends IEventBase {
		@Override
		public boolean Init() {
			interpreter.AuxFetchBranchInfo();
			return false;
		}
	}

	/**
	 * VarsEX事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * </p>
	 */
	public class IVarsEx extends IEventBase {
		boolean UserIndex;
		int id = 0;
		int idOrValue = 0;
		int op = 0;
		int type = 0;
		int randA;
		int randB;
		String taskInfo;

		@Override
		public boolean Init() {
			DataToVar();// 数据搬运工
			int valueA = 0;
			int valueB = 0;
			// Extended variables are reloaded by DSaveFile.LoadVarsEx before the read and written
			// back by SaveIVarsEx after the store.
			DSaveFile.LoadVarsEx();

			if (UserIndex) {
				// 得到被运算的扩展变量
				try {
					// With UserIndex the target index comes from a plain variable: for id 6
					// holding 9, extended variable 8 is used, for both the read and the write.
					valueA = XGameValue.system.varsEx.GetVar(XGameValue.system.vars.GetVar(id) - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 得到被运算的扩展变量
				try {
					valueA = XGameValue.system.varsEx.GetVar(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 普通变量
			if (type == 0) {
				valueB = idOrValue;
			}
			// 变量索引
			else if (type == 1) {
				valueB = XGameValue.system.vars.GetVar(idOrValue);
			}
			// 随机
			else if (type == 2) {

				// Same range rule as IVar, from the lower bound to one below the higher; "1|4"
				// gives 1, 2 or 3.
				int d = randB - randA;
				Random r = new Random();
				if (randA > randB) {
					d = randA - randB;
					valueB = r.nextInt(d) + randB;
				} else if (randA < randB) {
					d = randB - randA;
					valueB = r.nextInt(d) + randA;
				} else {
					valueB = randB;
				}

			}
			// 扩展变量
			else if (type == 3) {
				valueB = XGameValue.system.varsEx.GetVar(idOrValue);
			}
			// 变量索引索引
			else if (type == 4) {
				try {
					valueB = XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(idOrValue) - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			// 获取系统时间
			else if (type == 5) {
				if (idOrValue >= 0 && idOrValue <= 7) {
					valueB = XServerTime.GetSystemTime(idOrValue);
					if (valueB <= 0) {
						valueB = 1;
					}
				} else {
					valueB = 1;
				}
			}
			// 任务系统
			else if (type == 9) {
				if ((!TextUtils.isEmpty(taskInfo))) {
					String[] taskIn = taskInfo.split("\\|");
					if (taskIn.length >= 2) {
						valueB = 0;
					}
				}
			}
			// 独立时间
			else if (type == 10) {
				if (idOrValue >= 0 && idOrValue <= 7) {
					valueB = XServerTime.GetSystemTime(idOrValue);
					if (valueB == 0) {
						valueB = 1;
					}
				} else {
					valueB = 1;
				}
			}

			// 运算
			switch (op) {
			// 普通代入
			case 0:
				valueA = valueB;
				break;
			// 加法
			case 1:
				valueA += valueB;
				break;
			// 减法
			case 2:
				valueA -= valueB;
				break;
			// 乘法
			case 3:
				valueA *= valueB;
				break;
			// 除法
			case 4:
				// As in IVar, division by zero is not performed and the result becomes 0.
				if (valueB == 0) {
					valueA = valueB;
				} else {
					valueA /= valueB;
				}
				break;
			// 取余数
			case 5:
				if (valueB == 0) {
					valueA = valueB;
				} else {
					valueA %= valueB;
				}
				break;
			}
			// 同样，是使用变量
			if (UserIndex) {
				try {
					XGameValue.system.varsEx.SetVar(XGameValue.system.vars.GetVar(id) - 1, valueA);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				XGameValue.system.varsEx.SetVar(id, valueA);
			}
			// 存储数值
			DSaveFile.SaveIVarsEx();
			return false;
		}

		// 数据搬运
		private void DataToVar() {
			// Any parse error for Argv[3] in the non-random types sets idOrValue to 0; unlike IVar
			// a decimal is not truncated, so "3.5" fails and becomes 0.
			id = Integer.valueOf(event.Argv[0]);
			op = Integer.valueOf(event.Argv[1]);
			type = Integer.valueOf(event.Argv[2]);
			if (type == 2) {
				try {
					String mv = event.Argv[3];
					String[] s = mv.split("\\|");
					randA = Integer.valueOf(s[0]);// 取10.9的0
				} catch (Exception e) {
					randA = 0;
					e.printStackTrace();
				}
				try {
					randB = Integer.valueOf(event.Argv[3].split("\\|")[1]);// 取10.9的9
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				try {
					if (type == 9) {
						taskInfo = event.Argv[3];

					}else{
						// 普通值
						idOrValue = Integer.valueOf(event.Argv[3]);
					}
				} catch (Exception e) {
					idOrValue = 0;
					e.printStackTrace();
				}
			}
			UserIndex = false;
			if (event.Argv.length >= 6) {
				// 启用变量索引
				UserIndex = event.Argv[5].equals("1");
			}
		}
	}

	/**
	 * 高级变量操作事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=储存到(EX|为扩展变量)<br>
	 * [1]=运算方式A<br>
	 * [2]=操作数A类型<br>
	 * [3]=操作数A<br>
	 * [5]=使用变量索引<br>
	 * [6]=运算方式B(-1为不使用)<br>
	 * [7]=操作数B类型<br>
	 * [8]=操作数B<br>
	 * </p>
	 */
	public class IVarAdvancedControl extends IEventBase {
		/**
		 * OperatorA combines operand A, or the result of A with B, into the target; OperatorB
		 * combines A with B, and -1 means there is no B.
		 */
		private int OperatorA;
		private int OperatorB;
		private int OperatorTypeA;
		private int OperatorTypeB;
		private int valueA;
		private int valueB;
		private int valueIndexA;
		/**
		 * The target's current value, read before the operations and written back after them.
		 */
		private int valueResult;
		private boolean isIndex = false;
		private boolean isEx = false;

		@Override
		public boolean Init() {
			// Init resets the operands and operators, then DataToVar does all reading, computing
			// and storing in one pass.
			valueA = 0;
			valueB = 0;
			OperatorA = 0;
			OperatorB = 0;
			DataToVar();
			return false;
		}

		/**
		 * Returns the maximum of the VarData values for valueT 0 and the minimum for any other
		 * valueT, or 0 for an empty list; for values 4, 9, 2 it gives 9 or 2.
		 */
		private int GetValue(int valueT, List<VarData> datas) {
			int result = 0;
			if (datas.size() != 0) {

				result = datas.get(0).value;

				for (VarData d : datas) {
					if (valueT == 0) {
						if (d.value > result) {
							result = d.value;
						}
					} else {
						if (d.value < result) {
							result = d.value;
						}
					}
				}
			}
			return result;
		}

		private void DataToVar() {
			String arg0 = event.Argv[0];
			// Argv[0] of the form "EX|n" targets extended variable n; otherwise it is a plain
			// variable number.
			if (arg0.contains("EX|")) {
				isEx = true;
				valueIndexA = Integer.valueOf(arg0.split("\\|")[1]);
			} else {
				isEx = false;
				valueIndexA = Integer.valueOf(arg0);
			}
			OperatorA = Integer.valueOf(event.Argv[1]);
			OperatorTypeA = Integer.valueOf(event.Argv[2]);
			// 固定值
			if (OperatorTypeA == 0) {
				valueA = Integer.valueOf(event.Argv[3]);
			}
			// 变量
			else if (OperatorTypeA == 1) {
				valueA = XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[3]));
			}
			// 随机，上限包含在内
			else if (OperatorTypeA == 2) {
				String[] randnum = event.Argv[3].split("\\|");
				int ra = Integer.valueOf(randnum[0]);
				// The higher bound, first or second, is raised by one so that it is included. For
				// "3|5", rb is 6 and d is 3, so nextInt(3)+3 yields 3, 4 or 5.
				int rb = Integer.valueOf(randnum[1]);
				if (ra > rb) ra++; else rb++;
				Random r = new Random();
				if (ra > rb) {
					int d = ra - rb;
					valueA = r.nextInt(d) + rb;
				} else if (ra < rb) {
					int d = rb - ra;
					valueA = r.nextInt(d) + ra;
				} else {
					valueA = rb;
				}
			}
			// 扩展变量
			else if (OperatorTypeA == 3) {
				valueA = XGameValue.system.varsEx.GetVar(Integer.valueOf(event.Argv[3]));
			}
			// 变量索引索引
			else if (OperatorTypeA == 4) {
				valueA = XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[3])) - 1);
			}
			// 获取系统时间
			else if (OperatorTypeA == 5) {
				int arg5 = Integer.valueOf(event.Argv[3]);
				if (arg5 >= 0 && arg5 <= 7) {
					valueA = XServerTime.GetSystemTime(arg5);
					if (valueA <= 0) {
						valueA = 1;
					}
				} else {
					valueA = 1;
				}
			}
			// 关注数
			else if (OperatorTypeA == 6) {
				valueA = DRemberValue.Flowers;
			}
			// 最大值
			else if (OperatorTypeA == 7) {
				// Argv[3] is a comma list of "kind|number" items read by VarData; "n|5,v|3"
				// compares the constant 5 with variable 3.
				String[] temp = event.Argv[3].split(",");
				List<VarData> datas = new ArrayList<VarData>();
				for (String s : temp) {
					datas.add(new VarData(s));
				}
				valueA = GetValue(0, datas);
			}
			// 最小值
			else if (OperatorTypeA == 8) {
				String[] temp = event.Argv[3].split(",");
				List<VarData> datas = new ArrayList<VarData>();
				for (String s : temp) {
					datas.add(new VarData(s));
				}
				valueA = GetValue(1, datas);
			}
			// 任务系统
			else if (OperatorTypeA == 9) {
				String taskInfo = event.Argv[3];
				if (!TextUtils.isEmpty(taskInfo)) {
					String[] taskIn = taskInfo.split("\\|");
					if (taskIn.length >= 2) {
						valueB = 0;
					}
				}
			}
			// 独立时间
			else if (OperatorTypeA == 10) {
				int arg5 = Integer.valueOf(event.Argv[3]);
				if (arg5 >= 0 && arg5 <= 7) {
					valueA = XServerTime.GetSystemTime(arg5);
					if (valueA == 0) {
						valueA = 1;
					}
				} else {
					valueA = 1;
				}
			} else {
				// An unknown operand type resets OperatorA to plain assignment with value 0, so
				// the target becomes 0 when there is no operand B.
				OperatorA = 0;
				valueA = 0;
			}

			// Argv[5] and Argv[6] are required here, so the event needs at least seven arguments.
			isIndex = event.Argv[5].equals("1");
			OperatorB = Integer.valueOf(event.Argv[6]);
			// 取被运算的变量
			if (isIndex) {
				// With isIndex, the value of variable n minus one names the real target in the
				// same store, plain or extended; IVarsEx instead always takes the pointer from a
				// plain variable.
				if (isEx) {
					valueResult = XGameValue.system.varsEx.GetVar(XGameValue.system.varsEx.GetVar(valueIndexA) - 1);
				} else {
					valueResult = XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(valueIndexA) - 1);
				}
			} else if (isEx) {
				valueResult = XGameValue.system.varsEx.GetVar(valueIndexA);
			} else {
				valueResult = XGameValue.system.vars.GetVar(valueIndexA);
			}

			// 只有一个操作数
			if (OperatorB == -1) {
				// For a target of 10, OperatorA 2 and valueA 3, the stored value is 7.
				switch (OperatorA) {
				// 普通代入
				case 0:
					valueResult = valueA;
					break;
				// 加法
				case 1:
					valueResult += valueA;
					break;
				// 减法
				case 2:
					valueResult -= valueA;
					break;
				// 乘法
				case 3:
					valueResult *= valueA;
					break;
				// 除法
				case 4:
					// Dividing by zero, or a remainder by zero, stores Integer.MAX_VALUE in place of the result.
					if (valueA == 0) {
						valueResult = Integer.MAX_VALUE;
						break;
					}
					valueResult /= valueA;
					break;
				// 取余数
				case 5:
					if (valueA == 0) {
						valueResult = Integer.MAX_VALUE;
						break;
					}
					valueResult %= valueA;
					break;
				default:
					break;
				}
				// Writes to extended variables are followed by SaveIVarsEx; plain writes are not
				// saved here.
				if (isIndex) {
					if (isEx) {
						XGameValue.system.varsEx.SetVar(XGameValue.system.varsEx.GetVar(valueIndexA) - 1, valueResult);
						DSaveFile.SaveIVarsEx();
					} else {
						XGameValue.system.vars.SetVar(XGameValue.system.vars.GetVar(valueIndexA) - 1, valueResult);
					}
				} else if (isEx) {
					XGameValue.system.varsEx.SetVar(valueIndexA, valueResult);
					DSaveFile.SaveIVarsEx();
				} else {
					XGameValue.system.vars.SetVar(valueIndexA, valueResult);
				}
			} else {
				// Operand B reads Argv[7] and Argv[8] with the same type codes as operand A.
				OperatorTypeB = Integer.valueOf(event.Argv[7]);
				String arg8 = event.Argv[8];
				// 固定值
				if (OperatorTypeB == 0) {
					valueB = Integer.valueOf(arg8);
				}
				// 变量
				else if (OperatorTypeB == 1) {
					valueB = XGameValue.system.vars.GetVar(Integer.valueOf(arg8));
				}
				// 随机，上限包含在内
				else if (OperatorTypeB == 2) {
					String[] randnum = arg8.split("\\|");
					int ra = Integer.valueOf(randnum[0]);
					// The higher bound is raised by one here too, as for operand A. For "0|1", the
					// result is either 0 or 1.
					int rb = Integer.valueOf(randnum[1]);
					if (ra > rb) ra++; else rb++;
					Random r = new Random();
					if (ra > rb) {
						int d = ra - rb;
						valueB = r.nextInt(d) + rb;
					} else if (ra < rb) {
						int d = rb - ra;
						valueB = r.nextInt(d) + ra;
					} else {
						valueB = rb;
					}
				}
				// 扩展变量
				else if (OperatorTypeB == 3) {
					valueB = XGameValue.system.varsEx.GetVar(Integer.valueOf(arg8));
				}
				// 变量索引索引
				else if (OperatorTypeB == 4) {
					valueB = XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(Integer.valueOf(arg8)) - 1);
				}
				// 获取系统时间
				else if (OperatorTypeB == 5) {
					int arg8_5 = Integer.valueOf(arg8);
					if (arg8_5 >= 0 && arg8_5 <= 7) {
						valueB = XServerTime.GetSystemTime(arg8_5);
						if (valueB <= 0) {
							valueB = 1;
						}
					} else {
						valueB = 1;
					}
				}
				// 关注数
				else if (OperatorTypeB == 6) {
					valueB = DRemberValue.Flowers;
				}
				// 最大值
				else if (OperatorTypeB == 7) {
					String[] temp = arg8.split(",");
					List<VarData> datas = new ArrayList<VarData>();
					for (String s : temp) {
						datas.add(new VarData(s));
					}
					valueB = GetValue(0, datas);
				}
				// 最小值
				else if (OperatorTypeB == 8) {
					String[] temp = arg8.split(",");
					List<VarData> datas = new ArrayList<VarData>();
					for (String s : temp) {
						datas.add(new VarData(s));
					}
					valueB = GetValue(1, datas);
				}
				// 任务系统
				else if (OperatorTypeB == 9) {
					String taskInfo = arg8;
					if (!TextUtils.isEmpty(taskInfo)) {
						String[] taskIn = taskInfo.split("\\|");
						if (taskIn.length >= 2) {
							valueB = 0;
						}
					}
				}
				// 独立时间
				else if (OperatorTypeB == 10) {
					int arg8_5 = Integer.valueOf(arg8);
					if (arg8_5 >= 0 && arg8_5 <= 7) {
						valueB = XServerTime.GetSystemTime(arg8_5);
						if (valueB == 0) {
							valueB = 1;
						}
					} else {
						valueB = 1;
					}
				} else {
					// An unknown B type sets OperatorB to 0 and valueB to 0, so valueTemp becomes
					// valueA + 0.
					OperatorB = 0;
					valueB = 0;
				}

				// 先运算A,B
				int valueTemp = 0;
				// OperatorB codes sit one below OperatorA's: 0 adds, 1 subtracts, 2 multiplies, 3
				// divides, 4 takes the remainder, with no assignment; any other code leaves
				// valueTemp at 0.
				switch (OperatorB) {
				// 加法
				case 0:
					valueTemp = valueA + valueB;
					break;
				// 减法
				case 1:
					valueTemp = valueA - valueB;
					break;
				// 乘法
				case 2:
					valueTemp = valueA * valueB;
					break;
				// 除法
				case 3:
					if (valueB == 0) {
						valueTemp = Integer.MAX_VALUE;
						break;
					}
					valueTemp = valueA / valueB;
					break;
				// 取余数
				case 4:
					if (valueB == 0) {
						valueTemp = Integer.MAX_VALUE;
						break;
					}
					valueTemp = valueA % valueB;
					break;
				default:
					break;
				}

				// 再与被运算的变量运算
				switch (OperatorA) {
				// 普通代入
				case 0:
					// For a target of 5, OperatorA 1, valueA 6, OperatorB 3 and valueB 4:
					// valueTemp is 6 / 4 = 1, and 5 + 1 = 6 is stored.
					valueResult = valueTemp;
					break;
				// 加法
				case 1:
					valueResult += valueTemp;
					break;
				// 减法
				case 2:
					valueResult -= valueTemp;
					break;
				// 乘法
				case 3:
					valueResult *= valueTemp;
					break;
				// 除法
				case 4:
					// A zero divisor in the first step already makes valueTemp Integer.MAX_VALUE,
					// so a target of 10 under OperatorA 4 then stores 10 / 2147483647 = 0.
					if (valueTemp == 0) {
						valueResult = Integer.MAX_VALUE;
						break;
					}
					valueResult /= valueTemp;
					break;
				// 取余数
				case 5:
					if (valueTemp == 0) {
						valueResult = Integer.MAX_VALUE;
						break;
					}
					valueResult %= valueTemp;
					break;
				default:
					break;
				}
				if (isIndex) {
					if (isEx) {
						XGameValue.system.varsEx.SetVar(XGameValue.system.varsEx.GetVar(valueIndexA) - 1, valueResult);
						DSaveFile.SaveIVarsEx();
					} else {
						XGameValue.system.vars.SetVar(XGameValue.system.vars.GetVar(valueIndexA) - 1, valueResult);
					}
				} else if (isEx) {
					XGameValue.system.varsEx.SetVar(valueIndexA, valueResult);
					DSaveFile.SaveIVarsEx();
				} else {
					XGameValue.system.vars.SetVar(valueIndexA, valueResult);
				}
			}
		}

		/**
		 * Parses one "kind|number" item: n is the number itself, v a plain variable, x an extended
		 * variable, s the plain variable numbered by the value of variable number minus one; any
		 * other kind gives 0, and a missing "|" part throws.
		 */
		public class VarData {
			public String type;
			public int valueIndex;
			public int value;

			public VarData(String s) {
				String[] sArr = s.split("\\|");
				type = sArr[0];
				valueIndex = Integer.valueOf(sArr[1]);
				if (type.equals("n")) {
					value = valueIndex;
				} else if (type.equals("v")) {
					value = XGameValue.system.vars.GetVar(valueIndex);
				} else if (type.equals("x")) {
					value = XGameValue.system.varsEx.GetVar(valueIndex);
				}else if (type.equals("s")) {
					value = XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(valueIndex)-1);
				} else {
					value = 0;
				}
			}
		}
	}

	/**
	 * 高级条件分支事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=判断方式<br>
	 * [1]=是否产生Else<br>
	 * [3]=条件个数<br>
	 * [4]...=条件<br>
	 * </p>
	 */
	public class IIFAdvanced extends IEventBase {
		/**
		 * haveElseO and cmpRetO hold the combined result over all conditions; the fields without
		 * the O suffix are scratch state overwritten by each ChoiceIf call.
		 */
		public boolean haveElseO = false, cmpRetO = false;
		public int iffLen = 0;
		public int iType;
		public String msg;
		public String[] items;
		public boolean[] results;

		boolean cmpRet = false, IsRect = false, haveElse = false;
		/**
		 * idOrValue is kept as text here because otherVar 3 and 4 read a comma list rather than a
		 * single number.
		 */
		String idOrValue = "";
		int otherVar = -1, op = -1, type = 0, id = -1, picId = -1, endType = -1;
		Rect rect;

		@Override
		public boolean Init() {
			// Same forward scan as IIF, giving the else target after the first code-211 event and
			// endJump after the code-201 event.
			List<Integer> jumpList = new ArrayList<Integer>();
			int endJump = 0;
			for (int i = interpreter.Pos; i < interpreter.Story.length; i++) {
				DEvent event1 = interpreter.Story[i];
				if (event1.Code == 211 && event1.Indent == interpreter.Story[interpreter.Pos].Indent) {
					jumpList.add(i + 1);
				} else if (event1.Code == 201 && event1.Indent == interpreter.Story[interpreter.Pos].Indent) {
					endJump = i + 1;
					break;
				}
			}
			DataToVar();

			if (items.length >= 0) {
				int itemLen = items.length;
				// Every condition is evaluated even after the result is settled; iType 0 needs any
				// true and iType 1 needs all true. With no conditions, iType 0 gives false and
				// iType 1 gives true.
				results = new boolean[itemLen];
				for (int i = 0; i < itemLen; i++) {
					results[i] = ChoiceIf(items[i]);
				}
				// 任一条件满足
				if (iType == 0) {
					cmpRetO = false;
					for (boolean s : results) {
						if (s) {
							cmpRetO = true;
						}
					}
				}
				// 全部条件满足
				else if (iType == 1) {
					cmpRetO = true;
					for (boolean s : results) {
						if (!s) {
							cmpRetO = false;
						}
					}
				}
				// Flow after evaluation matches IIF, using haveElseO from Argv[1].
				if (cmpRetO) {
					interpreter.IndentStack.add(interpreter.new IFInfo(endJump));
				} else {
					if (haveElseO) {
						interpreter.IndentStack.add(interpreter.new IFInfo(endJump));
						// 跳到选项位置
						interpreter.JumpToIndex(jumpList.get(0));
					} else {
						interpreter.JumpToIndex(endJump);
					}
				}
			}

			return false;
		}

		private void DataToVar() {
			iType = Integer.valueOf(event.Argv[0]);
			if (event.Argv[1].equals("1")) {
				haveElseO = true;
			} else {
				haveElseO = false;
			}

			// Argv[3] is the condition count and conditions follow from Argv[4], so a count of 2
			// reads Argv[4] and Argv[5]; Argv[2] is not read.
			iffLen = Integer.valueOf(event.Argv[3]);
			items = new String[iffLen];
			for (int i = 0; i < iffLen; i++) {
				items[i] = event.Argv[i + 4];
			}
		}

		public boolean ChoiceIf(String ifArray) {
			// An empty or null condition counts as true. Otherwise DataToVarI refills the scratch
			// fields and the condition is evaluated as in IIF, except that touch tests use
			// XInput.OnTouchClick() instead of OnTouchDown.
			if (ifArray == null || ifArray.length() <= 0) {
				return true;
			}
			// 数据搬运
			DataToVarI(ifArray);
			cmpRet = false;
			int valueA = -1, valueB = -1;
			// 处理变量
			if (type <= 1) {
				// 取A值
				if (type == 0) {
					valueA = XGameValue.system.vars.GetVar(id);
				} else {
					valueA = XGameValue.system.varsEx.GetVar(id);
				}

				// 取B值
				// 固定值
				if (otherVar == 0) {
					valueB = Integer.valueOf(idOrValue);
				} 
				// 变量
				else if (otherVar == 1) {
					valueB = XGameValue.system.vars.GetVar(Integer.valueOf(idOrValue));
				} else if (otherVar == 2) {
					valueB = XGameValue.system.varsEx.GetVar(Integer.valueOf(idOrValue));
				} else if (otherVar == 3) {
					// otherVar 3 and 4 compare against the maximum or minimum of a VarData list;
					// "n|3,v|7" gives the larger or smaller of 3 and variable 7.
					String[] temp = idOrValue.split(",");
					List<VarData> datas = new ArrayList<VarData>();
					for (String s : temp) {
						datas.add(new VarData(s));
					}
					valueB = GetValue(0, datas);
				} else if (otherVar == 4) {
					String[] temp = idOrValue.split(",");
					List<VarData> datas = new ArrayList<VarData>();
					for (String s : temp) {
						datas.add(new VarData(s));
					}
					valueB = GetValue(1, datas);
				}

				// 运算A,B
				switch (op) {
				// 等于
				case 0:
					cmpRet = valueA == valueB;
					break;
				// 大于等于
				case 1:
					cmpRet = valueA >= valueB;
					break;
				// 小于等于
				case 2:
					cmpRet = valueA <= valueB;
					break;
				// 大于
				case 3:
					cmpRet = valueA > valueB;
					break;
				// 小于
				case 4:
					cmpRet = valueA < valueB;
					break;
				// 不等于
				case 5:
					cmpRet = valueA != valueB;
					break;
				default:
					cmpRet = false;
					break;
				}
			}
			// 处理触摸区域
			else if (type == 2) {
				//若在矩阵中
				if (IsRect) {
					if (XInput.TouchX > rect.left && XInput.TouchX < rect.right && XInput.TouchY > rect.top && XInput.TouchY < rect.bottom) {
						cmpRet = (endType == 0) ? XInput.OnTouchMove : XInput.OnTouchClick();
					} else {
						cmpRet = false;
					}

				} else {
					// 判断是否在图片中
					if (XGameValue.canvas.GamePicture[picId].getBitmap() != null) {
						Rect aRect = XGameValue.canvas.GamePicture[picId].GetRect();
						// As in the plain condition: the touch less the scene offset, against the rect scaled by SZoom.
						if (XInput.TouchX - XVal.SceneDX > aRect.left * XVal.SZoom && XInput.TouchX - XVal.SceneDX < aRect.right * XVal.SZoom
								&& XInput.TouchY - XVal.SceneDY > aRect.top * XVal.SZoom && XInput.TouchY - XVal.SceneDY < aRect.bottom * XVal.SZoom) {
							cmpRet = (endType == 0) ? XInput.OnTouchMove : XInput.OnTouchClick();
						}
					}
				}

			}
			// 处理关注数
			else if (type == 3) {
				if (!DRemberValue.isClear) {

					valueA = DRemberValue.Flowers;

					if (otherVar == 0) {
						valueB = Integer.valueOf(idOrValue);
					} 
					// 变量
					else if (otherVar == 1) {
						valueB = XGameValue.system.vars.GetVar(Integer.valueOf(idOrValue));
					}
					// 扩展变量
					else if (otherVar == 2) {
						valueB = XGameValue.system.varsEx.GetVar(Integer.valueOf(idOrValue));
					}else{
						valueB = Integer.valueOf(idOrValue);
					}
					// 运算A,B
					switch (op) {
					// 等于
					case 0:
						cmpRet = valueA == valueB;
						break;
					// 大于等于
					case 1:
						cmpRet = valueA >= valueB;
						break;
					// 小于等于
					case 2:
						cmpRet = valueA <= valueB;
						break;
					// 大于
					case 3:
						cmpRet = valueA > valueB;
						break;
					// 小于
					case 4:
						cmpRet = valueA < valueB;
						break;
					// 不等于
					case 5:
						cmpRet = valueA != valueB;
						break;
					default:
						cmpRet = false;
						break;
					}
				} else {

					try {
						valueA = DRemberValue.Flowers;
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (otherVar == 0) {
						valueB = Integer.valueOf(idOrValue);
					}
					// 变量
					else if (otherVar == 1) {
						valueB = XGameValue.system.vars.GetVar(Integer.valueOf(idOrValue));
					}
					// 扩展变量
					else if (otherVar == 2) {
						valueB = XGameValue.system.varsEx.GetVar(Integer.valueOf(idOrValue));
					}else{
						valueB = Integer.valueOf(idOrValue);
					}
					// 运算A,B
					switch (op) {
					// 等于
					case 0:
						cmpRet = valueA == valueB;
						break;
					// 大于等于
					case 1:
						cmpRet = valueA >= valueB;
						break;
					// 小于等于
					case 2:
						cmpRet = valueA <= valueB;
						break;
					// 大于
					case 3:
						cmpRet = valueA > valueB;
						break;
					// 小于
					case 4:
						cmpRet = valueA < valueB;
						break;
					// 不等于
					case 5:
						cmpRet = valueA != valueB;
						break;
					default:
						cmpRet = false;
						break;
					}
				}
			}
			// 处理是否是平台服务器版
			else if (type == 4) {
				// The platform test compares the text with "3", so "03" does not match here
				// although IIF's parsed 3 would.
				cmpRet = idOrValue.equals("3");
			}
			// 判断任务参数
			else if (type == 6) {
				cmpRet = false;
			}
			return this.cmpRet;
		}

		private void DataToVarI(String ifArrayIn) {

			// A condition is an "&"-separated record of source, operator or mode, operand type or
			// area, operand, else flag and an optional seventh field with TA; field 4 is read
			// first, so every condition needs at least five fields.
			String[] ifArray = ifArrayIn.split("\\&");

			// type is reset to 0 for each condition, so a plain-variable condition read after
			// another kind starts from type 0.
			type = 0;
			String hElse = ifArray[4];
			if (ifArray[0].indexOf("EX") > -1) {
				type = 1;
				id = Integer.valueOf(ifArray[0].split("\\|")[1]);
				op = Integer.valueOf(ifArray[1]);
				otherVar = Integer.valueOf(ifArray[2]);
				idOrValue = ifArray[3];
				haveElse = hElse.equals("0");
			}
			// 触摸区域
			else if (ifArray[0].indexOf("MO") > -1) {
				type = 2;
				IsRect = ifArray[1].equals("0");
				// 如果是矩阵模式
				if (IsRect) {
					String[] xywh = ifArray[2].split(",");
					int xR = (int) (Integer.valueOf(xywh[0]) * XVal.SZoom);
					int yR = (int) (Integer.valueOf(xywh[1]) * XVal.SZoom);
					int wR = (int) (Integer.valueOf(xywh[2]) * XVal.SZoom);
					int hR = (int) (Integer.valueOf(xywh[3]) * XVal.SZoom);
					rect = new Rect(xR, yR, xR + wR, yR + hR);
				}
				// 如果是图片模式
				else {
					picId = Integer.valueOf(ifArray[2]);
				}
				endType = Integer.valueOf(ifArray[3]);
				haveElse = hElse.equals("0");
			}
			// 关注数模式
			else if (ifArray[0].indexOf("FL") > -1) {
				type = 3;
				op = Integer.valueOf(ifArray[1]);
				otherVar = Integer.valueOf(ifArray[2]);
				idOrValue = ifArray[3];
				haveElse = hElse.equals("0");
			}
			// 是否是平台
			else if (ifArray[0].indexOf("PT") > -1) {
				type = 4;
				idOrValue = ifArray[3];
				haveElse = hElse.equals("0");
			}
			// 其它模式
			else {
				id = Integer.valueOf(ifArray[0]);
				op = Integer.valueOf(ifArray[1]);
				otherVar = Integer.valueOf(ifArray[2]);
				idOrValue = ifArray[3];
				haveElse = hElse.equals("0");

				try {
					if (ifArray.length >= 7) {
						if (ifArray[6].indexOf("TA") > -1) {
							type = 6;
							String[] ta = ifArray[6].split("\\|");
							if (ta.length >= 2) {
								op = Integer.valueOf(ta[1]);
							}
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}

		/**
		 * Same rule as IVarAdvancedControl.GetValue: maximum for 0, minimum otherwise, 0 on an
		 * empty list.
		 */
		private int GetValue(int valueT, List<VarData> datas) {
			int result = 0;
			if (datas.size() != 0) {

				result = datas.get(0).value;

				for (VarData d : datas) {
					if (valueT == 0) {
						if (d.value > result) {
							result = d.value;
						}
					} else {
						if (d.value < result) {
							result = d.value;
						}
					}
				}
			}
			return result;
		}

		public class VarData {
			public String type;
			public int valueIndex;
			public int value;

			/**
			 * Same item format as IVarAdvancedControl.VarData: n constant, v plain, x extended, s
			 * indirect plain, anything else 0.
			 */
			public VarData(String s) {
				String[] sArr = s.split("\\|");
				type = sArr[0];
				valueIndex = Integer.valueOf(sArr[1]);
				if (type.equals("n")) {
					value = valueIndex;
				} else if (type.equals("v")) {
					value = XGameValue.system.vars.GetVar(valueIndex);
				} else if (type.equals("x")) {
					value = XGameValue.system.varsEx.GetVar(valueIndex);
				}else if (type.equals("s")) {
					value = XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(valueIndex)-1);
				} else {
					value = 0;
				}
			}
		}
	}

	/**
	 * 高级TextDif 事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * </p>
	 */
	public class ITextDifEX extends IEventBase {
		boolean cmpRet = false, IsRect = false, haveElse = false;
		int idOrValue = -1, otherVar = -1, op = -1, type = 0, id = -1, picId = -1, endType = -1;
		/**
		 * TimeIndex is the last branch, taken when the timer runs out; choiceTime counts down in
		 * frames and choiceTimeMax keeps the start value for the time bar.
		 */
		private int TimeIndex = -1, choiceTime, choiceTimeMax;
		Rect rect;

		@Override
		public boolean Init() {
			List<Integer> jumpList = new ArrayList<Integer>();
			int endJump = 0;
			boolean advancedMode = false;
			// 是否使用高级模式
			if (event.Argv[0].indexOf("ORGTEXT|") > -1) {
				advancedMode = true;
			}
			int ChoiceArraySize = advancedMode ? Integer.valueOf(event.Argv[0].split("\\|")[1]) : event.Argv.length;

			for (int i = interpreter.Pos; i < interpreter.Story.length; i++) {
				DEvent event1 = interpreter.Story[i];
				if (event1.Code == 108 && event1.Indent == interpreter.Story[interpreter.Pos].Indent + 1) {
					jumpList.add(i + 1);
				} else if (event1.Code == 102 && event1.Indent == interpreter.Story[interpreter.Pos].Indent) {
					endJump = i + 1;
					break;
				}
			}
			int[] JumpIndex = new int[jumpList.size()];
			for (int i = 0; i < jumpList.size(); i++) {
				JumpIndex[i] = jumpList.get(i);
			}
			// The timeout branch is the last collected branch start, so with three code-108
			// markers TimeIndex is 2.
			TimeIndex = JumpIndex.length - 1;
			interpreter.IndentStack.add(interpreter.new BranchInfo(JumpIndex, endJump));
			if (advancedMode) {
				ArrayList<String> ChoiceArray = new ArrayList<String>();
				ArrayList<Integer> ChoiceIndexArray = new ArrayList<Integer>();

				for (int j = 0; j < ChoiceArraySize; ++j) {
					// Choice j's text is Argv[2j+9] and its condition Argv[2j+10], so j 0 uses
					// Argv[9] and Argv[10]. Empty texts are skipped, a text containing
					// "ORGTIMEOVER|" ends the list, and failed conditions drop the choice while
					// ChoiceIndexArray keeps the original position j.
					if (event.Argv[(j * 2) + 9].length() > 0) {
						if (event.Argv[(j * 2) + 9].indexOf("ORGTIMEOVER|") > -1) {
							break;
						} else {
							if (ChoiceIf(event.Argv[(j * 2) + 10])) {
								ChoiceArray.add(event.Argv[(j * 2) + 9]);
								ChoiceIndexArray.add(j);
							}
						}
					}
				}

				// 居中
				boolean isCenter = event.Argv[1].equals("1");

				// Argv[4] is multiplied by XVal.FPS to give frames. A value of 0 stores -200 in
				// both counters, which Update never lowers and Finish never sees as 0, so no
				// timeout happens.
				choiceTimeMax = choiceTime = Integer.valueOf(event.Argv[4]) * XVal.FPS;

				if (choiceTimeMax == 0) {
					choiceTime = -200;
					choiceTimeMax = -200;
				}

				if (XGameValue.canvas.cLifeLine != null) {
					// Centering passes -2001 for both coordinates instead of Argv[2] and Argv[3].
					XGameValue.canvas.cLifeLine.addTextChoiceEX(ChoiceArray, ChoiceIndexArray, isCenter ? -2001 : Integer.valueOf(event.Argv[2]), isCenter ? -2001 : Integer
							.valueOf(event.Argv[3]));

					// A time bar is set up only when Argv[5] or Argv[6] is non-empty and a
					// positive time is set; Argv[7] and Argv[8] are then parsed as integers.
					if ((event.Argv[5].length() > 0 || event.Argv[6].length() > 0) && choiceTimeMax > 0) {
						XGameValue.canvas.cLifeLine.getCTextChoice().SetupTimeBar(event.Argv[5], event.Argv[6], choiceTime, choiceTimeMax, Integer.valueOf(event.Argv[7]), Integer.valueOf(event.Argv[8]));
					}

				} else {
					XGameValue.canvas.TextChoice.SetupChoiceEX(ChoiceArray, ChoiceIndexArray, isCenter ? -2001 : Integer.valueOf(event.Argv[2]), isCenter ? -2001 : Integer
							.valueOf(event.Argv[3]), -1, -1, null);

					if ((event.Argv[5].length() > 0 || event.Argv[6].length() > 0) && choiceTimeMax > 0) {
						XGameValue.canvas.TextChoice.SetupTimeBar(event.Argv[5], event.Argv[6], choiceTime, choiceTimeMax, Integer.valueOf(event.Argv[7]), Integer.valueOf(event.Argv[8]));
					}
				}

				return false;
			}
			
			// Without advanced mode the choices are set up as in ITextDif, with no filtering and
			// no timer.
			if (XGameValue.canvas.cLifeLine != null) {
				XGameValue.canvas.cLifeLine.addTextChoice(event.Argv);
			} else {
				XGameValue.canvas.TextChoice.SetupChoice(event.Argv, -1, -1, null);
			}

			return false;
		}

		@Override
		public void Update() {
			// (1000/XVal.FPS)*0.65 额外延时

			try {
				// Each Update sleeps about 65% of one frame's milliseconds on the calling thread:
				// with FPS 60, 1000 / 60 is 16 and the sleep is 10 ms.
				int wait = (int) ((1000 / XVal.FPS) * 0.65);
				Thread.sleep(wait);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 减时间
			if (choiceTime > 0) {
				// The count stops at 0, which Finish takes as a timeout.
				choiceTime -= 1;
			}
			// 更新时间条
			if (XGameValue.canvas.cLifeLine != null) {
				XGameValue.canvas.cLifeLine.getCTextChoice().UpdateTimeBar(choiceTimeMax, choiceTime);
			} else {
				XGameValue.canvas.TextChoice.UpdateTimeBar(choiceTimeMax, choiceTime);
			}
		}

		@Override
		public boolean Finish() {
			if (XGameValue.canvas.cLifeLine != null) {
				// A timeout wins over a finished choice: the choice and bar are closed and
				// execution jumps to branch TimeIndex. A finished choice with a negative
				// choiceIndex ends the command without a jump.
				if (choiceTime == 0) {
					XGameValue.canvas.cLifeLine.getCTextChoice().CloseChoice();
					XGameValue.canvas.cLifeLine.getCTextChoice().CloseTimeBar();
					interpreter.JumpToIndex(((IMain.BranchInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).GetJumpIndex(TimeIndex));
					return true;
				}
				
				if (!XGameValue.canvas.cLifeLine.getCTextChoice().IsFinish()) {
					return false;
				} else {
					XGameValue.canvas.cLifeLine.getCTextChoice().CloseTimeBar();
					if (XGameValue.canvas.cLifeLine.getCTextChoice().choiceIndex < 0) {
						return true;
					}
					interpreter.JumpToIndex(((IMain.BranchInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).GetJumpIndex(XGameValue.canvas.cLifeLine.getCTextChoice().choiceIndex));
				}
				
			} else {
				if (choiceTime == 0) {
					XGameValue.canvas.TextChoice.CloseChoice();
					XGameValue.canvas.TextChoice.CloseTimeBar();
					interpreter.JumpToIndex(((IMain.BranchInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).GetJumpIndex(TimeIndex));
					return true;
				}
				
				if (!XGameValue.canvas.TextChoice.IsFinish()) {
					return false;
				} else {
					XGameValue.canvas.TextChoice.CloseTimeBar();
					if (XGameValue.canvas.TextChoice.choiceIndex < 0) {
						return true;
					}
					interpreter.JumpToIndex(((IMain.BranchInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).GetJumpIndex(XGameValue.canvas.TextChoice.choiceIndex));
				}
			}
			
			return true;
		}

		/**
		 * Conditions here are comma-separated, unlike the "&" records of IIFAdvanced, idOrValue is
		 * parsed as an integer up front, and touch tests use OnTouchClick().
		 */
		public boolean ChoiceIf(String ifArray) {
			if (ifArray == null || ifArray.length() <= 0) {
				return true;
			}
			// 数据搬运
			DataToVar(ifArray);
			cmpRet = false;
			int valueA = -1, valueB = -1;
			// 处理变量
			if (type <= 1) {
				// 取A值
				if (type == 0) {
					valueA = XGameValue.system.vars.GetVar(id);
				} else {
					valueA = XGameValue.system.varsEx.GetVar(id);
				}

				// 取B值
				// 固定值
				if (otherVar == 0) {
					valueB = idOrValue;
				}
				// 变量
				else if (otherVar == 1) {
					valueB = XGameValue.system.vars.GetVar(idOrValue);
				}
				// 扩展变量
				else if (otherVar == 2) {
					valueB = XGameValue.system.varsEx.GetVar(idOrValue);
				}

				// 运算A,B
				switch (op) {
				// 等于
				case 0:
					cmpRet = valueA == valueB;
					break;
				// 大于等于
				case 1:
					cmpRet = valueA >= valueB;
					break;
				// 小于等于
				case 2:
					cmpRet = valueA <= valueB;
					break;
				// 大于
				case 3:
					cmpRet = valueA > valueB;
					break;
				// 小于
				case 4:
					cmpRet = valueA < valueB;
					break;
				// 不等于
				case 5:
					cmpRet = valueA != valueB;
					break;
				default:
					cmpRet = false;
					break;
				}
			}
			// 处理触摸区域
			else if (type == 2) {
				//若在矩阵中
				if (IsRect) {
					if (XInput.TouchX > rect.left && XInput.TouchX < rect.right && XInput.TouchY > rect.top && XInput.TouchY < rect.bottom) {
						cmpRet = (endType == 0) ? XInput.OnTouchMove : XInput.OnTouchClick();
					} else {
						cmpRet = false;
					}

				} else {
					// 判断是否在图片中
					if (XGameValue.canvas.GamePicture[picId].getBitmap() != null) {
						Rect aRect = XGameValue.canvas.GamePicture[picId].GetRect();
						// As in the plain condition: the touch less the scene offset, against the rect scaled by SZoom.
						if (XInput.TouchX - XVal.SceneDX > aRect.left * XVal.SZoom && XInput.TouchX - XVal.SceneDX < aRect.right * XVal.SZoom
								&& XInput.TouchY - XVal.SceneDY > aRect.top * XVal.SZoom && XInput.TouchY - XVal.SceneDY < aRect.bottom * XVal.SZoom) {
							cmpRet = (endType == 0) ? XInput.OnTouchMove : XInput.OnTouchClick();
						}
					}
				}

			}
			// 处理关注数
			else if (type == 3) {
				if (!DRemberValue.isClear) {

					valueA = DRemberValue.Flowers;

					if (otherVar == 0) {
						valueB = idOrValue;
					}
					// 变量
					else if (otherVar == 1) {
						valueB = XGameValue.system.vars.GetVar(idOrValue);
					}
					// 扩展变量
					else if (otherVar == 2) {
						valueB = XGameValue.system.varsEx.GetVar(idOrValue);
					}else{
						valueB = idOrValue;
					}
					// 运算A,B
					switch (op) {
					// 等于
					case 0:
						cmpRet = valueA == valueB;
						break;
					// 大于等于
					case 1:
						cmpRet = valueA >= valueB;
						break;
					// 小于等于
					case 2:
						cmpRet = valueA <= valueB;
						break;
					// 大于
					case 3:
						cmpRet = valueA > valueB;
						break;
					// 小于
					case 4:
						cmpRet = valueA < valueB;
						break;
					// 不等于
					case 5:
						cmpRet = valueA != valueB;
						break;
					default:
						cmpRet = false;
						break;
					}
				} else {

					try {
						valueA = DRemberValue.Flowers;
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (otherVar == 0) {
						valueB = idOrValue;
					}
					// 变量
					else if (otherVar == 1) {
						valueB = XGameValue.system.vars.GetVar(idOrValue);
					}
					// 扩展变量
					else if (otherVar == 2) {
						valueB = XGameValue.system.varsEx.GetVar(idOrValue);
					}else{
						valueB = idOrValue;
					}
					// 运算A,B
					switch (op) {
					// 等于
					case 0:
						cmpRet = valueA == valueB;
						break;
					// 大于等于
					case 1:
						cmpRet = valueA >= valueB;
						break;
					// 小于等于
					case 2:
						cmpRet = valueA <= valueB;
						break;
					// 大于
					case 3:
						cmpRet = valueA > valueB;
						break;
					// 小于
					case 4:
						cmpRet = valueA < valueB;
						break;
					// 不等于
					case 5:
						cmpRet = valueA != valueB;
						break;
					default:
						cmpRet = false;
						break;
					}
				}
			}
			// 处理是否是平台服务器版
			else if (type == 4) {
				cmpRet = idOrValue == 3;
			}
			return this.cmpRet;
		}

		private void DataToVar(String ifArrayIn) {
			// Every condition needs five comma fields, since field 4 is parsed in each branch.
			String[] ifArray = ifArrayIn.split(",");
			type = 0;
			if (ifArray[0].indexOf("EX") > -1) {
				type = 1;
				id = Integer.valueOf(ifArray[0].split("\\|")[1]);
				op = Integer.valueOf(ifArray[1]);
				otherVar = Integer.valueOf(ifArray[2]);
				idOrValue = Integer.valueOf(ifArray[3]);
				haveElse = Integer.valueOf(ifArray[4]) == 0 ? false : true;
			}
			// 触摸区域
			else if (ifArray[0].indexOf("MO") > -1) {
				type = 2;
				IsRect = ifArray[1].equals("0");
				// 如果是矩阵模式
				if (IsRect) {
					String[] xywh = ifArray[2].split(",");
					int xR = (int) (Integer.valueOf(xywh[0]) * XVal.SZoom);
					int yR = (int) (Integer.valueOf(xywh[1]) * XVal.SZoom);
					int wR = (int) (Integer.valueOf(xywh[2]) * XVal.SZoom);
					int hR = (int) (Integer.valueOf(xywh[3]) * XVal.SZoom);
					rect = new Rect(xR, yR, xR + wR, yR + hR);
				}
				// 如果是图片模式
				else {
					picId = Integer.valueOf(ifArray[2]);
				}
				endType = Integer.valueOf(ifArray[3]);
				haveElse = Integer.valueOf(ifArray[4]) == 0 ? false : true;
			}
			// 关注数模式
			else if (ifArray[0].indexOf("FL") > -1) {
				type = 3;
				op = Integer.valueOf(ifArray[1]);
				otherVar = Integer.valueOf(ifArray[2]);
				idOrValue = Integer.valueOf(ifArray[3]);
				haveElse = Integer.valueOf(ifArray[4]) == 0 ? false : true;
			}
			// 是否是平台
			else if (ifArray[0].indexOf("PT") > -1) {
				type = 4;
				idOrValue = Integer.valueOf(ifArray[3]);
				haveElse = Integer.valueOf(ifArray[4]) == 0 ? false : true;
			}
			// 其它模式
			else {
				id = Integer.valueOf(ifArray[0]);
				op = Integer.valueOf(ifArray[1]);
				otherVar = Integer.valueOf(ifArray[2]);
				idOrValue = Integer.valueOf(ifArray[3]);
				haveElse = Integer.valueOf(ifArray[4]) == 0 ? false : true;
			}
		}
	}

	/**
	 * 高级高级TextDif 事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * </p>
	 */
	public class ITextDifEX2 extends IEventBase {
		boolean cmpRet = false, IsRect = false, haveElse = false;
		int idOrValue = -1, otherVar = -1, op = -1, type = 0, id = -1, picId = -1, endType = -1;
		private int TimeIndex = -1, choiceTime, choiceTimeMax;
		Rect rect;
		/**
		 * Settings for an icon inside the choice box, read from Argv[9] to Argv[14] and passed to
		 * the choice widget unchanged.
		 */
		private boolean isOpenBottomImg = false;
		private String bottomImgPath;
		private int b_x;
		private int b_y;
		private String bottomImgTx;
		private boolean customPos;

		@Override
		public boolean Init() {
			List<Integer> jumpList = new ArrayList<Integer>();
			int endJump = 0;
			// Argv[0] is a plain count of choice slots; unlike ITextDifEX there is no non-advanced
			// mode.
			int ChoiceArraySize = Integer.valueOf(event.Argv[0]);
			for (int i = interpreter.Pos; i < interpreter.Story.length; i++) {
				DEvent event1 = interpreter.Story[i];
				if (event1.Code == 108 && event1.Indent == interpreter.Story[interpreter.Pos].Indent + 1) {
					jumpList.add(i + 1);
				} else if (event1.Code == 102 && event1.Indent == interpreter.Story[interpreter.Pos].Indent) {
					endJump = i + 1;
					break;
				}
			}
			int[] JumpIndex = new int[jumpList.size()];
			for (int i = 0; i < jumpList.size(); i++) {
				JumpIndex[i] = jumpList.get(i);
			}
			TimeIndex = JumpIndex.length - 1;
			interpreter.IndentStack.add(interpreter.new BranchInfo(JumpIndex, endJump));

			ArrayList<String> ChoiceArray = new ArrayList<String>();
			ArrayList<Integer> ChoiceIndexArray = new ArrayList<Integer>();
			ArrayList<String> choiceArraySetting = new ArrayList<String>();

			for (int j = 0; j < ChoiceArraySize; ++j) {
				// Each choice takes three entries from Argv[15]: text Argv[3j+15], condition
				// Argv[3j+16] and setting Argv[3j+17], so j 1 uses Argv[18] to Argv[20].
				if (event.Argv[(j * 3) + 15].length() > 0) {
					if (event.Argv[(j * 3) + 15].indexOf("ORGTIMEOVER|") > -1) {
						break;
					} else {
						if (ChoiceIf(event.Argv[(j * 3) + 16])) {
							// Every "/" becomes one backslash, since "\\\\" in Java source is a
							// regex replacement for one literal backslash; "a/b" becomes "a\b".
							String s = event.Argv[(j * 3) + 15].replaceAll("/", "\\\\");
							ChoiceArray.add(s);
							ChoiceIndexArray.add(j);
							choiceArraySetting.add(event.Argv[(j * 3) + 17]);
						}
					}
				}
			}

			// 居中
			boolean isCenter = event.Argv[1].equals("1");
			// 是否开放选择框内图标
			isOpenBottomImg = event.Argv[9].equals("1");
			bottomImgPath = event.Argv[10];
			b_x = Integer.valueOf(event.Argv[11]);
			b_y = Integer.valueOf(event.Argv[12]);
			bottomImgTx = event.Argv[13];
			customPos = event.Argv[14].equals("1");

			// Same timer rule as ITextDifEX: Argv[4] times FPS, with 0 turning the timeout off
			// through -200.
			choiceTimeMax = choiceTime = Integer.valueOf(event.Argv[4]) * XVal.FPS;

			if (choiceTimeMax == 0) {
				choiceTime = -200;
				choiceTimeMax = -200;
			}
			if (XGameValue.canvas.cLifeLine != null) {
				XGameValue.canvas.cLifeLine.addTextChoiceEX2(ChoiceArray, ChoiceIndexArray, choiceArraySetting, isCenter ? -2001 : Integer.valueOf(event.Argv[2]), isCenter ? -2001 : Integer
						.valueOf(event.Argv[3]), isOpenBottomImg, bottomImgPath, b_x, b_y, bottomImgTx, customPos);

				if ((event.Argv[5].length() > 0 || event.Argv[6].length() > 0) && choiceTimeMax > 0) {
					XGameValue.canvas.cLifeLine.getCTextChoice().SetupTimeBar(event.Argv[5], event.Argv[6], choiceTime, choiceTimeMax, Integer.valueOf(event.Argv[7]), Integer.valueOf(event.Argv[8]));
				}

			} else {
				XGameValue.canvas.TextChoice.SetupChoiceEX2(ChoiceArray, ChoiceIndexArray, choiceArraySetting, isCenter ? -2001 : Integer.valueOf(event.Argv[2]), isCenter ? -2001 : Integer
						.valueOf(event.Argv[3]), isOpenBottomImg, bottomImgPath, b_x, b_y, bottomImgTx, customPos, -1, -1, null);

				if ((event.Argv[5].length() > 0 || event.Argv[6].length() > 0) && choiceTimeMax > 0) {
					XGameValue.canvas.TextChoice.SetupTimeBar(event.Argv[5], event.Argv[6], choiceTime, choiceTimeMax, Integer.valueOf(event.Argv[7]), Integer.valueOf(event.Argv[8]));
				}
			}

			return false;
		}

		@Override
		public void Update() {
			// (1000/XVal.FPS)*0.65 额外延时

			try {
				// Same per-frame sleep as ITextDifEX, about 10 ms at 60 FPS.
				int wait = (int) ((1000 / XVal.FPS) * 0.65);
				Thread.sleep(wait);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 减时间
			if (choiceTime > 0) {
				choiceTime -= 1;
			}
			// 更新时间条
			if (XGameValue.canvas.cLifeLine != null) {
				XGameValue.canvas.cLifeLine.getCTextChoice().UpdateTimeBar(choiceTimeMax, choiceTime);
			} else {
				XGameValue.canvas.TextChoice.UpdateTimeBar(choiceTimeMax, choiceTime);
			}
		}

		@Override
		public boolean Finish() {
			// Same order as ITextDifEX: timeout first, then waiting, then the chosen branch.
			if (XGameValue.canvas.cLifeLine != null) {
				CTextChoice cTextChoice = XGameValue.canvas.cLifeLine.getCTextChoice();
				if (choiceTime == 0) {
					cTextChoice.CloseChoice();
					cTextChoice.CloseTimeBar();
					interpreter.JumpToIndex(((IMain.BranchInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).GetJumpIndex(TimeIndex));
					return true;
				} else if (!cTextChoice.IsFinish()) {
					return false;
				} else {
					cTextChoice.CloseTimeBar();
					if (cTextChoice.choiceIndex < 0) {
						return true;
					}
					interpreter.JumpToIndex(((IMain.BranchInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).GetJumpIndex(cTextChoice.choiceIndex));
				}
			}

			else {
				if (choiceTime == 0) {
					XGameValue.canvas.TextChoice.CloseChoice();
					XGameValue.canvas.TextChoice.CloseTimeBar();
					interpreter.JumpToIndex(((IMain.BranchInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).GetJumpIndex(TimeIndex));
					return true;
				}
				if (!XGameValue.canvas.TextChoice.IsFinish()) {
					return false;
				} else {
					XGameValue.canvas.TextChoice.CloseTimeBar();
					if (XGameValue.canvas.TextChoice.choiceIndex < 0) {
						return true;
					}
					interpreter.JumpToIndex(((IMain.BranchInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).GetJumpIndex(XGameValue.canvas.TextChoice.choiceIndex));
				}
			}
			return true;
		}

		public boolean ChoiceIf(String ifArray) {
			// Same evaluation as ITextDifEX.ChoiceIf, on comma-separated conditions.
			if (ifArray == null || ifArray.length() <= 0) {
				return true;
			}
			// 数据搬运
			DataToVar(ifArray);
			cmpRet = false;
			int valueA = -1, valueB = -1;
			// 处理变量
			if (type <= 1) {
				// 取A值
				if (type == 0) {
					valueA = XGameValue.system.vars.GetVar(id);
				} else {
					valueA = XGameValue.system.varsEx.GetVar(id);
				}

				// 取B值
				// 固定值
				if (otherVar == 0) {
					valueB = idOrValue;
				}
				// 变量
				else if (otherVar == 1) {
					valueB = XGameValue.system.vars.GetVar(idOrValue);
				}
				// 扩展变量
				else if (otherVar == 2) {
					valueB = XGameValue.system.varsEx.GetVar(idOrValue);
				}

				// 运算A,B
				switch (op) {
				// 等于
				case 0:
					cmpRet = valueA == valueB;
					break;
				// 大于等于
				case 1:
					cmpRet = valueA >= valueB;
					break;
				// 小于等于
				case 2:
					cmpRet = valueA <= valueB;
					break;
				// 大于
				case 3:
					cmpRet = valueA > valueB;
					break;
				// 小于
				case 4:
					cmpRet = valueA < valueB;
					break;
				// 不等于
				case 5:
					cmpRet = valueA != valueB;
					break;
				default:
					cmpRet = false;
					break;
				}
			}
			// 处理触摸区域
			else if (type == 2) {
				//若在矩阵中
				if (IsRect) {
					if (XInput.TouchX > rect.left && XInput.TouchX < rect.right && XInput.TouchY > rect.top && XInput.TouchY < rect.bottom) {
						cmpRet = (endType == 0) ? XInput.OnTouchMove : XInput.OnTouchClick();
					} else {
						cmpRet = false;
					}

				} else {
					// 判断是否在图片中
					if (XGameValue.canvas.GamePicture[picId].getBitmap() != null) {
						Rect aRect = XGameValue.canvas.GamePicture[picId].GetRect();
						// As in the plain condition: the touch less the scene offset, against the rect scaled by SZoom.
						if (XInput.TouchX - XVal.SceneDX > aRect.left * XVal.SZoom && XInput.TouchX - XVal.SceneDX < aRect.right * XVal.SZoom
								&& XInput.TouchY - XVal.SceneDY > aRect.top * XVal.SZoom && XInput.TouchY - XVal.SceneDY < aRect.bottom * XVal.SZoom) {
							cmpRet = (endType == 0) ? XInput.OnTouchMove : XInput.OnTouchClick();
						}
					}
				}

			}
			// 处理关注数
			else if (type == 3) {
				if (!DRemberValue.isClear) {
					valueA = DRemberValue.Flowers;
					if (otherVar == 0) {
						valueB = idOrValue;
					}
					// 变量
					else if (otherVar == 1) {
						valueB = XGameValue.system.vars.GetVar(idOrValue);
					}
					// 扩展变量
					else if (otherVar == 2) {
						valueB = XGameValue.system.varsEx.GetVar(idOrValue);
					}else{
						valueB = idOrValue;
					}
					// 运算A,B
					switch (op) {
					// 等于
					case 0:
						cmpRet = valueA == valueB;
						break;
					// 大于等于
					case 1:
						cmpRet = valueA >= valueB;
						break;
					// 小于等于
					case 2:
						cmpRet = valueA <= valueB;
						break;
					// 大于
					case 3:
						cmpRet = valueA > valueB;
						break;
					// 小于
					case 4:
						cmpRet = valueA < valueB;
						break;
					// 不等于
					case 5:
						cmpRet = valueA != valueB;
						break;
					default:
						cmpRet = false;
						break;
					}
				} else {
					try {
						valueA = DRemberValue.Flowers;
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (otherVar == 0) {
						valueB = idOrValue;
					}
					// 变量
					else if (otherVar == 1) {
						valueB = XGameValue.system.vars.GetVar(idOrValue);
					}
					// 扩展变量
					else if (otherVar == 2) {
						valueB = XGameValue.system.varsEx.GetVar(idOrValue);
					}else{
						valueB = idOrValue;
					}
					// 运算A,B
					switch (op) {
					// 等于
					case 0:
						cmpRet = valueA == valueB;
						break;
					// 大于等于
					case 1:
						cmpRet = valueA >= valueB;
						break;
					// 小于等于
					case 2:
						cmpRet = valueA <= valueB;
						break;
					// 大于
					case 3:
						cmpRet = valueA > valueB;
						break;
					// 小于
					case 4:
						cmpRet = valueA < valueB;
						break;
					// 不等于
					case 5:
						cmpRet = valueA != valueB;
						break;
					default:
						cmpRet = false;
						break;
					}
				}
			}
			// 处理是否是平台服务器版
			else if (type == 4) {
				cmpRet = idOrValue == 3;
			}
			return this.cmpRet;
		}

		private void DataToVar(String ifArrayIn) {
			// Same comma format as ITextDifEX.DataToVar, with field 4 required in every branch.
			String[] ifArray = ifArrayIn.split(",");
			type = 0;
			if (ifArray[0].indexOf("EX") > -1) {
				type = 1;
				id = Integer.valueOf(ifArray[0].split("\\|")[1]);
				op = Integer.valueOf(ifArray[1]);
				otherVar = Integer.valueOf(ifArray[2]);
				idOrValue = Integer.valueOf(ifArray[3]);
				haveElse = Integer.valueOf(ifArray[4]) == 0 ? false : true;
			}
			// 触摸区域
			else if (ifArray[0].indexOf("MO") > -1) {
				type = 2;
				IsRect = ifArray[1].equals("0");
				// 如果是矩阵模式
				if (IsRect) {
					String[] xywh = ifArray[2].split(",");
					int xR = (int) (Integer.valueOf(xywh[0]) * XVal.SZoom);
					int yR = (int) (Integer.valueOf(xywh[1]) * XVal.SZoom);
					int wR = (int) (Integer.valueOf(xywh[2]) * XVal.SZoom);
					int hR = (int) (Integer.valueOf(xywh[3]) * XVal.SZoom);
					rect = new Rect(xR, yR, xR + wR, yR + hR);
				}
				// 如果是图片模式
				else {
					picId = Integer.valueOf(ifArray[2]);
				}
				endType = Integer.valueOf(ifArray[3]);
				haveElse = Integer.valueOf(ifArray[4]) == 0 ? false : true;
			}
			// 关注数模式
			else if (ifArray[0].indexOf("FL") > -1) {
				type = 3;
				op = Integer.valueOf(ifArray[1]);
				otherVar = Integer.valueOf(ifArray[2]);
				idOrValue = Integer.valueOf(ifArray[3]);
				haveElse = Integer.valueOf(ifArray[4]) == 0 ? false : true;
			}
			// 是否是平台
			else if (ifArray[0].indexOf("PT") > -1) {
				type = 4;
				idOrValue = Integer.valueOf(ifArray[3]);
				haveElse = Integer.valueOf(ifArray[4]) == 0 ? false : true;
			}
			// 其它模式
			else {
				id = Integer.valueOf(ifArray[0]);
				op = Integer.valueOf(ifArray[1]);
				otherVar = Integer.valueOf(ifArray[2]);
				idOrValue = Integer.valueOf(ifArray[3]);
				haveElse = Integer.valueOf(ifArray[4]) == 0 ? false : true;
			}
		}
	}
	
	/**
	 * 高级网页跳转 事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * </p>
	 */
	public class IOpenWeb extends IEventBase {
		@Override
		public boolean Init() {
			return false;
		}
	}
	
	/**
	 * 文本快进事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=开关控制<br>
	 * </p>
	 */
	public class IQuickPlay extends IEventBase {
		@Override
		public boolean Init() {
			// quickRun is on only for exactly "1"; any other text turns it off.
			XGameValue.system.quickRun = event.Argv[0].equals("1");
			Log.d("文本快进", String.valueOf(event.Argv[0].equals("1")));
			return false;
		}
	}
	
	
	/**
	 * 文本自动事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=开关控制<br>
	 * </p>
	 */
	public class IAutoPlay extends IEventBase {
		@Override
		public boolean Init() {
			// autoRun is on only for exactly "1"; any other text turns it off.
			XGameValue.system.autoRun = event.Argv[0].equals("1");
			Log.d("文本自动播放", String.valueOf(event.Argv[0].equals("1")));
			return false;
		}
	}

	/**
	 * 自动存读档事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=类型(0存档，其它读档)<br>
	 * [1]=存档位置<br>
	 * [2]=读档参数<br>
	 * </p>
	 */
	public class IAutoSaveLoad extends IEventBase {
		public boolean deleteS;
		public int saveNum;
		public int type;

		@Override
		public boolean Init() {
			// Type 0 saves and any other type loads; Argv[1] is 1-based, so slot 1 becomes index
			// 0.
			dataToVer();
			if (type == 0) {
				XSFile.Save(saveNum);
			} else {
				XSFile.Load(saveNum, deleteS);
			}
			return false;
		}

		public void dataToVer() {
			type = Integer.valueOf(event.Argv[0]);
			saveNum = Integer.valueOf(event.Argv[1]) - 1;
			// deleteS is only assigned when Argv[2] exists and is passed to Load alone.
			if (event.Argv.length >= 3) {
				deleteS = event.Argv[2].equals("1");
			}
		}
	}

	/**
	 * 解锁音乐事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=音乐索引<br>
	 * </p>
	 */
	public class IBGMAdd extends IEventBase {
		@Override
		public boolean Init() {
			// The unlock is saved at once through SaveData.
			XGameValue.system.other.AddBGM(Integer.valueOf(event.Argv[0]));
			XGameValue.system.other.SaveData();
			return false;
		}
	}

	/**
	 * 解锁CG事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=CG索引<br>
	 * </p>
	 */
	public class ICGAdd extends IEventBase {
		@Override
		public boolean Init() {
			// The unlock is saved at once through SaveData.
			XGameValue.system.other.AddCG(Integer.valueOf(event.Argv[0]));
			XGameValue.system.other.SaveData();
			return false;
		}
	}

	/**
	 * 返回游戏事件
	 */
	public class IBackGame extends IEventBase {
		@Override
		public boolean Init() {
			// The current scene is disposed with no null check, every box fades back in, and a new
			// XSGame becomes the scene.
			XVal.scene.dispose();
			for (CMessage m : XGameValue.canvas.message) {
				m.MsgboxFadeIn();
			}
			XVal.scene = new XSGame();
			return false;
		}
	}

	/**
	 * 返回标题事件
	 */
	public class IBackTitle extends IEventBase {
		@Override
		public boolean Init() {
			// PostURL(4003) runs before teardown; scene disposal errors, including a null scene,
			// are printed and ignored, and the interpreter is ended in every case.
			XSGame.PostURL(4003);
			try {
				XVal.scene.dispose();
				XVal.scene = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			interpreter.EndInterpreter();
			return true;
		}
	}

	/**
	 * 消除对话框事件
	 */
	public class IDisposeText extends IEventBase {
		@Override
		public boolean Init() {
			// Returns true after fading out every box.
			for (CMessage m : XGameValue.canvas.message) {
				m.MsgboxFadeOut();
			}
			return true;
		}
	}
	
	/**
	 * 生命线模式事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=模式选择<br>
	 * [2]=帧数<br>
	 * [3]=位置与尺寸<br>
	 * [4]=牌子背景图<br>
	 * [5]=牌子内边距<br>
	 * </p>
	 */
	public class LifeLineMode extends IEventBase {
		@Override
		public boolean Init() {
			dataToVer();
			return false;
		}
		
		/**
		 * Argv[0] "0" returns every box to MessageType 0 and removes the lifeline; "1" replaces
		 * any lifeline with a new CLifeLine and sets every box to MessageType 2; other values keep
		 * the current state. Later fields only apply while a lifeline exists.
		 */
		public void dataToVer(){
			String[] argv = event.Argv;
			int len = argv.length;
			if (len >= 1) {
				if (argv[0].equals("0")) {
					for (CMessage m : XGameValue.canvas.message) {
						m.MessageType = 0;
					}
					if (XGameValue.canvas.cLifeLine != null) {
						XGameValue.canvas.cLifeLine.dispose();
						XGameValue.canvas.cLifeLine = null;
					}
				} else if (argv[0].equals("1")) {
					if (XGameValue.canvas.cLifeLine != null) {
						XGameValue.canvas.cLifeLine.dispose();
						XGameValue.canvas.cLifeLine = null;
					}
					XGameValue.canvas.cLifeLine = new CLifeLine();
					for (CMessage m : XGameValue.canvas.message) {
						m.MessageType = 2;
					}

				}
			}
			// Argv[2] sets frames only when it is all digits; with fewer than three arguments
			// frames is reset to 10.
			if (len >= 3) {
				if (TextUtils.isDigitsOnly(argv[2])) {
					if (XGameValue.canvas.cLifeLine != null) {
						int frames = Integer.valueOf(argv[2]);
						XGameValue.canvas.cLifeLine.frames = frames;
					}
				}
			} else {
				if (XGameValue.canvas.cLifeLine != null) {
					XGameValue.canvas.cLifeLine.frames = 10;
				}
			}
			if (len >= 4) {
				// Argv[3] is "x,y" or "x,y,w,h": two fields place the lifeline at x, y with the
				// full game size GWidth by GHeight, four also set width and height, and non-digit
				// fields become 10. setViewportPos runs whenever the lifeline exists.
				String[] pos = argv[3].split(",");
				if (XGameValue.canvas.cLifeLine != null) {
					if (pos.length >= 2) {
						XGameValue.canvas.cLifeLine.x = getStringToI(pos[0]);
						XGameValue.canvas.cLifeLine.y = getStringToI(pos[1]);
						XGameValue.canvas.cLifeLine.width = XVal.GWidth;
						XGameValue.canvas.cLifeLine.height = XVal.GHeight;
					}
					if (pos.length >= 4) {
						XGameValue.canvas.cLifeLine.width = getStringToI(pos[2]);
						XGameValue.canvas.cLifeLine.height = getStringToI(pos[3]);
					}
					XGameValue.canvas.cLifeLine.setViewportPos();
				}
			}
			
			if (len >= 5) {
				if (XGameValue.canvas.cLifeLine != null) {
					XGameValue.canvas.cLifeLine.talkWinPath = argv[4];
				}
			}
			if (len >= 6) {
				// Argv[5] gives top, bottom, left and right padding; fewer than four fields set
				// all four to 10.
				String[] padding = argv[5].split(",");
				int lenP = padding.length;
				if (lenP >= 4) {
					if (XGameValue.canvas.cLifeLine != null) {
						XGameValue.canvas.cLifeLine.paddingTop = getStringToI(padding[0]);
						XGameValue.canvas.cLifeLine.paddingBottom = getStringToI(padding[1]);
						XGameValue.canvas.cLifeLine.paddingLeft = getStringToI(padding[2]);
						XGameValue.canvas.cLifeLine.paddingRight = getStringToI(padding[3]);
					}
				} else if (XGameValue.canvas.cLifeLine != null) {
					XGameValue.canvas.cLifeLine.paddingTop = 10;
					XGameValue.canvas.cLifeLine.paddingBottom = 10;
					XGameValue.canvas.cLifeLine.paddingLeft = 10;
					XGameValue.canvas.cLifeLine.paddingRight = 10;
				}
			}
		}
		
		/**
		 * null or text with a non-digit character gives 10, so "-5" also gives 10 because the
		 * minus sign is not a digit.
		 */
		private int getStringToI(String s){
			if (s==null||TextUtils.isDigitsOnly(s)==false) {
				return 10;
			}
			return Integer.valueOf(s);
		}
	}
	
	/**
	 * 天气系统事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=天气选择<br>
	 * </p>
	 */
	public class IWeather extends IEventBase {
		@Override
		public boolean Init() {
			// Argv[0] is parsed as an integer and passed to StartWeather unchanged.
			int type = Integer.valueOf(event.Argv[0]);
			XGameValue.canvas.StartWeather(type);
			
			return false;
		}
	}
	
	/**
	 * 悬浮窗控制事件
	 * <br>
	 * Argv:<br>
	 * <p>
	 * [0]=开关<br>
	 * </p>
	 */
	public class IFloatControl extends IEventBase {
		@Override
		public boolean Init() {
		
			try {
				// 0 hides and 1 shows the floating button when it exists; other values and parse
				// errors change nothing.
				int value = Integer.valueOf(event.Argv[0]);
				if (value==0) {
					if (XGameValue.canvas.xFloatButton!=null) {
						XGameValue.canvas.xFloatButton.isvisible = false;
					}
				}else if (value==1) {
					if (XGameValue.canvas.xFloatButton!=null) {
						XGameValue.canvas.xFloatButton.isvisible = true;
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}				
			return false;
		}
	}
}
