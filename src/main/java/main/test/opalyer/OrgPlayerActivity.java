/*
 * Runs a game inside an Activity in two phases. First it shows a full-screen loading dialog that
 * holds a GameLoadView. When that view reports it has finished, changeViewHandler disposes it and
 * puts an XView that starts XOStart on screen. State is shared through the static globals in XVal,
 * XGameValue, DRemberValue and XInput, and XVal.context points at this activity. Exiting runs
 * ExitGameHandle, then exitHandler, then ReBoxDialog, then ExitGame, and that chain needs onCreate
 * to have already built the dialog through InitReBoxDialog. displayBriefMemory throttles its
 * memory checks with a call counter and warns through memoryHandler.
 */
package main.test.opalyer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.orange.org_player_new_alone151809gg.R;
import com.tendcloud.tenddata.TCAgent;

import meltera.activity.run.XView;
import meltera.rt.XInput;
import meltera.rt.XVal;

import game.data.DSaveFile;
import game.scene.XOStart;

import java.io.File;

import main.alipay.GaPlay;
import main.box.data.DRemberValue;
import main.disanfang.SPUtils;
import main.rbrs.OAudio;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

/**
 * Implements DialogInterface.OnKeyListener so that the loading dialog can pass its key events to
 * onKey.
 */
public class OrgPlayerActivity extends Activity implements DialogInterface.OnKeyListener{

	/**
	 * Stays null while loading and is set once changeViewHandler builds the game view.
	 */
	private XView view;
	
	private Dialog loadingDialog;
	public Handler hanUpdateHandler=new Handler();
	
	public Handler han_reload=new Handler()
	{
		public void handleMessage(Message msg)
		{
		}
	};
	
	/**
	 * Puts the current game view back as the content view, running on the thread that owns this
	 * handler.
	 */
	public Handler handler_setCon=new Handler()
	{
		public void handleMessage(Message msg)
		{
			OrgPlayerActivity.this.setContentView(view);
		}
		
	};
	
	public final  static int GAME_VIEW_CODE = 100; 

	
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;

