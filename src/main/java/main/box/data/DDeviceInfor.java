package main.box.data;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息
 */
public class DDeviceInfor {
	public int width, height;
	public int screenHeight, statusHeight;
	public int fontSize;
	public String phoneModel;

	/**
	 * Only GetPhoneModel sets a field here. The others keep their defaults until assigned from
	 * outside.
	 */
	public DDeviceInfor(Context context) {
	}

	public void GetPhoneModel() {
		phoneModel = Build.MODEL;
	}
}
