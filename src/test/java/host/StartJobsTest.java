package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.orange.org_player_new_alone151809gg.R;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import game.canvas.CMessage;
import game.scene.XOStart;
import game.scene.XSBGM;
import game.scene.XSCG;
import game.scene.XSFile;
import game.scene.XSGame;
import game.scene.XSMenu;
import game.scene.XSSystem;
import game.scene.XSTitle;
import game.scene.newAlone.MenuDS;
import main.box.data.DRemberValue;
import main.downAPKExpansion.SampleDownloaderActivity;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;
import meltera.rt.XVal;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartJobsTest {

	/** Launches with the sample game installed and waits for the title. */
	public static GameHost title() throws Exception {
		// The game is installed before launch so the player finds its file.
		GameHost.installGame();
		GameHost host = new GameHost();
		host.launch();
		assertTrue(host.runUntil(() -> XVal.scene instanceof XSTitle, 20000));
		host.run(500);
		return host;
	}

	/** From the title, starts the story and waits for its first text. */
	public static GameHost story() throws Exception {
		GameHost host = startAt(1);
		assertTrue(host.runUntil(() -> box().TalkMsg.visible && !box().IsTalking(), 5000));
		return host;
	}

	/** From the title, starts the sample game's story id and waits for its first text. */
	public static GameHost startAt(int storyId) throws Exception {
		GameHost host = title();
		// Must be set before the start button at (400, 174) is tapped, or the default story
		// starts.
		XGameValue.data.System.StartStoryId = storyId;
		host.tap(400, 174);
		assertTrue(host.runUntil(() -> XVal.scene instanceof XSGame, 5000));
		return host;
	}

	public static CMessage box() {
		return XGameValue.canvas.message[0];
	}

	/** The text of message box 0, "" when it has none. */
	public static String text() {
		String[] args = box().Args;
		// Args[2] holds the message text.
		return args == null ? "" : args[2];
	}

	@Test
	public void launchGoesThroughBillingAndExpansionCheckToThePlayer() throws Exception {
		GameHost.installGame();
		GameHost host = new GameHost();
		host.launch();
		assertTrue(host.top instanceof OrgPlayerActivity);
		assertEquals(0, DRemberValue.Flowers);
		assertEquals(GameHost.expansionFile().getPath(), DRemberValue.gameExtPathString);
	}

	@Test
	public void withoutTheGameFileTheDownloaderChecksAgainAndStartsTheGame() throws Exception {
		// Deleting the expansion file sends the launch to the downloader.
		GameHost.expansionFile().delete();
		GameHost host = new GameHost();
		host.launch();
		assertTrue(host.top instanceof SampleDownloaderActivity);
		host.main.checkExpansion();
		// checkExpansion starts one activity; the second poll being null shows it is not started
		// twice.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull("the downloader opens once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		host.top.findViewById(R.id.check).performClick();
		host.run(100);
		assertTrue(host.top instanceof SampleDownloaderActivity);
		assertTrue(((TextView) host.top.findViewById(R.id.status)).getText().toString().contains("未找到"));

		// Once the file exists, the same check button moves on to the player.
		GameHost.installGame();
		host.top.findViewById(R.id.check).performClick();
		host.run(100);
		assertTrue(host.top instanceof OrgPlayerActivity);
	}

	@Test
	public void loadingScreenLoadsThePackAndHandsOverToTheGameView() throws Exception {
		GameHost.installGame();
		GameHost host = new GameHost();
		host.launch();
		assertTrue(host.runUntil(() -> host.gameView() != null, 20000));
		assertTrue(XGameValue.resMap.containsKey("graphics/ui/title.png"));
		assertEquals("示例游戏", XGameValue.data.ProjectName);
		// 800 by 480 matches the qualifiers in @Config.
		assertEquals(800, XVal.GWidth);
		assertEquals(480, XVal.GHeight);
		assertEquals(24, XGameValue.CurFontSize);
		assertNotNull(XGameValue.font);
		assertTrue(XVal.scene instanceof XOStart || XVal.scene instanceof XSTitle);
	}

	@Test
	public void titleStartsTheStoryAndOpensItsScreens() throws Exception {
		GameHost host = title();
		Class<?>[] screens = { XSFile.class, XSCG.class, XSBGM.class, XSSystem.class };
		// Title buttons are 52 apart below the start button at 174.
		int[] ys = { 226, 278, 330, 382 };
		for (int i = 0; i < screens.length; i++) {
			host.tap(400, ys[i]);
			assertEquals(screens[i], XVal.scene.getClass());
			host.key(KeyEvent.KEYCODE_BACK);
			assertTrue(XVal.scene instanceof XSTitle);
		}
		host.tap(400, 174);
		assertTrue(host.runUntil(() -> box().TalkMsg.visible, 5000));
		assertTrue(XVal.scene instanceof XSGame);
		assertEquals("你好，欢迎来到示例游戏。", box().Args[2]);
		assertTrue(box().NameMsg.visible && box().TalkWin.visible);
	}

	@Test
	public void backAsksToExitAndOkEndsTheGame() throws Exception {
		GameHost host = story();
		host.key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否退出【七个小矮人2中繁体】？", shadowOf(dialog).getTitle().toString());

		// The replacement manager records the System.exit code and throws to stop it, while
		// checkPermission allows everything else. The old manager is restored in finally.
		SecurityManager before = System.getSecurityManager();
		// Starts at -1, so the 0 asserted below can only come from exit(0).
		int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling runs the posted exit work; the SecurityException it throws is swallowed by
			// the catch below.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException expected) {
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, status[0]);
		assertFalse(XGameValue.isGaming);
		assertTrue(host.top.isFinishing());
	}

	@Test
	public void homeSaveLeftByAnAbnormalExitIsResumedOrDiscarded() throws Exception {
		GameHost host = story();
		host.tap(400, 400);
		assertTrue(host.runUntil(() -> "这是第二句话。".equals(text()), 3000));
		// Pausing the activity is what writes homeSave.oge.
		host.topController.pause();
		File homeSave = new File(DRemberValue.PathBase + "homeSave.oge");
		assertTrue(host.runUntil(homeSave::exists, 3000));

		// Resuming deletes the home save, and the pause in that branch writes it again, so the
		// second round also finds one.
		for (boolean resume : new boolean[] { true, false }) {
			GameHost again = new GameHost();
			again.launch();
			assertTrue(again.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("异常退出"));
			again.run(500);
			// While the dialog waits, the scene stays XOStart.
			assertTrue(XVal.scene instanceof XOStart);
			ShadowAlertDialog.getLatestAlertDialog().getButton(resume ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			if (resume) {
				// IMain.SaveLogic keeps a text one event back, so the text before it runs again
				assertTrue(again.runUntil(() -> XVal.scene instanceof XSGame && "你好，欢迎来到示例游戏。".equals(text()), 5000));
				assertFalse(homeSave.exists());
				again.topController.pause();
				assertTrue(again.runUntil(homeSave::exists, 3000));
			} else {
				assertTrue(again.runUntil(() -> XVal.scene instanceof XSTitle, 5000));
				assertFalse(homeSave.exists());
			}
		}
	}

	@Test
	public void noFlowersBringsTheInterstitialAdAndLowMemoryWarnsOnce() throws Exception {
		// The log is cleared first so the "show" entry comes from this launch.
		ShadowLog.clear();
		GameHost host = title();
		assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.startsWith("show")));

		ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
		low.lowMemory = true;
		ActivityManager am = (ActivityManager) host.top.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setMemoryInfo(low);
		// Three hundred low memory checks must still show only one warning.
		for (int i = 0; i < 300; i++)
			OrgPlayerActivity.displayBriefMemory(host.top);
		host.run(100);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(warning).getMessage().toString().contains("内存过低"));
		assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("内存过低")).count());
	}

	@Test
	public void gameScreenTogglesTheTextAndOpensTheOrgAndGameMenus() throws Exception {
		GameHost host = story();
		boolean traditional = XGameValue.IsUserBitmapFont;
		// The bitmap is kept to show the toggle replaced it.
		android.graphics.Bitmap tw = XGameValue.canvas.xMenuTrans.back.getBitmap();
		assertTrue(host.runUntil(() -> XGameValue.canvas.xMenuTrans.back.opacity >= 1, 5000));
		host.tap(723, 154);
		assertEquals(!traditional, XGameValue.IsUserBitmapFont);
		assertTrue(tw != XGameValue.canvas.xMenuTrans.back.getBitmap());
		assertTrue(host.runUntil(() -> box().TalkMsg.visible && !box().IsTalking(), 3000));
		assertEquals("你好，欢迎来到示例游戏。", box().Args[2]);

		host.tap(723, 102);
		assertTrue(XVal.scene instanceof MenuDS);
		host.tap(100, 100);
		assertTrue(XVal.scene instanceof XSGame);

		host.tap(723, 32);
		assertTrue(XVal.scene instanceof XSMenu);
	}
}
