/*
 * Keeps a scrolling log of dialogue entries inside one viewport: text bubbles with a stretched
 * background, and choice menus wrapped in CTextChoice. Each add method stacks a new DTalkingItem
 * at the running currentY, advances currentY by its height plus lineSpace, and scrolls the
 * viewport up once the stack is taller than the area. update() drives the newest choice each frame
 * and disposes items far above the visible part. SaveData writes the settings, the kept items and
 * then width/height, and the OWRFile constructor reads them back in that order; getScreenShot
 * draws the live items onto a canvas.
 */
package game.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XSprite;
import meltera.rt.XVal;
import meltera.rt.XViewport;

import game.data.DTextAdvance;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OBitmap;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

/**
 * 文字生命周期（又称为文字生命线，文字周期）
 *
 */
public class CLifeLine {

	/**路径*/
	private String UIBasePath = "Graphics/UI/";
	/**显示区域*/
	private XViewport viewport;
	/**用以显示的文字的位置（对viewport的坐标而言,越显示在下方这个值越大）**/
	private int currentY;
	/**正在使用的对象总数*/
	public int index;
	/**左上角坐标（调整区域）*/
	public int x,y;
	/**行间隔*/
	private int lineSpace;
	/**文字显示对象列表*/
	public List<DTalkingItem> talkItems;
	/**刷新张数*/
	public int frames;
	/**文件名*/
	public String talkWinPath;
	/**左边文字偏移量（首行缩紧）*/
	public int paddingLeft;
	/**上边文字偏移量（首行缩紧）*/
	public int paddingTop;
	/**右边文字偏移量（首行缩紧）*/
	public int paddingRight;
	/**下边文字偏移量（首行缩紧）*/
	public int paddingBottom;
	
	/**区域总宽度*/
	public int width;
	/**区域总高度*/
	public int height;
	
	/**
	 * 文字生命周期
	 */
	public CLifeLine() {
		// The viewport starts at full game size, but width, height and frames stay 0 until set, so
		// the first added item already counts as overflowing.
		viewport = new XViewport(0,0,XVal.GWidth,XVal.GHeight);
		viewport.setZ(5100);
		currentY = 0;
		index = 0;
		x = 0;
		y = 0;
		lineSpace = 5;
		talkItems = new ArrayList<DTalkingItem>();
	}
	
	/**
	 * 从存档数据复原
	 * @param read 数据
	 * @param index　复原时候用的参数
	 */
	public CLifeLine(OWRFile read, int index) {
		// Restores a log from save data, reading fields in the order SaveData writes them after
		// its leading boolean; the index argument is not used.
		lineSpace = 5;
		viewport = new XViewport(0,0,XVal.GWidth,XVal.GHeight);
		viewport.setZ(5100);		
		if(talkItems == null)talkItems = new ArrayList<DTalkingItem>();
		else talkItems.clear();
		currentY = 0;
		frames = read.read_int32();
		talkWinPath = read.read_string();
		paddingLeft = read.read_int32();
		paddingTop = read.read_int32();
		paddingRight = read.read_int32();
		paddingBottom = read.read_int32();	
		x = read.read_int32();
		y = read.read_int32();
		// Each current CMessage has MessageType set to 2 before the items are rebuilt.
		for(CMessage me: XGameValue.canvas.message){
			me.MessageType = 2;
		}
		// Every restored item goes through the OWRFile item constructor, which always makes a
		// STAND item, so saved choices come back as plain images stacked at the rebuilt currentY.
		int count = read.read_int32();
		for(int i = 0; i < count; i++){
			DTalkingItem item = new DTalkingItem(read,paddingLeft,paddingRight,paddingTop,paddingBottom,viewport,currentY);
			talkItems.add(item);
			this.index++;
			currentY += item.height + lineSpace;
		}
		
		// width and height come after the items in the stream, so the scroll check below can only
		// run once they are read.
		width = read.read_int32();
		height = read.read_int32();
		if(currentY <= height){ 			//此刻在下面显示（没满）	
			// Restore uses 1 instead of frames as the last ShiftingTo argument.
			viewport.ShiftingTo(0, 0,1);
		}else{							//此刻为在上面显示（满了）
			viewport.ShiftingTo(0, height - currentY,1);
		}
		// Applies x, y, width and height to the viewport, which until now still had full game
		// size.
		setViewportPos();
	}
	
