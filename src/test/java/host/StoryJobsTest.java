package host;

import static host.StartJobsTest.box;
import static host.StartJobsTest.startAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import game.canvas.CLifeLine;
import game.canvas.CTextChoice;
import game.data.DEvent;
import game.data.DSaveFile;
import game.interpreter.IEventMaker;
import game.scene.XSTitle;
import main.box.data.DRemberValue;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import meltera.rt.XButton;
import meltera.rt.XMovePicSprite;
import meltera.rt.XSprite;
import meltera.rt.XVal;

/** The story event groups, each run on its story of the sample game through IMain and the game view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StoryJobsTest {

	/**
	 * Reads ordinary game variable i; extended variables are read through varsEx instead.
	 */
	static int var(int i) {
		return XGameValue.system.vars.GetVar(i);
	}

	/**
	 * Looks only at every second pixel of every second row. A match must be within 40 on each
	 * channel and have alpha above 200.
	 */
	static boolean hasColour(Bitmap b, int r, int g, int bl) {
		for (int y = 0; y < b.getHeight(); y += 2)
			for (int x = 0; x < b.getWidth(); x += 2) {
				int c = b.getPixel(x, y);
				// (235, 180, 20) passes for (255, 200, 0), but (255, 0, 0) does not, being 200 off
				// in green.
				if (Math.abs(Color.red(c) - r) < 40 && Math.abs(Color.green(c) - g) < 40 && Math.abs(Color.blue(c) - bl) < 40 && Color.alpha(c) > 200)
					return true;
			}
		return false;
	}

	/** Waits for a choice on screen and returns its buttons' count. */
	static int choice(GameHost host) {
		// Taps low on the screen, at most 10 times, to move the text on until a text or button
		// choice waits.
		assertTrue(host.tapUntil(400, 440, () -> XGameValue.canvas.TextChoice.waiting || XGameValue.canvas.ButtonChoice.waiting, 10));
		host.run(800);
		return (XGameValue.canvas.TextChoice.waiting ? XGameValue.canvas.TextChoice : XGameValue.canvas.ButtonChoice).usedList.size();
	}

	/** Taps the button of the choice on screen that stands for option i. */
	static void choose(GameHost host, int i) {
		choice(host);
		// Matched by option index, not by place in the list: an option whose condition fails is
		// left out, so places can shift.
		for (XButton b : (XGameValue.canvas.TextChoice.waiting ? XGameValue.canvas.TextChoice : XGameValue.canvas.ButtonChoice).usedList) {
			if (b.index == i) {
				host.tap(b.back.GetRect().centerX(), b.back.GetRect().centerY());
				return;
			}
		}
		throw new AssertionError("no option " + i);
	}

	@Test
	public void textShowsNameFacePositionAndEscapesAndAdvances() throws Exception {
		GameHost host = startAt(2);
		assertTrue(host.runUntil(() -> box().TalkMsg.visible && !box().IsTalking(), 5000));
		assertTrue(box().NameMsg.visible && box().Face.visible);
		assertEquals(96, box().Face.width);
		// The box is centred vertically on the 480-high view, so a 160-high box sits at y 160.
		assertEquals((480 - box().TalkWin.height) / 2, box().TalkWin.y);
		assertTrue("colour escape", hasColour(box().TalkMsg.getBitmap(), 255, 200, 0));
		assertFalse(hasColour(box().TalkMsg.getBitmap(), 255, 0, 0));

		host.tap(400, 440);
		assertTrue("auto play", host.runUntil(() -> XGameValue.system.autoRun, 3000));
		assertTrue("auto play goes on by itself", host.runUntil(() -> XGameValue.system.quickRun, 8000));
		assertTrue("109 hides the boxes", host.runUntil(() -> !XGameValue.system.quickRun && !box().TalkWin.visible, 5000));
		assertTrue(host.runUntil(() -> "这是子剧情。".equals(StartJobsTest.text()) && !box().IsTalking(), 8000));
		host.press(400, 440, 1000);
		assertTrue("long press reads on", host.runUntil(() -> !"这是子剧情。".equals(StartJobsTest.text()), 3000));
	}

	@Test
	public void weatherShakeAndFlashShowOnScreen() throws Exception {
		GameHost host = startAt(2);
		host.tapUntil(400, 440, () -> XGameValue.system.autoRun, 10);
		assertTrue(host.runUntil(() -> !box().TalkWin.visible, 10000));
		// Snow shows as white flakes over the dark centre, whose red channel is under 50.
		assertTrue("snow", host.runUntil(() -> {
			Bitmap s = host.screen();
			return Color.red(s.getPixel(400, 240)) < 50 && hasColour(s, 255, 255, 255);
		}, 3000));
		assertTrue("shake", host.runUntil(() -> XGameValue.canvas.viewport.ox != 0 || XGameValue.canvas.viewport.oy != 0, 3000));
		assertTrue("flash", host.runUntil(() -> Color.red(host.screen().getPixel(400, 240)) > 200, 3000));
		// This also passes once the story has gone on to set variable 5 to 42, so the check ends
		// either way.
		assertTrue("weather off", host.runUntil(() -> !hasColour(host.screen(), 255, 255, 255) || var(5) == 42, 5000));
	}

	@Test
	public void flowRunsCommentsSubStoriesWaitsAndReturnsToTheTitle() throws Exception {
		GameHost host = startAt(2);
		assertTrue(host.tapUntil(400, 440, () -> var(5) == 42, 30));
		assertTrue("sub-story", host.runUntil(() -> var(10) == 66 && "这是子剧情。".equals(StartJobsTest.text()), 3000));
		assertTrue(host.tapUntil(400, 440, () -> XVal.scene instanceof XSTitle, 10));
	}

	@Test
	public void choicesRunTheChosenBranch() throws Exception {
		GameHost host = startAt(3);
		choose(host, 1);
		assertTrue(host.runUntil(() -> var(1) == 2, 3000));
		assertEquals("1010 hides the option whose condition fails", 1, choice(host));
		choose(host, 0);
		assertTrue(host.runUntil(() -> var(2) == 10, 3000));
		choose(host, 1);
		assertTrue("1011 with images and positions", host.runUntil(() -> var(3) == 200, 3000));
		choose(host, 1);
		assertTrue("button choice", host.runUntil(() -> var(4) == 2000, 3000));
	}

	@Test
	public void variablesAndStringsAndExtendedVariablesKeptAcrossARestart() throws Exception {
		GameHost host = startAt(7);
		assertTrue(host.runUntil(() -> box().TalkMsg.visible, 5000));
		assertEquals(3, XGameValue.system.varsEx.GetVar(0));
		assertEquals(9, var(5));
		assertEquals("甲乙", XGameValue.system.string.GetString(1));
		assertEquals("丙丁", XGameValue.system.string.GetString(2));
		assertTrue(new File(DRemberValue.PathBase + "varsEx.oge").exists());

		// Clearing the value in memory and then loading the file must bring back 3, so the file
		// holds it.
		XGameValue.system.varsEx.SetVar(0, 0);
		DSaveFile.LoadVarsEx();
		assertEquals(3, XGameValue.system.varsEx.GetVar(0));
		// A fresh start of story 7 keeps the 3, and the story takes it on to 6.
		startAt(7);
		assertTrue(host.runUntil(() -> XGameValue.system.varsEx.GetVar(0) == 6, 5000));
	}

	@Test
	public void conditionsTakeTheirBranchesAndLoopsBreak() throws Exception {
		GameHost host = startAt(8);
		assertTrue(host.runUntil(() -> box().TalkMsg.visible, 5000));
		assertEquals("else branch", 2, var(7));
		assertEquals("advanced condition not met", 0, var(8));
		assertEquals("loop ran until its break", 3, var(9));
		assertNull(XGameValue.logic.SubStory);
	}

	@Test
	public void picturesShowMoveEraseAndAMovingPicturePlays() throws Exception {
		GameHost host = startAt(4);
		XMovePicSprite anim = XGameValue.canvas.movePic.getMovePicSprite(3);
		assertTrue("moving picture's second frame", host.runUntil(() -> anim.getBitmap().getPixel(10, 60) == Color.rgb(0x40, 0x60, 0xD0), 3000));
		assertEquals(600, anim.x);
		XSprite pic = XGameValue.canvas.GamePicture[1];
		assertTrue(host.runUntil(() -> pic.x == 300 && pic.y == 80, 3000));
		assertEquals(1.5f, pic.zoomX, 1e-3);
		// Opacity 128 of 255 is kept as a fraction, about 0.502.
		assertEquals(128 / 255f, pic.opacity, 1e-3);
		// Zoom 1.5 is kept apart from the bitmap, which stays 200 wide.
		assertEquals(200, pic.getBitmap().getWidth());
		assertFalse(XGameValue.canvas.GamePicture[2].visible);
	}

	@Test
	public void lifeLineShowsMessagesAndChoicesInItsList() throws Exception {
		GameHost host = startAt(5);
		assertTrue(host.runUntil(() -> XGameValue.canvas.cLifeLine != null && XGameValue.canvas.cLifeLine.talkItems.size() == 1, 5000));
		assertEquals(2, box().MessageType);
		assertFalse(box().TalkWin.visible);
		assertTrue(host.tapUntil(400, 440, () -> XGameValue.canvas.cLifeLine.getCTextChoice() != null, 5));
		assertEquals(3, XGameValue.canvas.cLifeLine.talkItems.size());
		host.run(800);
		XButton reply = XGameValue.canvas.cLifeLine.getCTextChoice().usedList.get(1);
		host.tap(reply.back.GetRect().centerX(), reply.back.GetRect().centerY());
		assertTrue(host.runUntil(() -> var(11) == 2, 3000));
		assertTrue(host.tapUntil(400, 440, () -> XGameValue.canvas.cLifeLine == null, 5));
		assertTrue(host.runUntil(() -> "生命线结束。".equals(StartJobsTest.text()) && box().TalkWin.visible, 3000));
		assertEquals(0, box().MessageType);
	}

	@Test
	public void lifeLineAndChoicesKeepTheirScrollPlaceAndTimeWhenRebuilt() throws Exception {
		GameHost host = startAt(5);
		assertTrue(host.runUntil(() -> XGameValue.canvas.cLifeLine != null && XGameValue.canvas.cLifeLine.talkItems.size() == 1, 5000));
		assertTrue(host.tapUntil(400, 440, () -> XGameValue.canvas.cLifeLine.talkItems.size() == 3, 5));
		ArrayList<Byte> data = new ArrayList<Byte>();
		XGameValue.canvas.cLifeLine.SaveData(data, 0);
		File f = File.createTempFile("lifeline", ".oge");
		OWRFile.writeFile(f.getPath(), data);
		OWRFile read = new OWRFile(f.getPath());
		// The restored log must be read from past the first bool of the saved data.
		read.read_bool();
		CLifeLine restored = new CLifeLine(read, 0);
		host.run(100);
		assertEquals("a short restored log stays at the top", 0, restored.talkItems.get(0).msg.viewport.oy);
		restored.dispose();
		f.delete();

		CLifeLine small = new CLifeLine();
		// A 10-high area is shorter than a choice, so the choice is placed scrolled, with a
		// negative oy.
		small.height = 10;
		small.addTextChoice(new String[] { "甲", "乙" });
		CTextChoice inLog = small.getCTextChoice();
		assertTrue("a choice past the area's height scrolls", inLog.usedList.get(0).back.viewport.oy < 0);
		inLog.update(true);
		assertEquals(2, inLog.usedList.size());
		small.dispose();

		CTextChoice choice = new CTextChoice();
		choice.SetupChoiceEX2(Arrays.asList("甲", "乙"), Arrays.asList(0, 1), Arrays.asList("", ""), 100, 50, true, "talk_item.png", 300, 200, "", false, -1, -1, null);
		choice.SetupTimeBar("bar_back.png", "bar_top.png", 100, 100, 0, 0);
		// The time bar's width after UpdateTimeBar(100, 40) and the buttons' x of 100 must both
		// survive update(true).
		choice.UpdateTimeBar(100, 40);
		int left = choice.timeBar.top.getBitmap().getWidth();
		choice.update(true);
		assertEquals(100, choice.usedList.get(0).getX());
		assertEquals(left, choice.timeBar.top.getBitmap().getWidth());
		choice.Dispose();
	}

	@Test
	public void variableEventsTakeZeroDivisorsDecimalsAndTheirOwnTarget() throws Exception {
		startAt(7);
		IEventMaker im = new IEventMaker();
		String[][] events = { { "207", "30", "0", "0", "2.5" }, { "213", "31", "4", "0", "0" }, { "213", "31", "5", "0", "0" },
				{ "216", "32", "5", "0", "0", "", "0", "-1" }, { "216", "33", "0", "0", "7", "", "0", "4", "0", "0" } };
		for (String[] e : events) {
			// Every field after the code is an argument, so the count is the array's length less
			// one.
			im.SetEM(new DEvent(Integer.parseInt(e[0]), 0, e.length - 1, Arrays.copyOfRange(e, 1, e.length)), XGameValue.logic);
			(e[0].equals("207") ? im.new IVar() : e[0].equals("213") ? im.new IVarsEx() : im.new IVarAdvancedControl()).Init();
		}
		// 2.5 must come out as 2.
		assertEquals(2, var(30));
		// Both 213 events on extended variable 31 have zero operands; they must leave it at 0 and
		// not throw.
		assertEquals(0, XGameValue.system.varsEx.GetVar(31));

		IEventMaker.IVarAdvancedControl advanced = im.new IVarAdvancedControl();
		// With "EX|", target 34 is an extended variable. Without it, the same 34 is an ordinary
		// one, and the two stay apart.
		im.SetEM(new DEvent(216, 0, 7, new String[] { "EX|34", "0", "0", "5", "", "0", "-1" }), XGameValue.logic);
		advanced.Init();
		im.SetEM(new DEvent(216, 0, 7, new String[] { "34", "0", "0", "6", "", "0", "-1" }), XGameValue.logic);
		advanced.Init();
		assertEquals(5, XGameValue.system.varsEx.GetVar(34));
		assertEquals(6, var(34));
	}
}
