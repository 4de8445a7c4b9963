package host;

import static host.StartJobsTest.story;
import static host.StartJobsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.trivialdrivesample.util.IabHelper;
import android.widget.TextView;

import com.orange.org_player_new_alone151809gg.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import game.scene.XSCUI;
import game.scene.newAlone.GChongZhiDialog;
import main.box.data.DRemberValue;
import main.rbrs.XGameValue;
import meltera.rt.XVal;
import standin.PaymentServer;

/** Recharge: the purchase flow against the payment server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RechargeJobTest {
	private PaymentServer server;

	@Before
	public void startServer() throws Exception {
		// Each test gets a new server on port 80, and stopServer closes it, so the next test can
		// open the same port again.
		server = new PaymentServer(80);
	}

	@After
	public void stopServer() {
		server.close();
	}

	/**
	 * Waits up to 3000 ms for the latest dialog to be a showing GChongZhiDialog, because the tap
	 * only opens it once the host has run.
	 */
	static Dialog rechargeDialog(GameHost host) {
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof GChongZhiDialog && ShadowDialog.getLatestDialog().isShowing(), 3000));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void callPayOpensTheDialogAndAnUnpaidPurchaseChangesNothing() throws Exception {
		GameHost host = story();
		XGameValue.data.System.MenuIndex = 1;
		ScreenJobsTest.openMenuAsCustomUi(host);
		host.tap(140, 124);
		Dialog dialog = rechargeDialog(host);
		assertTrue(XVal.scene instanceof XSCUI);
		// The title carries the current flower count, which is 0 before any purchase.
		assertTrue(((TextView) dialog.findViewById(R.id.title)).getText().toString().contains(" 0 "));

		dialog.findViewById(R.id.chongzhi1).performClick();
		assertTrue(host.runUntil(() -> "購買失敗".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(dialog.isShowing());
		assertEquals(0, DRemberValue.Flowers);
		// An unpaid purchase writes no file at XGameValue.fileurl and sends nothing to the server.
		assertFalse(new File(XGameValue.fileurl).exists());
		assertTrue(server.notifications.isEmpty());
	}

	@Test
	public void aPaidPurchaseAddsFlowersThatTheNextStartReadsBack() throws Exception {
		GameHost host = story();
		assertTrue(host.runUntil(() -> XGameValue.canvas.xMenuOrg.back.opacity >= 1, 5000));
		// Same offsets as the org menu test in ScreenJobsTest; y + 39 is the row that opens
		// recharge.
		int x = XGameValue.canvas.xMenuOrg.getX() - 21 - 128, y = XGameValue.canvas.xMenuOrg.getY() - 59;
		host.tap(723, 102);
		host.run(300);
		host.tap(x, y + 39);
		Dialog dialog = rechargeDialog(host);

		// The next purchase is marked as paid; without this call the click fails as in the test
		// above.
		IabHelper.payNextPurchase();
		dialog.findViewById(R.id.chongzhi1).performClick();
		// Buying goods_id 1 adds 30 flowers, starting from 0.
		assertTrue(host.runUntil(() -> DRemberValue.Flowers == 30 && "購買成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(host.runUntil(() -> server.notifications.size() == 1, 3000));
		assertEquals("1", server.notifications.get(0).get("goods_id"));
		assertTrue(new File(XGameValue.fileurl).exists());

		ShadowLog.clear();
		// Relaunching to the title reads the count back from the file written at fileurl.
		title();
		assertEquals(30, DRemberValue.Flowers);
		assertFalse("with flowers no ad is requested", ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.startsWith("load")));
	}
}
