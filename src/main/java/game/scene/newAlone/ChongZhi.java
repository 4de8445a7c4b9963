package game.scene.newAlone;

import android.app.Activity;
import android.content.DialogInterface;

import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.scene.XSGame;

import main.box.data.DRemberValue;
import main.rbrs.XGameValue;

/**
 * 充值：显示鲜花数并打开购买对话框（与 call_pay 注释相同）；对话框关闭或按返回键后回到游戏。
 */
public class ChongZhi extends SBase {
	private XSprite back, text;
	private int shownFlowers;
	private volatile boolean closed;

	@Override
	public void Init() {
		back = new XSprite(XVal.GWidth, XVal.GHeight, new XColor(0, 0, 0, 160));
		back.setZ(9500);
		text = new XSprite(XVal.GWidth, 60, new XColor(0, 0, 0, 0));
		text.y = 20;
		text.setZ(9501);
		drawFlowers();
		((Activity) XVal.context).runOnUiThread(new Runnable() {
			public void run() {
				GChongZhiDialog dialog = new GChongZhiDialog.Builder(XVal.context).create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						// This is written on the UI thread and read in update, which is why closed
						// is volatile.
						closed = true;
					}
				});
				dialog.show();
			}
		});
	}

	private void drawFlowers() {
		shownFlowers = DRemberValue.Flowers;
		text.clearBitmap();
		// When the bitmap font is in use, the label is drawn in its traditional-character form.
		text.drawText((XGameValue.IsUserBitmapFont ? "鮮花：" : "鲜花：") + shownFlowers, 20, 10,
				XGameValue.data.System.FontUiColor, XGameValue.data.System.FontSize, XGameValue.data.System.textType,
				XGameValue.data.System.teShadowColor);
		text.updateBitmap();
	}

	@Override
	public void update() {
		// The text is redrawn only when the count changes, such as after a purchase, and not every
		// frame.
		if (shownFlowers != DRemberValue.Flowers)
			drawFlowers();
		if (closed || XInput.BackButton) {
			// The back key is consumed so that the game scene does not handle it again.
			XInput.BackButton = false;
			dispose();
			XVal.scene = new XSGame();
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		text.dispose();
	}
}
