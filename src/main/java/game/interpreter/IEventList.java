/*
 * Turns a story event into the object that runs it, choosing an IEventMaker inner class by the
 * event's numeric code. It also keeps a skip mode in XGameValue.iJump and XGameValue.intent: an
 * event whose code has no handler turns it on, and deeper-indented events after it are passed over
 * until one at the same indent arrives. Comment events (107) are rebuilt as another event through
 * GenerateCommentArgs and dispatched again.
 */
package game.interpreter;

import android.app.Activity;
import android.util.Log;

import meltera.rt.XVal;

import game.data.DEvent;
import game.scene.XSCUI;
import game.scene.newAlone.GChongZhiDialog;

import main.rbrs.XGameValue;

public class IEventList{
	/**
	 * One maker serves every event this list builds; SetEM binds it to the current event and
	 * interpreter before each inner object is created.
	 */
	private IEventMaker im;
	public IEventList() {
		im = new IEventMaker();		
	}
	/**
	 * Returns null for a null event, a skipped event or a code with no handler; IMain.MakerEvent
	 * treats null as nothing to run, so the interpreter moves on to the next event.
	 */
	public IEventBase MakeEvent(DEvent Event,IMain main){
		IEventBase Temp=null;
		if(Event!=null){
			im.SetEM(Event,main);
			if(XGameValue.iJump){
				//查找if下事件结构，遇到跟if平级指令时，不在声明新事件，但如果下边是选项事件则需要声明，显示消息中选项
				//同时，遇到对应if结束位时解析一切事件，包括跳出指令，通过选项事件传递对象时中断该事件传递直到主线程结束继续解析一切事件
				if(XGameValue.intent < Event.Indent || (XGameValue.intent == Event.Indent && Event.Code == 211)){
					//当对话事件传递if跳出值小于if事件时，继续传递直到if主线程结束，或传递到选项事件
					return null;
				}else if(XGameValue.intent == Event.Indent){
					//当跳出if跳出值等于对应等级时，指定当前事件
					XGameValue.intent = 999;
					XGameValue.iJump = false;
				}
			}
			switch(Event.Code){
			case 100:
				Temp=im.new IText(); 
				break;
			case 101:
				Temp=im.new ITextDif();
				break;
			case 102:
				Temp=im.new ITextEnd();
				break;
			case 103:
				Temp=im.new IAutoPlay();
				break;
			case 104:
				Temp=im.new IQuickPlay();
				break;
			case 107:
				// If the comment yields null, the recursive call sees a null event and also
				// returns null.
				DEvent commentEvent=GenerateCommentArgs(Event,main);
				Temp=MakeEvent(commentEvent,main);
				break;
			case 108:
				Temp=im.new ITextChoice();
				break;
			case 109:
				Temp=im.new IDisposeText();
				break;
			case 112:
				Temp=im.new IFloatControl();
				break;
			case 150:
				Temp=im.new IUpdateUI();
				break;
			case 151:
				Temp=im.new IBackGame();
				break;				
			case 200:
				Temp=im.new IIF();
				break;				
			case 201:
				Temp=im.new IIfEnd();
				break;				
			case 202:
				Temp=im.new ILoop();
				break;
			case 203:
				Temp=im.new ILoopAboveStart();
				break;				
			case 204:
				Temp=im.new IButtonDif();
				break;
			case 205:
				Temp=im.new IButtonDifEnd();
				break;
			case 206:
				Temp=im.new IJumpStory();
				break;
			case 207:
				Temp=im.new IVar();
				break;
			case 208:
				Temp=im.new IBackTitle();
				break;
			case 209:
				Temp=im.new ILoopBreak();
				break;
			case 210:
				Temp=im.new IWait();
				break;
			case 211:
				Temp=im.new IIfChoice();
				break;
			case 212:
				Temp=im.new IButtonDifChoose();
				break;
			case 213:
				Temp=im.new IVarsEx();
				break;
			case 214:
				Temp=im.new ICallMenu();
				break;
			case 215:
				Temp=im.new IString();
				break;
			case 216:
				Temp=im.new IVarAdvancedControl();
				break;
			case 217:
				Temp=im.new IIFAdvanced();
				break;
			case 218:
				Temp=im.new IAutoSaveLoad();
				break;
			case 219:
				Temp=im.new LifeLineMode();
				break;
			case 251:
				Temp=im.new ICallSubStory();
				break;
			case 301:
				Temp=im.new IWeather();
				break;
			case 302:                                       //震动事件
				Temp=im.new IShake();
				break;
			case 303:
				Temp=im.new IFlash();                       //屏幕闪烁
				break;
			case 307:
				Temp=im.new IBGMAdd();
				break;
			case 308:
				Temp=im.new ICGAdd();
				break;
			case 400:
				Temp=im.new IShowPic();
				break;
			case 401:
				Temp=im.new IDisposePic();
				break;
			case 402:
				Temp=im.new IMovePic();
				break;
			case 406:
				Temp=im.new IShowMovePic();
				break;
			case 501:
				Temp=im.new IStartBGM();
				break;
			case 502:
				Temp=im.new IStartSE();
				break;
			case 503:
				Temp=im.new IStartVoice();
				break;
			case 504:
				Temp=im.new IStartBGS();
				break;
			case 505:
				Temp=im.new IFadeBGM();
				break;
			case 506:
				Temp=im.new IStopSE();
				break;
			case 507:
				Temp=im.new IStopVoice();
				break;
			case 508:
				Temp=im.new IFadeBGS();
				break;						
			case 1010:
				Temp=im.new ITextDifEX();
				break;
			case 1011:
				Temp=im.new ITextDifEX2();
				break;
			case 3001:
				Temp=im.new IStringEX();
				break;
			default:
				// Recording the indent makes the check at the top skip the block nested under this
				// event.
				XGameValue.iJump = true;
				XGameValue.intent = Event.Indent;
				break;
			}
		}
		return Temp;
	}
	
