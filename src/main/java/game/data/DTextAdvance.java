/*
 * Parses a dialog's advanced-settings string into flags and values for the background, text-box
 * position, speaker and dialog window. The string is split on "|" into four sections, and each
 * section is split on ","; a first field of "1" turns that section on, and its numbers are read
 * through CMessage.getNum.
 */
package game.data;

import game.canvas.CMessage;

public class DTextAdvance{
	public boolean bGShow;//背景是否显示
	public boolean coordinateCust;//坐标是否自定义
	public boolean talkingMan;//自定义的人物切换-适用于对话框设定在左右两侧时
	public boolean customTalkingWin;//对话框
	public String bGPath;//背景路径
	public int x,y;
	public int talkIndex;//自定义的人物切换,全局对话人物标识index
	public int talkType;//自定义的人物切换,对话人物表情索引index
	
	public int position;//对话框位置
	public int talkingType;//对话框窗口类型
	
	/**
	 * With fewer than four sections, or a section shorter than it needs, the fields keep the
	 * defaults set below or Java's zero and null. Any exception is printed and leaves whatever was
	 * set up to that point.
	 */
	public DTextAdvance(String advanceText){
		String []advanceStr=advanceText.split("\\|");
		try{
			bGShow=false;
			coordinateCust=false;
			talkingMan=false;
			customTalkingWin=false;
			position=0;
			if(advanceStr.length>=4){//背景|坐标|人物|对话框
				String []bG=advanceStr[0].split(",");
				String []coordinate=advanceStr[1].split(",");
				String []talking=advanceStr[2].split(",");
				String []talkingWin=advanceStr[3].split(",");
				//-----背景
				if(bG.length>=2){
					bGShow=bG[0].equals("1");
					if(bGShow){
						bGPath=bG[1];
					}else{
						bGPath="";
					}
				}
				//-----文本框坐标
				if(coordinate.length>=3){
					coordinateCust=coordinate[0].equals("1");
					if(coordinateCust){
						x=CMessage.getNum(coordinate[1]);
						y=CMessage.getNum(coordinate[2]);
					}else{
						x=-999;
						y=-999;
					}
				}
				//-----自定义对话人物-适用于对话框设定在左右两侧时
				if(talking.length>=2){
					talkingMan=talking[0].equals("1");
					if(talkingMan){
						talkIndex=CMessage.getNum(talking[1]);		
						// A speaker section with only two fields makes talking[2] throw here; this
						// catch keeps talkType unchanged and parsing goes on.
						try{
							talkType = CMessage.getNum(talking[2]);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						talkIndex=-999;	
						talkType = -999;
					}
				}else{
					talkingMan=false;
					talkIndex=-999;	
					talkType = -999;
				}
				//-----自定义对话框
				if(talkingWin.length>=3){
					customTalkingWin=talkingWin[0].equals("1");
					if(customTalkingWin){
						// Stored one higher than the getNum result, so 0 becomes 1; -999 marks a
						// window that is turned off.
						position=CMessage.getNum(talkingWin[1])+1;
						talkingType=CMessage.getNum(talkingWin[2]);
					}else{
						position=-999;
						talkingType=-999;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
