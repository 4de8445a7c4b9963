package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.mirivex.ConnService;
import com.orange.org_player_new_alone123.MainActive;
import com.orange.org_player_new_alone151809gg.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import main.box.data.DRemberValue;
import main.rbrs.XGameValue;
import meltera.activity.run.XView;
import meltera.rt.XInput;
import meltera.rt.XVal;
import standin.SamplePacker;

/**
 * The host's part, as Android would do it: installs the sample game as the expansion file, starts
 * each activity the app asks for, delivers results, runs the main looper and the game's frames,
 * and delivers taps (in game coordinates) and keys. Nothing of the program's own work is done here.
 */
public class GameHost {
	public MainActive main;
	public Activity top;
	public ActivityController<? extends Activity> topController;

	public static File expansionFile() {
		Application app = RuntimeEnvironment.getApplication();
		// With no mounted shared storage there is no OBB directory.
		if (app.getObbDir() == null) {
			// a device whose shared storage, where the store puts expansion files, is mounted
			ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir("sdcard"), Environment.MEDIA_MOUNTED);
		}
		// This follows the main.<version>.<package>.obb naming of Android expansion files, here
		// with version 2.
		return new File(app.getObbDir(), "main.2." + app.getPackageName() + ".obb");
	}

	public static void installGame() throws Exception {
		SamplePacker.pack(new File("stubs/sample-game"), expansionFile());
	}

	/**
	 * A new process: the static game state of an earlier launch in this JVM is gone.
	 */
	public static void newProcess() {
		// These are cleared before every launch, since static fields survive between tests in one
		// JVM.
		XGameValue.isGaming = false;
		XGameValue.logic = null;
		XGameValue.canvas = null;
		XGameValue.firstStart = true;
		XGameValue.inSCui = XGameValue.inSCuiOpenScui = false;
		XGameValue.CUIFromIndex = -1;
		XGameValue.allActivities.clear();
		XVal.scene = null;
		XGameValue.IsUserBitmapFont = true;
		XVal.IsUserBitmapFont = false;
		XGameValue.ReadSpeed = 2;
		DRemberValue.Flowers = 0;
		XInput.OnTouchDown = XInput.OnTouchMove = XInput.OnTouchLong = false;
		XInput.clearAllKey();
		// the device plays any sound it is handed, for an hour: longer than any run, so that looping
		// music never reaches the end, where the shadow's restart doubles its pending events
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
	}

	public MainActive launch() {
		newProcess();
		topController = Robolectric.buildActivity(MainActive.class).setup();
		main = (MainActive) topController.get();
		top = main;
		// This starts whatever MainActive asked for while it was being created.
		follow();
		return main;
	}

	/**
	 * Launches another declared activity by its class name. The bound ConnService is handed over as
	 * Android would: the binding is registered, and the service created once the connection has its context.
	 */
	public Activity launch(String className) throws Exception {
		newProcess();
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<ConnService> service = Robolectric.buildService(ConnService.class);
		// The binding is registered before setup(), so a bind made while the activity is created
		// finds this service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnService.class), service.get().onBind(null));
		topController = Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class)).setup();
		top = topController.get();
		// This lets the main looper deliver the connection before the service is created.
		run(100);
		service.create();
		return top;
	}

	/**
	 * Starts the activities the app asked for and hands finished ones' results back to MainActive.
	 */
	public void follow() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		// Each started activity is built in turn, and the last one becomes top.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			try {
				Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				topController = Robolectric.buildActivity(c, next).setup();
				top = topController.get();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		if (top != main && top.isFinishing()) {
			// receiveResult matches the result to the request that started top. The recursion then
			// picks up any activity MainActive starts when it gets the result.
			shadowOf(main).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
			top = main;
			follow();
		}
	}

	/**
	 * Runs the main looper and the game for about ms milliseconds.
	 */
	public void run(long ms) {
		// A real sleep lets the game thread run while the looper's clock moves by the same 20 ms.
		// Steps round up: run(50) takes 3 steps, or 60 ms.
		for (long t = 0; t < ms; t += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			follow();
		}
	}

	/**
	 * Runs until cond holds, at most ms milliseconds; returns cond.
	 */
	public boolean runUntil(BooleanSupplier cond, long ms) {
		// cond is checked every 50 ms, so the wait may overrun by one step.
		for (long t = 0; t < ms && !cond.getAsBoolean(); t += 50)
			run(50);
		return cond.getAsBoolean();
	}

	public XView gameView() {
		View v = top.getWindow().getDecorView().findViewById(android.R.id.content);
		View child = ((android.view.ViewGroup) v).getChildAt(0);
		return child instanceof XView ? (XView) child : null;
	}

	/**
	 * A tap at game coordinates (x, y) on the game view.
	 */
	public void tap(int x, int y) {
		XView view = gameView();
		// This is the inverse of XInput's mapping: with SZoom 2 and SceneDX 40, game x 100 is view
		// x 240.
		float vx = x * XVal.SZoom + XVal.SceneDX, vy = y * XVal.SZoom + XVal.SceneDY;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, vy, 0));
		// Down and up come at the same point with no move between, so the game latches a click.
		// The time after the up lets it act on the click.
		run(100);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, vx, vy, 0));
		run(200);
	}

	/**
	 * Taps at (x, y) until cond holds, at most taps times; returns cond.
	 */
	public boolean tapUntil(int x, int y, BooleanSupplier cond, int taps) {
		for (int i = 0; i < taps && !cond.getAsBoolean(); i++) {
			tap(x, y);
			run(300);
		}
		return cond.getAsBoolean();
	}

	/**
	 * Holds a touch at game coordinates (x, y) for ms milliseconds.
	 */
	public void press(int x, int y, long ms) {
		XView view = gameView();
		float vx = x * XVal.SZoom + XVal.SceneDX, vy = y * XVal.SZoom + XVal.SceneDY;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, vy, 0));
		// At XVal.FPS 30, OnTouchLong needs 15 latched frames, about half a second of holding.
		run(ms);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + ms, MotionEvent.ACTION_UP, vx, vy, 0));
		run(100);
	}

	/**
	 * Drags from (x, y1) to (x, y2) in game coordinates.
	 */
	public void drag(int x, int y1, int y2) {
		XView view = gameView();
		long now = SystemClock.uptimeMillis();
		float vx = x * XVal.SZoom + XVal.SceneDX;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, y1 * XVal.SZoom + XVal.SceneDY, 0));
		run(100);
		for (int i = 1; i <= 10; i++) {
			// Game y is interpolated with integer division before scaling: going from 100 to 300,
			// step 1 is at 120.
			float vy = (y1 + (y2 - y1) * i / 10) * XVal.SZoom + XVal.SceneDY;
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 + i * 40, MotionEvent.ACTION_MOVE, vx, vy, 0));
			run(40);
		}
		// A touch that moved ends without a click.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, vx, y2 * XVal.SZoom + XVal.SceneDY, 0));
		run(200);
	}

	public void key(int keyCode) {
		// A showing dialog has the focus and gets the key first, through its window as on Android.
		Dialog d = dialog();
		// Keys go to the dialog's window when one is showing, otherwise to the top activity.
		Window.Callback target = d != null ? d : top;
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		run(100);
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(200);
	}

	/**
	 * The latest dialog showing in the top activity, or null.
	 */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context c = shown.get(i).getContext();
			// Dialog contexts may be wrappers, so they are unwrapped to find the activity they
			// belong to.
			while (c instanceof ContextWrapper && !(c instanceof Activity))
				c = ((ContextWrapper) c).getBaseContext();
			if (c == top && shown.get(i).isShowing())
				return shown.get(i);
		}
		return null;
	}

	/**
	 * The screen: the top activity's window with the dialog showing in it drawn over it.
	 */
	public Bitmap screen() {
		View decor = top.getWindow().getDecorView();
		// createBitmap rejects a zero size, which the decor has before layout.
		Bitmap b = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// Black shows wherever the window draws nothing.
		c.drawColor(Color.BLACK);
		decor.draw(c);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			c.save();
			// Dialog windows are drawn centred over the activity.
			c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
			c.restore();
		}
		return b;
	}

	public File screenshot(String name) throws Exception {
		// The path is relative to the working directory.
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
