package game.scene;

import meltera.rt.XButton;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.data.DGameMenu;
import game.data.DGameSystem;

import main.rbrs.OAudio;
import main.rbrs.XGameValue;

/**
 * 设置画面：点一行即改变它的值——文字速度（瞬间、快、中、慢循环）、四种音量（每次加20，过100回到0，
 * 并试听）、自动播放、快进。构造参数为是否从标题打开。
 */
public class XSSystem extends SBase {
	/**
	 * Row order fixes the switch cases in drawRow and change: index 0 is speed, 1 to 4 are
	 * volumes, 5 is auto play, and any later index is fast forward.
	 */
	private static final String[] ROWS = { "文字速度", "音乐音量", "背景音音量", "音效音量", "语音音量", "自动播放", "快进" };
	private static final String[] SPEEDS = { "瞬间", "快", "中", "慢" };
	private boolean fromTitle;
	private XSprite backImage;
	private XButton[] buttons;
	private XButton[] rows;
	private XSprite[] labels;

	public XSSystem(boolean fromTitle) {
		super(fromTitle);
	}

	@Override
	public void Build(Object fromTitle) {
		// The argument handed to the SBase constructor comes back here as a Boolean, so it must
		// not be null.
		this.fromTitle = (Boolean) fromTitle;
	}

	@Override
	public void Init() {
		DGameMenu data = XGameValue.data.System.SystemUI;
		backImage = XSTitle.openScreen(fromTitle, data);
		buttons = XSTitle.makeButtons(data.buttons, new String[] { "Back" }, 9501);
		// The rows share the height left after an 80 px reserve, with a 6 px gap between rows. For
		// example, a 1280x720 game gives w = 853 and h = (720 - 80) / 7 - 6 = 85.
		int w = XVal.GWidth * 2 / 3, h = (XVal.GHeight - 80) / ROWS.length - 6;
		rows = new XButton[ROWS.length];
		labels = new XSprite[ROWS.length];
		for (int i = 0; i < ROWS.length; i++) {
			// The rows are centred horizontally and each step is h + 6, so with h = 85 the rows
			// start at y = 16, 107, 198 and so on.
			int x = (XVal.GWidth - w) / 2, y = 16 + i * (h + 6);
			rows[i] = XSTitle.panelButton(x, y, w, h, 9501, i);
			labels[i] = XSTitle.label(x, y, w, h, 9502);
			drawRow(i);
		}
	}

	private void drawRow(int i) {
		DGameSystem sys = XGameValue.system;
		String value;
		switch (i) {
		case 0:
			// ReadSpeed must stay within 0 to 3, or this index throws.
			value = SPEEDS[XGameValue.ReadSpeed];
			break;
		case 1:
			value = sys.BgmV + "";
			break;
		case 2:
			value = sys.BgsV + "";
			break;
		case 3:
			value = sys.SeV + "";
			break;
		case 4:
			value = sys.VoiceV + "";
			break;
		case 5:
			value = sys.autoRun ? "开" : "关";
			break;
		default:
			value = sys.quickRun ? "开" : "关";
			break;
		}
		XSTitle.write(labels[i], ROWS[i] + "：" + value, 16);
	}

	private static int next(int volume) {
		// Volume steps by 20 and is capped at 100, and only a full 100 wraps to 0. For example, 80
		// goes to 100, 90 goes to 100, and 100 goes to 0.
		return volume >= 100 ? 0 : Math.min(100, volume + 20);
	}

	private void change(int i) {
		DGameSystem sys = XGameValue.system;
		switch (i) {
		case 0:
			// This cycles 0, 1, 2, 3 and back to 0.
			XGameValue.ReadSpeed = (XGameValue.ReadSpeed + 1) % SPEEDS.length;
			break;
		case 1:
			sys.BgmV = next(sys.BgmV);
			OAudio.SetBgmVolumeGame(sys.BgmV);
			break;
		case 2:
			sys.BgsV = next(sys.BgsV);
			OAudio.SetBGSVolumeGame(sys.BgsV);
			break;
		case 3:
			sys.SeV = next(sys.SeV);
			// The click sound is played so the player hears the new effect volume.
			XGameValue.data.System.SEClick.Play();
			break;
		case 4:
			sys.VoiceV = next(sys.VoiceV);
			OAudio.PlayVoice("Audio/" + XGameValue.data.System.SEClick.name, 100);
			break;
		case 5:
			sys.autoRun = !sys.autoRun;
			break;
		default:
			sys.quickRun = !sys.quickRun;
			break;
		}
		drawRow(i);
	}

	@Override
	public void update() {
		if (XSTitle.backPressed(buttons)) {
			close();
			return;
		}
		XButton b = XSTitle.clickedButton(rows);
		// The tag is the Integer row index that panelButton was given in Init.
		if (b != null)
			change((Integer) b.tag);
	}

	private void close() {
		// Sprites are released before the next scene is created, so the two screens never overlap.
		dispose();
		XSTitle.returnTo(fromTitle);
	}

	@Override
	public void dispose() {
		XSTitle.disposeAll(new XSprite[] { backImage }, buttons);
		XSTitle.disposeAll(labels, rows);
	}
}
