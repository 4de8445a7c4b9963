package main.rbrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import host.GameHost;

/** Audio events 501 to 508 on the sample game's story 4, through OAudio and MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AudioJobTest {

	static State state(MediaPlayer p) {
		return shadowOf(p).getState();
	}

	@Test
	public void musicSoundsAndVoicesPlayFadeAndStop() throws Exception {
		GameHost.installGame();
		GameHost host = new GameHost();
		host.launch();
		assertTrue(host.runUntil(() -> meltera.rt.XVal.scene instanceof game.scene.XSTitle, 20000));
		// Set before the tap, so the title starts story 4.
		XGameValue.data.System.StartStoryId = 4;
		host.tap(400, 174);
		assertTrue(host.runUntil(() -> state(OAudio.BGS) == State.STARTED, 5000));
		assertEquals(State.STARTED, state(OAudio.BGM));
		assertTrue(OAudio.BGM.isLooping());
		assertEquals("Audio/bgm1.wav", XGameValue.system.BgmP);
		assertEquals(80, XGameValue.system.BgsV);
		OAudio.StartBGS(XGameValue.system.BgsP, 80);
		assertEquals("starting the playing sound again keeps its volume", 80, XGameValue.system.BgsV);
		assertTrue(shadowOf(OAudio.SE).getDataSource() != null && shadowOf(OAudio.Voice).getDataSource() != null);

		// Taps on, at most 5 times, until the story clears the BGM path.
		host.tapUntil(400, 440, () -> XGameValue.system.BgmP.isEmpty(), 5);
		assertTrue("BGM fades out", host.runUntil(() -> state(OAudio.BGM) == State.STOPPED, 3000));
		assertTrue("BGS fades out", host.runUntil(() -> state(OAudio.BGS) == State.STOPPED, 3000));
		// IDLE rather than STOPPED: both players had a data source above, so they must have been
		// reset or replaced since.
		assertEquals(State.IDLE, state(OAudio.SE));
		assertEquals(State.IDLE, state(OAudio.Voice));
	}
}
