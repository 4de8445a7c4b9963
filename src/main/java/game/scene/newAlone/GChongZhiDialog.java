/*
 * Shows a flower-purchase dialog and drives a payment through GaPlay. Builder.create inflates the
 * layout, labels three buy buttons in traditional or simplified Chinese depending on
 * XGameValue.IsUserBitmapFont, and hides the cancel button. A buy click records a product string
 * and goodsId, shows a spinner, locks the dialog and asks GaPlay to start the payment with
 * finishListener. buySuccess and buyFail post to the UI thread through XVal.context, remove the
 * spinner, unlock the dialog and toast; success also closes the dialog and rebuilds an XSCUI
 * scene. isSend is shared state, reset from GaPlay's failOrderString on every click.
 */
package game.scene.newAlone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.orange.org_player_new_alone151809gg.R;
import com.tendcloud.tenddata.TCAgent;

import meltera.rt.XVal;

import game.scene.XSCUI;

import main.alipay.GaPlay;
import main.box.data.DRemberValue;
import main.disanfang.MToast;
import main.rbrs.XGameValue;

/**
 * 购买界面
 */
public class GChongZhiDialog extends Dialog {

	public GChongZhiDialog(Context context) {
		super(context);
	}

	public GChongZhiDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder implements View.OnClickListener {
		private Context context;
		private TextView tvTitle;
		private Button butChongzhi1, butChongzhi2, butChongzhi3, butCancel;
		ProgressDialog progressDialog;
		GChongZhiDialog dialog;

		/**
		 * isSend starts false; create must run before any click, because onClick and both result
		 * callbacks use the dialog field it sets.
		 */
		public Builder(Context context) {
			this.context = context;
			isSend = false;
		}

		/**
		 * Each call builds a new dialog and overwrites the dialog field, so the dialog that is
		 * shown must be the most recently created one. requestWindowFeature has to come before
		 * addContentView, since Android rejects feature requests once content exists.
		 */
		public GChongZhiDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new GChongZhiDialog(context,
					android.R.style.Theme_Holo_Dialog_NoActionBar);
			// 去掉头标题
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Inflated without a parent; the width and height come from the LayoutParams passed to
			// addContentView instead.
			View layout = inflater.inflate(R.layout.dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tvTitle = layout.findViewById(com.facebook.R.id.title);
			butChongzhi1 = layout.findViewById(R.id.chongzhi1);
			butChongzhi2 = layout.findViewById(R.id.chongzhi2);
			butChongzhi3 = layout.findViewById(R.id.chongzhi3);

			// The same flag that picks the toast and spinner wording picks traditional text here;
			// the title shows DRemberValue.Flowers as read at creation and is not refreshed while
			// the dialog is open.
			if (XGameValue.IsUserBitmapFont) {
				tvTitle.setText("您已經充值的鮮花總數 " + DRemberValue.Flowers + " 朵");
				butChongzhi1.setText("購買30朵鮮花");
				butChongzhi2.setText("購買15朵鮮花");
				butChongzhi3.setText("購買10朵鮮花");
			} else {
				tvTitle.setText("您已经充值的鲜花总数 " + DRemberValue.Flowers + " 朵");
				butChongzhi1.setText("购买30朵鲜花");
				butChongzhi2.setText("购买15朵鲜花");
				butChongzhi3.setText("购买10朵鲜花");
			}
			butCancel = layout.findViewById(R.id.canle);
			butChongzhi1.setOnClickListener(this);
			butChongzhi2.setOnClickListener(this);
			butChongzhi3.setOnClickListener(this);
			// An invisible view takes no clicks, so this dismiss listener does not fire while the
			// button stays hidden.
			butCancel.setVisibility(View.INVISIBLE);
			butCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;
		}

		/**
		 * Result codes from GaPlay. A failed send reports failure only while isSend is true,
		 * meaning an earlier order had failed. A successful send restarts the same purchase only
		 * in that case. A created order goes on through the SDK path using the product string of
		 * the current purchase.
		 */
		GaPlay.OnFinishListener finishListener = new GaPlay.OnFinishListener() {
			@Override
			public void onFinish(int type) {
				switch (type) {
				case GaPlay.finishFailSendServer:
					if (isSend) {
						buyFail();// 购买失败
					}
					break;
				case GaPlay.finishConsumptionFail:// 购买失败
					isSend = false;
					buyFail();
					break;

				case GaPlay.finishConsumptionSuccess:// 购买成功
					isSend = false;
					buySuccess();
					break;
				case GaPlay.finishSuccessSendServer:// 应再次充值
					if (isSend) {
						GaPlay.getInstance().startAlipay(finishListener,
								goodsId + "");
					}
					break;
				case GaPlay.finishSuccessCreateOrder:// 应使用sdk的支付
					GaPlay.getInstance().onAlipayBySDK(nowBuyString, goodsId
							+ "", finishListener);
					break;

				default:
					break;
				}
			}
		};
		/**
		 * Set by onClick to 1, 2 or 3 and sent to GaPlay as a string, e.g. goodsId 2 becomes "2".
		 */
		int goodsId;
		String nowBuyString;
		boolean isSend;

		@Override
		public void onClick(View v) {
			// A pending failed order in GaPlay turns isSend on, which makes finishListener report
			// a server-send failure and restart the purchase on a server-send success.
			if (!TextUtils.isEmpty(GaPlay.getInstance().failOrderString)) {
				isSend = true;
			} else {
				isSend = false;
			}
			switch (v.getId()) {
			// The first button maps to product "google_hougong_1" with goodsId 1, the second to
			// "google_hougong_10" with 2, the third to "google_hougong_30" with 3.
			case R.id.chongzhi1:
				nowBuyString = "google_hougong_1";
				goodsId = 1;
				startBuy();
				// The dialog is locked until buySuccess or buyFail makes it cancelable again.
				// Without that callback it cannot be dismissed.
				dialog.setCancelable(false);
				// The spinner is shown before the payment starts, so a result that arrives quickly
				// still finds a progressDialog to cancel.
				GaPlay.getInstance().startAlipay(finishListener,
						goodsId + "");
				break;
			case R.id.chongzhi2:
				nowBuyString = "google_hougong_10";
				goodsId = 2;
				dialog.setCancelable(false);
				startBuy();
				dialog.setCancelable(false);
				GaPlay.getInstance().startAlipay(finishListener,
						goodsId + "");
				break;
			case R.id.chongzhi3:
				nowBuyString = "google_hougong_30";
				goodsId = 3;
				startBuy();
				dialog.setCancelable(false);
				GaPlay.getInstance().startAlipay(finishListener,
						goodsId + "");
				break;
			default:
				break;
			}
		}

		/**
		 * 开始购买正常购买
		 */
		public void startBuy() {
			initDialog();
		}

		/**
		 * 购买成功后的信息处理
		 */
		public void buySuccess() {
			((Activity) XVal.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// progressDialog is cleared to null after cancelling, so a second result
					// callback finds nothing to cancel.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
						progressDialog = null;
					}
					dialog.setCancelable(true);
					TCAgent.onEvent(XVal.context, DRemberValue.gameName, "购买成功");
					if (XGameValue.IsUserBitmapFont) {
						MToast.showToast(XVal.context, "購買成功");
					} else {
						MToast.showToast(XVal.context, "购买成功");
					}
					// The purchase dialog is closed only on success; buyFail leaves it open so
					// another button can be tried.
					dialog.cancel();
					if (XVal.scene instanceof XSCUI) {
						// The index is read before dispose, then the same scene object is rebuilt
						// with it and re-initialised, in that order.
						int CUIIndex = XGameValue.CUIFromIndex;
						XVal.scene.dispose();
						XVal.scene.Build(CUIIndex);
						XVal.scene.Init();
					}
				}
			});
		}

		/**
		 * Same spinner cleanup and unlock as buySuccess, but the purchase dialog stays on screen.
		 */
		public void buyFail() {
			((Activity) XVal.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
						progressDialog = null;
					}
					TCAgent.onEvent(XVal.context, DRemberValue.gameName, "购买失败");
					dialog.setCancelable(true);
					if (XGameValue.IsUserBitmapFont) {
						MToast.showToast(XVal.context, "購買失敗");
					} else {
						MToast.showToast(XVal.context, "购买失败");
					}
				}
			});
		}

		private void initDialog() {
			// Each call makes a new spinner on XVal.context rather than the builder's context and
			// replaces any earlier reference.
			progressDialog = new ProgressDialog(XVal.context);
			if (XGameValue.IsUserBitmapFont) {
				progressDialog.setTitle("提示");
				progressDialog.setMessage("正在處理中请稍后...");
			} else {
				progressDialog.setTitle("提示");
				progressDialog.setMessage("正在处理中请稍后...");
			}
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			// The spinner cannot be cancelled; only buySuccess or buyFail removes it.
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
	}
}
