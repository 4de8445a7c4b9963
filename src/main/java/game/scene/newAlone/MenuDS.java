/*
 * Drop-down menu drawn to the left of the main-screen menu button. Init reads six DRemberValue
 * flags and stacks one row per enabled entry downward from an arrow sprite; each row has a
 * transparent hit button, an icon button and a dark background sprite into which the label is
 * drawn, with thin separators between rows. Each frame update polls the rows, redraws every label
 * in a normal or highlight colour, and dispatches clicks by tag in onButtonClick. A touch that no
 * button consumes, a menu-button click or the back key closes the menu by disposing it and setting
 * XVal.scene to a new XSGame.
 */
package game.scene.newAlone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.scene.XSGame;

import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;
import main.rbrs.XGameValue;

/**
 * 主界面DropDown菜单
 */
public class MenuDS extends SBase {
	/**
	 * Labels of the enabled slots in compact order, indexed the same way as buttons, states and
	 * but_back.
	 */
	private List<String> but_text;
	private XButton[] buttons;
	private XButton menuButton;// 主界面下拉
	/**
	 * Icon buttons at z 10005, above the row backgrounds at z 10001.
	 */
	private XButton[] states;
	private XSprite bac;
	private XSprite up1, up2, rightSprite;
	private XSprite[] but_jiange, but_back;// 按鈕之間的間隔與按鈕背景
	private String[] tb_back, tb_front;// 按鈕對應的圖片
	private XSprite tanhaoSprite, tanhao2sSprite;
	private XColor xColor, selectedColor;
	/**
	 * height is the row height, s the row width (256), textL the character count of the first
	 * label; textX and textY locate the label inside a row background.
	 */
	private int textY, textX, textHeight, height, s, textL;

	private boolean[] but_selected;

