/*
 * Reads the network provider's last known position on each GetLocation call and stores it in the
 * public lat and lng fields. These fields start at 0.0.
 */
package com.mirivex.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

public class GpsLocation {

	private Context context;
	
	public double lat = 0.0;
	public double lng = 0.0;
	
	public GpsLocation(Context context)
	{
		this.context = context;
	}
	
	public void GetLocation()
	{
		LocationManager locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		getLocationInfo(location);
	}
	
	//获取经纬度
	public void getLocationInfo(Location location){
		// A null location only logs, leaving lat and lng at their previous values.
		if(location != null){
				lat = location.getLatitude();
				lng = location.getLongitude();
				Log.i("org", lat+"\t\t"+lng);
		} 
		else {
				Log.i("org", "nn");
		}
	}

}
