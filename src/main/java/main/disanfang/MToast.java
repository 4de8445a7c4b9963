package main.disanfang;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MToast {
	/**
	 * 在主线程上显示一条短提示
	 */
	public static void showToast(final Context context, final String text) {
		// The toast is posted to the main looper, so this may be called from the game loop or from
		// any other thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
