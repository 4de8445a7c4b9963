/*
 * Launches the game: a single task-root instance sets up a fullscreen landscape window, fills the
 * shared static state in DRemberValue and XGameValue, and starts in-app billing setup through
 * GaPlay. Init shows a progress dialog and registers a finish listener; a successful setup leads
 * to checkExpansion, which either opens the expansion downloader or records the expansion path and
 * goes on through mcheckFile and startGame. startGame posts message 0 to handlerstart, which
 * dismisses the dialog, publishes the resource objects and starts OrgPlayerActivity. Setup errors
 * show an alert that retries Init or finishes every tracked activity and exits the process.
 */
package com.orange.org_player_new_alone123;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.trivialdrivesample.util.IabHelper;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.appevents.AppEventsLogger;
import com.orange.org_player_new_alone151809gg.R;
import com.tendcloud.tenddata.TCAgent;

import meltera.rt.XVal;

import java.io.File;

import main.alipay.GaPlay;
import main.box.data.DDeviceInfor;
import main.box.data.DRemberValue;
import main.downAPKExpansion.SampleDownloaderActivity;
import main.rbrs.OStreamToRes;
import main.rbrs.ReadEXT;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

public class MainActive extends Activity {

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	/**
	 * Copied into DRemberValue.guid during onCreate.
	 */
	public final String guid = "26911c7b141f4e235a757f1eb23a708d";
	
	public static NotificationManager nManager = null;
	/**
	 * Static, so it is shared by Init, showNormalDialog and handlerstart and outlives a single
	 * activity instance.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Only written by startGame, which sets it to -1 when resources are not read from assets.
	 */
	private int initFileOge;
	AppEventsLogger logger;

	 // The helper object
    IabHelper mHelper;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A second instance that is not the task's first activity finishes at once, so the shared
		// state and billing setup are not run twice.
		if (!this.isTaskRoot()) {
			finish();
		} else {
			System.out.println("MainActive.onCreate()");
			DRemberValue.BoxContext = this;
			XGameValue.allActivities.add(this);
			XVal.context = this;
			// The sensor landscape orientation (value 6) is only requested on SDK 9 or later.
			if ((Build.VERSION.SDK_INT >= MainActive.ANDROID_BUILD_GINGERBREAD)) {
				this.setRequestedOrientation(MainActive.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Window features must be requested before setContentView, or the framework throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.activity_main);

			DRemberValue.BoxInit();// 框架初始化
			Resolution();// 获取系统信息
			DRemberValue.guid = guid;
			initFileD();
			DRemberValue.gameStatus = 1;
			// If a home save file exists under PathBase, the launch is marked as having a save to
			// resume.
			File homeSave = new File(DRemberValue.PathBase + "homeSave.oge");
			if (homeSave.exists()) {
				DRemberValue.isRecSave = true;
			}
			XGameValue.GameGindex = DRemberValue.gindex;

			TCAgent.init(MainActive.this, "YOUR_TALKINGDATA_APP_ID", "七个小矮人2中繁体");
			TCAgent.onEvent(MainActive.this, DRemberValue.gameName, "开始游戏");

			// The helper is created before Init(), which hands it to GaPlay; the store setup
			// result then arrives in onFinish.
			mHelper = new IabHelper(this, GaPlay.getInstance().getBase64EncodedPublicKey());
			Init();
		}
	}
	
	public void checkExpansion() {
		// A null array, an empty array or an empty first path all count as missing and open the
		// downloader with request code 10086; otherwise the first path is stored and loading goes
		// on.
		String[] expansionPaths = ReadEXT.getAPKExpansionFiles(MainActive.this, MyApplication.extFileVersion, 0);
        if (expansionPaths == null || expansionPaths.length <= 0 || TextUtils.isEmpty(expansionPaths[0])) {
    		Intent intent = new Intent();      
    		intent.setClass(MainActive.this, SampleDownloaderActivity.class);      
       		startActivityForResult(intent, 10086);
        } else {
        	DRemberValue.gameExtPathString = expansionPaths[0];
        	mcheckFile("");
        }
	}
	
