package meltera.rt;

import android.graphics.Color;

public class XColor {
	public int R, G, B, A;

	public XColor(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public XColor(int r, int g, int b, int a) {
		R = r;
		G = g;
		B = b;
		A = a;
	}

	/**
	 * 由"r,g,b"文本建立，逗号可以是全角的
	 */
	public XColor(String rgb) {
		// "255，0, 0" gives 255, 0, 0. Fewer than three parts, or a part with no digits, throws.
		String[] s = rgb.split("[，,]");
		R = Integer.valueOf(s[0].replaceAll("[^0-9]", ""));
		G = Integer.valueOf(s[1].replaceAll("[^0-9]", ""));
		B = Integer.valueOf(s[2].replaceAll("[^0-9]", ""));
		A = 255;
	}

	public int CColor() {
		return Color.argb(A, R, G, B);
	}
}
