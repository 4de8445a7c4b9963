package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import meltera.rt.XButton;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.data.DGameMenu;
import game.data.DSaveFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import main.box.data.DRemberValue;
import main.rbrs.OBitmap;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

/**
 * 存读档画面：六个存档位，各显示缩略图、剧情名与时间。构造参数：是否从标题打开、是否为存档。
 * 存档位 n 为 DSaveFile 的 "save" + n，另有 "save" + n + ".inf" 记着剧情名、时间与缩略图。
 */
public class XSFile extends SBase {
	public static final int SLOTS = 6;
	private boolean fromTitle, isSave;
	private XSprite backImage, header;
	private XButton[] buttons;
	private XButton[] slots;
	private XSprite[] labels;

	public XSFile(boolean fromTitle, boolean isSave) {
		super(new boolean[] { fromTitle, isSave });
	}

	@Override
	public void Build(Object args) {
		fromTitle = ((boolean[]) args)[0];
		isSave = ((boolean[]) args)[1];
	}

	@Override
	public void Init() {
		// This captures the scene once, when the screen is opened from the game, and keeps it for
		// saving.
		if (!fromTitle && XGameValue.saveBitmap == null)
			XGameValue.saveBitmap = XGameValue.MakeScene();
		DGameMenu data = XGameValue.data.System.FileUI;
		backImage = XSTitle.openScreen(fromTitle, data);
		buttons = XSTitle.makeButtons(data.buttons, new String[] { "Back" }, 9501);
		header = XSTitle.label(20, 10, XVal.GWidth / 2, 56, 9501);
		XSTitle.write(header, isSave ? "存档" : "读档", 0);
		// Two columns of three rows. An 800x600 screen gives 370x150 slots, and slot i sits at x =
		// 20 + 390*(i % 2), y = 76 + 158*(i / 2).
		int w = (XVal.GWidth - 60) / 2, h = (XVal.GHeight - 150) / 3;
		slots = new XButton[SLOTS];
		labels = new XSprite[SLOTS];
		for (int i = 0; i < SLOTS; i++) {
			int x = 20 + (i % 2) * (w + 20), y = 76 + (i / 2) * (h + 8);
			slots[i] = XSTitle.panelButton(x, y, w, h, 9501, i);
			labels[i] = XSTitle.label(x, y, w, h, 9502);
			drawSlot(i);
		}
	}

	private static String path(int slot) {
		return DRemberValue.PathBase + "save" + slot;
	}

	private void drawSlot(int i) {
		XSprite s = labels[i];
		OWRFile info = new OWRFile(path(i) + ".inf");
		// A missing .inf marks the slot as empty, even if its .oge exists.
		if (info.readData == null) {
			XSTitle.write(s, "No." + (i + 1) + "  空", 12);
			return;
		}
		// The fields are read in the order Save writes them: story name, time, then thumbnail
		// bytes.
		String story = info.read_string(), time = info.read_string();
		Bitmap thumb = OBitmap.LoadBitmap(info.readData());
		info.close_read();
		int tw = 0;
		if (thumb != null) {
			// The thumbnail is scaled to the slot height minus 8 with its aspect kept. A 200x150
			// image in a 150 px slot gets tw = 189.
			tw = thumb.getWidth() * (s.height - 8) / thumb.getHeight();
			XSTitle.write(s, "", 0);
			new Canvas(s.getBitmap()).drawBitmap(thumb, null, new Rect(4, 4, 4 + tw, s.height - 4), null);
			thumb.recycle();
		} else {
			XSTitle.write(s, "", 0);
		}
		int size = XGameValue.data.System.FontSize;
		// The two text lines sit just above and just below the vertical middle, right of the
		// thumbnail.
		s.drawText("No." + (i + 1) + " " + story, tw + 12, s.height / 2 - size - 2, XGameValue.data.System.FontUiColor,
				size, XGameValue.data.System.textType, XGameValue.data.System.teShadowColor);
		s.drawText(time, tw + 12, s.height / 2 + 2, XGameValue.data.System.FontUiColor, size,
				XGameValue.data.System.textType, XGameValue.data.System.teShadowColor);
		s.updateBitmap();
	}

	/**
	 * 存到存档位 slot，缩略图为打开画面时的截图（没有时现截）
	 */
	public static void Save(int slot) {
		// This uses the screenshot taken when the screen opened, so the save screen itself does
		// not appear in it.
		Bitmap thumb = XGameValue.saveBitmap != null ? XGameValue.saveBitmap : XGameValue.MakeScene();
		// The game data is written before the .inf file. The display reads .inf, while Load checks
		// for .oge.
		DSaveFile.SaveData("save" + slot);
		ArrayList<Byte> list = new ArrayList<Byte>();
		OWRFile.writeString(XGameValue.logic.StoryName, list);
		OWRFile.writeString(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()), list);
		// Without a thumbnail, an empty byte block is written so the file layout stays the same.
		OWRFile.writeData(thumb == null ? new byte[0] : OBitmap.BitmapToBytes(thumb), list);
		OWRFile.writeFile(path(slot) + ".inf", list);
	}

	/**
	 * 读取存档位 slot（有的话）；delete 为真时读后删除该存档
	 */
	public static void Load(int slot, boolean delete) {
		// A slot without .oge is ignored, and nothing is loaded or deleted.
		if (!new File(path(slot) + ".oge").exists())
			return;
		DSaveFile.LoadData("save" + slot);
		if (delete) {
			// Deleting removes all three files, so the slot shows as empty afterwards.
			for (String ext : new String[] { ".oge", ".omp", ".inf" })
				OWRFile.deleteDir(new File(path(slot) + ext));
		}
	}

	@Override
	public void update() {
		if (XSTitle.backPressed(buttons)) {
			close();
			return;
		}
		XButton b = XSTitle.clickedButton(slots);
		if (b == null)
			return;
		int slot = (Integer) b.tag;
		if (isSave) {
			Save(slot);
			// Only the saved slot is redrawn, to show its new name, time and thumbnail.
			drawSlot(slot);
		} else if (new File(path(slot) + ".oge").exists()) {
			// dispose also recycles the stored screenshot before the game takes over.
			dispose();
			Load(slot, false);
			XVal.scene = new XSGame();
		}
	}

	private void close() {
		dispose();
		XSTitle.returnTo(fromTitle);
	}

	@Override
	public void dispose() {
		XSTitle.disposeAll(new XSprite[] { backImage, header }, buttons);
		XSTitle.disposeAll(labels, slots);
		// Clearing the screenshot makes the next opening from the game capture a fresh one.
		if (XGameValue.saveBitmap != null) {
			XGameValue.saveBitmap.recycle();
			XGameValue.saveBitmap = null;
		}
	}
}
