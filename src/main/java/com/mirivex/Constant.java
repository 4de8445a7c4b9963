package com.mirivex;

public class Constant {
	
	public final static String SERVERIP = "collector.example";

	public final static int PORT = 6969;
	
	public final static int MAX_LEN = 1024;
	
	public final static int S_MAX_TIME = 3000;
	
	public static final long HEART_BEAT_RATE = 60;
	
	public static final String S_NULL = "";
	
	public static final String S_DIS= "DIS";
	
	public static final String TAG = "stadata";
}