    /**
     * The orientation request in onCreate runs only at API level 9 or higher.
     */
    public static final int ANDROID_BUILD_GINGERBREAD = 9;
    public static Handler handler=new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		
    	}
    };
    
    /**
     * Static, so it is created when the class loads, and dialog() reads XVal.context when it runs.
     */
    static Handler memoryHandler=new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		dialog();
    	}
    };
    public AppEventsLogger logger;
	public static Handler handler_senMess=new Handler();
	Handler changeViewHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			
			// Drops a finish message that arrives after the dialog has closed or after the game
			// has started, so the swap runs at most once for each loading dialog.
			if(!loadingDialog.isShowing()||XGameValue.isGaming)
			{
				return;
			}
			
			// Setting gScene to null marks the game as running, and onPause and onKeyDown check
			// for that.
			gScene.Dispose();
			gScene=null;
			loadingDialog.cancel();
			XVal.DEBUG=false;
			XVal.FPS=30;
			XGameValue.IsButtonTwice=false;			
			XGameValue.isGaming=true;
			
			
			XGameValue.iJump=true;
			XGameValue.intent=999;

			// Switches to portrait only when the game is not wider than it is tall; e.g. 720x1280
			// becomes portrait, while 1280x720 keeps the sensor landscape set in onCreate.
			if(XVal.GWidth<=XVal.GHeight)
			{					
				OrgPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			// Uses XVal.context, which onCreate sets to this activity.
			view=new XView((Activity)XVal.context ,XVal.GWidth ,XVal.GHeight,XOStart.class); 
			
			view.setFocusable(true);
			OrgPlayerActivity.this.setContentView(view);	
			// gameStatus goes to 2 in onCreate, 3 here and 4 in ExitGame.
			DRemberValue.gameStatus=3;
		}

	};
	
	public Handler restartHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			PopLoadingWin();
		}
	};

	
	/**
	 * Non-null only while the loading view is active.
	 */
	private GameLoadView gScene=null;
	boolean isEXok;
	boolean isShowEd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	System.out.println("OrgPlayerActivity.onCreate()");
    	if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
			this.setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
    	
		try{
    		// isTV is true only when the stored string equals "0"; a null value throws, and the
    		// catch turns that into false.
    		XVal.isTV=DRemberValue.isTV.equals("0");
    	}catch(NullPointerException e){
    		XVal.isTV=false;
    	}
		
		// changeViewHandler later sets IsButtonTwice back to false.
		if(XVal.isTV)
			XGameValue.IsButtonTwice=true;
		DRemberValue.gameStatus=2;
		// ExitGame finishes every activity in this list, so each one must be added here.
		XGameValue.allActivities.add(this);
		
		// Must be set before Init, the ad object and InitReBoxDialog, because each of them reads
		// XVal.context.
		XVal.context=this;		
		isEXok=true;		
		// Runs before any setContentView call, as requestWindowFeature requires, and fills
		// SWidth/SHeight for the dialog size.
		Init();
		logLoadGameEvent(1);
		mInterstitialAd = new InterstitialAd(XVal.context);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		PopLoadingWin();
		// The ad is shown as soon as it loads; showAD is what starts the loading.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}
			@Override
			public void onAdLoaded(){
				mInterstitialAd.show();
			}
		});
		// Builds exitDialog, which ReBoxDialog needs.
		InitReBoxDialog();

    }
    
    InterstitialAd mInterstitialAd;//广告
    private void PopLoadingWin()
    {
	    // Each call builds a new loader; its finish callback posts a message instead of swapping
	    // views directly, so the swap runs on the handler's thread.
	    gScene=new GameLoadView(this);
	
	
	    gScene.SetFinishEvent(new GameLoadView.OnLoadFinish() {
			
			

			@Override
			public void OnFinish() {
				changeViewHandler.sendMessage(changeViewHandler.obtainMessage());

			}
		});
	    
	    
	    // Dismisses any earlier dialog and discards errors from that before it is replaced.
	    if(loadingDialog!=null)
	    {
	    	try{
	    		loadingDialog.dismiss();

	    	}catch(Exception e)
	    	{
	    		
	    	}
	    	loadingDialog=null;
	    }
	    
	    
	    loadingDialog=new Dialog(this, R.style.FullScreenDialog);

	
	    loadingDialog.setContentView(gScene);	
	
		WindowManager.LayoutParams p = loadingDialog.getWindow().getAttributes();	
		// Sizes the dialog to the full screen in pixels, as measured by Init.
		p.width=XVal.SWidth;
		p.height=XVal.SHeight;
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		// onKey consumes back, home and menu, so the non-cancelable dialog cannot be closed with
		// keys.
		loadingDialog.setOnKeyListener(this);
		// Once the game is running, a call from restartHandler still builds the dialog but does
		// not show it.
		if(!loadingDialog.isShowing() && !XGameValue.isGaming)			
		loadingDialog.show();
   }
    
    
	public void Init()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
																	    		   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Raw display pixels in the current orientation, e.g. 1920 by 1080 in landscape.
		XVal.SHeight=dm.heightPixels;
		XVal.SWidth=dm.widthPixels;


	}

	@Override
	public boolean onCreateOptionsMenu(Menu a_menu) {
		return true;
	}

	public void logLoadGameEvent(double valToSum){
	}
	
	/**
	 * During play it saves "homeSave" on a background thread and ignores any failure; during
	 * loading it only pauses the loader through isGaming.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		OAudio.AudioStop();
		if(gScene==null){
			new Thread(new Runnable(){
				public void run()
				{
					try{
						
						DSaveFile.SaveData("homeSave");
					}
					catch(Exception e){
					}
				}
			}).start();
		}
		if(gScene!=null)
		gScene.isGaming=false;
	}

	@Override
	protected void onResume() {
		super.onResume();	
		OAudio.AudioStart();
		// Removes homeSave.oge on every resume unless DRemberValue.isRecSave is set.
		if(!DRemberValue.isRecSave)
			OWRFile.deleteDir(new File(DRemberValue.PathBase+"homeSave.oge"));			
		
		if(gScene!=null)
		gScene.isGaming=true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		OAudio.AudioStart();
		if(view!=null)
		view.setFocusable(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Goes through exitHandler so that the dialog is shown on that handler's thread, whichever
	 * thread calls this.
	 */
	public static void ExitGameHandle(){
		exitHandler.sendMessage(exitHandler.obtainMessage());	
	}
	
	/**
	 * Confirming this dialog opens the second dialog built by InitReBoxDialog instead of exiting
	 * directly.
	 */
	public static void ExitDialog(){//退出用的对话框
		new AlertDialog.Builder(XVal.context)
		.setTitle("是否退出游戏？")
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int which) {  
				ReBoxDialog();
			}
		})
		.show();
	}
	/**
	 * Stops all audio, disposes each shared scene, logic, canvas, font, data and hotPath object
	 * and sets it to null, resets globals, finishes every tracked activity, and ends the process
	 * with System.exit(0).
	 */
	public static void ExitGame(){//退出游戏
		if(DRemberValue.type==3||DRemberValue.type!=1)
		{
		}
		DRemberValue.gameStatus=4;
		TCAgent.onEvent(XVal.context,DRemberValue.gameName,"NormalExit");
		// Reads "dabver" from preferences and uses 0 when it is missing.
		DRemberValue.ver=(Integer)SPUtils.get(XVal.context, "dabver",0);
		
		XGameValue.isGaming=false;
		OAudio.StopSE();//第一步停止音频  停止所有音频
		OAudio.StopBGM();
		OAudio.StopBGS();
		OAudio.StopVoice();
	
		if(XVal.scene!=null)
		{
		XVal.scene.dispose();
		XVal.scene=null;
		}
		if(XGameValue.logic!=null)
		{
		XGameValue.logic.Dispose();
		XGameValue.logic=null;
		}
		if(XGameValue.canvas!=null)
		{
		XGameValue.canvas.Dispose();
		XGameValue.canvas=null;
		}
		if(XGameValue.font!=null)
		{
		XGameValue.font.Dispose();
		XGameValue.font=null;
		}
		if(XGameValue.data!=null)
		{
		XGameValue.data.Dispose();
		XGameValue.data=null;
		}
		if(XGameValue.hotPath!=null)
		{
		XGameValue.hotPath.Dispose();
		XGameValue.hotPath=null;
		}
		if(XGameValue.resMap!=null){
			XGameValue.resMap.clear();
		}
		XGameValue.stos=null;//清除临时系统数据

		XGameValue.GamePath="";
		XGameValue.isNew=false;
		XVal.IsUserBitmapFont=false;
		System.gc();
		// Expects at least one entry in the list, which onCreate adds; the last entry is finished
		// and removed before the rest are finished.
		XGameValue.allActivities.get(XGameValue.allActivities.size()-1).finish();		
		XGameValue.allActivities.remove(XGameValue.allActivities.size()-1);
        XGameValue.GameName = "示例平台";
    	for(Activity activity:XGameValue.allActivities){
    		activity.finish();
    	}
    	System.exit(0);
		
	}
	
	public static AlertDialog exitDialog;
	public static AlertDialog.Builder builder;
	public static void ReBoxDialog(){//返回游戏的回调
		// exitDialog is only built by InitReBoxDialog; calling this earlier throws a
		// NullPointerException.
		if(!exitDialog.isShowing())
		{
			exitDialog.show();
		}
	}
	/**
	 * The title captures GameName when the dialog is built, so a later change such as the one in
	 * ExitGame does not change the dialog.
	 */
	static void InitReBoxDialog(){


		 builder = new AlertDialog.Builder(XVal.context)
		 
		.setTitle("是否退出【"+XGameValue.GameName+"】？")
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ExitGame();
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitDialog.dismiss();
			}
		})
		
	
		;
		exitDialog=builder.create();
	}


	static Handler exitHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			ReBoxDialog();
		}
	};

	/**
	 * Created on the first check and reused on every later check.
	 */
	static ActivityManager activityManager= null;

	static ActivityManager.MemoryInfo  info= null;

	static int callCount=0;

	private static String tag = "memory";

	/**
	 * The first 100 calls only count up, and call 101 performs a check, so a healthy device is
	 * checked once every 101 calls. Setting callCount to 200 puts it outside both ranges, which
	 * stops all checks and counting, so the warning appears at most once.
	 */
	public static void displayBriefMemory(Context c) {

		if(callCount>=100&&callCount<=150)
		{
			if(activityManager == null){
				activityManager=(ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);			
			}

			if(info == null){
				info=new ActivityManager.MemoryInfo();
			}


			activityManager.getMemoryInfo(info);
			Log.i(tag,"系统剩余内存:"+(Formatter.formatFileSize(c, info.availMem)));

			System.out.println(
					"进程可用总的内存大小"+(Formatter.formatFileSize(XVal.context, Runtime.getRuntime().maxMemory())+
							";进程已用的内存大小"+Formatter.formatFileSize(XVal.context, Runtime.getRuntime().totalMemory())+
							";挖来内存量:"+Formatter.formatFileSize(XVal.context, Runtime.getRuntime().freeMemory()))
					);
			// Headroom is maxMemory minus the heap in use (totalMemory - freeMemory). For example
			// 128 MB - (125 MB - 2 MB) = 5 MB, which is under the 6 MB (6291456 bytes) limit and shows the warning.
			if(Runtime.getRuntime().maxMemory()-(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())<1024*1024*6){//当剩余内存低于6M时弹出对话框
				callCount=200;
				memoryHandler.sendEmptyMessage(0);
			}else if(info.lowMemory){
				System.out.println("low 内存");
					Log.i(tag,"低内存状态");
					Log.i(tag,"系统剩余内存:"+(Formatter.formatFileSize(c, info.availMem)));
					callCount=200;
					memoryHandler.sendEmptyMessage(0);
			}else
				callCount=0;

		}else if(callCount<100)
			callCount++;
	}

	/**
	 * Only maps keys while the game runs. Back and home set their own flag and are consumed, while
	 * menu and other keys return false so the system still handles them. During loading, the
	 * dialog's onKey handles the keys instead.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(gScene==null){
			if(keyCode == KeyEvent.KEYCODE_BACK)
			 {
				XInput.BackButton =true;
				XInput.MenuButton =false;
				XInput.HomeButton =false;			
				return true;
			 }
			 else if(keyCode == KeyEvent.KEYCODE_HOME)
			 {
				XInput.HomeButton =true;
				XInput.MenuButton =false;
				XInput.BackButton =false;							
				return true;
			 }
			 else if(keyCode == KeyEvent.KEYCODE_MENU)
			 {
				XInput.HomeButton =false;
				XInput.MenuButton =true;
				XInput.BackButton =false;					
			 }
			 else
			 {		
				XInput.MenuButton =false;
				XInput.HomeButton =false;
				XInput.BackButton =false;
			 }
			 return false;	
		}
		return false;
	 

	 }
		
		
	/**
	 * Home and menu are cleared at once, but BackButton stays set for another 50 ms until
	 * backUpHandler clears it.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		 backUpHandler.sendMessageDelayed(backUpHandler.obtainMessage(),50);
		 XInput.HomeButton =false;							
		 XInput.MenuButton =false;
		 return false;
	}

	 Handler backUpHandler=new Handler()
	 {
		 public void handleMessage(Message msg)
		 {

			 XInput.BackButton =false;						
		 }
	 };

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true consumes the key, so back, home and menu never reach the loading dialog.
		return keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME||keyCode==KeyEvent.KEYCODE_MENU;
	}

	/**
	 * Posted through memoryHandler, it records a low-memory event and shows a non-cancelable
	 * warning that only its button closes.
	 */
	protected static void dialog() {
		TCAgent.onEvent(XVal.context,DRemberValue.gameName,"DeviceMemoryLow");

		AlertDialog.Builder builder = new AlertDialog.Builder(XVal.context);
		builder.setMessage("您的设备剩余内存过低，继续玩可能会导致闪退，请及时存档。");
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
	}
	private static void startServer(){
		try {
			NotificationManager nm = (NotificationManager) XVal.context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(123);
		}catch(Exception e){

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if(GaPlay.getInstance().getmHelper()!=null){
			Log.d("DSDS","onActivityResult:"+resultCode);
			if (!GaPlay.getInstance().getmHelper().handleActivityResult(requestCode, resultCode, data) ) {

				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Log.d("DSDS","onActivityResult handled by IABUtil.");
			}
		}

	}
	/**
	 * Builds a default request; the listener from onCreate shows the ad when it loads.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		mInterstitialAd.loadAd(adRequest);
	}
	public void showAD(){
		// Ads are requested only when Flowers is below 1. The request runs on the UI thread, and
		// the listener set in onCreate shows the ad once it loads.
		if(DRemberValue.Flowers<1) {

			((Activity) XVal.context).runOnUiThread(new Runnable() {
				public void run() {
					requestNewInterstitial();
				}
			});
		}

	}
	
}
