package game.scene;

import android.graphics.Bitmap;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.canvas.CMessage;
import game.data.DButton;
import game.data.DButtonIndex;
import game.data.DGameMenu;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

/**
 * 标题画面：背景与六个按钮（开始、读档、CG鉴赏、音乐鉴赏、设置、退出）。
 * 构造参数为真时淡入。
 */
public class XSTitle extends SBase {
	private XSprite backImage;
	private XButton[] buttons;
	private boolean fadeIn;

	public XSTitle(boolean fadeIn) {
		super(fadeIn);
	}

	@Override
	public void Build(Object fadeIn) {
		this.fadeIn = (Boolean) fadeIn;
	}

	@Override
	public void Init() {
		DGameMenu data = XGameValue.data.System.Title;
		backImage = new XSprite(OBitmap.LoadBitmap("Graphics/UI/" + data.backImage));
		// The title layer sits at z 9000/9001, below the sub-screens at 9500 and up.
		backImage.setZ(9000);
		buttons = makeButtons(data.buttons, new String[] { "Start", "Load", "CG", "BGM", "System", "Exit" }, 9001);
		if (fadeIn) {
			backImage.opacity = 0;
			backImage.fadeTo(1, 10);
			for (XButton b : buttons) {
				if (b != null) {
					b.setOpacity(0);
					b.setFade(1, 10);
				}
			}
		}
	}

	/**
	 * 按 layout 建立系统按钮（Graphics/Button/ 下），tag 依次取自 tags；缺图的按钮为 null
	 */
	static XButton[] makeButtons(DButtonIndex[] layout, String[] tags, int z) {
		// Extra layout entries or extra tags are ignored. A slot stays null when either image is
		// missing, so callers must skip nulls.
		XButton[] buttons = new XButton[Math.min(layout.length, tags.length)];
		for (int i = 0; i < buttons.length; i++) {
			DButton db = XGameValue.data.System.Buttons[layout[i].index];
			if (db.image01.IsNil() || db.image02.IsNil())
				continue;
			buttons[i] = new XButton(OBitmap.LoadBitmap("Graphics/Button/" + db.image01.name),
					OBitmap.LoadBitmap("Graphics/Button/" + db.image02.name), "", null, false, false,
					XGameValue.data.System.textType, XGameValue.data.System.teShadowColor);
			buttons[i].setX(layout[i].x);
			buttons[i].setY(layout[i].y);
			buttons[i].setZ(z);
			buttons[i].setVisible(true);
			// Callers tell buttons apart by this tag, not by their position.
			buttons[i].tag = tags[i];
		}
		return buttons;
	}

	/**
	 * 更新按钮，返回本帧确定点击的按钮；两次点击模式下第一次点击只选中
	 */
	static XButton clickedButton(XButton[] buttons) {
		for (XButton b : buttons) {
			if (b == null)
				continue;
			// The loop stops at the first clicked button, so buttons after it are not updated in
			// that frame.
			b.update();
			if (!b.isClick())
				continue;
			// In two-click mode the first click marks only this button as selected and clears
			// every other one. A second click on the same button confirms it.
			if (XGameValue.IsButtonTwice && !b.isMoved) {
				for (XButton other : buttons) {
					if (other != null)
						other.isMoved = other == b;
				}
				return null;
			}
			// The click sound plays only on a confirmed click, never on a select-only click.
			XGameValue.data.System.SEClick.Play();
			return b;
		}
		return null;
	}

	/**
	 * 生成的面板按钮：常态深蓝，选中橙色
	 */
	static XButton panelButton(int x, int y, int w, int h, int z, Object tag) {
		Bitmap normal = XBitmap.CBitmap(w, h), selected = XBitmap.CBitmap(w, h);
		// Both states are 230/255 alpha. Normal is dark blue and selected is orange.
		normal.eraseColor(new XColor(43, 76, 126, 230).CColor());
		selected.eraseColor(new XColor(255, 172, 40, 230).CColor());
		XButton b = new XButton(normal, selected, "", null, false, false, XGameValue.data.System.textType,
				XGameValue.data.System.teShadowColor);
		b.setX(x);
		b.setY(y);
		b.setZ(z);
		// The tag is kept as an Object, so callers cast it back to the type they passed in.
		b.tag = tag;
		return b;
	}

