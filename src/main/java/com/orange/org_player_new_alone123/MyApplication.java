/*
 * Initializes the mobile ads SDK once when the process starts, and holds app-wide constants such
 * as the expansion file version that MainActive passes when looking up expansion files.
 */
package com.orange.org_player_new_alone123;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

public class MyApplication extends Application {	
	
	public final static boolean facebookAvailable = false;
	public final static String TDID_STRING = "YOUR_TALKINGDATA_APP_ID";
	public final static String ADAPPID_STRING = "YOUR_ADMOB_APP_ID";
	public final static String ADID_STRING = "YOUR_ADMOB_AD_UNIT_ID";
	public final static String channel_id = "739209";
	public final static int extFileVersion = 2;

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}
	
	public void init() {
		MobileAds.initialize(this, ADAPPID_STRING);
	}
}