	@Override
	public void Init() {
		isDispose = false;
		// Slots in fixed order: update, recharge, share, more, make, exit. tags, tb_back and
		// tb_front are indexed by slot, and the button arrays by compact position.
		boolean Visibles[] = new boolean[6];
		int rowCount = 0;
		// texttemp must hold an entry at the index of every enabled slot, up to index 5.
		String[] texttemp = DRemberValue.org_menu_te;
		but_text = new ArrayList<>();
		if (DRemberValue.updateMenu == 1) {
			Visibles[0] = true;
			rowCount++;
			but_text.add(texttemp[0]);
		}
		if (DRemberValue.rechMenu == 1) {
			Visibles[1] = true;
			rowCount++;
			but_text.add(texttemp[1]);
		}
		if (DRemberValue.shareMenu == 1) {
			Visibles[2] = true;
			rowCount++;
			but_text.add(texttemp[2]);
		}
		if (DRemberValue.moreMenu == 1) {
			Visibles[3] = true;
			rowCount++;
			but_text.add(texttemp[3]);
		}
		if (DRemberValue.makeMenu == 1) {
			Visibles[4] = true;
			but_text.add(texttemp[4]);
			rowCount++;
		}
		if (DRemberValue.retMenu == 1) {
			Visibles[5] = true;
			but_text.add(texttemp[5]);
			rowCount++;
		}
		// At least one menu flag must be 1. Otherwise get(0) throws, and rowCount - 1 would give a
		// negative array size. Only the first label's length is used to centre every row.
		textL = but_text.get(0).length();
		String[] tags = { "update", "recharge", "share", "more", "make", "exit" };
		tb_back = new String[] { "system/newalone/1.png",
				"system/newalone/flower_1.png", "system/newalone/2.png",
				"system/newalone/3.png", "system/newalone/4.png",
				"system/newalone/5.png", };
		tb_front = new String[] { "system/newalone/01.png",
				"system/newalone/flower_2.png", "system/newalone/02.png",
				"system/newalone/03.png", "system/newalone/04.png",
				"system/newalone/05.png", };
		buttons = new XButton[rowCount];
		but_back = new XSprite[rowCount];
		states = new XButton[rowCount];
		but_jiange = new XSprite[rowCount - 1];
		but_selected = new boolean[5];
		xColor = new XColor(213, 213, 213);
		selectedColor = new XColor(255, 172, 40);
		int textsize = 31;
		// 31 * 1.2 = 37.2, truncated to 37 pixels.
		textHeight = (int) (textsize * 1.2);
		// Screen height divided by the row count, capped at 78: with GHeight 480 and 4 rows, 120
		// becomes 78; with GHeight 360 and 6 rows, 60 is used.
		height = XVal.GHeight / but_text.size() > 78 ? 78 : XVal.GHeight
				/ but_text.size();
		s = 256;
		menuButton = new XButton(
				XBitmap.ABitmap("system/alone/tb1130_r11_c23.png"),
				XBitmap.ABitmap("system/alone/tb1130_r16_c23.png"), "", null,
				false, false, XGameValue.data.System.textType,
				XGameValue.data.System.teShadowColor);
		menuButton.setZ(10002);
		menuButton.setX(XGameValue.canvas.xMenuOrg.getX());
		menuButton.setY(XGameValue.canvas.xMenuOrg.getY());
		menuButton.setFade(1, 60);
		menuButton.setScale(1, 1, 60);
		menuButton.setVisible(true);
		rightSprite = new XSprite(
				XBitmap.ABitmap("system/newalone/right.png"));
		// The arrow sits 5 pixels left of the menu button and is centred vertically on it.
		rightSprite.x = menuButton.getX() - rightSprite.width - 5;
		rightSprite.y = (menuButton.height() - rightSprite.height) / 2
				+ menuButton.getY();
		rightSprite.setZ(10002);
		rightSprite.fadeTo(1, 60);
		rightSprite.visible = true;
		// Top of the first row: with rightSprite.y 100, arrow height 40 and row height 78, the
		// arrow midline is 120 and yy is 41, so the first row spans 41 to 118.
		int yy=rightSprite.y + rightSprite.height/2-1-height;
		int tempindex=0;
		// i walks all six slots, while tempindex counts only enabled ones and indexes the compact
		// arrays.
		for (int i = 0; i < Visibles.length; i++) {
			if(Visibles[i]){
				// A separator for the previous row is made only when another row follows it, which
				// gives exactly rowCount - 1 separators.
				if(tempindex>0){
				but_jiange[tempindex-1] = new XSprite(buttons[tempindex-1].width(),3, new XColor(160,160,160,205));
				but_jiange[tempindex-1].x = buttons[tempindex-1].getX();
				// The separator is 3 pixels tall and sits right under the previous row, filling
				// the 3-pixel gap left by setY.
				but_jiange[tempindex-1].y = buttons[tempindex-1].getY() + buttons[tempindex-1].height();
				but_jiange[tempindex-1].setZ(buttons[tempindex-1].back.z);
				but_jiange[tempindex-1].opacity = 1;
				but_jiange[tempindex-1].fadeTo(1,0);
				but_jiange[tempindex-1].visible = true;
				}
				buttons[tempindex] = new XButton(XBitmap.CBitmap(s, height),
						XBitmap.CBitmap(s, height), "", null, false, false,XGameValue.data.System.textType ,XGameValue.data.System.teShadowColor);
				buttons[tempindex].setZ(10002);
				buttons[tempindex].tag = tags[i];
				buttons[tempindex].setOpacity(0);
				buttons[tempindex].setX(rightSprite.x-buttons[tempindex].width());
				// Row y is yy + tempindex * (row height + 3); with height 78 the third row
				// (tempindex 2) starts at yy + 162.
				buttons[tempindex].setY(buttons[0].height()*tempindex+yy+tempindex*3);
				buttons[tempindex].setFade(1, 0);
				buttons[tempindex].isMoved = false;
				buttons[tempindex].setVisible(Visibles[i]);
				textY = (buttons[tempindex].height() - textHeight) / 2;
				states[tempindex] = new XButton( XBitmap.ABitmap(tb_back[i]), XBitmap.ABitmap(tb_front[i]),"", null, true, false,XGameValue.data.System.textType,XGameValue.data.System.teShadowColor);
				states[tempindex].setZ(10005);
				states[tempindex].tag = tags[i];
				states[tempindex].isMoved = false;
				// Every icon gets the same x, computed from the first icon's width and the first
				// label's length: centring icon, 28-pixel gap and label, e.g. (256 - 40 - 28 -
				// 2*31) / 2 = 63 for a 40-pixel icon and a two-character label.
				states[tempindex].setX(buttons[0].getX()+ (buttons[0].width()- states[0].width() - 28 - textL* textsize) / 2);
				states[tempindex].setY(buttons[tempindex].getY()+ (buttons[tempindex].height()- states[tempindex].height()) / 2);
				states[tempindex].setFade(1, 0);
				states[tempindex].setVisible(Visibles[i]);
				but_back[tempindex] = new XSprite(buttons[0].width(),buttons[tempindex].height(), new XColor(0,0,0,205));
				but_back[tempindex].x = buttons[tempindex].getX();
				but_back[tempindex].y = buttons[tempindex].getY();
				but_back[tempindex].setZ(10001);
				but_back[tempindex].opacity = 1;
				but_back[tempindex].fadeTo(1, 0);
				but_back[tempindex].visible = Visibles[i];
				
					tempindex++;
				}
		}
		// The label starts 28 pixels right of the icon and is measured from the row's left edge,
		// because it is drawn into the row background bitmap, which sits at the button's x.
		textX = states[0].width() + 28 + states[0].getX() - buttons[0].getX();
		// Visibles[1] ensures a row tagged "recharge" exists; the mark is centred on that icon's
		// top-right corner, so half of it overhangs.
		if(Visibles[1] && DRemberValue.showTan){
			// 感叹号标记放在充值按钮的右上角
			int x=-1;
			tanhaoSprite = new XSprite(XBitmap.ABitmap("system/newalone/tan.png"));
			for(int i=0;i<buttons.length;i++){
				if(buttons[i].tag.equals("recharge")){
					x=i;
					break;
				}
			}
			if(x!=-1){
				tanhaoSprite.x = states[x].getX()+ states[x].width() -tanhaoSprite.width/2;
				tanhaoSprite.y = states[x].getY()-tanhaoSprite.height/2;
				tanhaoSprite.setZ(10010);
			}
		}
	}
	/**
	 * Returns a new bitmap of the given size, filled with the colour only when one is given.
	 */
	private Bitmap colorToBitmap(int width, int height, XColor color) {
		Bitmap bitmap = null;
		bitmap = XBitmap.CBitmap(width, height);
		if (color != null) {
			Canvas c = new Canvas(bitmap);
			Paint p = new Paint();
			p.setColor(color.CColor());
			c.drawRect(new Rect(0, 0, width, height), p);
		}
		return bitmap;
	}
	 /**
	  * Set by dispose and checked by update and temp, so the menu draws nothing once it has been
	  * torn down.
	  */
	 private boolean isDispose;
	@Override
	public void dispose() {
		isDispose=true;
		// The arrays themselves are not null-checked, so dispose relies on Init having allocated
		// them.
		for (XSprite x : but_back) {
			if (x != null)
				x.dispose();
		}
		for (XButton x : buttons) {
			if (x != null)
				x.dispose();
		}
		for (XButton x : states) {
			if (x != null)
				x.dispose();
		}
		if (bac != null) {
			bac.dispose();
			bac = null;
		}
		if (menuButton != null) {
			menuButton.dispose();
			menuButton = null;
		}
		if (but_jiange != null){
			for (XSprite x :but_jiange) {
				if (x != null)
					x.dispose();
			}
		}
		if (up1 != null) {
			up1.dispose();
			up1 = null;
		}
		if (up2 != null) {
			up2.dispose();
			up2 = null;
		}
		if (rightSprite != null) {
			rightSprite.dispose();
			rightSprite = null;
		}
		if (tanhaoSprite != null) {
			tanhaoSprite.dispose();
			tanhaoSprite=null;
		}
		if (tanhao2sSprite != null) {
			tanhao2sSprite.dispose();
			tanhao2sSprite=null;
		}
	}