	/**
	 * 设定显示区域	
	 */
	public void setViewportPos(){		
		// Only copies the fields across, so it must be called again after x, y, width or height
		// change.
		viewport.x = x;
		viewport.y = y;
		viewport.width = width;
		viewport.height = height;
	}
	
	/**
	 * 添加项目
	 * @param text	文本内容
	 * @param msg	对话原文
	 * @param dTextAdvance 文本拓展（用于生命周期文本个性化）	
	 * 
	 */		
	public void addItem(XSprite text, String msg,DTextAdvance dTextAdvance){
		// index counts every added item and is not lowered when items are disposed.
		index++;		
		String  otherTalkingWin = "";
		boolean custPos = false;
		int custX = 0,custY = 0;		
		if(dTextAdvance != null){
			// A non-empty otherTalkingWin makes the item use that background as is, instead of the
			// nine-slice stretched talkWinPath.
			if(dTextAdvance.bGShow) otherTalkingWin = dTextAdvance.bGPath;
			if(dTextAdvance.coordinateCust){
				custPos = true;
				custX = dTextAdvance.x;
				custY = dTextAdvance.y;
			}
		}		
		if(!custPos){
			DTalkingItem item = new DTalkingItem(0,currentY,paddingLeft,paddingRight,paddingTop,paddingBottom,talkWinPath,text,viewport,msg,otherTalkingWin);
			talkItems.add(item);		
			currentY += item.height + lineSpace;
		}else{			
			// A custom y adds an extra gap above the item, and custX shifts it sideways. Example:
			// currentY 100, custY 20, item height 60, lineSpace 5 puts the item at 120, leaves
			// currentY at 185 and stores height 80.
			currentY += custY;
			DTalkingItem item = new DTalkingItem(0 + custX, currentY,paddingLeft,paddingRight,paddingTop,paddingBottom,talkWinPath,text,viewport,msg,otherTalkingWin);
			talkItems.add(item);
			currentY += item.height + lineSpace;
			// Adding custY after currentY has moved keeps the stored height equal to the space
			// this item took, which update() and writeData then use.
			item.height += custY;
		}

		// currentY includes the trailing lineSpace. Example: height 400, currentY 520 shifts the
		// content to -120, so the newest item's bottom (plus the gap) meets the area's bottom; at
		// 400 or less the content stays at 0.
		if(currentY <= height){ 			//此刻在下面显示（没满）	
			viewport.ShiftingTo(0, 0,frames);
		}else{							//此刻为在上面显示（满了）
			viewport.ShiftingTo(0, height - currentY,frames);
		}
	}
	
	/**
	 * 选择支
	 * @param list 文字列表
	 * @param eventIDs 事件ID列表
	 * @param cell_x 选择肢x位置
	 * @param cell_y 选择肢y位置
	 *  
	 */
	public void addTextChoiceEX(List<String> list,List<Integer> eventIDs,int cell_x,int cell_y){

		index++;		

		// The layout offset comes from currentY only; cell_x and cell_y go to CTextChoice.
		DTalkingItem item = new DTalkingItem(0, currentY,paddingLeft,paddingRight,paddingTop,paddingBottom,list,eventIDs,cell_x,cell_y,viewport);
		talkItems.add(item);
		if(this.talkItems.size()>= 2){
			// saveItem on the item just before the new choice gives a text item's sprite a new
			// bitmap built from its current one; choice items are left unchanged.
			this.talkItems.get(this.talkItems.size()-2).saveItem();
		}
		currentY += item.height + lineSpace;
	
		if(currentY <= height){ 			//此刻在下面显示（没满）	
			viewport.ShiftingTo(0, 0,frames);
		}else{							//此刻为在上面显示（满了）
			viewport.ShiftingTo(0, height - currentY,frames);
		}
	}
	