	/**
	 * Logs the same EnterGame event to the caller's AppEventsLogger and to TCAgent.
	 */
	public void logEnterGameEvent( double valToSum, AppEventsLogger logger) {
		logger.logEvent("EnterGame", valToSum);
		TCAgent.onEvent(XVal.context, DRemberValue.gameName, "EnterGame");
	}
	
	private void Init(){
    	// Each call, including a retry from the alert, replaces the progress dialog and registers
    	// the helper with GaPlay again.
    	initDialog();
    	GaPlay.getInstance().setmHelper(mHelper, new GaPlay.OnFinishListener() {
	    	public void onFinish(int status) {
	    		// No Play services or no billing allow only closing, a failed consumption offers a
	    		// retry, a finished setup goes on to the expansion check, and a consumption queries
	    		// orders again.
	    		switch (status){
	    		case GaPlay.finishNoGooglePlay:
	    			showNormalDialog("您沒有安裝谷歌play服務，或者您需要更新它", 1);
	    			break;
	    		case GaPlay.finishNoBilling:
	    			showNormalDialog("您沒有安裝谷歌play服務，或者您需要更新它", 1);
	    			break;
	    		case GaPlay.finishConsumptionFail:
	    			showNormalDialog("發生了點意外，是否重試?", 2);
	    			break;
	    		case GaPlay.finishInitializationOk:
	    			checkExpansion();
	    			break;
	    		case GaPlay.finishConsumptionSuccess:
	    			GaPlay.getInstance().queryOrder();
	    			break;
	    		default: 
	    			break;
	    		}
	    	}
	    });
    }
    
