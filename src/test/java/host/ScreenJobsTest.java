package host;

import static host.StartJobsTest.box;
import static host.StartJobsTest.startAt;
import static host.StartJobsTest.story;
import static host.StartJobsTest.text;
import static host.StoryJobsTest.hasColour;
import static host.StoryJobsTest.var;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import game.scene.XSFile;
import game.scene.XSGame;
import game.scene.XSMenu;
import game.scene.XSReplay;
import game.scene.XSSystem;
import game.scene.XSCUI;
import game.scene.newAlone.ChongZhi;
import game.scene.newAlone.GChongZhiDialog;
import game.scene.newAlone.MenuDS;
import main.box.data.DRemberValue;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import meltera.rt.XSprite;
import meltera.rt.XVal;

/** The screens: game menu, save and load, settings, backlog, custom UI, float buttons, org menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScreenJobsTest {

	/**
	 * Waits until the menu button at (723, 32) is fully opaque before tapping it, then runs 300 ms
	 * so the menu has settled.
	 */
	static void openMenu(GameHost host) {
		assertTrue(host.runUntil(() -> XGameValue.canvas.menu.back.opacity >= 1, 5000));
		host.tap(723, 32);
		assertTrue(XVal.scene instanceof XSMenu);
		host.run(300);
	}

	/** Opens the game menu and taps its button i (Save, Load, Replay, Auto, System, Back). */
	static void menu(GameHost host, int i) {
		openMenu(host);
		// Buttons are 64 apart, starting at y 84: i = 0 is at 84 and i = 5 at 404.
		host.tap(400, 84 + 64 * i);
	}

	@Test
	public void gameMenuOpensEachScreenInOneOrTwoTaps() throws Exception {
		GameHost host = story();
		// The menu's backImage is read by reflection before the tap, while XVal.scene is still the
		// menu.
		Field menuBack = XSMenu.class.getDeclaredField("backImage");
		menuBack.setAccessible(true);
		// Save and Load both open XSFile.
		Class<?>[] screens = { XSFile.class, XSFile.class, XSReplay.class };
		for (int i = 0; i < screens.length; i++) {
			openMenu(host);
			XSprite back = (XSprite) menuBack.get(XVal.scene);
			host.tap(400, 84 + 64 * i);
			assertEquals(screens[i], XVal.scene.getClass());
			assertTrue("the menu is released when its screen opens", back.getBitmap().isRecycled());
			host.key(KeyEvent.KEYCODE_BACK);
			assertTrue(host.runUntil(() -> XVal.scene instanceof XSGame, 2000));
		}
		// The toggle is undone by hand so the rest of the test runs with the starting autoRun
		// value.
		boolean auto = XGameValue.system.autoRun;
		menu(host, 3);
		assertEquals(!auto, XGameValue.system.autoRun);
		assertTrue(XVal.scene instanceof XSGame);
		XGameValue.system.autoRun = auto;
		menu(host, 4);
		assertTrue(XVal.scene instanceof XSSystem);
		host.key(KeyEvent.KEYCODE_BACK);
		menu(host, 5);
		assertTrue(host.runUntil(() -> XVal.scene instanceof XSGame, 2000));

		// IsButtonTwice is static, so the finally block resets it even when an assert fails.
		XGameValue.IsButtonTwice = true;
		try {
			menu(host, 4);
			assertTrue("first tap only selects", XVal.scene instanceof XSMenu);
			host.tap(400, 84 + 64 * 4);
			assertTrue(XVal.scene instanceof XSSystem);
		} finally {
			XGameValue.IsButtonTwice = false;
		}
	}

	@Test
	public void saveThenLoadRestoresTheStoryAndItsScreen() throws Exception {
		GameHost host = startAt(4);
		assertTrue(host.runUntil(() -> "图片、动态图片与音乐。".equals(text()) && !box().IsTalking(), 5000));
		// Waits for picture 1 to reach x 300 so the save holds its final position.
		assertTrue(host.runUntil(() -> XGameValue.canvas.GamePicture[1].x == 300, 3000));
		menu(host, 0);
		// This colour is absent before the slot is tapped and only shows once the thumbnail is
		// drawn.
		assertFalse(hasColour(host.screen(), 0x40, 0x60, 0xD0));
		host.tap(200, 110);
		assertTrue("the slot shows its thumbnail", hasColour(host.screen(), 0x40, 0x60, 0xD0));
		File save = new File(DRemberValue.PathBase + "save0.oge");
		assertTrue(save.exists() && new File(DRemberValue.PathBase + "save0.omp").exists());
		// The .inf file holds a string, a second string that is skipped, then the PNG thumbnail,
		// which is 200 wide.
		OWRFile info = new OWRFile(DRemberValue.PathBase + "save0.inf");
		assertEquals("图片与音乐", info.read_string());
		info.read_string();
		byte[] png = info.readData();
		assertEquals(200, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		host.key(KeyEvent.KEYCODE_BACK);

		assertTrue(host.tapUntil(400, 440, () -> "音乐淡出。".equals(text()), 5));
		// Variable 50 changes after the save, so loading must bring it back to 0.
		XGameValue.system.vars.SetVar(50, 5);
		menu(host, 1);
		host.tap(200, 110);
		assertTrue(host.runUntil(() -> XVal.scene instanceof XSGame && "图片、动态图片与音乐。".equals(text()), 5000));
		assertEquals("Audio/bgm1.wav", XGameValue.system.BgmP);
		assertEquals(0, var(50));
		assertEquals("Graphics/Picture/pic1.png", ((Hashtable<?, ?>) XGameValue.canvas.GamePicture[1].tag).get("path"));
		assertTrue(host.runUntil(() -> XGameValue.canvas.GamePicture[1].x == 300, 3000));
		assertEquals("Graphics/Picture/anim.oaf", XGameValue.canvas.movePic.getMovePicSprite(3).movePicData.path);
	}

	@Test
	public void storyEventSavesAndLoadsASlotAndTheLifeLineComesBack() throws Exception {
		GameHost host = startAt(9);
		assertTrue(host.tapUntil(400, 440, () -> XVal.scene instanceof XSCUI, 5));
		host.run(800);
		host.tap(140, 194);
		assertTrue(host.tapUntil(400, 440, () -> text().startsWith("读档后"), 8));
		assertEquals("218 loaded what it saved", 1, var(40));
		assertTrue(new File(DRemberValue.PathBase + "save2.oge").exists());

		// A second host starts fresh at story 5 for the life line half of the test.
		host = startAt(5);
		assertTrue(host.runUntil(() -> XGameValue.canvas.cLifeLine != null && XGameValue.canvas.cLifeLine.talkItems.size() == 1, 5000));
		menu(host, 0);
		host.tap(200, 110);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.tapUntil(400, 440, () -> XGameValue.canvas.cLifeLine.talkItems.size() == 3, 5));
		menu(host, 1);
		host.tap(200, 110);
		assertTrue(host.runUntil(() -> XVal.scene instanceof XSGame && XGameValue.canvas.cLifeLine != null, 5000));
		assertEquals(2, box().MessageType);
	}

	@Test
	public void settingsChangeHowTheGamePlays() throws Exception {
		GameHost host = story();
		menu(host, 4);
		int speed = XGameValue.ReadSpeed;
		host.tap(400, 40);
		// ReadSpeed cycles through 0 to 3, so a speed of 3 goes back to 0.
		assertEquals((speed + 1) % 4, XGameValue.ReadSpeed);
		host.tap(400, 97);
		assertEquals(0, XGameValue.system.BgmV);
		host.tap(400, 211);
		assertEquals(0, XGameValue.system.SeV);
		host.tap(400, 382);
		assertTrue(XGameValue.system.quickRun);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue("quick play reads on by itself", host.runUntil(() -> XGameValue.canvas.TextChoice.waiting, 8000));
		// quickRun is reset so the setting does not carry into later steps.
		XGameValue.system.quickRun = false;
	}

	@Test
	public void backlogShowsTheLinesReadScrollsAndCloses() throws Exception {
		GameHost host = story();
		// Twenty extra lines make the backlog longer than the screen, so the drag has something to
		// scroll.
		for (int i = 0; i < 20; i++)
			XGameValue.system.replay.Add("第" + i + "行");
		menu(host, 2);
		assertTrue(XVal.scene instanceof XSReplay);
		host.run(500);
		assertTrue(XGameValue.system.replay.replay.contains("你好，欢迎来到示例游戏。"));
		Bitmap before = host.screen();
		host.drag(400, 100, 300);
		host.run(300);
		assertFalse("scrolled", before.sameAs(host.screen()));
		host.tap(680, 434);
		assertTrue(host.runUntil(() -> XVal.scene instanceof XSGame, 2000));
	}

	@Test
	public void customUiRunsButtonsAndRedrawsBoundControls() throws Exception {
		GameHost host = startAt(9);
		assertTrue(host.tapUntil(400, 440, () -> XVal.scene instanceof XSCUI, 5));
		host.run(800);
		assertEquals("自定义界面", XGameValue.system.string.GetString(3));
		assertTrue("image", hasColour(host.screen(), 0x60, 0xB0, 0xB0));
		assertFalse(hasColour(host.screen(), 0x40, 0xD0, 0x60));
		host.tap(140, 124);
		assertTrue(host.runUntil(() -> var(20) == 1, 2000));
		assertTrue("plain number", host.runUntil(() -> hasColour(host.screen(), 255, 220, 120), 2000));
		assertTrue("picture-font number", hasColour(host.screen(), 0xFF, 0xD0, 0x40));
		assertTrue("scrollbar follows its variable", host.runUntil(() -> {
			// Pixel (310, 289) lies on the scrollbar and turns green once it follows the variable.
			int c = host.screen().getPixel(310, 289);
			return Color.green(c) > 180 && Color.red(c) < 100;
		}, 2000));
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue("Back closes it", host.runUntil(() -> XVal.scene instanceof XSGame, 2000));

		// With MenuIndex 1, the menu button opens custom UI 1 instead of XSMenu.
		XGameValue.data.System.MenuIndex = 1;
		openMenuAsCustomUi(host);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue("without isKeyExit Back asks to exit", ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(300);
		host.tap(140, 194);
		assertTrue("151 goes back to the game", host.runUntil(() -> XVal.scene instanceof XSGame, 2000));

		// Index 99 is outside the UI list.
		XVal.scene = new XSCUI(99);
		host.run(200);
		assertTrue("a UI index outside the list goes back to the game", XVal.scene instanceof XSGame);
	}

	static void openMenuAsCustomUi(GameHost host) {
		assertTrue(host.runUntil(() -> XGameValue.canvas.menu.back.opacity >= 1, 5000));
		host.tap(723, 32);
		assertTrue(host.runUntil(() -> XVal.scene instanceof XSCUI, 2000));
		host.run(800);
	}

	@Test
	public void floatButtonsShowHideAndRunTheirEvents() throws Exception {
		GameHost host = startAt(9);
		assertTrue(host.runUntil(() -> XGameValue.canvas.xFloatButton != null && XGameValue.canvas.xFloatButton.isvisible, 5000));
		host.tap(56, 40);
		assertTrue(host.runUntil(() -> var(30) == 1, 2000));
		assertTrue(host.tapUntil(400, 440, () -> XVal.scene instanceof XSCUI, 5));
		host.run(800);
		host.tap(140, 194);
		assertTrue(host.tapUntil(400, 440, () -> "悬浮按钮已隐藏。".equals(text()), 5));
		assertFalse(XGameValue.canvas.xFloatButton.isvisible);
	}

	@Test
	public void orgMenuOpensRechargeAndItsReturnRowCloses() throws Exception {
		GameHost host = story();
		assertTrue(host.runUntil(() -> XGameValue.canvas.xMenuOrg.back.opacity >= 1, 5000));
		// Rows of the org menu start at y + 39, and the second row is 81 further down.
		int x = XGameValue.canvas.xMenuOrg.getX() - 21 - 128, y = XGameValue.canvas.xMenuOrg.getY() - 59;
		assertEquals("你好，欢迎来到示例游戏。", text());
		host.tap(723, 102);
		assertTrue(XVal.scene instanceof MenuDS);
		host.run(300);
		host.tap(x, y + 81 + 39);
		assertTrue("return row", XVal.scene instanceof XSGame);
		assertEquals("the tap on ORG does not advance the story", "你好，欢迎来到示例游戏。", text());

		host.tap(723, 102);
		host.run(300);
		host.tap(x, y + 39);
		assertTrue(XVal.scene instanceof ChongZhi);
		host.run(300);
		assertTrue(ShadowAlertDialog.getLatestDialog() instanceof GChongZhiDialog && ShadowAlertDialog.getLatestDialog().isShowing());
		host.key(KeyEvent.KEYCODE_BACK);
		// The first Back closes only the dialog; the scene then returns to XSGame by itself.
		assertFalse("back goes to the dialog", ShadowAlertDialog.getLatestDialog().isShowing());
		assertTrue(host.runUntil(() -> XVal.scene instanceof XSGame, 2000));

		// With makeMenu 1 the second row becomes the make tool row, and it still returns to the
		// game.
		DRemberValue.makeMenu = 1;
		host.tap(723, 102);
		host.run(300);
		host.tap(x, y + 81 + 39);
		assertTrue("make tool row", XVal.scene instanceof XSGame);
	}

	@Test
	public void languageToggleReRendersAnOpenChoice() throws Exception {
		GameHost host = story();
		assertTrue(host.tapUntil(400, 440, () -> XGameValue.canvas.TextChoice.waiting, 10));
		host.run(800);
		// The reference is kept so identity can show that the choice list was rebuilt, not reused.
		Object first = XGameValue.canvas.TextChoice.usedList.get(0);
		host.tap(723, 154);
		assertTrue(XGameValue.canvas.TextChoice.waiting);
		assertEquals(5, XGameValue.canvas.TextChoice.usedList.size());
		assertTrue("rebuilt", first != XGameValue.canvas.TextChoice.usedList.get(0));
	}
}