	public DEvent GenerateCommentArgs(DEvent event,IMain main){
		DEvent commentEvent = null;
		String commentStr=event.Argv[0];
		if(commentStr.equals("call_pay")){
			if(XVal.scene instanceof XSCUI){
				main.IsEnd = true;
				// Only in the XSCUI scene: main is marked ended, then a GChongZhiDialog is built
				// and shown on the UI thread, as Android requires for views. The method then goes
				// on and returns null.
				Activity at = (Activity)XVal.context;
				at.runOnUiThread(new Runnable(){
					public void run() {
						GChongZhiDialog.Builder builder = new GChongZhiDialog.Builder(XVal.context);
						GChongZhiDialog dialog = builder.create();
						dialog.show();
					}
				});
			}
		}else if(commentStr.equals("call_award")){
			return null;
		}			
		if(commentStr.indexOf("计算购买信息") >= 0){
			int count = 3;
			count ++;
		}
		int result=commentStr.indexOf("@i~");
		if(result==0){
			try{
				String detailStr=commentStr.substring(3);
				Log.d("注释转译-详细内容",detailStr+"");
				String[] detailArgs=detailStr.split("\\|");
				Log.d("注释转译-详细内容",detailArgs.length+"");
				if(detailArgs.length<2){
					return null;
				}else{
					int argTotal=Integer.valueOf(detailArgs[1]);
					// The first two fields are the code and the count, so the args number the
					// length minus 2.
					if(argTotal!=detailArgs.length-2){
						return null;
					}else{
						int eventCode=Integer.valueOf(detailArgs[0]);
						Log.d("注释转译-事件编号",eventCode+"");
						if(eventCode==107){
							return null;
						}else{
							String [] argv=new String[detailArgs.length-2];
							Log.d("注释转译-时间内容",argv+"");
							System.arraycopy(detailArgs, 2, argv, 0, argv.length);
							commentEvent=new DEvent(eventCode,event.Indent,argTotal,argv);
						}
					}
				}
			}catch (Exception e) {}
		}
		return commentEvent;
	}
	
	
}
