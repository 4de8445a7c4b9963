package com.mirivex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.mirivex.data.OrgStaData;
import com.mirivex.gps.GpsLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnAction {
	
	private ConnAction(){
		
	}
	
	private static ConnAction instance = null;
	
	private ConnService service;
	private GpsLocation gpsLocation;
	private OrgStaData orgStaData;
	private OrgStaData heartbeat;
	private String cuid;
	private String ctoken;
	private Context context;
	
	public static ConnAction getInstance() {
        synchronized (ConnAction.class) {
            if (instance == null) {
                instance = new ConnAction();
            }
        }
        return instance;
    }
	
	private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                IBinder binder) {
        	service = ((ConnService.ConnBinder)binder).getService();
        	service.setContext(context);
        }
        public void onServiceDisconnected(ComponentName className) {
        	service = null;
        }
	};
	
	public void initialize(Context context, String ver, String channel) {
		try {
			Intent bindIntent = new Intent(context, ConnService.class);
			this.context = context;
			context.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
			
			gpsLocation = new GpsLocation(context);
			gpsLocation.GetLocation();
			
			orgStaData = new OrgStaData(context, gpsLocation.lat, gpsLocation.lng, ver, channel, "3");
			heartbeat =  new OrgStaData(context, gpsLocation.lat, gpsLocation.lng, ver, channel, "2");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendMsg(String uid, String token, String parameter) {
		try {
			this.cuid = uid;
			this.ctoken = token;
			
			String rs = orgStaData.setParameter(uid, token, parameter).setCode().beResult();
			if (service != null) {
				Log.d(Constant.TAG, "task added, sequence " + orgStaData.sequence);
				service.addTask(rs);
				orgStaData.sequence++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void uninitialize(Context context) {
		context.unbindService(mConnection);
	}
	
	public String getHeartbeat() {
		JSONObject json = new JSONObject();
		try {
			json.put("actId", "0000");
			json.put("step", "0000");
			json.put("entryId", "0000");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = heartbeat.setParameter(cuid, ctoken, json.toString()).setCode().beResult();
		heartbeat.sequence++;
		return rs;
	}
}