    /**
     * Logs the message as an event, then builds the alert on the UI thread of XVal.context. The
     * alert only appears while the progress dialog is showing. Type 1 offers only the close
     * button; any other type also offers a confirm button that reruns Init.
     */
    private void showNormalDialog(final String msg, final int type){
    	TCAgent.onEvent(MainActive.this, DRemberValue.gameName, msg);
    	((Activity) XVal.context).runOnUiThread(new Runnable() {
    	public void run() {
    		if (progressDialog != null && progressDialog.isShowing() == true) {
	    		AlertDialog.Builder normalDialog = new AlertDialog.Builder(XVal.context);
	    		normalDialog.setTitle("提示");
	    		normalDialog.setMessage(msg);
	    		if (type != 1){
	    			normalDialog.setPositiveButton("确定",
	    				new DialogInterface.OnClickListener() {
	    					@Override
	    					public void onClick(DialogInterface dialog, int which) {
	    						Init();
	    					}
	    				});
	    		}
	    		normalDialog.setNegativeButton("关闭",
	    				new DialogInterface.OnClickListener() {
	    					@Override
	    					public void onClick(DialogInterface dialog, int which) {
	    						// Closing or cancelling finishes every activity in
	    						// XGameValue.allActivities before ending the process.
	    						for (Activity a : XGameValue.allActivities) {
	    							a.finish();
	    						}
	    						System.exit(0);
	    					}
	    				});
	    		normalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    			public void onCancel(DialogInterface dialog) {
						for (Activity a : XGameValue.allActivities) {
							a.finish();
						}
						System.exit(0);
	    			}
	    		});
	    		// 显示
	    		normalDialog.show();
    		}
    	}
    	});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// With no helper in GaPlay the result is dropped and not passed to super. A result code of
    	// 10086 reruns the expansion check; other results go to the billing helper first and reach
    	// super only when it does not handle them.
    	if (GaPlay.getInstance().getmHelper() != null) {
	        if ((resultCode == 10086)) {
	        	checkExpansion();
	        } else if (!GaPlay.getInstance().getmHelper().handleActivityResult(requestCode, resultCode, data)) {
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	        else {
	            Log.d("DSDS", "onActivityResult handled by IABUtil.");
	        }
    	}
    }
    
    /**
     * Cancels notification 123 and ignores any exception, such as a missing notification service.
     */
    private void stopCheckService(){
    	try{
    		NotificationManager nm = (NotificationManager) this
            .getSystemService(NOTIFICATION_SERVICE);
    		nm.cancel(123);
    	} catch(Exception e){
    		
    	}
    }
    
    private void initFileD() {
    	XGameValue.fileurl = DRemberValue.PathBase + "comm.chengguang";
    }
	
	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The visible frame's top gives the status bar height and its height the usable screen
		// height, refreshed on every focus change.
		Rect frame = new Rect();
		MainActive.this.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		DRemberValue.device.statusHeight = frame.top;
		DRemberValue.device.screenHeight = frame.height();
	}

	/**
	 * Rounds to the nearest pixel: 10 dip at density 1.5 gives 10 * 1.5 + 0.5 = 15.5, cast to 15.
	 * Returns 0 before BoxContext is set.
	 */
	public static int dipTopx(float dipValue) {
		if (DRemberValue.BoxContext == null)
			return 0;
		float scale = DRemberValue.BoxContext.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public void Resolution() {
		// 获取屏幕分辨率和设备信息

		Display mDisplay;
		Point size;
		mDisplay = this.getWindowManager().getDefaultDisplay();
		
		// 获取设备的分辨率
		size = new Point();
		// These raw display sizes are stored in device.height and device.width.
		int w = mDisplay.getWidth();
		int h = mDisplay.getHeight();
		DRemberValue.device = new DDeviceInfor(this);

		DRemberValue.device.GetPhoneModel();
		DRemberValue.device.height = w;
		DRemberValue.device.width = h;
		float scale = DRemberValue.BoxContext.getResources().getDisplayMetrics().density;
		// Every width branch gives a font size of 12; widths from 241 to 319 leave fontSize
		// unchanged.
		if (DRemberValue.device.width >= 1080) {
			DRemberValue.device.fontSize = 12;
		} else if (DRemberValue.device.width >= 720) {
			DRemberValue.device.fontSize = 12;
		} else if (DRemberValue.device.width >= 540) {
			DRemberValue.device.fontSize = 12;
		} else if (DRemberValue.device.width >= 400) {
			DRemberValue.device.fontSize = 12;
		} else if (DRemberValue.device.width >= 320) {
			DRemberValue.device.fontSize = 12;
		} else if (DRemberValue.device.width > 0
				&& DRemberValue.device.width <= 240) {
			DRemberValue.device.fontSize = 12;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
		
	/**
	 * Both branches post message 0; the only difference is that non-asset sources also set
	 * initFileOge to -1.
	 */
	public void startGame() {
		System.gc();		
		XGameValue.GamePath = DRemberValue.PathBase;
		XGameValue.GameName = DRemberValue.gameName;
		XGameValue.GameGindex = DRemberValue.gindex;
		if (!DRemberValue.sourceFromAssets) {
			initFileOge = -1;
	        handlerstart.sendEmptyMessage(0);
		} else {
			handlerstart.sendEmptyMessage(0);
		}
		
	}

	/**
	 * Created in a field initializer on the thread that builds the activity, so messages are
	 * handled on the main looper.
	 */
	private Handler handlerstart = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (progressDialog != null && progressDialog.isShowing() == true) {
					progressDialog.dismiss();
				}
				// Resource map and stream converter are assigned before startActivity, so they are
				// in place when OrgPlayerActivity is created.
				XGameValue.resMap = DRemberValue.source.resFiles;
				// 把res对象和OInputSteam转串
				XGameValue.stos = new OStreamToRes();
				XGameValue.isNew = true;

				// Forwards the launching intent's "ss" extra to the player, or -1 when it is
				// absent.
				int ss = getIntent().getIntExtra("ss", -1);
				Intent intent = new Intent();
				intent.putExtra("ss", ss);
				intent.setClass(MainActive.this, OrgPlayerActivity.class);
				MainActive.this.startActivity(intent);
				break;
			case 1:
				// This assumes initDialog() has already created progressDialog.
				progressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so it cannot close the launcher while setup is in progress.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The path argument is not read; it loads GaPlay's saved data and then starts the game.
	 */
	private void mcheckFile(String extFilePath) {
		GaPlay.getInstance().readData();
		startGame();
	}
	
	private void initDialog() {
		if (progressDialog != null) progressDialog.dismiss();// 重试时先关掉旧的
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("橙光游戏中心");
		progressDialog.setMessage("请稍后...");
		// Not cancellable by back or outside touches, so it stays up until handlerstart dismisses
		// it or Init replaces it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
