/*
 * Fetches server URLs on a new thread, then sends the Handler successWhat if
 * MyUtils.getUrlByServer returns 0, otherwise failWhat.
 */
package main.alipay;

import android.os.Handler;

import main.zhangyue.MyUtils;

public class GetUrl {
	public static void getUrl(final Handler mhandler,final int successWhat,final int failWhat) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int result = MyUtils.getUrlByServer();
				if (result == 0) {
					mhandler.sendEmptyMessage(successWhat);
				} else {
					mhandler.sendEmptyMessage(failWhat);
				}
			}
		}).start();
	}
}
