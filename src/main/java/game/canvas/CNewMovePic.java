/*
 * Keeps a fixed pool of 22 animated picture sprites addressed by an integer key and forwards
 * per-slot commands (mirror, fade, slide, scale, opacity, position, zoom, release) to the sprite
 * at that index. saveMovePic writes every slot as one record through OWRFile, and loadMovePic
 * reads the same layout back in the same field order, rebuilding each slot's bitmap and animation
 * parts from the resource bytes that XGameValue holds for the stored path. The constructor fills
 * every slot with a sprite, which all other methods rely on. closeWithMoveText and
 * openWithMoveText drive named playback on visible slots, and drawScene paints one slot's current
 * bitmap.
 */
package game.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import meltera.rt.XBitmap;
import meltera.rt.XMovePicSprite;
import meltera.rt.XViewport;

import weldavan.game.data.DCell;
import weldavan.game.data.Dparts;

import game.data.DMAction;
import game.data.DMovePic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

public class CNewMovePic {
	/**
	 * Slot array: the key used by every public method is the index into this array, and the stored
	 * index in the save file.
	 */
	private XMovePicSprite[] movePicSprites;//新动画

	public CNewMovePic(XViewport viewport) {
		// Slot count is also the record count written by saveMovePic, so changing it changes the
		// save file layout.
		movePicSprites=new XMovePicSprite[22];
		for (int i = 0; i < movePicSprites.length; i++) {
			// Each slot starts with a 1x1 blank bitmap, which bitmapAdd later grows to fit the
			// largest decoded frame.
			movePicSprites[i]=new XMovePicSprite(XBitmap.CBitmap(1, 1),viewport);
			movePicSprites[i].opacity=0;
			// Draw order follows the slot index.
			movePicSprites[i].setZ(i);
			movePicSprites[i].visible=false;
			// An empty path marks the slot as empty; saveMovePic writes only a false flag for such
			// slots.
			movePicSprites[i].movePicData.path="";
			movePicSprites[i].movePicData.moveName="";
		}
	}
	
