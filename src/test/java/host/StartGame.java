package host;

import android.view.KeyEvent;
import android.view.View;

import com.mirivex.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import meltera.rt.XVal;
import standin.CollectorServer;
import standin.PaymentServer;

/**
 * The start command (see README): installs the sample game, launches MainActive and runs the steps
 * given in -Dsteps, separated by ';': "tap:x,y" (game coordinates), "key:back|home|menu",
 * "ok" and "cancel" (the buttons of the dialog on screen), "click:id" (a view of the dialog on screen,
 * by its resource id name, or of the activity when no dialog shows), "wait:ms". With -Dactivity=class it
 * launches that declared activity instead. The payment server and collector stand-ins run meanwhile.
 * After each step it writes a PNG of the screen under target/screens/ and prints its path, the class
 * of XVal.scene and each message the collector received.
 * The normal test run skips this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartGame {

	@Test
	public void start() throws Exception {
		PaymentServer payments = new PaymentServer(80);
		// The collector listens on Constant.PORT; its messages are printed after each step.
		CollectorServer collector = new CollectorServer(Constant.PORT);
		GameHost.installGame();
		GameHost host = new GameHost();
		String activity = System.getProperty("activity", "");
		if (activity.isEmpty()) {
			host.launch();
			// The result is not asserted, so the start report is written even when the wait times
			// out.
			host.runUntil(() -> host.gameView() != null && XVal.scene != null, 20000);
			host.run(1500);
		} else {
			host.launch(activity);
		}
		report(host, 0, "start");
		String steps = System.getProperty("steps", "");
		int n = 0, received = 0;
		// An empty -Dsteps splits into one empty step, which is skipped.
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.isEmpty())
				continue;
			// A limit of 2 keeps any further ':' inside the value.
			String[] kv = step.split(":", 2);
			switch (kv[0]) {
			case "tap":
				String[] xy = kv[1].split(",");
				host.tap(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
				break;
			case "key":
				// Any key name other than back or home sends the menu key.
				host.key(kv[1].equals("back") ? KeyEvent.KEYCODE_BACK : kv[1].equals("home") ? KeyEvent.KEYCODE_HOME : KeyEvent.KEYCODE_MENU);
				break;
			case "ok":
			case "cancel":
				android.app.Dialog d = host.dialog();
				if (d instanceof android.app.AlertDialog)
					((android.app.AlertDialog) d).getButton(kv[0].equals("ok") ? -1 : -2).performClick();
				break;
			case "click":
				android.app.Dialog shown = host.dialog();
				View root = (shown != null ? shown.getWindow() : host.top.getWindow()).getDecorView();
				root.findViewById(host.top.getResources().getIdentifier(kv[1].trim(), "id", host.top.getPackageName())).performClick();
				break;
			case "wait":
				break;
			default:
				throw new IllegalArgumentException("unknown step " + step);
			}
			// Each step runs 1000 ms afterwards; wait runs for its own number of milliseconds
			// instead.
			host.run(kv[0].equals("wait") ? Long.parseLong(kv[1].trim()) : 1000);
			report(host, ++n, kv[0]);
			// Only messages that arrived since the last step are printed.
			while (received < collector.messages.size())
				System.out.println("collector received " + collector.messages.get(received++));
		}
		payments.close();
		collector.close();
	}

	private static void report(GameHost host, int n, String what) throws Exception {
		File f = host.screenshot(String.format("step%02d-%s", n, what));
		System.out.println("screen " + f.getPath() + " scene " + (XVal.scene == null ? "null" : XVal.scene.getClass().getName())
				+ (ShadowToast.getTextOfLatestToast() == null ? "" : " toast " + ShadowToast.getTextOfLatestToast()));
	}
}