	/**
	 * 选择支(拓展)
	 * @param list 文字列表
	 * @param eventIDs 事件ID列表
	 * @param arrName 设定列表
	 * @param cell_x 选择肢长
	 * @param cell_y 选择肢高
	 * @param isBottomImg 是否存在背景底图
	 * @param bimgPath 背景底图路径 
	 * @param b_x 背景底图x坐标
	 * @param b_y 背景底图y坐标
	 * @param bimgTx 底图文字
	 * @param comPos 关闭后是否存留
	 *  
	 */
	public void addTextChoiceEX2(List<String> list,List<Integer> eventIDs,List<String> arrName,int cell_x,int cell_y,boolean isBottomImg,String bimgPath,
			int b_x,int b_y, String bimgTx,boolean comPos){

		index++;		

		DTalkingItem item = new DTalkingItem(0, currentY,paddingLeft,paddingRight,paddingTop,paddingBottom,list,eventIDs,arrName,cell_x,cell_y,isBottomImg,bimgPath,b_x,b_y,bimgTx,comPos,viewport);
		talkItems.add(item);
		if(this.talkItems.size()>= 2){
			this.talkItems.get(this.talkItems.size()-2).saveItem();
		}
		currentY += item.height + lineSpace;
	
		if(currentY <= height){ 			//此刻在下面显示（没满）	
			viewport.ShiftingTo(0, 0,frames);
		}else{							//此刻为在上面显示（满了）
			viewport.ShiftingTo(0, height - currentY,frames);
		}
	}

	/**
	 * 添加文字选择肢
	 * @param argv 文字列表
	 */
	public void addTextChoice(String[] argv){

		index++;		
		DTalkingItem item = new DTalkingItem(0,currentY,paddingLeft,paddingRight,paddingTop,paddingBottom,argv,viewport);
		talkItems.add(item);
		if(talkItems.size()>=2){
			talkItems.get(talkItems.size()-2).saveItem();
		}
		currentY += item.height + lineSpace;

		if(currentY <= height){ 			//此刻在下面显示（没满）	
			viewport.ShiftingTo(0, 0,frames);
		}else{							//此刻为在上面显示（满了）
			viewport.ShiftingTo(0, height - currentY,frames);
		}
	}

	
	/**
	 * 刷新
	 */
	public void update(){
		// len adds item heights without lineSpace, so it trails currentY by 5 per item.
		int len = 0;
		boolean needDispose = true;
		for(int i = 0; i < talkItems.size(); i++){
			if(talkItems.get(i).type == DTalkingItem.TEXTCHOICE && 
				i == talkItems.size() - 1){
				// Only a choice that is the newest item gets Update each frame, so older menus
				// stop reacting.
				talkItems.get(i).textChoice.Update();
			}
			len += talkItems.get(i).height;
			// Disposal candidates are the leading items whose running bottom is still more than
			// two area heights above currentY. Example: height 400, currentY 1500 gives a
			// threshold of 700. Once len passes it, needDispose stays false for the rest of the
			// list.
			if(len >= currentY - height * 2)needDispose = false;
			// An item directly followed by a choice is kept, as is any item already disposed and
			// the last item.
			if(needDispose &&
				(i + 1 >= talkItems.size() || talkItems.get(i + 1).type != DTalkingItem.TEXTCHOICE)
					&& !talkItems.get(i).isDisposed){
				if(i != talkItems.size() - 1){
					talkItems.get(i).dispose();
				}				
			}
		}
	}
	
	/**
	 * 获取选择支（没有时候返回null）
	 * @return
	 */
	public CTextChoice getCTextChoice(){
		
		// Local index hides the field. The result is null when the list is empty or the newest
		// item is text, since text items never set textChoice.
		int index = talkItems.size()-1;
		CTextChoice reObj = null;
		if ( index >= 0 && index < talkItems.size()){			 
			 reObj = talkItems.get(index).textChoice;
		}
		return reObj;
	} 
	
	
	/**
	 * 释放
	 */
	public void dispose(){

		// Tears down the viewport and every item and empties the list. currentY and index are not
		// reset, so the object is not meant for reuse.
		if(viewport != null){
			viewport.dispose();
			viewport = null;
		}		
		for(DTalkingItem talkItem : talkItems){
			talkItem.dispose();
		}
		talkItems.clear();
	}
	
