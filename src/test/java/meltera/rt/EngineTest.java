package meltera.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meltera.activity.run.XView;
import weldavan.game.data.DCell;
import weldavan.game.data.Dparts;
import weldavan.game.scene.SBase;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	private static Bitmap filled(int w, int h, int color) {
		Bitmap b = XBitmap.CBitmap(w, h);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void movePictureAdvancesItsFramesAndMergesThem() {
		XMovePicSprite sp = new XMovePicSprite(XBitmap.CBitmap(8, 8));
		Dparts part = new Dparts(0, 0, 10);
		part.actions.add(new DCell(0, filled(8, 8, Color.RED), 2));
		part.actions.add(new DCell(1, filled(8, 8, Color.BLUE), 2));
		sp.movePicData.parts.add(part);

		// With these cells, red shows for the first three updates and blue from the fourth, when
		// part.index turns to 1.
		sp.update(null);
		assertEquals(Color.RED, sp.getBitmap().getPixel(4, 4));
		sp.update(null);
		sp.update(null);
		assertEquals(Color.RED, sp.getBitmap().getPixel(4, 4));
		sp.update(null);
		assertEquals(Color.BLUE, sp.getBitmap().getPixel(4, 4));
		assertEquals(1, part.index);

		// in memory-saving mode each tick decodes its bitmaps anew, and releases them
		List<Bitmap> decoded = new ArrayList<Bitmap>();
		XMovePicSprite saving = new XMovePicSprite(XBitmap.CBitmap(8, 8));
		Dparts decodedPart = new Dparts(0, 0, 10);
		decodedPart.actions.add(new DCell(0, null, 2) {
			@Override
			public Bitmap getBitmap(byte[] value, boolean b) {
				decoded.add(filled(8, 8, Color.GREEN));
				return decoded.get(decoded.size() - 1);
			}
		});
		saving.movePicData.parts.add(decodedPart);
		saving.movePicData.bitmapSrc = new byte[0];
		saving.SaveMemoryMode = true;
		saving.update(null);
		// Read from the sprite's own bitmap, which keeps the green after the decoded one is
		// recycled.
		assertEquals(Color.GREEN, saving.getBitmap().getPixel(4, 4));
		assertTrue(decoded.get(0).isRecycled());
	}

	@Test
	public void transitionsReachTheirTargetsInTheGivenFrames() {
		XSprite s = new XSprite(XBitmap.CBitmap(4, 4));
		// Each transition moves an equal share per update: opacity 1 to 0 by 0.25, x 0 to 10 by 2,
		// zoom 1 to 2 by 0.5.
		s.fadeTo(0f, 4);
		s.slideTo(10, 20, 5);
		s.scaleTo(2f, 3f, 2);
		s.update(null);
		assertEquals(0.75f, s.opacity, 1e-4);
		assertEquals(2, s.x);
		assertEquals(1.5f, s.zoomX, 1e-4);
		s.update(null);
		assertEquals(2f, s.zoomX, 1e-4);
		assertEquals(3f, s.zoomY, 1e-4);
		assertTrue(s.isSliding());
		for (int i = 0; i < 3; i++)
			s.update(null);
		assertEquals(0f, s.opacity, 1e-4);
		assertEquals(10, s.x);
		assertEquals(20, s.y);
		assertFalse(s.isSliding());

		s.fadeTo(1f, 0);
		assertEquals(1f, s.opacity, 1e-4);
		s.slideTo(0, 0, 3);
		s.update(null);
		// After one step of the slide from 10, x is 7, and stopTrans holds it there.
		s.stopTrans();
		s.update(null);
		assertEquals(7, s.x);
	}

	public static class DrawScene extends SBase {
		/**
		 * Z order, low to high, is blue 1, yellow 2, viewport 3, red 5. The green sits in a
		 * viewport from x 20 to 30, with ox 2.
		 */
		public void Init() {
			XSprite red = new XSprite(10, 10, new XColor(255, 0, 0));
			red.setZ(5);
			XSprite blue = new XSprite(10, 10, new XColor(0, 0, 255));
			blue.setZ(1);
			XSprite yellow = new XSprite(4, 10, new XColor(255, 255, 0));
			yellow.x = 20;
			yellow.setZ(2);
			XViewport vp = new XViewport(20, 0, 10, 10);
			vp.setZ(3);
			vp.ox = 2;
			XSprite green = new XSprite(filled(20, 20, Color.GREEN), vp);
			green.opacity = 0.5f;
		}

		public void update() {
		}

		public void dispose() {
		}
	}

	@Test
	public void gameViewDrawsByZInsideViewportsWithOpacity() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XVal.context = activity;
		XView view = new XView(activity, 40, 20, DrawScene.class);
		view.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 80, 40);
		assertEquals(2f, XVal.SZoom, 1e-4);
		Thread.sleep(300);

		Bitmap screen = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		// View pixels are logical ones times 2, so logical (5, 5) is read here, and red covers
		// blue there.
		assertEquals(Color.RED, screen.getPixel(10, 10));
		// At logical x 23, half-opaque green over yellow gives red about 128 and full green.
		int mixed = screen.getPixel(2 * 23, 10);
		assertEquals(128, Color.red(mixed), 3);
		assertEquals(255, Color.green(mixed), 2);
		int halfGreen = screen.getPixel(2 * 27, 10);
		assertEquals(0, Color.red(halfGreen));
		assertEquals(128, Color.green(halfGreen), 3);
		// Logical x 35 is past the viewport, which clips the 20-wide green bitmap at x 30.
		assertEquals(Color.BLACK, screen.getPixel(2 * 35, 10));
	}
}
