package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import meltera.rt.XButton;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.data.DGameMenu;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

/**
 * CG鉴赏：已由事件308解锁的CG显示缩略图，未解锁的显示“未解锁”；点开全屏显示，再点一下关闭。
 * 构造参数为是否从标题打开。
 */
public class XSCG extends SBase {
	private boolean fromTitle;
	private XSprite backImage, full;
	private XButton[] buttons;
	private XButton[] cells;
	private XSprite[] labels;

	public XSCG(boolean fromTitle) {
		super(fromTitle);
	}

	@Override
	public void Build(Object fromTitle) {
		this.fromTitle = (Boolean) fromTitle;
	}

	@Override
	public void Init() {
		DGameMenu data = XGameValue.data.System.CGUI;
		backImage = XSTitle.openScreen(fromTitle, data);
		buttons = XSTitle.makeButtons(data.buttons, new String[] { "Back" }, 9501);
		String[] cgs = XGameValue.data.System.CGs;
		// Three columns with 20 px margins, and cells keep the screen aspect. An 800x600 screen
		// gives 240x180 cells.
		int w = (XVal.GWidth - 80) / 3, h = w * XVal.GHeight / XVal.GWidth;
		cells = new XButton[cgs.length];
		labels = new XSprite[cgs.length];
		for (int i = 0; i < cgs.length; i++) {
			// Cell i sits in column i % 3 and row i / 3. For example, i = 4 lands at (280, 220)
			// when the cells are 240x180.
			int x = 20 + (i % 3) * (w + 20), y = 20 + (i / 3) * (h + 20);
			cells[i] = XSTitle.panelButton(x, y, w, h, 9501, i);
			labels[i] = XSTitle.label(x, y, w, h, 9502);
			// Locked CGs are not loaded, and a failed load also shows "未解锁".
			Bitmap cg = XGameValue.system.other.cgs.contains(i) ? OBitmap.LoadBitmap("Graphics/" + cgs[i]) : null;
			if (cg == null) {
				XSTitle.write(labels[i], "未解锁", 12);
			} else {
				// The CG is drawn inset by 4 px and recycled straight away, because only the label
				// bitmap keeps it.
				new Canvas(labels[i].getBitmap()).drawBitmap(cg, null, new Rect(4, 4, w - 4, h - 4), null);
				cg.recycle();
			}
		}
	}

	@Override
	public void update() {
		// While a full view is open, any tap or back press only closes it. Nothing else is handled
		// that frame.
		if (full != null) {
			if (XInput.OnTouchClick() || XInput.BackButton) {
				// Clearing the flag stops the same back press from also closing the screen.
				XInput.BackButton = false;
				full.dispose();
				full = null;
			}
			return;
		}
		if (XSTitle.backPressed(buttons)) {
			close();
			return;
		}
		XButton b = XSTitle.clickedButton(cells);
		int i = b == null ? -1 : (Integer) b.tag;
		if (i >= 0 && XGameValue.system.other.cgs.contains(i)) {
			Bitmap cg = OBitmap.LoadBitmap("Graphics/" + XGameValue.data.System.CGs[i]);
			if (cg != null) {
				full = new XSprite(cg);
				// The CG is stretched to fill the screen, and its aspect is not kept.
				full.zoomX = XVal.GWidth / (float) full.width;
				full.zoomY = XVal.GHeight / (float) full.height;
				// It is placed above the cells and labels, which use 9501 and 9502.
				full.setZ(9600);
			}
		}
	}

	private void close() {
		dispose();
		XSTitle.returnTo(fromTitle);
	}

	@Override
	public void dispose() {
		XSTitle.disposeAll(new XSprite[] { backImage, full }, buttons);
		XSTitle.disposeAll(labels, cells);
	}
}
