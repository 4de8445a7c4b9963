package game.scene;

import meltera.rt.XButton;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.data.DGameMenu;

import main.rbrs.OAudio;
import main.rbrs.XGameValue;

/**
 * 音乐鉴赏：已由事件307解锁的音乐显示名称，点一下播放；未解锁的显示“未解锁”。
 * 离开时恢复剧情的音乐。构造参数为是否从标题打开。
 */
public class XSBGM extends SBase {
	private boolean fromTitle;
	private XSprite backImage;
	private XButton[] buttons;
	private XButton[] rows;
	private XSprite[] labels;

	public XSBGM(boolean fromTitle) {
		super(fromTitle);
	}

	@Override
	public void Build(Object fromTitle) {
		// The argument must be a Boolean, or the cast throws.
		this.fromTitle = (Boolean) fromTitle;
	}

	@Override
	public void Init() {
		DGameMenu data = XGameValue.data.System.BGMUI;
		backImage = XSTitle.openScreen(fromTitle, data);
		buttons = XSTitle.makeButtons(data.buttons, new String[] { "Back" }, 9501);
		String[] bgms = XGameValue.data.System.BGMs;
		// Rows take two thirds of the screen width, 48 px high with an 8 px gap. Row i sits at y =
		// 20 + 56i, so row 3 is at 188.
		int w = XVal.GWidth * 2 / 3, h = 48;
		rows = new XButton[bgms.length];
		labels = new XSprite[bgms.length];
		for (int i = 0; i < bgms.length; i++) {
			int x = (XVal.GWidth - w) / 2, y = 20 + i * (h + 8);
			rows[i] = XSTitle.panelButton(x, y, w, h, 9501, i);
			labels[i] = XSTitle.label(x, y, w, h, 9502);
			// This strips only the last extension. "theme.ogg" shows as "theme", and "a.b.ogg"
			// shows as "a.b".
			String name = bgms[i].replaceAll("\\.[^.]*$", "");
			// Numbering starts at 1, and locked entries hide their names.
			XSTitle.write(labels[i], (i + 1) + ". " + (XGameValue.system.other.bgms.contains(i) ? name : "未解锁"), 16);
		}
	}

	@Override
	public void update() {
		// Back is checked first, so a back press closes the screen before any row click is
		// handled.
		if (XSTitle.backPressed(buttons)) {
			close();
			return;
		}
		XButton b = XSTitle.clickedButton(rows);
		// The tag is the row position. Only unlocked music plays, at volume 100.
		if (b != null && XGameValue.system.other.bgms.contains(b.tag))
			OAudio.StartBGM("Audio/" + XGameValue.data.System.BGMs[(Integer) b.tag], 100);
	}

	private void close() {
		dispose();
		// Leaving restores the story music at its saved volume, or stops the music when none was
		// playing.
		if (XGameValue.system.BgmP.length() > 0)
			OAudio.StartBGM(XGameValue.system.BgmP, XGameValue.system.BgmV);
		else
			OAudio.StopBGM();
		XSTitle.returnTo(fromTitle);
	}

	@Override
	public void dispose() {
		XSTitle.disposeAll(new XSprite[] { backImage }, buttons);
		XSTitle.disposeAll(labels, rows);
	}
}