	/**
	 * 放在 (x, y) 的透明文字层
	 */
	static XSprite label(int x, int y, int w, int h, int z) {
		XSprite s = new XSprite(XBitmap.CBitmap(w, h));
		s.x = x;
		s.y = y;
		s.setZ(z);
		return s;
	}

	/**
	 * 清空文字层，在 x 处竖直居中写一行字
	 */
	static void write(XSprite s, String text, int x) {
		s.clearBitmap();
		int size = XGameValue.data.System.FontSize;
		// For vertical centring, a 40 px layer with font size 20 puts the text top at y = 10.
		s.drawText(text, x, (s.height - size) / 2, XGameValue.data.System.FontUiColor, size,
				XGameValue.data.System.textType, XGameValue.data.System.teShadowColor);
		// The text does not show until the bitmap is pushed.
		s.updateBitmap();
	}

	/**
	 * 子画面的开头：不是从标题打开时隐去对话框；返回背景（Graphics/UI/ 下）
	 */
	static XSprite openScreen(boolean fromTitle, DGameMenu data) {
		// When the screen is opened from the game, the dialog boxes fade out here, and returnTo
		// fades them back in.
		if (!fromTitle) {
			for (CMessage m : XGameValue.canvas.message)
				m.MsgboxFadeOut();
		}
		XSprite back = new XSprite(OBitmap.LoadBitmap("Graphics/UI/" + data.backImage));
		// At z 9500 the background covers the title layer and sits below the panel rows at 9501
		// and 9502.
		back.setZ(9500);
		return back;
	}

	/**
	 * 本帧按了返回键或返回按钮
	 */
	static boolean backPressed(XButton[] buttons) {
		if (XInput.BackButton) {
			// The back key is consumed so that the next scene does not react to it as well.
			XInput.BackButton = false;
			return true;
		}
		return clickedButton(buttons) != null;
	}

	/**
	 * 释放精灵与按钮（可以为 null）
	 */
	static void disposeAll(XSprite[] sprites, XButton[] buttons) {
		for (XSprite s : sprites) {
			if (s != null)
				s.dispose();
		}
		for (XButton b : buttons) {
			if (b != null)
				b.dispose();
		}
	}

	/**
	 * 子画面关闭后：回到标题，或显示对话框并回到打开它的自定义界面或游戏
	 */
	static void returnTo(boolean fromTitle) {
		if (fromTitle) {
			XVal.scene = new XSTitle(false);
			return;
		}
		for (CMessage m : XGameValue.canvas.message)
			m.MsgboxFadeIn();
		// If CUIFromIndex is -1 there is no custom screen, and control goes back to the game
		// scene.
		XVal.scene = XGameValue.CUIFromIndex != -1 ? new XSCUI(XGameValue.CUIFromIndex) : new XSGame();
	}

	@Override
	public void update() {
		if (XInput.BackButton) {
			XInput.BackButton = false;
			OrgPlayerActivity.ExitGameHandle();
			return;
		}
		XButton b = clickedButton(buttons);
		if (b == null)
			return;
		// Exit does not dispose the title, because the game is leaving.
		if (b.tag.equals("Exit")) {
			OrgPlayerActivity.ExitGameHandle();
			return;
		}
		// The title's sprites are released before any next scene is created.
		dispose();
		if (b.tag.equals("Start")) {
			for (CMessage m : XGameValue.canvas.message)
				m.MsgboxFadeOut();
			XGameValue.logic.JumpStory(XGameValue.data.System.StartStoryId);
			XVal.scene = new XSGame();
		} else if (b.tag.equals("Load")) {
			XVal.scene = new XSFile(true, false);
		} else if (b.tag.equals("CG")) {
			XVal.scene = new XSCG(true);
		} else if (b.tag.equals("BGM")) {
			XVal.scene = new XSBGM(true);
		} else {
			XVal.scene = new XSSystem(true);
		}
	}

	@Override
	public void dispose() {
		backImage.dispose();
		for (XButton b : buttons) {
			if (b != null)
				b.dispose();
		}
	}
}