	/**
	 * 设置图片镜像
	 * @param mirror
	 */
	public void setMirror(boolean mirror,int key){
		try {
			// The loop only acts when key equals an index, so a negative or too-large key changes
			// nothing; the other per-key setters below work the same way.
			for (int i = 0; i < movePicSprites.length; i++) {
				if (key==i) {
					movePicSprites[i].mirror=mirror;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 渐变透明度
	 */
	public void fadeTo(float opacity,int time,int key){
		try {
			for (int i = 0; i < movePicSprites.length; i++) {
				if (key==i) {
					movePicSprites[i].fadeTo(opacity, time);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 移动
	 * @param dx
	 * @param dy
	 * @param time
	 */
	public void slideTo(int dx,int dy,int time,int key){
		try {
			for (int i = 0; i < movePicSprites.length; i++) {
				if (key==i) {
					movePicSprites[i].slideTo(dx, dy, time);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 放大到
	 * @param zoomx
	 * @param zoomy
	 * @param time
	 */
	public void scaleTo(float zoomx,float zoomy,int time,int key){
		try {
			for (int i = 0; i < movePicSprites.length; i++) {
				if (key==i) {
					movePicSprites[i].scaleTo(zoomx, zoomy, time);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置透明度
	 * @param opacity
	 */
	public void setOpacity(float opacity,int key){
		try {
			for (int i = 0; i < movePicSprites.length; i++) {
				if (key==i) {
					movePicSprites[i].opacity=opacity;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置位置
	 * @param x
	 * @param y
	 */
	public void setPos(int x,int y,int key){
		try {
			for (int i = 0; i < movePicSprites.length; i++) {
				if (key==i) {
					movePicSprites[i].x=x;
					movePicSprites[i].y=y;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置缩放
	 * @param zoomx
	 * @param zoomy
	 */
	public void setZoom(float zoomx,float zoomy,int key){
		try {
			for (int i = 0; i < movePicSprites.length; i++) {
				if (key==i) {
					movePicSprites[i].zoomX=zoomx;
					movePicSprites[i].zoomY=zoomy;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取人物图片对象
	 * @param key
	 * @return
	 */
	public XMovePicSprite getMovePicSprite(int key){
		// An out-of-range key returns null, so callers must check the result before using it.
		if (key>=0&&key<movePicSprites.length) {
			return movePicSprites[key];
		}else return null;
	}
	
	/**
	 * 释放资源
	 */
	public void dispose(){
		for (int i = 0; i < movePicSprites.length; i++) {
			movePicSprites[i].dispose();
		}
	}
	
	/**
	 * 释放指定人物动画
	 * @param key
	 */
	public void disposeOne(int key){
		for (int i = 0; i < movePicSprites.length; i++) {
			if (key==i) {
				// Only the bitmap is freed and the slot hidden; this method itself does not clear
				// movePicData.
				movePicSprites[i].disposeBitmap();
				movePicSprites[i].visible=false;
				break;
			}
		}
	}

	/**
	 * 用对话框文字来关闭新型动画
	 * @param namestr
	 * @param speed
	 */
	public void closeWithMoveText(String namestr, int speed){
		for (int i = 0; i < movePicSprites.length; i++) {
			if (movePicSprites[i].movePicData!=null&&movePicSprites[i].visible) {
				// stopPlay is called once per entry in parts, each time with the same name and
				// speed; a slot with no parts gets no call.
				for (int j = 0; j <movePicSprites[i].movePicData.parts.size(); j++) {
					movePicSprites[i].movePicData.stopPlay(namestr, speed);
				}
			}
		}
	}
	
	/**
	 * 用对话框文字来重新开新型动画
	 * @param str
	 */
	public void openWithMoveText(String str){
		for (int i = 0; i < movePicSprites.length; i++) {
			if (movePicSprites[i].movePicData!=null&&movePicSprites[i].visible) {
				for (int j = 0; j <movePicSprites[i].movePicData.parts.size(); j++) {
					// As in closeWithMoveText, startNamePlay is repeated once per part with the
					// same name.
					movePicSprites[i].movePicData.startNamePlay(str);
				}
			}
		}
	}
	
	/**
	 * 保存人物数据
	 */
	public void saveMovePic(String directory){
		File fileDir=new File(directory);
		if (fileDir.exists()) {
			// Any existing file at this path is deleted before the new data is written.
			fileDir.delete();
		}
		
		ArrayList<Byte> data=new ArrayList<Byte>();
		// Layout: slot count, then per slot its index and a has-data flag; a filled slot adds x,
		// y, opacity, visible, zoomX, zoomY, save-memory flag, path, startPos, endPos, an action
		// count with index/type pairs, and moveName.
		OWRFile.writeInt(movePicSprites.length, data);
		for (int i = 0; i < movePicSprites.length; i++) {
			XMovePicSprite xMovePicSprite=movePicSprites[i];
			OWRFile.writeInt(i, data);
			if (!(xMovePicSprite.movePicData==null||TextUtils.isEmpty(xMovePicSprite.movePicData.path))) {//动画
				OWRFile.writeBool(true, data);
				OWRFile.writeInt(xMovePicSprite.x, data);
				OWRFile.writeInt(xMovePicSprite.y, data);
				// Floats are stored as scaled ints and truncated: opacity 0.5 becomes 127 and
				// loads as 127/255 ≈ 0.498, while zoom 1.25 becomes 125 and loads back as 1.25.
				OWRFile.writeInt((int)(xMovePicSprite.opacity*255), data);
				OWRFile.writeInt(xMovePicSprite.visible?1:0, data);
				OWRFile.writeInt((int)(xMovePicSprite.zoomX*100), data);
				OWRFile.writeInt((int)(xMovePicSprite.zoomY*100), data);
				OWRFile.writeBool(xMovePicSprite.SaveMemoryMode, data);
				OWRFile.writeString(xMovePicSprite.movePicData.path, data);
				OWRFile.writeInt(xMovePicSprite.movePicData.startPos, data);
				OWRFile.writeInt(xMovePicSprite.movePicData.endPos, data);
				// tagData is expected to hold a list of DMAction; when it is null the count
				// written is 0, so loading yields an empty action list.
				List<DMAction> actions=(List<DMAction>)xMovePicSprite.movePicData.tagData;
				if (actions==null) {
					OWRFile.writeInt(0, data);
				}else {
					OWRFile.writeInt(actions.size(), data);
					for (int j = 0; j < actions.size(); j++) {
						OWRFile.writeInt(actions.get(j).index, data);
						OWRFile.writeInt(actions.get(j).type, data);
					}
				}
				OWRFile.writeString(xMovePicSprite.movePicData.moveName, data);
			}else {//空的
				OWRFile.writeBool(false, data);
			}
		}
		OWRFile.writeFile(directory, data);
	}
	
	/**
	 * 读取人物数据
	 */
	public void loadMovePic(String directory){
		File fileDir=new File(directory);
		if (fileDir.exists()) {
			OWRFile owrFile=new OWRFile(directory,true);
			int movePicSum=owrFile.read_int32();//总的图片数量
			for (int i = 0; i < movePicSum; i++) {
				// i indexes movePicSprites directly, so the stored count must not exceed the slot
				// count.
				XMovePicSprite xMovePicSprite=movePicSprites[i];
				int key=owrFile.read_int32();//图片索引值
				// A record is applied only when its stored index equals its position, which holds
				// for files written by saveMovePic.
				if (i==key) {//找到对应的图片索引
					if (owrFile.read_bool()) {//是否有数据
						int startx=owrFile.read_int32();
						int starty=owrFile.read_int32();
						xMovePicSprite.opacity=owrFile.read_int32()*1f/255;
						xMovePicSprite.visible=owrFile.read_int32()!=0;
						// The sprite is parked at -999,-999 with zoom 1, and the stored position
						// and zoom are then reached through slideTo and scaleTo instead of being
						// set directly.
						xMovePicSprite.x=-999;
						xMovePicSprite.y=-999;
						xMovePicSprite.zoomX=1;
						xMovePicSprite.zoomY=1;
						float zoomx=owrFile.read_int32()*1f/100;
						float zoomy=owrFile.read_int32()*1f/100;
						xMovePicSprite.slideTo(startx, starty, 1);
						xMovePicSprite.scaleTo(zoomx, zoomy, 3);
						xMovePicSprite.SaveMemoryMode=owrFile.read_bool();//省内存模式
						String path=owrFile.read_string();//动画路径
						// The path selects both the descriptor and the raw resource bytes; the
						// background is decoded from the range bgStartPos to bgEndPos, passed as
						// start and length, e.g. 100 and 600 give 500 bytes from offset 100.
						DMovePic dMovePic = XGameValue.oafs.get(path);
						byte[] src=XGameValue.stos.getOaf(path);
						xMovePicSprite.setBitmap(XBitmap.BBitmap(OWRFile.ReadRes2(XGameValue.stos.getOaf(path), dMovePic.bgStartPos, dMovePic.bgEndPos-dMovePic.bgStartPos)));
						xMovePicSprite.BaseSrc=src;
						// These two reads are needed to advance the stream, but their values are
						// replaced below by the descriptor's background range.
						xMovePicSprite.movePicData.startPos=owrFile.read_int32();
						xMovePicSprite.movePicData.endPos=owrFile.read_int32();
						List<DMAction> tagData=new ArrayList<DMAction>();
						int num=owrFile.read_int32();
						for (int j = 0; j < num; j++) {
							DMAction action = new DMAction(owrFile.read_int32(), owrFile.read_int32());
							tagData.add(action);
						}
						int size1=tagData.size();
						xMovePicSprite.movePicData.tagData=tagData;
						
						xMovePicSprite.movePicData.path = path;
						xMovePicSprite.movePicData.bitmapSrc = XGameValue.stos.getOaf(path);
						xMovePicSprite.movePicData.startPos = dMovePic.bgStartPos;
						xMovePicSprite.movePicData.endPos = dMovePic.bgEndPos;
						xMovePicSprite.movePicData.tagData = tagData;
						
						for (int j = 0; j < size1; j++) {//动画段数
							// In normal mode every frame bitmap is decoded now; in save-memory
							// mode each DCell keeps a null bitmap and only the byte range of its
							// frame.
							if (!xMovePicSprite.SaveMemoryMode) {
								// Part j is created with the saved action's type, and the saved
								// action's index selects which gif list of the descriptor supplies
								// its frames.
								xMovePicSprite.movePicData.parts.add(new Dparts(0, tagData.get(j).type, 10));
								int index=tagData.get(j).index;//type index
								int size=dMovePic.parts.get(index).gif.size();
								int[] maxWidth=new int[size];
								int[] maxHeight=new int[size];
								for (int k = 0; k < size; k++) {//第几段动画动作
									int partIndex = dMovePic.parts.get(index).gif.get(k).index;
									int times = dMovePic.parts.get(index).gif.get(k).frameTimes;
									Bitmap bitmap = XBitmap.BBitmap(OWRFile.ReadRes2(XGameValue.stos.getOaf(path),
											dMovePic.partPos.get(partIndex).start,
											dMovePic.partPos.get(partIndex).end-dMovePic.partPos.get(partIndex).start));
									xMovePicSprite.movePicData.parts.get(j).actions.add(new DCell(k, bitmap, times));
									
									// Parts of type 2 are set not to auto-play.
									if (xMovePicSprite.movePicData.parts.get(j).type==2) {
										xMovePicSprite.movePicData.parts.get(j).gifPlay=false;
									}
									
									// Entries past k are still 0, so bitmapAdd only compares
									// frames decoded so far.
									maxWidth[k]=bitmap.getWidth();
									maxHeight[k]=bitmap.getHeight();
									
									// Called after each frame so the sprite's bitmap grows to the
									// largest frame of the part.
									bitmapAdd(maxWidth, maxHeight, xMovePicSprite);
								}
							}else {
								xMovePicSprite.movePicData.parts.add(new Dparts(0, tagData.get(j).type, 10));
								int index=tagData.get(j).index;//type index
								int size=dMovePic.parts.get(index).gif.size();
								for (int k = 0; k < size; k++) {//第几段动画动作
									int partIndex = dMovePic.parts.get(index).gif.get(k).index;
									int times = dMovePic.parts.get(index).gif.get(k).frameTimes;
									DCell dCell=new DCell(k, null, times);
									dCell.startPos=dMovePic.partPos.get(partIndex).start;
									dCell.endPos=dMovePic.partPos.get(partIndex).end;
									xMovePicSprite.movePicData.parts.get(j).actions.add(dCell);
									
									if (xMovePicSprite.movePicData.parts.get(j).type==2) {
										xMovePicSprite.movePicData.parts.get(j).gifPlay=false;
									}
								}
							}
						}
						
						// moveName is the last field of a record, matching the order written by
						// saveMovePic.
						xMovePicSprite.movePicData.moveName=owrFile.read_string();
					}
				}
			}
			owrFile.close_read();
		}
	}
	
	/**
	 * 图片数据回往上伸扩
	 * @param widths
	 * @param heights
	 */
	private void bitmapAdd(int[] widths,int[] heights,XMovePicSprite movePicSprite){
		// Starts from the sprite's current size and takes the per-axis maximum: a 100x80 bitmap
		// with a 120x60 frame becomes 120x80. A new blank bitmap is set only when one axis grows.
		int maxWidth=movePicSprite.getBitmap().getWidth();
		int maxHeight=movePicSprite.getBitmap().getHeight();
		for (int i = 0; i < widths.length; i++) {
			if (widths[i]>maxWidth) {
				maxWidth=widths[i];
			}
			
			if (heights[i]>maxHeight) {
				maxHeight=heights[i];
			}
		}
		
		if (maxWidth>movePicSprite.getBitmap().getWidth()||maxHeight>movePicSprite.getBitmap().getHeight()) {
			movePicSprite.setBitMapOnly(XBitmap.CBitmap(maxWidth, maxHeight));
		}
	}
	
	/**
	 * 绘制指定人物图片
	 * @param canvas
	 * @param paint
	 * @param key
	 */
	public void drawScene(Canvas canvas,Paint paint,int key){
		if (key>=0&&key<movePicSprites.length) {
			if (movePicSprites[key].visible) {
				Bitmap bitmap=movePicSprites[key].getBitmap();
				if (bitmap!=null&&!bitmap.isRecycled()) {
					// Only x and y are used here; zoom, opacity and mirror fields of the sprite
					// are not applied by this call.
					canvas.drawBitmap(bitmap, movePicSprites[key].x, movePicSprites[key].y, paint);
				}
			}
		}
	}
}