	/**
	 * 获取屏幕快照。
	 * @param can
	 * @param paint
	 * @param zoom
	 */
	public void getScreenShot(Canvas can, Paint paint,float zoom){
		// Sprite y is moved into canvas space as y + (spriteY - currentY + GHeight) * zoom, so the
		// log's current bottom maps to the game height. Example: spriteY 900, currentY 1000,
		// GHeight 720 gives y + 620 * zoom. The x and y offsets are not scaled.
		int len = talkItems.size();
		for(int i = 0; i < len;i++){		
			if(talkItems.get(i).isDisposed == false){
				// Disposed items are skipped, so their null sprites are never read.
				if(talkItems.get(i).type == DTalkingItem.STAND){
					if(talkItems.get(i) != null && talkItems.get(i).background != null){
						
						Bitmap tempBt = talkItems.get(i).background.getBitmap();						
						can.drawBitmap(tempBt, x + talkItems.get(i).background.x * zoom,
								y + (talkItems.get(i).background.y - currentY + XVal.GHeight) * zoom ,paint);							
					
					}
					if(talkItems.get(i) != null && talkItems.get(i).msg != null){
						
						Bitmap tempBt = talkItems.get(i).msg.getBitmap();						
						can.drawBitmap(tempBt, x  + talkItems.get(i).msg.x * zoom,
								y + (talkItems.get(i).msg.y - currentY + XVal.GHeight) * zoom,paint);							
					}     	

				}
				else{
					// Choice items draw the back, draw1 and draw2 layers of each button in
					// usedList, in that order.
					if(talkItems.get(i).textChoice.usedList != null){						
						for(XButton b : talkItems.get(i).textChoice.usedList){							
							if(b.back != null && b.back.getBitmap() != null){
								can.drawBitmap(b.back.getBitmap() ,x + b.back.x * zoom,
										y + (b.back.y - currentY + XVal.GHeight)  * zoom,paint);		
							}
							if(b.draw1 != null && b.draw1.getBitmap() != null){
								can.drawBitmap(b.draw1.getBitmap() ,x + b.draw1.x * zoom,
										y + (b.draw1.y - currentY + XVal.GHeight)  * zoom,paint);		
							}
							if(b.draw2 != null && b.draw2.getBitmap() != null){
								can.drawBitmap(b.draw2.getBitmap() ,x + b.draw2.x * zoom,
										 y + (b.draw2.y - currentY + XVal.GHeight) * zoom,paint);	
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 存档数据保存
	 * @param list 数据
	 * @param index 序号
	 * 
	 */
	public void SaveData(List<Byte> list, int index){

		// This leading flag is written here but not read by the restore constructor.
		OWRFile.writeBool(true,list);
		OWRFile.writeInt(frames, list);
		OWRFile.writeString(talkWinPath, list);
		OWRFile.writeInt(paddingLeft, list);
		OWRFile.writeInt(paddingTop, list);
		OWRFile.writeInt(paddingRight, list);
		OWRFile.writeInt(paddingBottom, list);
		OWRFile.writeInt(x, list);	
		OWRFile.writeInt(y, list);
		// Kept items are the non-disposed ones before the second-to-last, plus the second-to-last
		// only if it is a choice; the last is never saved. Example: with 5 items, 0 to 2 are kept
		// if live, 3 only if a choice, and 4 never.
		int len = talkItems.size();
		int size = 0;
		for(int i = 0; i < len; i++){	
			if(talkItems.get(i).isDisposed == false){
				if(i == len - 2){
					if(talkItems.get(i).type == DTalkingItem.TEXTCHOICE){
						size++;
					}
				}else if(i > len - 2){
					break;
				}else{
					size++;
				}
			}
		}
		// The count goes first so the restore loop knows how many items follow. Both loops use the
		// same test, so any change to one must be made to the other.
		OWRFile.writeInt(size, list);
		for(int i = 0; i < len; i++){		
			if(talkItems.get(i).isDisposed == false){
				if(i == len - 2){
					if(talkItems.get(i).type == DTalkingItem.TEXTCHOICE){
						talkItems.get(i).writeData(list);
					}
				}else if(i > len - 2){
					break;
				}else{
					talkItems.get(i).writeData(list);
				}
			}
		}
		
		// These go last to match the read order in the restore constructor.
		OWRFile.writeInt(width, list);
		OWRFile.writeInt(height, list);

	}
	
	//---------------------------------------------------------------------------------------------------------------------
	//　处理内容
	//---------------------------------------------------------------------------------------------------------------------
	/**
	 * 生命周期对话项目
	 *
	 */
	public class DTalkingItem{
		/**文字类型（0文字，1文字选择支）*/
		private int type;
		/**是否被释放*/
		private boolean isDisposed;
		/**对话原文*/
		public String talkingMsg = "";
		/**对话文本绘图*/
		public XSprite msg;
		/**对话显示底图绘图*/
		public XSprite background;
	    /**选择支对象*/
	    public CTextChoice textChoice;
	    /**X坐标（父区域）*/
		public int xBase;
		/**Y坐标（父区域）*/
		public int yBase;
		/**字体基准x轴偏移量（首行缩紧）*/
		public int paddingLeft;
		/**字体基准x轴偏移量（首行缩紧）*/
		public int paddingRight;
		/**字体基准y轴偏移量（首行缩紧）*/
		public int paddingTop;
		/**字体基准y轴偏移量（首行缩紧）*/
		public int paddingBottom;
		/**生命周期文本路径*/
		private String TalkPath = "";		
	    /**项目高度*/    
		private int height;
		/**
		 * Values for the type field; the outer class reads type, isDisposed and height directly,
		 * as an inner class may.
		 */
		public static final int STAND = 0;
		public static final int TEXTCHOICE = 1;
		
		/**
		 * Text-only item with no background. Its height is the message sprite's height, and the
		 * text is offset by the left and top padding.
		 */
		public DTalkingItem(int x,int y,int pl,int pr,int pt ,int pb, XViewport viewport, Bitmap bitmap){
			type = STAND;
			isDisposed = false;
			xBase = x;
			yBase = y;
			paddingLeft = pl;
			paddingRight = pr;
			paddingTop = pt;
			paddingBottom = pb;
			msg = new XSprite(bitmap,viewport);
			msg.x = xBase + pl;
			msg.y = yBase + pt;
			msg.visible = true;
			msg.setZ(6000);
			height = msg.height;
		}
		
		/**
		 * 创建DTalkingItem
		 */
		public DTalkingItem(int x,int y,int pl,int pr,int pt ,int pb, String backGPath,XSprite text, 
				XViewport viewport, String talkMsg, String otherPath){					

			// Main text item: the background height sets the item's height, and the message bitmap
			// sits inside it at the left and top padding.
			type = STAND;
			isDisposed = false;
			xBase = x;
			yBase = y;
			paddingLeft = pl;
			paddingRight = pr;
			paddingTop = pt;
			paddingBottom = pb;			
			talkingMsg = talkMsg;
			
			// A non-empty otherPath takes priority over the window file, and TalkPath records
			// which one was used so that writeData saves it.
			if(otherPath.equals("")){
				TalkPath = backGPath;
			}else{
				TalkPath =  otherPath;
			}			
			Bitmap backBitmap = OBitmap.LoadBitmap( UIBasePath + TalkPath);
			if(backBitmap == null){
				// If the UI file fails to load, the system talking background is used instead.
				backBitmap = XBitmap.ABitmap("system/talking_back.png");
			}
			if(backBitmap != null ){
				
				if(otherPath.equals("")){//由于特殊背景对话的路径不一样，所以这里需要做条件
					//处理9cell	
					long T1 = System.currentTimeMillis();
					// Only the regular window background is nine-slice stretched to fit the
					// message lines; a special background keeps its own size. The load time is
					// logged.
					Bitmap backBitmap2 = nineCellDiv(pl,pr,pt ,pb,backBitmap,talkingMsg);	
					long T2 = System.currentTimeMillis();
					Log.d("WEB","时间差:" + (T2 - T1));
					background = new XSprite(backBitmap2,viewport);
				}else{//特殊
					background = new XSprite(backBitmap,viewport);
				}
				
			}else{
				// This branch passes a null bitmap to XSprite, and height is then read from that
				// sprite.
				background = new XSprite(backBitmap,viewport);
			}
			height = background.height;
			background.x = xBase;
			background.y = yBase;
			background.setZ(5900);
			// The background starts invisible and fades in, using fadeTo with a step count of 10.
			background.opacity = 0;
			background.fadeTo(1.0f, 10);
		
			// The caller's sprite is moved off screen, and a new sprite in this viewport takes
			// over its bitmap.
			text.x = -9999;
			text.y = -9999;
			msg = new XSprite(text.getBitmap(),viewport);
			
			msg.x = xBase + pl;
			msg.y = yBase + pt;
			msg.visible = true;
			msg.setZ(6000);	
			msg.clearBitmap();
		}
		
		/**
		 * 文字选择支构造函数
		 * @param x  基准x坐标
		 * @param y 基准y坐标
		 * @param pl 左边文字缩紧
		 * @param pr 右边文字缩紧
		 * @param pt 上边文字缩紧
		 * @param pb 下边文字缩紧
		 * @param list 文字列表
		 * @param eventIDs 事件ID列表
		 * @param cell_x 选择肢x位置
		 * @param cell_y 选择肢y位置
		 * @param viewport 显示区域
		 */
		public DTalkingItem(int x,int y,int pl,int pr,int pt ,int pb,  List<String> list, List<Integer> eventIDs, int cell_x,int cell_y,XViewport viewport){
			type = TEXTCHOICE;
			isDisposed = false;
			xBase = x;
			yBase = y;
			paddingLeft = pl;
			paddingRight = pr;
			paddingTop = pt;
			paddingBottom = pb;			
			textChoice = new CTextChoice();
			textChoice.SetupChoiceEX(list,eventIDs,cell_x,cell_y,xBase,yBase,viewport);
			// Choice item height comes from the CTextChoice laid out at xBase and yBase, with no
			// padding added by this constructor.
			height = textChoice.tHeight;		  
		}
		
		/**
		 * 文字选择支(拓展)构造函数
		 * @param x  基准x坐标
		 * @param y 基准y坐标
		 * @param pl 左边文字缩紧
		 * @param pr 右边文字缩紧
		 * @param pt 上边文字缩紧
		 * @param pb 下边文字缩紧
		 * @param list 文字列表
		 * @param eventIDs 事件ID列表
		 * @param arrName 设定列表
		 * @param cell_x 选择肢长
		 * @param cell_y 选择肢高
		 * @param isBottomImg 是否存在背景底图
		 * @param bimgPath 背景底图路径 
		 * @param b_x 背景底图x坐标
		 * @param b_y 背景底图y坐标
		 * @param bimgTx 底图文字
		 * @param comPos 关闭后是否存留
		 * @param viewport 显示区域
		 */
		public DTalkingItem(int x,int y,int pl,int pr,int pt ,int pb,  List<String> list, List<Integer> eventIDs,List<String> arrName, int cell_x,int cell_y,boolean isBottomImg,String bimgPath,
				int b_x,int b_y, String bimgTx,boolean comPos,XViewport viewport){
			type = TEXTCHOICE;
			isDisposed = false;
			xBase = x;
			yBase = y;
			paddingLeft = pl;
			paddingRight = pr;
			paddingTop = pt;
			paddingBottom = pb;			
			textChoice = new CTextChoice();
			textChoice.SetupChoiceEX2(list,eventIDs,arrName,cell_x,cell_y,isBottomImg,bimgPath,b_x,b_y,bimgTx,comPos,xBase,yBase,viewport);
			
			height = textChoice.tHeight;
		}
		
		/**
		 * 文字选择支构造函数
		 * @param x  基准x坐标
		 * @param y 基准y坐标
		 * @param pl 左边文字缩紧
		 * @param pr 右边文字缩紧
		 * @param pt 上边文字缩紧
		 * @param pb 下边文字缩紧
		 * @param argv 文字列表
		 * @param viewport 显示区域
		 */
		public DTalkingItem(int x,int y,int pl,int pr,int pt ,int pb, String[] argv, XViewport viewport){
			type = TEXTCHOICE;
			isDisposed = false;
			xBase = x;
			yBase = y;
			paddingLeft = pl;
			paddingRight = pr;
			paddingTop = pt;
			paddingBottom = pb;			
			textChoice = new CTextChoice();
			// The plain String[] setup has no event IDs or cell sizes.
			textChoice.SetupChoice(argv,xBase,yBase,viewport);
			height = textChoice.tHeight;	  
		}		
		
		/**
		 * 读取文字项目构造函数
		 * @param read　数据
		 * @param pl 左边文字缩紧
		 * @param pr 右边文字缩紧
		 * @param pt 上边文字缩紧
		 * @param pb 下边文字缩紧
		 * @param viewport 显示区域
		 * @param y 基准y坐标
		 */
		public DTalkingItem(OWRFile read,int pl,int pr,int pt ,int pb,XViewport viewport,int y){			
			
			type = STAND;
			isDisposed = false;
			xBase = read.read_int32();
			yBase = read.read_int32();
			// The saved yBase is read to keep the stream position but then replaced by the y
			// passed in, so items are re-stacked from the rebuilt currentY.
			yBase = y;
			talkingMsg = read.read_string();
			TalkPath = read.read_string();
			height = read.read_int32();			
			paddingLeft = pl;
			paddingRight = pr;
			paddingTop = pt;
			paddingBottom = pb;			

			Bitmap backBitmap = OBitmap.LoadBitmap( UIBasePath + TalkPath);

			if(backBitmap != null ){
			
				//处理9cell
				Bitmap backBitmap2 = nineCellDiv( pl, pr, pt , pb, backBitmap, talkingMsg);	
				background = new XSprite(backBitmap2,viewport);
			}else{
				background = new XSprite(backBitmap,viewport);
			}
			background.x = xBase;
			background.y = yBase;
			background.setZ(5900);
			background.opacity = 0;
			background.fadeTo(1.0f, 10);
			// The message image is the bitmap data writeData stored, read as the last field of the
			// item.
			Bitmap bitmap = OBitmap.LoadBitmap(read.readData());
			msg = new XSprite(bitmap,viewport);
			
			// Choice items never set talkingMsg, so they save "" and their rendered image is
			// placed at yBase without top padding.
			if(talkingMsg.equals("")){
				msg.y = yBase;
			}else{
				msg.y = yBase + pt;
			}
			msg.x = xBase + pl;
			msg.visible = true;
			msg.setZ(6000);
		}
		
		//---------------------------------------------------------------------
		//  存档数据写入
		//---------------------------------------------------------------------
		/**
		 * 项目数据写入
		 * @param list 数据列表
		 */
		public void writeData(List<Byte> list){
			// The field order here must match the OWRFile item constructor: xBase, yBase, message
			// text, background path, height, then image data.
			OWRFile.writeInt(xBase, list);
			OWRFile.writeInt(yBase, list);
			OWRFile.writeString(talkingMsg, list);
			OWRFile.writeString(TalkPath, list);
			OWRFile.writeInt(height, list);
			if(type == STAND){
					byte[] data = OBitmap.BitmapToBytes(msg.getBitmap());
					OWRFile.writeData(data, list);
			}else{
				// A choice is saved as an image: its buttons are drawn into a GWidth by height
				// bitmap in ARGB_4444.
				Bitmap bitmap = Bitmap.createBitmap(XVal.GWidth, height,Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(bitmap);
				getTextChoiceScreenShot(canvas, height);
				byte[] data = OBitmap.BitmapToBytes(bitmap);
				OWRFile.writeData(data, list);
			}

		}
		
		//---------------------------------------------------------------------
		//  私有方法
		//---------------------------------------------------------------------
		/**
		 * 获取文字的最大宽度
		 * @param talkingItems	文字列表
		 * @return
		 */
		private int getMaxWidth(String[] talkingItems){
			// Starts at 10 so that even empty text gets a minimal width. If an exception is
			// thrown, the widest value found so far is returned.
			int len = 10;
			try{
				for(String item : talkingItems){
					String msg = CMessage.MadeString(item, 0,0);
					int tempWidth = XGameValue.font.GetWidth(msg);
					if(tempWidth >= len){
						len = tempWidth;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return len;
		}
		
		/**
		 * 处理文字切除
		 * @param ml 通常为左边文字偏移量
		 * @param mr 通常为右边文字偏移量
		 * @param mt 通常为上边文字偏移量
		 * @param mb 通常为下边文字偏移量
		 * @param bitmap 对应背景图
		 * @param talkMsg 对话原文
		 */
		private Bitmap nineCellDiv(int ml,int mr,int mt ,int mb,Bitmap bitmap,String talkMsg){	
			//处理9cell						
			String[] talkm = talkMsg.split("\\\\[Nn]");	

			// Line height is the measured height of one glyph when a bitmap font is in use, or
			// otherwise the system font size.
			int fontheight;
			if(XGameValue.IsUserBitmapFont == true ){
				fontheight = XGameValue.font.GetHeight("尚");
			}else{
				fontheight = XGameValue.data.System.FontSize;
			}
			
			int maxWidth = getMaxWidth(talkm);					
			int len = talkm.length;			
			int maxHeight = fontheight;
			// Lines after the first take 1.5 line heights each. Example: 3 lines at 20 give 2 * 20
			// * 1.5 + 20 = 80.
			if(len >= 1){
				maxHeight = (int) ((len - 1) * fontheight * 1.5 + fontheight);
			}        
			// The pieces are numbered row by row, 0 to 8. The middle column (1, 4, 7) is stretched
			// to the text width and the middle row (3, 4, 5) to the text height, while the corners
			// keep their size. The stretch is skipped if fewer than 9 pieces come back.
			List<Bitmap> bitmaps = OBitmap.split(bitmap , 3,3, ml, mt, mr, mb);
			if(bitmaps.size()>= 9){
				bitmaps.set(1, OBitmap.zoom(bitmaps.get(1),maxWidth, bitmaps.get(1).getHeight()));
				bitmaps.set(3, OBitmap.zoom(bitmaps.get(3),bitmaps.get(3).getWidth(), maxHeight));
				bitmaps.set(4, OBitmap.zoom(bitmaps.get(4),maxWidth, maxHeight));
				bitmaps.set(5, OBitmap.zoom(bitmaps.get(5),bitmaps.get(5).getWidth(), maxHeight));
				bitmaps.set(7, OBitmap.zoom(bitmaps.get(7),maxWidth, bitmaps.get(7).getHeight()));
			} 			
			// The output is the text box plus the margins. Example: ml = mr = 16 and maxWidth 200
			// give a width of 232, with the right column drawn at 216.
			int rWidth = ml + mr + maxWidth; 
			int rHeight = mt + mb + maxHeight;
			Bitmap rbitBitmap = Bitmap.createBitmap(rWidth, rHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(rbitBitmap);
			int left = 0,top = 0;

			for(int i = 0; i < bitmaps.size(); i++){
				top = 0;
				left = 0;
				if(i/3 == 0)top = 0;
				if(i/3 == 1)top = mt;
				if(i/3 == 2)top = rHeight - mb;
				
				if(i%3 == 0)left = 0;
				if(i%3 == 1)left = ml;
				if(i%3 == 2)left = rWidth - mr;				 
				canvas.drawBitmap(bitmaps.get(i),left,top,null);
				// Each piece is recycled once drawn, and the source bitmap is recycled at the end,
				// so callers must not use the bitmap they passed in after this call.
				if(bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()){
					bitmaps.get(i).recycle();
				}
			}	
			bitmaps.clear();
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}				
		    return rbitBitmap;					
		}				
			
		//---------------------------------------------------------------------
		//  公有方法
		//---------------------------------------------------------------------		
		/**
		 * 文字项目的复制
		 */
		public void saveItem(){
			// Only text items are affected; choice items have no msg sprite to rebind.
			if(type == STAND){
				Bitmap txtBitmap = Bitmap.createBitmap(msg.getBitmap());
				msg.changeOtherBitmap(txtBitmap);
			}
		}
		
		/**
		 * 生命周期文本快照
		 * @param canvas 画布
		 * @param height 高度
		 */
		 public void getTextChoiceScreenShot(Canvas canvas,int height){
			 	
				int total = 0;
				int len = textChoice.usedList.size();
				// With 0 or 1 buttons nothing is drawn, which also avoids dividing by zero below.
				if(len <= 1)return;
				for(int i = 0; i < textChoice.usedList.size(); i++){
					total += textChoice.usedList.get(i).height();
				}
				// The leftover height is shared equally between buttons so that the first starts
				// at 0 and the last ends near height. Example: height 200 with three buttons of 40
				// gives a gap of 40 and tops at 0, 80 and 160.
				int mtop = (height - total)/(len - 1);
				int cy = 0;
					for(XButton b : textChoice.usedList){
						if(b.back != null && b.back.getBitmap() != null)
							canvas.drawBitmap(b.back.getBitmap() ,b.back.x,cy,null);
						if(b.draw1 != null && b.draw1.getBitmap() != null)
							canvas.drawBitmap(b.draw1.getBitmap() ,b.draw1.x,cy,null);
						if(b.draw2 != null && b.draw2.getBitmap() != null)
							canvas.drawBitmap(b.draw2.getBitmap() ,b.draw2.x,cy,null);
				        cy += b.height() + mtop;
					}
		 }
		
		/**
		 * 释放文字项目
		 */
		public void dispose(){		
			// The background is always released, but msg is kept if a dialogue window still shows
			// the same bitmap. isDisposed is set true either way, so later passes skip this item.
			if(type == STAND){
				if(getIsDisposed() && msg != null){
					msg.dispose();
					msg = null;
				}
				if(background != null){
					background.dispose();
					background = null;
				}
			}else if(textChoice != null){
				textChoice.Dispose();
				textChoice = null;
			}
			isDisposed = true;
		}	
		
		/**
		 * 文本绘图未被对话窗口使用时才可释放
		 */
		private boolean getIsDisposed(){
			// Compares bitmap objects by identity: true means no current CMessage shares this
			// item's message bitmap.
			if(XGameValue.canvas.message != null)
			for(CMessage message : XGameValue.canvas.message){
				if(msg != null && message.TalkMsg != null)
				if(msg.getBitmap() == message.TalkMsg.getBitmap())return false;
			}
			return true;
		}
	}
}
