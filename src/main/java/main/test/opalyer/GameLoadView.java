package main.test.opalyer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import meltera.rt.XVal;

import game.data.DEvent;
import game.data.DGameSystem;
import game.data.DMain;
import game.data.DSaveFile;
import game.data.DStory;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import main.box.data.DFileData;
import main.box.data.DRemberValue;
import main.hot.HotPath;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.rbrs.XTOFont;

/**
 * 载入画面：在自己的线程上读入打包文件的索引、游戏数据和游戏视图要用的一切，显示进度，完成后调用 OnFinish()
 */
public class GameLoadView extends View implements Runnable {
	/**
	 * 游戏数据在打包文件中的名称
	 */
	public static final String DATA_FILE = "game.json";

	public interface OnLoadFinish {
		void OnFinish();
	}

	/**
	 * 播放器在前台时为真；在后台时载入完成也等到回到前台再通知
	 */
	public volatile boolean isGaming = true;
	private volatile int progress;
	private volatile boolean disposed;
	private OnLoadFinish finish;
	private final Paint paint = new Paint();

	public GameLoadView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setTextSize(32);
	}

	/**
	 * 设置完成时的回调并开始载入
	 */
	public void SetFinishEvent(OnLoadFinish finish) {
		this.finish = finish;
		new Thread(this, "GameLoad").start();
	}

	public void run() {
		try {
			load();
			// While the player is in the background, this polls every 100 ms. Dispose ends the
			// wait and suppresses the callback.
			while (!isGaming && !disposed)
				Thread.sleep(100);
			if (!disposed)
				finish.OnFinish();
		} catch (Exception e) {
			// A failed load is only logged, and OnFinish is never called.
			Log.e("GameLoadView", "load failed", e);
		}
	}

	private void setProgress(int p) {
		progress = p;
		postInvalidate();
	}

	private void load() throws Exception {
		OWRFile read = new OWRFile(DRemberValue.gameExtPathString);
		HashMap<String, DFileData> files = DRemberValue.source.resFiles;
		int count = read.read_int32();
		for (int i = 0; i < count; i++)
			files.put(read.read_string(), new DFileData(read.read_int32(), read.read_int32()));
		read.close_read();
		setProgress(30);

		// If the data file is missing, f is null and loading stops with an exception.
		DFileData f = files.get(DATA_FILE);
		DMain data = new DMain(new String(OWRFile.ReadRes(XGameValue.GamePath, f.startPos, f.fileSize), StandardCharsets.UTF_8));
		XGameValue.data = data;
		XGameValue.DataVersion = data.Header.ProjectVersion;
		// The game size comes from the data. It is set here, before anything that sizes bitmaps
		// from it.
		XVal.GWidth = data.Header.Width;
		XVal.GHeight = data.Header.Height;
		XGameValue.system = new DGameSystem();
		DSaveFile.LoadVarsEx();
		XGameValue.system.other.LoadData();
		XGameValue.CurFontSize = data.System.FontSize;
		XGameValue.hotPath = new HotPath();
		XGameValue.font = new XTOFont("", data.System.FontSize, true);
		setProgress(60);

		for (DStory story : data.stories.values()) {
			for (DEvent e : story.Events) {
				// Only events with this code need their argument prepared before the game starts.
				if (e.Code == 406)
					XGameValue.stos.readOafs(e.Argv);
			}
		}
		setProgress(100);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		int w = getWidth(), h = getHeight();
		paint.setColor(Color.DKGRAY);
		canvas.drawRect(w / 8, h / 2, w * 7 / 8, h / 2 + 16, paint);
		paint.setColor(Color.rgb(255, 172, 40));
		// For w = 800 the bar runs from 100 to 700, so 50% fills it to x = 400.
		canvas.drawRect(w / 8, h / 2, w / 8 + w * 3 / 4 * progress / 100, h / 2 + 16, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText("正在载入游戏 " + progress + "%", w / 8, h / 2 - 24, paint);
	}

	public void Dispose() {
		disposed = true;
	}
}
