package game.canvas;

import android.graphics.Color;

import meltera.rt.XBitmap;
import meltera.rt.XSprite;
import meltera.rt.XVal;
import meltera.rt.XViewport;

import java.util.Random;

/**
 * 天气效果：在图片视口中飘落的粒子。类型 0 无，1 雨，2 雪，其他为花瓣。
 * 释放后再更新不做任何事。
 */
public class CWeather {
	private int type;
	private final int max;
	private final int windX, windY;
	private final XViewport viewport;
	private XSprite[] particles = new XSprite[0];
	private final Random random = new Random();

	/**
	 * type 天气类型，max 粒子数，windX/windY 每帧额外的横向与纵向移动
	 */
	public CWeather(int type, int max, int windX, int windY, XViewport viewport) {
		this.type = type;
		this.max = max;
		this.windX = windX;
		this.windY = windY;
		this.viewport = viewport;
	}

	public void Init() {
		SetWeatherType(type);
	}

	public void SetWeatherType(int type) {
		// Old sprites are released before new ones are built. For type 0 the array stays empty, so
		// update moves nothing.
		dispose();
		this.type = type;
		if (type == 0)
			return;
		// Every type except 0 gets exactly max particles. A max of 0 gives an empty array.
		particles = new XSprite[max];
		for (int i = 0; i < max; i++) {
			XSprite s = type == 1 ? new XSprite(XBitmap.CBitmap(2, 14), viewport) : new XSprite(XBitmap.CBitmap(5, 5), viewport);
			s.getBitmap().eraseColor(type == 1 ? Color.argb(200, 200, 220, 255) : type == 2 ? Color.WHITE : Color.rgb(255, 170, 200));
			// nextInt needs a positive bound, so a zero screen size is clamped to 1 instead of
			// throwing.
			s.x = random.nextInt(Math.max(1, XVal.GWidth));
			s.y = random.nextInt(Math.max(1, XVal.GHeight));
			s.setZ(900);
			particles[i] = s;
		}
	}

	public void update() {
		// Rain falls 18 px per frame. Other types fall 3 px and drift by -1, 0 or +1 px sideways
		// each frame.
		int fall = type == 1 ? 18 : 3;
		for (XSprite s : particles) {
			s.y += fall + windY;
			s.x += windX + (type == 1 ? 0 : random.nextInt(3) - 1);
			if (s.y > XVal.GHeight) {
				// Starting at minus the sprite height puts the particle fully above the top edge
				// when it re-enters.
				s.y = -s.height;
				s.x = random.nextInt(Math.max(1, XVal.GWidth));
			}
		}
	}

	public void dispose() {
		for (XSprite s : particles)
			s.dispose();
		// After dispose the array is empty, so a later update or dispose does nothing.
		particles = new XSprite[0];
	}
}