	@Override
	public void update() {
		if(isDispose){
			return;
		}
		// Button handling takes priority; only a frame where no button reacted lets a plain touch
		// close the menu.
		if (updateButton()) {
			return;
		}
		if (XInput.OnTouchClick()) {
			cmdClose();
			return;
		}
	}

	int a =0 ;
	/**
	 * 点击按钮调用事件
	 */
	private boolean updateButton() {
		// True when any row was clicked or its update returned true, or when the menu button or
		// back key closed the menu.
		boolean isupdate = false;
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null) {
				if (buttons[i].isClick()) {
					// If the click disposed the menu, the following temp call returns at once
					// because isDispose is already set.
					onButtonClick(buttons[i], i);
					isupdate = true;
				}
				// The update result is passed on as the row state: true draws the label in
				// selectedColor, false in xColor.
				boolean update = buttons[i].update();
				setButSelected(i, update);
				if (update) {
					isupdate = true;
				}
			}
		}
		if (menuButton != null) {
			menuButton.update();
			// The back-key flag is cleared here so one press is consumed only once.
			if (menuButton.isClick() || XInput.BackButton) {
				XInput.BackButton = false;
				cmdClose();
				isupdate = true;
			}
		}
		return isupdate;
	}
	/**
	 * 设置按钮选中状态及效果
	 * 
	 * @param index索引
	 */
	private void setButSelected(int index, boolean c) {
		temp(c, index);
	}

	/**
	 * Recreates the row background bitmap and draws the label at textX, textY. It also sets the
	 * icon's isMoved to mirror the row state before updating all icons.
	 */
	private void temp(boolean b, int index) {
		if(isDispose){
			return;
		}
		// Both branches rebuild the same 205-alpha black bitmap; they differ only in label colour
		// and the isMoved value given to the row's icon.
		if (b) {
			but_back[index].clearBitmap();
			but_back[index]
					.setBitmap(this.colorToBitmap(buttons[0].width(),buttons[0].height(), new XColor(0, 0,0, 205)));
			but_back[index].drawText( but_text.get(index), textX,textY, selectedColor, 31, 0,  null);
			but_back[index].updateBitmap();
			this.states[index].isMoved = true;
		} else {
			but_back[index].clearBitmap();
			but_back[index]
					.setBitmap(this.colorToBitmap(buttons[0].width(),buttons[0].height(), new XColor(0, 0,0,205)));
			but_back[index].drawText( but_text.get(index), textX,textY, xColor, 31, 0,  null);
			but_back[index].updateBitmap();
			this.states[index].isMoved = false;
		}
		// Every icon is updated on each row's call, so with n rows the icons update n times per
		// frame.
		if (states != null) {
			for (XButton bs : states) {
				if (bs != null) {
					bs.update();
				}
			}
		}
	}
	/**
	 * Disposes before replacing the scene, so the isDispose guards stop any further drawing by
	 * this menu.
	 */
	private void cmdClose() {
		dispose();
		XVal.scene = new XSGame();
	}
	/**
	 * 按钮点击事件
	 * 
	 * @param b
	 *            XButton对象
	 * @param index索引
	 */
	private void onButtonClick(XButton b, int index) {
		// Tags come from the tags array, so they must match those strings. The "more" and "share" clicks
		// leave the menu open.
		if (b.tag.equals("exit")) {
			// 返回游戏
			cmdClose();
		} else if (b.tag.equals("update")) {
			// 更新
			cmdClose();
		} else if (b.tag.equals("recharge")) {
			// 充值
			this.dispose();
			// Recharge disposes this menu and switches to the ChongZhi scene.
			XVal.scene = new ChongZhi();
		}else if (b.tag.equals("more")) {
			// 更多精彩
		}else if (b.tag.equals("make")) {
			// 制作工具
			this.dispose();
			// Same outcome as cmdClose: this menu is disposed and XSGame becomes the scene.
			XVal.scene = new XSGame();
		} else if (b.tag.equals("share")) {
			// 分享
		}
	}
}
