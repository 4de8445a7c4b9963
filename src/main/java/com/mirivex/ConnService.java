package com.mirivex;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnService extends Service {

	private ConnBinder mConnBinder = new ConnBinder();
	private List<String> task;
	private int count;
	private int upTimes;
	private Context context;
	private volatile boolean running = true;
	public class ConnBinder extends Binder {
		public ConnService getService() {
			return ConnService.this;
		}
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mConnBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mySocket = new ImpSocket();
		count = 0;
		upTimes = 0;
		task = Collections.synchronizedList(new ArrayList<String>());
		Thread t = new Thread(runnable);
		t.setDaemon(true);
		t.start();
	}
	
	@Override
	public void onDestroy() {
		running = false;// 线程在下一轮结束并关闭socket
		super.onDestroy();
	}
	
	
	public synchronized void addTask(String rs) {
		if (task != null) {
			task.add(rs);
		}
	}
	
	public synchronized void remove() {
		try{
			task.remove(0);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ImpSocket mySocket;
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				while(running) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
						
					if (!isNetworkConnected()) {//没网络
					} else if (isBackground(context)) {//在后台
					} else {
						if (!mySocket.isConnect()) {
							mySocket.createSocket();}
						if (!mySocket.isConnect()) {// 连接失败，任务留到下次
						} else if (!mySocket.needUp()) {// 不续传
						} else if (count >= Constant.HEART_BEAT_RATE){// 心跳
							String msg = ConnAction.getInstance().getHeartbeat();
							String rs = mySocket.sendMsg(msg);
							Log.d(Constant.TAG, "心跳返回:" + rs);
							count = 0;
						} else {
							if (task.size() > 0) {
								String rs = mySocket.sendMsg(task.get(0));
								if (Constant.S_NULL.equals(rs) && !mySocket.overMax(upTimes)) {
									upTimes++;
								} else {
									upTimes = 0;
									remove();
									Log.d(Constant.TAG, rs);
								}
							}
							count++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mySocket.closeSocket();
		}
	};
	
	/**
	 * 当前应用程序是否在后台运行
	 */
	public boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);
		if (appProcesses != null && !appProcesses.isEmpty()) {
			ComponentName cn = appProcesses.get(0).topActivity;
			if (!cn.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}
}
