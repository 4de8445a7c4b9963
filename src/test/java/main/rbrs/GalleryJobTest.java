package main.rbrs;

import static host.StartJobsTest.startAt;
import static host.StartJobsTest.text;
import static host.StartJobsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import game.scene.XSBGM;
import game.scene.XSCG;
import game.scene.XSTitle;
import host.GameHost;
import main.box.data.DRemberValue;
import meltera.rt.XVal;

/** CG and BGM galleries: entries unlocked by events 307/308 stay unlocked across runs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GalleryJobTest {

	/**
	 * Checks for a pixel near red 0xC0 and green 0x50, each within 29; blue is not checked.
	 */
	static boolean cgAt(GameHost host, int x, int y) {
		int c = host.screen().getPixel(x, y);
		return Math.abs(Color.red(c) - 0xC0) < 30 && Math.abs(Color.green(c) - 0x50) < 30;
	}

	@Test
	public void unlockedEntriesOpenAndPlayAndLockedOnesDoNot() throws Exception {
		GameHost host = startAt(4);
		assertTrue(host.runUntil(() -> "图片、动态图片与音乐。".equals(text()), 5000));
		// Unlocks from story 4 are written here, and the title() run below reads them back.
		assertTrue(new File(DRemberValue.PathBase + "other.oge").exists());

		host = title();
		host.tap(400, 278);
		assertTrue(XVal.scene instanceof XSCG);
		host.run(300);
		assertTrue("unlocked CG shows its picture", cgAt(host, 40, 40));
		assertTrue("locked CG does not", !cgAt(host, 300, 40));
		host.tap(400, 92);
		host.run(300);
		assertTrue("locked CG does not open", !cgAt(host, 400, 400));
		host.tap(140, 92);
		host.run(300);
		assertTrue("CG opens full screen", cgAt(host, 400, 400));
		// A tap on the full-screen CG closes it.
		host.tap(400, 400);
		host.run(300);
		assertTrue(!cgAt(host, 400, 400));
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(XVal.scene instanceof XSTitle);

		host.tap(400, 330);
		assertTrue(XVal.scene instanceof XSBGM);
		host.run(300);
		// Starts from stopped music with no name, so only the tapped entry can start the BGM.
		OAudio.StopBGM();
		OAudio.PlayBGM = "";
		host.tap(400, 100);
		assertEquals("a locked BGM does not play", State.IDLE, shadowOf(OAudio.BGM).getState());
		host.tap(400, 44);
		assertEquals("Audio/bgm1.wav", OAudio.PlayBGM);
		assertEquals(State.STARTED, shadowOf(OAudio.BGM).getState());
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(XVal.scene instanceof XSTitle);
		assertEquals("leaving restores the story's (no) music", State.IDLE, shadowOf(OAudio.BGM).getState());
	}
}
